package com.quarinor.tagRun.zone;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Keeps track of which players are currently inside safe zones, and allows
 * asking whether a player is safe.
 */
public final class SafeZoneTracker {

    private final Map<UUID, String> playersInZone = new HashMap<>();

    public void setInZone(UUID playerId, String zoneName) {
        // Null removes the player, so the map only holds players who are inside a zone.
        if (zoneName == null) {
            playersInZone.remove(playerId);
        } else {
            playersInZone.put(playerId, zoneName);
        }
    }

    public boolean isInSafeZone(UUID playerId) {
        return playersInZone.containsKey(playerId);
    }

    public Map<UUID, String> getPlayersInZone() {
        // A live read-only view, so later setInZone calls show through it.
        return Collections.unmodifiableMap(playersInZone);
    }
}
