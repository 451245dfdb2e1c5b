/*
 * Watches movement and teleports, finds which safe zone of the active map the destination lies in,
 * and on a change tells the player they entered or left and records the new zone both in its own
 * lastZones map and in the shared SafeZoneTracker. Moves within one block and moves with no active
 * map are ignored.
 */
package com.quarinor.tagRun.zone;

import com.quarinor.tagRun.config.MapsRepository;
import com.quarinor.tagRun.model.MapDefinition;
import com.quarinor.tagRun.model.Region;
import com.quarinor.tagRun.util.Messages;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerTeleportEvent;

public final class SafeZoneListener implements Listener {

    private final MapsRepository mapsRepository;
    private final ActiveMapProvider activeMapProvider;
    private final SafeZoneTracker tracker;
    private final Map<UUID, String> lastZones = new HashMap<>();

    public SafeZoneListener(MapsRepository mapsRepository, ActiveMapProvider activeMapProvider, SafeZoneTracker tracker) {
        this.mapsRepository = mapsRepository;
        this.activeMapProvider = activeMapProvider;
        this.tracker = tracker;
    }

    @EventHandler
    public void onMove(PlayerMoveEvent event) {
        Location from = event.getFrom();
        Location to = event.getTo();
        if (to == null) {
            return;
        }
        // Turning the head or moving inside one block changes nothing, so zone lookups run only on
        // block changes.
        if (from.getBlockX() == to.getBlockX() && from.getBlockY() == to.getBlockY() && from.getBlockZ() == to.getBlockZ()) {
            return;
        }
        String mapId = activeMapProvider.getActiveMapId();
        // Without an active map the last recorded zone is kept as it was.
        if (mapId == null || mapId.isBlank()) {
            return;
        }
        MapDefinition map = mapsRepository.get(mapId);
        if (map == null) {
            return;
        }
        String currentZone = findZone(map, to);
        Player player = event.getPlayer();
        UUID playerId = player.getUniqueId();
        String lastZone = lastZones.get(playerId);
        if (Objects.equals(lastZone, currentZone)) {
            return;
        }
        // Moving straight from one zone into another sends only the entry message.
        if (currentZone != null) {
            player.sendMessage(Messages.prefix("进入安全区: " + currentZone));
        } else if (lastZone != null) {
            player.sendMessage(Messages.prefix("离开安全区: " + lastZone));
        }
        if (currentZone == null) {
            lastZones.remove(playerId);
            tracker.setInZone(playerId, null);
        } else {
            lastZones.put(playerId, currentZone);
            tracker.setInZone(playerId, currentZone);
        }
    }

    /**
     * A teleport has its own event, which move handlers don't get, so it is checked the same way.
     */
    @EventHandler
    public void onTeleport(PlayerTeleportEvent event) {
        // PlayerTeleportEvent extends PlayerMoveEvent, so it passes straight to the same logic.
        onMove(event);
    }

    private String findZone(MapDefinition map, Location location) {
        // The first zone in the map's iteration order that contains the location wins when zones
        // overlap; null means none.
        for (Map.Entry<String, Region> entry : map.getSafeZones().entrySet()) {
            if (entry.getValue().contains(location)) {
                return entry.getKey();
            }
        }
        return null;
    }

    public interface ActiveMapProvider {
        /**
         * A null or blank id means no map is active.
         */
        String getActiveMapId();
    }
}
