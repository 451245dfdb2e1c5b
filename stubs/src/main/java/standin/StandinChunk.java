// Stand-in for a Paper server, written from the plugin's calls; not the real thing.
package standin;

import org.bukkit.Chunk;
import org.bukkit.World;
import org.bukkit.block.BlockState;

public record StandinChunk(StandinWorld world, int x, int z) implements Chunk {
    @Override
    public int getX() {
        return x;
    }

    @Override
    public int getZ() {
        return z;
    }

    @Override
    public World getWorld() {
        return world;
    }

    @Override
    public boolean isLoaded() {
        return world.isChunkLoaded(x, z);
    }

    @Override
    public boolean load(boolean generate) {
        world.loadChunk(x, z);
        return true;
    }

    /**
     * The chests in this chunk, as states.
     */
    @Override
    public BlockState[] getTileEntities() {
        return world.chestsInChunk(x, z).toArray(new BlockState[0]);
    }
}
