// Stand-in for a Paper server, written from the plugin's calls; not the real thing.
package standin;

import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

/**
 * An open container above the player's own 36 storage slots. Raw slots count the top first, then
 * the main inventory (9-35), then the hotbar (0-8), as a chest screen does.
 */
public final class StandinView implements InventoryView {
    private final StandinPlayer player;
    private final Inventory top;
    private final String title;

    public StandinView(StandinPlayer player, Inventory top, String title) {
        this.player = player;
        this.top = top;
        this.title = title;
    }

    @Override
    public Inventory getTopInventory() {
        return top;
    }

    @Override
    public Inventory getBottomInventory() {
        return player.getInventory();
    }

    @Override
    public HumanEntity getPlayer() {
        return player;
    }

    @Override
    public String getTitle() {
        return title;
    }

    public int countSlots() {
        return top.getSize() + 36;
    }

    /**
     * The player inventory slot a raw slot below the top stands for.
     */
    public int bottomSlot(int rawSlot) {
        int index = rawSlot - top.getSize();
        return index < 27 ? index + 9 : index - 27;
    }
}
