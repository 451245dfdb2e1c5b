package com.quarinor.tagRun.loot;

import java.util.Random;

import org.bukkit.inventory.ItemStack;

/**
 * One weighted line of a loot table. Each roll hands out a copy of the template with an amount
 * drawn evenly from min..max.
 */
public final class LootEntry {
    private final ItemStack template;
    private final int min;
    private final int max;
    private final int weight;

    public LootEntry(ItemStack template, int min, int max, int weight) {
        this.template = template;
        this.min = min;
        this.max = max;
        this.weight = weight;
    }

    public int getWeight() {
        return weight;
    }

    public ItemStack createItem(Random random) {
        ItemStack item = template.clone();
        item.setAmount(max > min ? min + random.nextInt(max - min + 1) : min);
        return item;
    }
}
