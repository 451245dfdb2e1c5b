/*
 * Picks loot entries at random, weighted, from entries loaded out of the plugin config. load looks
 * for the entry list under several paths in a fixed order and takes the first non-empty one. It
 * parses each map into a LootEntry, using LootItemFactory for the item and parseAmount for the
 * count, and drops entries it cannot parse. The constructor caches the total weight, and roll uses
 * it to choose an entry with probability proportional to its weight. A shared empty table is
 * returned whenever nothing usable loads.
 */
package com.quarinor.tagRun.loot;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.inventory.ItemStack;

public final class LootTable {
    /**
     * Shared instance returned by empty(); it has no entries, so roll on it returns null.
     */
    private static final LootTable EMPTY = new LootTable(Collections.emptyList());

    private final List<LootEntry> entries;
    private final int totalWeight;

    public LootTable(List<LootEntry> entries) {
        // Stored as an immutable copy, so later changes to the caller's list do not affect rolls.
        this.entries = List.copyOf(entries);
        int total = 0;
        for (LootEntry entry : entries) {
            // Negative weights add nothing to the total.
            total += Math.max(0, entry.getWeight());
        }
        this.totalWeight = total;
    }

    public static LootTable empty() {
        return EMPTY;
    }

    public boolean isEmpty() {
        // A total of zero must count as empty because Random.nextInt needs a positive bound.
        return entries.isEmpty() || totalWeight <= 0;
    }

    public LootEntry roll(Random random) {
        if (isEmpty()) {
            return null;
        }
        // target runs from 1 to totalWeight. With weights 3 and 1 the total is 4: targets 1 to 3
        // pick the first entry and target 4 picks the second, which gives 75% and 25%.
        int target = random.nextInt(totalWeight) + 1;
        int cumulative = 0;
        for (LootEntry entry : entries) {
            cumulative += entry.getWeight();
            if (target <= cumulative) {
                return entry;
            }
        }
        // Fallback that returns the last entry if the loop ends without a match.
        return entries.get(entries.size() - 1);
    }

    public static LootTable load(FileConfiguration config) {
        if (config == null) {
            return empty();
        }

        // The first path that yields any maps wins; if all of its entries then fail to parse, the
        // empty table is returned and later paths are not tried.
        List<Map<?, ?>> lootMaps = readLootMaps(config, "chest.loot");
        if (lootMaps.isEmpty()) {
            lootMaps = readLootMaps(config, "items.loot");
        }
        if (lootMaps.isEmpty()) {
            lootMaps = readLootMaps(config, "items.chest_loot");
        }
        if (lootMaps.isEmpty()) {
            lootMaps = readLootMaps(config, "loot");
        }

        if (lootMaps.isEmpty()) {
            return empty();
        }

        List<LootEntry> entries = new ArrayList<>();
        for (Map<?, ?> map : lootMaps) {
            LootEntry entry = parseEntry(map);
            if (entry != null) {
                entries.add(entry);
            }
        }

        if (entries.isEmpty()) {
            return empty();
        }

        return new LootTable(entries);
    }

    private static LootEntry parseEntry(Map<?, ?> map) {
        if (map == null || map.isEmpty()) {
            return null;
        }

        // A missing or unparsable weight defaults to 1; zero or a negative value drops the entry.
        int weight = toInt(map.get("weight"), 1);
        if (weight <= 0) {
            return null;
        }

        Range amount = parseAmount(map);
        ItemStack template = LootItemFactory.createTemplate(map);
        if (template == null) {
            return null;
        }

        // Clamping keeps min at least 1 and max at least min, e.g. "5-2" becomes 5..5.
        int min = Math.max(1, amount.min());
        int max = Math.max(min, amount.max());
        return new LootEntry(template, min, max, weight);
    }

    /**
     * Accepts a numeric "amount" (fixed count, at least 1), an "a-b" string range, a single number
     * as a string, or separate "min"/"max" keys. "2-4" gives 2..4. "-3" has its dash at index 0,
     * so it is parsed as the single value -3, which parseEntry later clamps to 1. A blank "amount"
     * falls through to min/max.
     */
    private static Range parseAmount(Map<?, ?> map) {
        Object amountValue = map.get("amount");
        if (amountValue instanceof Number number) {
            int value = Math.max(1, number.intValue());
            return new Range(value, value);
        }
        if (amountValue != null) {
            String text = amountValue.toString().trim();
            if (!text.isEmpty()) {
                int dash = text.indexOf('-');
                if (dash > 0 && dash < text.length() - 1) {
                    int min = toInt(text.substring(0, dash), 1);
                    // An unparsable upper bound falls back to the parsed lower one, so "3-x" gives
                    // 3..3.
                    int max = toInt(text.substring(dash + 1), min);
                    return new Range(min, max);
                }
                int value = toInt(text, 1);
                return new Range(value, value);
            }
        }

        int min = toInt(map.get("min"), 1);
        int max = toInt(map.get("max"), min);
        return new Range(min, max);
    }

    /**
     * Three config shapes are accepted. A list of maps is used as is. A list of plain strings
     * becomes maps of the form {"type": s}, with blank strings skipped. A section turns each child
     * section into a map; child values that are not sections are ignored.
     */
    private static List<Map<?, ?>> readLootMaps(FileConfiguration config, String path) {
        List<Map<?, ?>> maps = config.getMapList(path);
        if (maps != null && !maps.isEmpty()) {
            return maps;
        }

        List<String> stringList = config.getStringList(path);
        if (stringList != null && !stringList.isEmpty()) {
            List<Map<?, ?>> result = new ArrayList<>();
            for (String entry : stringList) {
                if (entry == null || entry.isBlank()) {
                    continue;
                }
                Map<String, Object> simple = new HashMap<>();
                simple.put("type", entry);
                result.add(simple);
            }
            if (!result.isEmpty()) {
                return result;
            }
        }

        ConfigurationSection section = config.getConfigurationSection(path);
        if (section == null) {
            return Collections.emptyList();
        }

        List<Map<?, ?>> fromSection = new ArrayList<>();
        for (String key : section.getKeys(false)) {
            ConfigurationSection child = section.getConfigurationSection(key);
            if (child == null) {
                continue;
            }
            Map<String, Object> values = new HashMap<>(child.getValues(false));
            // The child's key works as the item id when no id is set, so "speed: {weight: 2}"
            // resolves to the speed rune.
            values.putIfAbsent("id", key);
            fromSection.add(values);
        }
        return fromSection;
    }

    private static int toInt(Object value, int def) {
        if (value instanceof Number number) {
            // Numbers are truncated by intValue, so 2.7 becomes 2.
            return number.intValue();
        }
        if (value != null) {
            try {
                // Text is trimmed before parsing, and non-numeric text falls back to def.
                return Integer.parseInt(value.toString().trim());
            } catch (NumberFormatException ignored) {
            }
        }
        return def;
    }

    private record Range(int min, int max) {
    }
}
