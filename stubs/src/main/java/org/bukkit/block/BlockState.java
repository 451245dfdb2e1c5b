// Stand-in for the Paper 1.21.1 API, written from the plugin's calls; not the real thing.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;

/**
 * A snapshot of a block; changes reach the world through update.
 */
public interface BlockState {
    Block getBlock();

    Location getLocation();

    Material getType();

    boolean update(boolean force);
}
