// Stand-in for the Paper 1.21.1 API, written from the plugin's calls; not the real thing.
package org.bukkit.entity;

import org.bukkit.inventory.ItemStack;

/**
 * An item stack lying in the world.
 */
public interface Item extends Entity {
    ItemStack getItemStack();
}
