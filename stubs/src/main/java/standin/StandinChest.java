// Stand-in for a Paper server, written from the plugin's calls; not the real thing.
package standin;

import org.bukkit.block.Chest;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataContainer;

/**
 * A chest's state: its data and items are a snapshot that update writes back, while
 * getBlockInventory is the placed chest's own inventory.
 */
public final class StandinChest extends StandinBlockState implements Chest {
    private final StandinDataContainer data;
    private final ItemStack[] items;

    public StandinChest(StandinBlock block) {
        super(block);
        StandinWorld.ChestData placed = block.world().chestAt(block.x(), block.y(), block.z());
        this.data = placed.data().copy();
        this.items = placed.inventory().getContents();
        for (int i = 0; i < items.length; i++) {
            items[i] = items[i] == null ? null : items[i].clone();
        }
    }

    @Override
    public Inventory getBlockInventory() {
        StandinWorld.ChestData placed = block.world().chestAt(block.x(), block.y(), block.z());
        return placed != null ? placed.inventory() : new StandinInventory(null, 27, "Chest");
    }

    @Override
    public PersistentDataContainer getPersistentDataContainer() {
        return data;
    }

    @Override
    public boolean update(boolean force) {
        if (!super.update(force)) {
            return false;
        }
        StandinWorld.ChestData placed = block.world().chestAt(block.x(), block.y(), block.z());
        placed.data().replaceWith(data);
        for (int i = 0; i < items.length; i++) {
            placed.inventory().setItem(i, items[i]);
        }
        return true;
    }
}
