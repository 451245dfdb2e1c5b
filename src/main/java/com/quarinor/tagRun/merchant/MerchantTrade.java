/*
 * Immutable record of one parsed trade: its result, one or two cost items (costB may be null) and
 * its numeric settings.
 */
package com.quarinor.tagRun.merchant;

import org.bukkit.inventory.ItemStack;

public record MerchantTrade(ItemStack result,
                            ItemStack costA,
                            ItemStack costB,
                            int pointsCost,
                            int maxUses,
                            boolean rewardExp,
                            int villagerExp) {
}
