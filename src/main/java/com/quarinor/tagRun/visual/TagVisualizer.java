/*
 * Keeps one invisible glowing marker armor stand per online player whose tag durability is above
 * zero, placed behind and above the player and named with their name, health and a durability bar.
 * A repeating task walks all online players, creating, moving, renaming or removing stands in the
 * stands map. Join, quit and respawn events replace or drop a player's stand between passes. stop
 * cancels the task, unregisters this listener and removes every stand.
 */
package com.quarinor.tagRun.visual;

import com.quarinor.tagRun.tag.TagManager;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitTask;
import org.bukkit.util.Vector;

/**
 * Shows a marker armor stand behind each player that still has tag durability,
 * labelled with the player's name, HP and durability.
 */
public final class TagVisualizer implements Listener {

    private final JavaPlugin plugin;
    private final TagManager tagManager;
    private final double yOffset;
    private final double backOffset;
    private final int updateIntervalTicks;

    private final Map<UUID, ArmorStand> stands = new HashMap<>();
    private BukkitTask task;

    public TagVisualizer(JavaPlugin plugin, TagManager tagManager, double yOffset, double backOffset, int updateIntervalTicks) {
        this.plugin = plugin;
        this.tagManager = tagManager;
        this.yOffset = yOffset;
        this.backOffset = backOffset;
        // Clamped to at least 5 ticks, so a configured 2 becomes 5.
        this.updateIntervalTicks = Math.max(5, updateIntervalTicks);
    }

    public void start() {
        if (task != null) {
            task.cancel();
        }
        task = Bukkit.getScheduler().runTaskTimer(plugin, this::tick, 1L, updateIntervalTicks);
    }

    public void stop() {
        if (task != null) {
            task.cancel();
            task = null;
        }
        HandlerList.unregisterAll(this);
        for (ArmorStand stand : stands.values()) {
            stand.remove();
        }
        stands.clear();
    }

    private void tick() {
        for (Player player : Bukkit.getOnlinePlayers()) {
            if (!player.isOnline()) {
                continue;
            }
            if (tagManager.getDurability(player.getUniqueId()) <= 0) {
                removeStand(player.getUniqueId());
                continue;
            }
            // A new stand is spawned at the back location and then named by updateStand in the
            // same pass.
            ArmorStand stand = stands.computeIfAbsent(player.getUniqueId(), id -> createStand(player));
            updateStand(player, stand);
        }
    }

    private ArmorStand createStand(Player player) {
        Location loc = getBackLocation(player);
        // The configuring callback runs before the entity is added to the world, so it never
        // appears as a visible, falling stand; not persistent means it is not saved with the
        // chunk.
        return player.getWorld().spawn(loc, ArmorStand.class, as -> {
            as.setVisible(false);
            as.setSmall(true);
            as.setMarker(true);
            as.setGravity(false);
            as.setSilent(true);
            as.setCustomNameVisible(true);
            as.setPersistent(false);
            as.setGlowing(true);
        });
    }

    private void updateStand(Player player, ArmorStand stand) {
        if (tagManager.getDurability(player.getUniqueId()) <= 0) {
            removeStand(player.getUniqueId());
            return;
        }
        Location loc = getBackLocation(player);
        if (stand.isValid() && !stand.isDead()) {
            stand.teleport(loc);
            stand.setCustomName(buildName(player));
        } else {
            // The replacement is spawned in place but gets its name only on the next pass.
            stands.put(player.getUniqueId(), createStand(player));
        }
    }

    private void removeStand(UUID playerId) {
        ArmorStand stand = stands.remove(playerId);
        if (stand != null) {
            stand.remove();
        }
    }

    private Location getBackLocation(Player player) {
        Location base = player.getLocation();
        // Dropping the vertical part keeps the stand level behind the player whatever the pitch.
        // Example: facing +X at (10, 64, 10) with backOffset 0.5 and yOffset 2 gives (9.5, 66,
        // 10).
        Vector back = base.getDirection().setY(0).normalize().multiply(-backOffset);
        return base.clone().add(back).add(0, yOffset, 0);
    }

    private String buildName(Player player) {
        int durability = tagManager.getDurability(player.getUniqueId());
        int max = tagManager.getMaxDurability();
        // Example: durability 2 of max 4 gives ##--; durability above max prints one # per point
        // and no dashes.
        String durText = repeat("#", durability) + repeat("-", Math.max(0, max - durability));
        // Health is rounded up, so 13.5 shows as 14.
        int hp = (int) Math.ceil(player.getHealth());
        ChatColor durColor = durabilityColor(durability, max);
        return ChatColor.GREEN + player.getName() + ChatColor.GRAY + " | HP:" + hp + ChatColor.GRAY + " | " + durColor + durText;
    }

    private String repeat(String s, int count) {
        if (count <= 0) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            sb.append(s);
        }
        return sb.toString();
    }

    private ChatColor durabilityColor(int durability, int max) {
        if (max <= 0) {
            return ChatColor.RED;
        }
        if (durability >= max) {
            return ChatColor.GREEN;
        }
        // With max 5: 5 is green, 2 to 4 yellow (5 / 2 = 2), 1 or less red; the floor of 1 keeps
        // durability 0 from passing when max is 1.
        if (durability >= Math.max(1, max / 2)) {
            return ChatColor.YELLOW;
        }
        return ChatColor.RED;
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        // Created whatever the durability; the next pass removes it if durability is zero or less.
        stands.put(player.getUniqueId(), createStand(player));
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        ArmorStand stand = stands.remove(event.getPlayer().getUniqueId());
        if (stand != null) {
            stand.remove();
        }
    }

    @EventHandler
    public void onRespawn(PlayerRespawnEvent event) {
        Player player = event.getPlayer();
        ArmorStand stand = stands.remove(player.getUniqueId());
        if (stand != null) {
            stand.remove();
        }
        // The old stand is removed first so only one exists per player; the new one is moved
        // behind the player on the next pass.
        stands.put(player.getUniqueId(), createStand(player));
    }
}
