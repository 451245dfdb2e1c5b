// Stand-in for the Paper 1.21.1 API, written from the plugin's calls; not the real thing.
package org.bukkit;

import java.util.Locale;

import org.bukkit.block.data.BlockData;

/**
 * The materials the plugin, its config and the stand-in world use, with their stack size and
 * whether a block of them is solid.
 */
public enum Material {
    AIR(64, false), CAVE_AIR(64, false), VOID_AIR(64, false), STONE(64, true), GRASS_BLOCK(64, true),
    DIRT(64, true), OAK_PLANKS(64, true), WHITE_CONCRETE(64, true), CHEST(64, true), WATER(64, false),
    LAVA(64, false), BLACK_BANNER(16, false), STICK(64, false), NAME_TAG(64, false), PAPER(64, false),
    SNOWBALL(16, false), COMPASS(64, false), LEATHER_HELMET(1, false), TOTEM_OF_UNDYING(1, false),
    DIAMOND(64, false), EMERALD(64, false), BREAD(64, false);

    private final int maxStackSize;
    private final boolean solid;

    Material(int maxStackSize, boolean solid) {
        this.maxStackSize = maxStackSize;
        this.solid = solid;
    }

    public int getMaxStackSize() {
        return maxStackSize;
    }

    public boolean isAir() {
        return this == AIR || this == CAVE_AIR || this == VOID_AIR;
    }

    public boolean isSolid() {
        return solid;
    }

    public BlockData createBlockData() {
        return () -> this;
    }

    /**
     * Accepts any case, an optional "minecraft:" prefix and spaces for underscores.
     */
    public static Material matchMaterial(String name) {
        String key = name.trim().toUpperCase(Locale.ROOT).replace(' ', '_');
        if (key.startsWith("MINECRAFT:")) {
            key = key.substring("MINECRAFT:".length());
        }
        try {
            return valueOf(key);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
