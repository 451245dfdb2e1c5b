package com.quarinor.tagRun.selection;

import org.bukkit.Location;

/**
 * One player's two selection corners. Either may be unset until the player picks it.
 */
public final class Selection {
    private Location pos1;
    private Location pos2;

    public Location getPos1() {
        return pos1;
    }

    public void setPos1(Location pos1) {
        this.pos1 = pos1;
    }

    public Location getPos2() {
        return pos2;
    }

    public void setPos2(Location pos2) {
        this.pos2 = pos2;
    }

    public boolean isComplete() {
        return pos1 != null && pos2 != null;
    }
}
