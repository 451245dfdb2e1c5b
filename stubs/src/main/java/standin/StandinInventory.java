// Stand-in for a Paper server, written from the plugin's calls; not the real thing.
package standin;

import java.util.HashMap;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

/**
 * A row of slots. getItem hands out the stored stack itself, so changing its amount changes the
 * inventory, as on a server; setItem and addItem store copies.
 */
public class StandinInventory implements Inventory {
    protected final ItemStack[] slots;
    private final InventoryHolder holder;
    private final String title;

    public StandinInventory(InventoryHolder holder, int size, String title) {
        this.slots = new ItemStack[size];
        this.holder = holder;
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public int getSize() {
        return slots.length;
    }

    /**
     * The slots addItem may fill: all of them here, the 36 storage slots for a player.
     */
    protected int getStorageSize() {
        return slots.length;
    }

    @Override
    public ItemStack getItem(int index) {
        ItemStack item = slots[index];
        return item == null || item.getAmount() <= 0 ? null : item;
    }

    @Override
    public void setItem(int index, ItemStack item) {
        slots[index] = item == null || item.getType().isAir() ? null : item.clone();
    }

    /**
     * A null element fails here with a NullPointerException from clone, where a Bukkit server
     * rejects it with an IllegalArgumentException before adding anything.
     */
    @Override
    public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> leftover = new HashMap<>();
        for (int i = 0; i < items.length; i++) {
            ItemStack rest = items[i].clone();
            for (int slot = 0; slot < getStorageSize() && rest.getAmount() > 0; slot++) {
                ItemStack here = getItem(slot);
                if (here != null && here.isSimilar(rest)) {
                    int moved = Math.min(rest.getAmount(), here.getMaxStackSize() - here.getAmount());
                    if (moved > 0) {
                        here.setAmount(here.getAmount() + moved);
                        rest.setAmount(rest.getAmount() - moved);
                    }
                }
            }
            for (int slot = 0; slot < getStorageSize() && rest.getAmount() > 0; slot++) {
                if (getItem(slot) == null) {
                    ItemStack placed = rest.clone();
                    placed.setAmount(Math.min(rest.getAmount(), rest.getMaxStackSize()));
                    slots[slot] = placed;
                    rest.setAmount(rest.getAmount() - placed.getAmount());
                }
            }
            if (rest.getAmount() > 0) {
                leftover.put(i, rest);
            }
        }
        return leftover;
    }

    @Override
    public ItemStack[] getContents() {
        ItemStack[] contents = new ItemStack[slots.length];
        for (int i = 0; i < slots.length; i++) {
            contents[i] = getItem(i);
        }
        return contents;
    }

    @Override
    public void clear() {
        java.util.Arrays.fill(slots, null);
    }

    @Override
    public InventoryHolder getHolder() {
        return holder;
    }
}
