// Stand-in for a Paper server, written from the plugin's calls; not the real thing.
package standin;

import org.bukkit.Location;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;

/**
 * A dropped stack lying in the world.
 */
public final class StandinItem extends StandinEntity implements Item {
    private final ItemStack stack;

    public StandinItem(StandinServer server, Location location, ItemStack stack) {
        super(server, EntityType.ITEM, location);
        this.stack = stack.clone();
    }

    @Override
    public ItemStack getItemStack() {
        return stack.clone();
    }

    @Override
    public String describe() {
        return super.describe() + " " + Console.formatItem(stack);
    }
}
