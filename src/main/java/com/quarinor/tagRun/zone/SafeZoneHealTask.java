/*
 * For each player the tracker reports inside a safe zone and who is online, adds healPerSecond
 * health up to the player's maximum and asks TagManager to repair the tag by tagRepairPerSecond.
 */
package com.quarinor.tagRun.zone;

import com.quarinor.tagRun.tag.TagManager;

import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public final class SafeZoneHealTask implements Runnable {

    private final SafeZoneTracker tracker;
    private final TagManager tagManager;
    private final double healPerSecond;
    private final int tagRepairPerSecond;

    public SafeZoneHealTask(SafeZoneTracker tracker, TagManager tagManager, double healPerSecond, int tagRepairPerSecond) {
        this.tracker = tracker;
        this.tagManager = tagManager;
        this.healPerSecond = healPerSecond;
        this.tagRepairPerSecond = tagRepairPerSecond;
    }

    @Override
    public void run() {
        Map<UUID, String> playersInZone = tracker.getPlayersInZone();
        for (UUID playerId : playersInZone.keySet()) {
            Player player = Bukkit.getPlayer(playerId);
            if (player == null || !player.isOnline()) {
                continue;
            }
            healPlayer(player);
            // Repair runs even when healing is disabled or health is already full.
            tagManager.repairTag(playerId, tagRepairPerSecond);
        }
    }

    private void healPlayer(Player player) {
        // Zero or negative disables healing.
        if (healPerSecond <= 0) {
            return;
        }
        double max = player.getMaxHealth();
        double current = player.getHealth();
        if (current >= max) {
            return;
        }
        // Example: 17.5 of 20 health plus 4 is capped at 20.
        double next = Math.min(max, current + healPerSecond);
        player.setHealth(next);
    }
}
