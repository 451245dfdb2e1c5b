/*
 * Holds one Selection per player UUID in a plain HashMap, creating it on first access, so
 * getSelection never returns null and setPos1 and setPos2 may be called in either order.
 */
package com.quarinor.tagRun.selection;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Location;

public final class SelectionManager {

    private final Map<UUID, Selection> selections = new HashMap<>();

    public Selection getSelection(UUID playerId) {
        return selections.computeIfAbsent(playerId, id -> new Selection());
    }

    public void setPos1(UUID playerId, Location location) {
        getSelection(playerId).setPos1(location);
    }

    public void setPos2(UUID playerId, Location location) {
        getSelection(playerId).setPos2(location);
    }
}
