// Stand-in for the Paper 1.21.1 API, written from the plugin's calls; not the real thing.
package org.bukkit.block;

import org.bukkit.inventory.Inventory;
import org.bukkit.persistence.PersistentDataHolder;

public interface Chest extends BlockState, PersistentDataHolder {
    Inventory getBlockInventory();
}
