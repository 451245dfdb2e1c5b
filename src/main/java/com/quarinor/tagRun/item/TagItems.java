package com.quarinor.tagRun.item;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Builds the ripped tag and revive card. Both are recognised by material plus display name, so
 * the names come from ItemKeys.
 */
public final class TagItems {
    private TagItems() {
    }

    public static ItemStack createRippedTag(int amount) {
        return create(Material.NAME_TAG, ItemKeys.RIPPED_TAG, amount);
    }

    public static ItemStack createReviveCard(int amount) {
        return create(Material.PAPER, ItemKeys.REVIVE_CARD, amount);
    }

    private static ItemStack create(Material material, String name, int amount) {
        ItemStack item = new ItemStack(material, amount);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(name);
        item.setItemMeta(meta);
        return item;
    }
}
