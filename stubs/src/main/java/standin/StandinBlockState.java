// Stand-in for a Paper server, written from the plugin's calls; not the real thing.
package standin;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;

/**
 * The type of a block when the state was taken; update writes it back.
 */
public class StandinBlockState implements BlockState {
    protected final StandinBlock block;
    private final Material type;

    public StandinBlockState(StandinBlock block) {
        this.block = block;
        this.type = block.getType();
    }

    @Override
    public Block getBlock() {
        return block;
    }

    @Override
    public Location getLocation() {
        return block.getLocation();
    }

    @Override
    public Material getType() {
        return type;
    }

    /**
     * Without force, nothing is written once the block has become another type.
     */
    @Override
    public boolean update(boolean force) {
        if (block.getType() != type) {
            if (!force) {
                return false;
            }
            block.setType(type);
        }
        return true;
    }
}
