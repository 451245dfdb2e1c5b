// Stand-in for a Paper server, written from the plugin's calls; not the real thing.
package standin;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

/**
 * 41 slots: hotbar 0-8, main 9-35, armour 36-39, off hand 40. The main hand is the held hotbar
 * slot.
 */
public final class StandinPlayerInventory extends StandinInventory implements PlayerInventory {
    private int heldSlot;

    public StandinPlayerInventory(StandinPlayer owner) {
        super(owner, 41, owner.getName());
    }

    @Override
    protected int getStorageSize() {
        return 36;
    }

    /**
     * An empty hand is an air stack, never null.
     */
    @Override
    public ItemStack getItemInMainHand() {
        ItemStack item = getItem(heldSlot);
        return item == null ? new ItemStack(Material.AIR) : item;
    }

    @Override
    public void setItemInMainHand(ItemStack item) {
        setItem(heldSlot, item);
    }

    @Override
    public int getHeldItemSlot() {
        return heldSlot;
    }

    @Override
    public void setHeldItemSlot(int slot) {
        if (slot < 0 || slot > 8) {
            throw new IllegalArgumentException("Slot is not between 0 and 8 inclusive");
        }
        this.heldSlot = slot;
    }
}
