/*
 * Decides, for each player death during a running game, whether the player is eliminated or set to
 * respawn. onDeath treats a death within 1.5 seconds of a timestamp stored under the zone-damage
 * key as a zone kill and eliminates the player. Otherwise it sets a respawn-pending flag in the
 * same persistent data container. onRespawn consumes that flag, moves the respawn point to a
 * random standable spot inside the current shrink bounds or the arena, and on the next tick
 * revives the player in adventure mode. The zone-damage timestamp is only read here, so whatever
 * writes it must do so before the death event for the kill to count as a zone kill.
 */
package com.quarinor.tagRun.respawn;

import com.quarinor.tagRun.config.MapsRepository;
import com.quarinor.tagRun.elimination.EliminationService;
import com.quarinor.tagRun.game.GameManager;
import com.quarinor.tagRun.model.MapDefinition;
import com.quarinor.tagRun.model.Region;
import com.quarinor.tagRun.shrink.ShrinkTask;
import com.quarinor.tagRun.util.Messages;

import java.util.Objects;
import java.util.concurrent.ThreadLocalRandom;
import java.util.function.Supplier;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.java.JavaPlugin;

public final class DeathRespawnListener implements Listener {
    /**
     * Holds the epoch-millisecond time of the last zone damage, which is compared against
     * System.currentTimeMillis at death.
     */
    private static final NamespacedKey ZONE_DAMAGE_KEY = new NamespacedKey("tagrun", "zone_damage_at");
    private static final NamespacedKey RESPAWN_PENDING_KEY = new NamespacedKey("tagrun", "respawn_pending");
    /**
     * A death at most 1500 ms after the stored timestamp counts as a zone kill. For example, with
     * damage at 10000, a death at 11500 qualifies and a death at 11501 does not.
     */
    private static final long ZONE_DAMAGE_WINDOW_MS = 1500L;

    private final JavaPlugin plugin;
    private final MapsRepository mapsRepository;
    private final ActiveMapProvider activeMapProvider;
    private final GameManager gameManager;
    private final EliminationService eliminationService;
    /**
     * May be null, in which case findSafeLocation uses the arena's full bounds.
     */
    private final Supplier<ShrinkTask.StageBounds> boundsProvider;

    public DeathRespawnListener(JavaPlugin plugin,
                                MapsRepository mapsRepository,
                                ActiveMapProvider activeMapProvider,
                                GameManager gameManager,
                                EliminationService eliminationService,
                                Supplier<ShrinkTask.StageBounds> boundsProvider) {
        this.plugin = Objects.requireNonNull(plugin);
        this.mapsRepository = mapsRepository;
        this.activeMapProvider = activeMapProvider;
        this.gameManager = gameManager;
        this.eliminationService = eliminationService;
        this.boundsProvider = boundsProvider;
    }

    @EventHandler
    public void onDeath(PlayerDeathEvent event) {
        Player player = event.getEntity();
        if (!gameManager.isRunning()) {
            return;
        }
        // A player who is already eliminated and dies again neither re-triggers elimination nor
        // gets a respawn flag.
        if (eliminationService.isEliminated(player)) {
            return;
        }
        long now = System.currentTimeMillis();
        // The pending flag is cleared on this path so that no stale flag stays in the player's
        // data for a later respawn.
        if (isZoneKill(player, now)) {
            eliminationService.eliminateSpectator(player);
            gameManager.onPlayerEliminated(player.getUniqueId());
            clearRespawnPending(player);
            player.sendMessage(Messages.prefix("你在毒圈内死亡，已被淘汰。"));
            gameManager.handleZoneElimination(player.getWorld());
            return;
        }
        // Stored in the player's persistent data so that onRespawn, a separate event, can tell
        // this death was handled here.
        setRespawnPending(player, true);
    }

    @EventHandler
    public void onRespawn(PlayerRespawnEvent event) {
        Player player = event.getPlayer();
        // Outside a running game any leftover flag is dropped, so it cannot trigger a revive in a
        // later game.
        if (!gameManager.isRunning()) {
            clearRespawnPending(player);
            return;
        }
        if (eliminationService.isEliminated(player)) {
            clearRespawnPending(player);
            return;
        }
        // Respawns that follow no handled death, such as deaths before the game started, keep the
        // server's normal behaviour.
        if (!isRespawnPending(player)) {
            return;
        }
        // The flag is consumed before the location search, so it is used once even when no
        // location is found.
        clearRespawnPending(player);
        Location safe = findSafeLocation();
        // With no safe location, the server's own respawn point is kept.
        if (safe != null) {
            event.setRespawnLocation(safe);
        }
        // Deferred to the next tick so the revive and the game-mode change apply after the respawn
        // itself. The state is checked again because the game may have ended, or the player may
        // have been eliminated, in between.
        Bukkit.getScheduler().runTask(plugin, () -> {
            if (gameManager.isRunning() && !eliminationService.isEliminated(player)) {
                gameManager.revivePlayer(player);
                player.setGameMode(GameMode.ADVENTURE);
            }
        });
    }

