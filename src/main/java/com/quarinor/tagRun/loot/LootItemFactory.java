/*
 * Builds an item template for a loot entry from a loosely typed config map. A type value (the
 * first non-blank of "type", "item", "key" and "id") is first matched against the game's own
 * items. If nothing matches, the "material" value and then the type itself are tried as Bukkit
 * material names. A configured name is applied only to plain material items, while lore is applied
 * to either kind, with '&' colour codes translated. Returns null when no item can be resolved.
 */
package com.quarinor.tagRun.loot;

import com.quarinor.tagRun.item.ItemKeys;
import com.quarinor.tagRun.item.TagItems;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public final class LootItemFactory {
    private LootItemFactory() {
    }

    public static ItemStack createTemplate(Map<?, ?> data) {
        if (data == null) {
            return null;
        }

        // The keys are checked in this order and blank values are skipped, so {"type": " ", "id":
        // "speed"} resolves to "speed".
        String type = firstNonBlank(data.get("type"), data.get("item"), data.get("key"), data.get("id"));
        String material = asString(data.get("material"));
        String name = asString(data.get("name"));
        List<String> lore = toStringList(data.get("lore"));

        ItemStack template = createFromType(type);
        // Game items already carry their own display name, so a configured "name" is dropped for
        // them rather than overwriting it.
        boolean skipCustomName = template != null;

        if (template == null && material != null) {
            // Unknown names give null and fall through to the next attempt, e.g. "diamond" matches
            // DIAMOND but "diamondd" does not.
            Material mat = Material.matchMaterial(material.toUpperCase(Locale.ROOT));
            if (mat != null) {
                template = new ItemStack(mat);
            }
        }

        // The type text gets a second chance as a material name, so "type: iron_ingot" works
        // without a "material" key.
        if (template == null && type != null) {
            Material mat = Material.matchMaterial(type.toUpperCase(Locale.ROOT));
            if (mat != null) {
                template = new ItemStack(mat);
            }
        }

        if (template == null) {
            return null;
        }

        applyMeta(template, skipCustomName ? null : name, lore);
        return template;
    }

    private static ItemStack createFromType(String type) {
        if (type == null || type.isBlank()) {
            return null;
        }

        // Normalising lets " smoke-bomb", "Smoke Bomb" and "SMOKE_BOMB" reach the same case, and
        // each case also accepts short aliases.
        String normalized = type.trim().toUpperCase(Locale.ROOT).replace('-', '_').replace(' ', '_');
        switch (normalized) {
            case "SPEED_RUNE", "SPEED" -> {
                return createNamed(Material.PAPER, ItemKeys.SPEED_RUNE);
            }
            case "SMOKE_BOMB", "SMOKE" -> {
                return createNamed(Material.SNOWBALL, ItemKeys.SMOKE_BOMB);
            }
            case "TRACKER_COMPASS", "COMPASS", "TRACKER" -> {
                return createNamed(Material.COMPASS, ItemKeys.TRACKER_COMPASS);
            }
            case "TRAP_TAG", "TRAP" -> {
                return createNamed(Material.BLACK_BANNER, ItemKeys.TRAP_TAG);
            }
            case "INVIS_CLOAK", "INVIS", "INVISIBILITY_CLOAK" -> {
                return createNamed(Material.LEATHER_HELMET, ItemKeys.INVIS_CLOAK);
            }
            case "TAG_TOTEM", "TOTEM" -> {
                return createNamed(Material.TOTEM_OF_UNDYING, ItemKeys.TAG_TOTEM);
            }
            case "RIPPED_TAG", "RIPPED" -> {
                // Ripped tags and revive cards are built by TagItems with a count of 1 instead of
                // through createNamed.
                return TagItems.createRippedTag(1);
            }
            case "REVIVE_CARD", "REVIVE" -> {
                return TagItems.createReviveCard(1);
            }
            default -> {
                return null;
            }
        }
    }

    /**
     * The key string becomes the raw display name with no colour translation; if the material has
     * no meta, the item is returned unnamed.
     */
    private static ItemStack createNamed(Material material, String name) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(name);
            item.setItemMeta(meta);
        }
        return item;
    }

    private static void applyMeta(ItemStack item, String name, List<String> lore) {
        // Returns early so that meta is not fetched and written back when there is nothing to
        // apply.
        if ((name == null || name.isBlank()) && (lore == null || lore.isEmpty())) {
            return;
        }
        ItemMeta meta = item.getItemMeta();
        if (meta == null) {
            return;
        }
        if (name != null && !name.isBlank()) {
            meta.setDisplayName(ChatColor.translateAlternateColorCodes('&', name));
        }
        if (lore != null && !lore.isEmpty()) {
            // Null lines are dropped, so the lore can be shorter than the configured list.
            List<String> translated = new ArrayList<>(lore.size());
            for (String line : lore) {
                if (line == null) {
                    continue;
                }
                translated.add(ChatColor.translateAlternateColorCodes('&', line));
            }
            meta.setLore(translated);
        }
        item.setItemMeta(meta);
    }

    /**
     * Any non-list value, including a single string, gives null, which applyMeta treats as no
     * lore; other entries are turned into text with toString.
     */
    private static List<String> toStringList(Object input) {
        if (!(input instanceof List<?> list)) {
            return null;
        }
        List<String> result = new ArrayList<>();
        for (Object entry : list) {
            if (entry == null) {
                continue;
            }
            result.add(entry.toString());
        }
        return result;
    }

    private static String asString(Object value) {
        if (value == null) {
            return null;
        }
        String text = value.toString();
        // Blank text counts as absent, so callers only need to test for null.
        return text.isBlank() ? null : text;
    }

    private static String firstNonBlank(Object... values) {
        for (Object value : values) {
            String text = asString(value);
            if (text != null) {
                return text;
            }
        }
        return null;
    }
}
