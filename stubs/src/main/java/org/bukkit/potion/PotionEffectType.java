// Stand-in for the Paper 1.21.1 API, written from the plugin's calls; not the real thing.
package org.bukkit.potion;

import org.bukkit.NamespacedKey;

/**
 * Only eight types exist in this stub, whereas Bukkit offers every effect the game has, such as
 * strength and haste.
 */
public abstract class PotionEffectType {
    public static final PotionEffectType SPEED = named("speed");
    public static final PotionEffectType SLOWNESS = named("slowness");
    public static final PotionEffectType REGENERATION = named("regeneration");
    public static final PotionEffectType FIRE_RESISTANCE = named("fire_resistance");
    public static final PotionEffectType INVISIBILITY = named("invisibility");
    public static final PotionEffectType BLINDNESS = named("blindness");
    public static final PotionEffectType ABSORPTION = named("absorption");
    public static final PotionEffectType GLOWING = named("glowing");

    public abstract NamespacedKey getKey();

    private static PotionEffectType named(String key) {
        NamespacedKey namespacedKey = NamespacedKey.minecraft(key);
        return new PotionEffectType() {
            @Override
            public NamespacedKey getKey() {
                return namespacedKey;
            }
        };
    }

    @Override
    public String toString() {
        return getKey().getKey();
    }
}
