/*
 * Static helpers for chat text: a coloured plugin prefix, a world-and-block-coordinates location
 * string, and the wand's display name with a check against it.
 */
package com.quarinor.tagRun.util;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.inventory.meta.ItemMeta;

public final class Messages {

    private static final String PREFIX = ChatColor.AQUA + "[TagRun] " + ChatColor.RESET;
	private static final String WAND_NAME = ChatColor.GOLD + "TagRun 选区棒";

    private Messages() {
    }

    public static String prefix(String message) {
        return PREFIX + message;
    }

    public static String formatLocation(Location location) {
        return location.getWorld().getName() + " (" + location.getBlockX() + "," + location.getBlockY() + "," + location.getBlockZ() + ")";
    }

    public static String getWandName() {
        return WAND_NAME;
    }

    public static boolean isWand(ItemMeta meta) {
        // A wand is recognised only by an exact match of the display name, colour code included.
        return meta.hasDisplayName() && WAND_NAME.equals(meta.getDisplayName());
    }
}
