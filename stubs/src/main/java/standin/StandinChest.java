// Stand-in for a Paper server, written from the plugin's calls; not the real thing.
package standin;

import org.bukkit.block.Chest;
import org.bukkit.inventory.Inventory;
import org.bukkit.persistence.PersistentDataContainer;

/**
 * A chest's state: its data is a snapshot that update writes back, while its inventory is the
 * placed chest's own.
 */
public final class StandinChest extends StandinBlockState implements Chest {
    private final StandinDataContainer data;

    public StandinChest(StandinBlock block) {
        super(block);
        this.data = block.world().chestAt(block.x(), block.y(), block.z()).data().copy();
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
        block.world().chestAt(block.x(), block.y(), block.z()).data().replaceWith(data);
        return true;
    }
}
