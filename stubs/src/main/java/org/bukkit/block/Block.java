// Stand-in for the Paper 1.21.1 API, written from the plugin's calls; not the real thing.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;

public interface Block {
    Material getType();

    void setType(Material type);

    void setType(Material type, boolean applyPhysics);

    Location getLocation();

    BlockState getState();

    boolean isLiquid();

    int getX();

    int getY();

    int getZ();

    World getWorld();
}