    private boolean isZoneKill(Player player, long nowMs) {
        PersistentDataContainer data = player.getPersistentDataContainer();
        Long last = data.get(ZONE_DAMAGE_KEY, PersistentDataType.LONG);
        // A missing timestamp means no recorded zone damage, so the death is never a zone kill.
        return last != null && nowMs - last <= ZONE_DAMAGE_WINDOW_MS;
    }

    private void setRespawnPending(Player player, boolean pending) {
        player.getPersistentDataContainer()
                .set(RESPAWN_PENDING_KEY, PersistentDataType.BYTE, pending ? (byte) 1 : (byte) 0);
    }

    private boolean isRespawnPending(Player player) {
        Byte value = player.getPersistentDataContainer().get(RESPAWN_PENDING_KEY, PersistentDataType.BYTE);
        // A stored 0 counts as not pending, which matches setRespawnPending(player, false).
        return value != null && value != 0;
    }

    private void clearRespawnPending(Player player) {
        player.getPersistentDataContainer().remove(RESPAWN_PENDING_KEY);
    }

    /**
     * Returns null when there is no active map, no arena, or the arena's world is not loaded.
     * Otherwise it returns either a random spot or the centre fallback, never null.
     */
    private Location findSafeLocation() {
        String mapId = activeMapProvider.getActiveMapId();
        if (mapId == null || mapId.isBlank()) {
            return null;
        }
        MapDefinition map = mapsRepository.get(mapId);
        if (map == null || map.getArena() == null) {
            return null;
        }
        Region arena = map.getArena();
        World world = Bukkit.getWorld(arena.getWorldName());
        if (world == null) {
            return null;
        }

        // Live shrink bounds are preferred so that respawns land inside the current zone, but
        // bounds for a different world are replaced by the whole arena.
        ShrinkTask.StageBounds bounds = boundsProvider != null ? boundsProvider.get() : null;
        if (bounds == null) {
            bounds = ShrinkTask.StageBounds.fromRegion(arena);
        }
        if (!world.getName().equals(bounds.worldName())) {
            bounds = ShrinkTask.StageBounds.fromRegion(arena);
        }
        // Tries 60 random columns before falling back to the centre.
        Location attempt = randomSafeLocation(world, bounds, 60);
        if (attempt != null) {
            return attempt;
        }
        // Fall back to standing on the highest block at the centre of the bounds
        int centerX = (int) Math.round((bounds.minX() + bounds.maxX()) / 2.0);
        // Example: minX -10 and maxX 21 give 11 / 2.0 = 5.5, which rounds to 6. This spot skips
        // the Y-range and air checks that the random search applies.
        int centerZ = (int) Math.round((bounds.minZ() + bounds.maxZ()) / 2.0);
        int y = world.getHighestBlockYAt(centerX, centerZ);
        return new Location(world, centerX + 0.5, y + 1, centerZ + 0.5);
    }

    private Location randomSafeLocation(World world, ShrinkTask.StageBounds bounds, int attempts) {
        // Min and max are taken explicitly so bounds given in either order work. Flooring makes a
        // fractional edge include the block that contains it.
        int minX = (int) Math.floor(Math.min(bounds.minX(), bounds.maxX()));
        int maxX = (int) Math.floor(Math.max(bounds.minX(), bounds.maxX()));
        int minZ = (int) Math.floor(Math.min(bounds.minZ(), bounds.maxZ()));
        int maxZ = (int) Math.floor(Math.max(bounds.minZ(), bounds.maxZ()));
        int minY = (int) Math.floor(Math.min(bounds.minY(), bounds.maxY()));
        int maxY = (int) Math.floor(Math.max(bounds.minY(), bounds.maxY()));
        ThreadLocalRandom random = ThreadLocalRandom.current();
        for (int i = 0; i < attempts; i++) {
            // The upper bound of nextInt is exclusive, hence the +1. For example, minX 0 and maxX
            // 3 pick from 0 to 3 inclusive.
            int x = random.nextInt(minX, maxX + 1);
            int z = random.nextInt(minZ, maxZ + 1);
            int y = world.getHighestBlockYAt(x, z);
            // Rejects columns whose top block lies outside the vertical range of the bounds, such
            // as a roof above maxY.
            if (y < minY || y > maxY) {
                continue;
            }
            // y is the highest solid block; the player stands on top of it
            Block ground = world.getBlockAt(x, y, z);
            Block feet = world.getBlockAt(x, y + 1, z);
            Block head = world.getBlockAt(x, y + 2, z);
            if (!ground.getType().isSolid() || ground.isLiquid()) {
                continue;
            }
            // Requires two free blocks, for feet and head, each of which may be any of the three
            // air kinds.
            if (!isAir(feet.getType()) || !isAir(head.getType())) {
                continue;
            }
            // Adding 0.5 centres the player in the block, and y + 1 places the feet on top of the
            // ground block.
            return new Location(world, x + 0.5, y + 1, z + 0.5);
        }
        return null;
    }

    private boolean isAir(Material material) {
        return material == Material.AIR || material == Material.CAVE_AIR || material == Material.VOID_AIR;
    }

    /**
     * Supplies the id of the map in play. A null or blank id turns off respawn relocation.
     */
    public interface ActiveMapProvider {
        String getActiveMapId();
    }
}
