/*
 * Holds the colour-translated display names of the custom items and an isNamed check that matches
 * an item stack against one of them by material and exact display name.
 */
package com.quarinor.tagRun.item;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * 物品显示名称常量与判定工具。
 */
public final class ItemKeys {
    /**
     * Each '&' code is translated when the class loads, so the constants hold the same colour
     * codes as the display names stored in item meta.
     */
    public static final String SPEED_RUNE = ChatColor.translateAlternateColorCodes('&', "&a疾跑符文");
    public static final String SMOKE_BOMB = ChatColor.translateAlternateColorCodes('&', "&f烟雾弹");
    public static final String TAG_TOTEM = ChatColor.translateAlternateColorCodes('&', "&b免撕图腾");
    public static final String TRACKER_COMPASS = ChatColor.translateAlternateColorCodes('&', "&e追踪罗盘");
    public static final String TRAP_TAG = ChatColor.translateAlternateColorCodes('&', "&c陷阱名牌");
    public static final String INVIS_CLOAK = ChatColor.translateAlternateColorCodes('&', "&d隐身斗篷");
    public static final String RIPPED_TAG = ChatColor.translateAlternateColorCodes('&', "&6撕下的名牌");
    public static final String REVIVE_CARD = ChatColor.translateAlternateColorCodes('&', "&d复活卡");

    private ItemKeys() {
    }

    /**
     * 判定物品是否为特定自定义物品。
     */
    public static boolean isNamed(ItemStack stack, Material type, String name) {
        // Returns false for a null stack, the wrong material, missing meta or no display name. The
        // final comparison is exact, so a renamed or recoloured item does not match.
        if (stack == null || stack.getType() != type) return false;
        ItemMeta meta = stack.getItemMeta();
        if (meta == null || !meta.hasDisplayName()) return false;
        return name.equals(meta.getDisplayName());
    }
}
