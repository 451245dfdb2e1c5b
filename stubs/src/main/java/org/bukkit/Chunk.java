// Stand-in for the Paper 1.21.1 API, written from the plugin's calls; not the real thing.
package org.bukkit;

import org.bukkit.block.BlockState;

public interface Chunk {
    int getX();

    int getZ();

    World getWorld();

    boolean isLoaded();

    boolean load(boolean generate);

    BlockState[] getTileEntities();
}
