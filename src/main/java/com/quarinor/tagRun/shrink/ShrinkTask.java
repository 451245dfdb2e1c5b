/*
 * Drives a shrinking safe zone for the active map: each run reads the game state and config, then
 * advances a per-phase state machine where WAIT counts down and SHRINK moves the box from
 * phaseStart toward a target scaled about its centre. Phases come from per-phase config, or from
 * the legacy stage settings when that list is empty. Progress lives in fields carried from one run
 * to the next, and resetState wipes them whenever the game is IDLE or READY. The box is exposed
 * through getCurrentBounds. During shrinking and after the last phase, players outside the box
 * take damage. A boss bar and red particle planes near the edges show progress.
 */
package com.quarinor.tagRun.shrink;

import com.quarinor.tagRun.config.ConfigManager;
import com.quarinor.tagRun.config.MapsRepository;
import com.quarinor.tagRun.game.GameState;
import com.quarinor.tagRun.model.MapDefinition;
import com.quarinor.tagRun.model.Region;

import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.NamespacedKey;
import org.bukkit.Particle;
import org.bukkit.World;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.entity.Player;
import org.bukkit.persistence.PersistentDataType;

public final class ShrinkTask implements Runnable {

    private final MapsRepository mapsRepository;
    private final ConfigManager configManager;
    private final ActiveMapProvider activeMapProvider;
    private final GameStateProvider gameStateProvider;
    /**
     * One bar shared by every online player; syncBossBarPlayers rebuilds its audience on each
     * active run.
     */
    private final BossBar bossBar;

    /**
     * Index into the phase list, which is rebuilt on every run; once it reaches the list size the
     * zone stays at the last target.
     */
    private int phaseIndex;
    private PhaseState phaseState = PhaseState.WAIT;
    /**
     * Box a phase begins from: the arena on first use, then each finished phase's target.
     * phaseTarget is only set while a phase is in SHRINK.
     */
    private StageBounds phaseStart;
    private StageBounds phaseTarget;
    /**
     * Last box handed out by getCurrentBounds; null after a reset or while shrinking is switched
     * off.
     */
    private StageBounds currentBounds;
    /**
     * Wall-clock start of the current WAIT or SHRINK; 0 means the WAIT has not started, so the
     * first WAIT run stamps it.
     */
    private long phaseStartAtMs;
    private long lastDamageAtMs;
    /**
     * Time shrinking was switched off, or 0 while it is on.
     */
    private long pausedAtMs;

    /**
     * The bar starts with no players; run fills, titles or hides it.
     */
    public ShrinkTask(MapsRepository mapsRepository, ConfigManager configManager, ActiveMapProvider activeMapProvider, GameStateProvider gameStateProvider) {
        this.mapsRepository = mapsRepository;
        this.configManager = configManager;
        this.activeMapProvider = activeMapProvider;
        this.gameStateProvider = gameStateProvider;
        this.bossBar = Bukkit.createBossBar("缩圈未开始", BarColor.RED, BarStyle.SEGMENTED_10);
        this.bossBar.setVisible(true);
    }

    @Override
    public void run() {
        GameState state = gameStateProvider.getState();
        // Outside a game, everything is cleared, so the next game starts at phase one from the
        // full arena.
        if (state == GameState.IDLE || state == GameState.READY) {
            resetState();
            bossBar.setVisible(false);
            return;
        }
        bossBar.setVisible(true);

        // Turning shrinking off hides the bar and drops the bounds. It does not reset the phase
        // index, and the phase timer is moved on by the time spent off, so turning it back on
        // resumes where it stopped.
        if (!configManager.isShrinkEnabled()) {
            bossBar.setVisible(false);
            currentBounds = null;
            if (pausedAtMs == 0L) {
                pausedAtMs = System.currentTimeMillis();
            }
            return;
        }
        // Example: switched off at 10000 ms and back on at 13000 ms, a phase timer of 5000 becomes
        // 8000, so elapsed time ignores the 3 s off.
        if (pausedAtMs != 0L) {
            if (phaseStartAtMs != 0L) {
                phaseStartAtMs += System.currentTimeMillis() - pausedAtMs;
            }
            pausedAtMs = 0L;
        }

        // The countdown shows an empty bar and leaves phase state alone.
        if (state == GameState.COUNTDOWN) {
            bossBar.setTitle("缩圈等待开局");
            bossBar.setProgress(0.0);
            syncBossBarPlayers();
            return;
        }

        String mapId = activeMapProvider.getActiveMapId();
        // Each missing-setup case below shows its own title with empty progress and returns
        // without advancing any phase.
        if (mapId == null || mapId.isBlank()) {
            bossBar.setTitle("未设置活动地图");
            bossBar.setProgress(0.0);
            syncBossBarPlayers();
            return;
        }

        MapDefinition map = mapsRepository.get(mapId);
        if (map == null || map.getArena() == null) {
            bossBar.setTitle("未设置地图主区域");
            bossBar.setProgress(0.0);
            syncBossBarPlayers();
            return;
        }

        Region arena = map.getArena();
        World world = Bukkit.getWorld(arena.getWorldName());
        if (world == null) {
            bossBar.setTitle("地图世界不存在");
            bossBar.setProgress(0.0);
            syncBossBarPlayers();
            return;
        }

        long now = System.currentTimeMillis();
        // Seeding with the first active run's time makes the 500 ms gate skip damage on that same
        // run.
        if (lastDamageAtMs == 0L) {
            lastDamageAtMs = now;
        }

        List<ConfigManager.ShrinkPhaseConfig> configured = configManager.getShrinkPhases();
        // Rebuilt each run, so config edits take effect mid-game, with phaseIndex pointing into
        // the new list.
        List<ShrinkPhase> phases = configured.isEmpty() ? buildLegacyPhases() : buildConfiguredPhases(configured);
        if (phases.isEmpty()) {
            bossBar.setTitle("缩圈未开始");
            bossBar.setProgress(0.0);
            currentBounds = StageBounds.fromRegion(arena);
            syncBossBarPlayers();
            return;
        }

        // Set once per game; later phases start from the previous target instead.
        if (phaseStart == null) {
            phaseStart = StageBounds.fromRegion(arena);
        }

        // After the last phase the zone holds at the final box but keeps damaging and warning.
        if (phaseIndex >= phases.size()) {
            bossBar.setTitle("缩圈已结束");
            bossBar.setProgress(1.0);
            currentBounds = phaseStart;
            syncBossBarPlayers();
            applyDamageOutside(world, phaseStart, now);
            applyEdgeWarningInside(world, phaseStart);
            return;
        }

        ShrinkPhase phase = phases.get(phaseIndex);
        if (phaseState == PhaseState.WAIT) {
            if (phaseStartAtMs == 0L) {
                phaseStartAtMs = now;
            }
            // Example: waitSeconds 2.5 gives 2500 ms; at 1000 ms elapsed the title shows ceil(1.5)
            // = 2 s and the bar 0.6. A wait of 0 falls straight through to SHRINK on this run.
            long waitMs = (long) (phase.waitSeconds * 1000.0);
            long elapsed = now - phaseStartAtMs;
            if (waitMs > 0 && elapsed < waitMs) {
                long remainSec = (long) Math.ceil((waitMs - elapsed) / 1000.0);
                bossBar.setTitle("缩圈等待中: 第 " + (phaseIndex + 1) + "/" + phases.size() + " 段, 剩余 " + remainSec + " 秒");
                bossBar.setProgress(clamp01((double) (waitMs - elapsed) / waitMs));
                currentBounds = phaseStart;
                syncBossBarPlayers();
                applyEdgeWarningInside(world, phaseStart);
                return;
            }
            // The timer restarts for SHRINK, and the target is fixed once per phase from
            // phaseStart.
            phaseState = PhaseState.SHRINK;
            phaseStartAtMs = now;
            phaseTarget = StageBounds.shrink(phaseStart, phase.ratio);
        }

        long shrinkMs = (long) (phase.shrinkSeconds * 1000.0);
        // A zero shrink time jumps straight to the target; the next phase begins on the following
        // run, and this run deals no damage.
        if (shrinkMs <= 0) {
            phaseStart = phaseTarget != null ? phaseTarget : phaseStart;
            phaseTarget = null;
            phaseState = PhaseState.WAIT;
            phaseStartAtMs = 0L;
            phaseIndex++;
            return;
        }

        long shrinkElapsed = now - phaseStartAtMs;
        // Example: shrinkMs 20000 and 5000 ms elapsed give t = 0.25, a box a quarter of the way
        // in, bar 0.75 and 15 s left. Past the end, t caps at 1 and the shown time at 0.
        double t = Math.min(1.0, (double) shrinkElapsed / shrinkMs);
        StageBounds current = StageBounds.lerp(phaseStart, phaseTarget, t);
        currentBounds = current;
        long remain = (long) Math.ceil((shrinkMs - shrinkElapsed) / 1000.0);
        bossBar.setTitle("缩圈进行中: 第 " + (phaseIndex + 1) + "/" + phases.size() + " 段, 剩余 " + Math.max(0, remain) + " 秒");
        bossBar.setProgress(1.0 - t);
        syncBossBarPlayers();
        applyDamageOutside(world, current, now);
        applyEdgeWarningInside(world, current);

        // The phase ends on the first run that reaches the full target and has already damaged at
        // it; the next run starts the following wait.
        if (shrinkElapsed >= shrinkMs) {
            phaseIndex++;
            phaseStart = phaseTarget;
            phaseTarget = null;
            phaseState = PhaseState.WAIT;
            phaseStartAtMs = 0L;
        }
    }

    /**
     * One timestamp is shared by all players. Damage lands on each run of the 20-tick task, about
     * a second apart but not to the millisecond, so only a run within half a second of the last hit
     * (runs bunched after a lag) is skipped. Each hit player gets the time stored under
     * ZONE_DAMAGE_KEY.
     */
    private void applyDamageOutside(World world, StageBounds bounds, long nowMs) {
        double damage = configManager.getShrinkDamagePerSecond();
        // Zero or negative damage turns it off without moving lastDamageAtMs.
        if (damage <= 0.0) {
            return;
        }
        // 安全区外每秒只扣一次血
        if (nowMs - lastDamageAtMs < 500L) {
            return;
        }
        lastDamageAtMs = nowMs;
        // Only players in the arena world are checked; contains also compares the world name.
        for (Player player : world.getPlayers()) {
            if (!bounds.contains(player.getLocation())) {
                // Stamped before the hit, since a killing hit fires the death event inside
                // damage().
                player.getPersistentDataContainer().set(ZONE_DAMAGE_KEY, PersistentDataType.LONG, nowMs);
                player.damage(damage);
                player.sendActionBar(Component.text("你已离开安全区域！"));
                // Draws the wall at the box side nearest the hit player.
                spawnWallEffect(player, bounds, player.getLocation());
            }
        }
    }

    /**
     * Warns players inside the box who are within EDGE_WARNING_DISTANCE of any X or Z side. Y
     * plays no part. Example: box x 0..100 and player at x 97 gives a distance of 3, so a warning
     * is drawn.
     */
    private void applyEdgeWarningInside(World world, StageBounds bounds) {
        for (Player player : world.getPlayers()) {
            Location loc = player.getLocation();
            if (!bounds.contains(loc)) {
                continue;
            }
            double distToMinX = Math.abs(loc.getX() - bounds.minX);
            double distToMaxX = Math.abs(loc.getX() - bounds.maxX);
            double distToMinZ = Math.abs(loc.getZ() - bounds.minZ);
            double distToMaxZ = Math.abs(loc.getZ() - bounds.maxZ);
            double nearest = Math.min(Math.min(distToMinX, distToMaxX), Math.min(distToMinZ, distToMaxZ));
            if (nearest > EDGE_WARNING_DISTANCE) {
                continue;
            }
            spawnInnerWarningEffect(player, bounds, loc);
        }
    }

    private void syncBossBarPlayers() {
        // The audience is copied before removeAll, then refilled from everyone online, so joins
        // and quits are picked up. Players in any world see the bar.
        List<Player> online = new ArrayList<>(Bukkit.getOnlinePlayers());
        bossBar.removeAll();
        for (Player player : online) {
            bossBar.addPlayer(player);
        }
    }

    private double clamp01(double v) {
        if (v < 0.0) {
            return 0.0;
        }
        if (v > 1.0) {
            return 1.0;
        }
        return v;
    }

    /**
     * Hides and empties the bar but keeps the phase state; the next run in an active state shows
     * the bar again.
     */
    public void clear() {
        bossBar.removeAll();
        bossBar.setVisible(false);
    }

    private void resetState() {
        phaseIndex = 0;
        phaseState = PhaseState.WAIT;
        phaseStart = null;
        phaseTarget = null;
        currentBounds = null;
        phaseStartAtMs = 0L;
        lastDamageAtMs = 0L;
        pausedAtMs = 0L;
    }

    /**
     * Null until an active run with a usable map sets it, and again after a reset or while
     * shrinking is off.
     */
    public StageBounds getCurrentBounds() {
        return currentBounds;
    }

    /**
     * Count and duration are raised to at least 1, waits to at least 0, and the ratio is clamped
     * later in StageBounds.shrink. Example: 3 stages, a 30 s start delay and a 10 s wait give
     * waits of 30, 10 and 10.
     */
    private List<ShrinkPhase> buildLegacyPhases() {
        int stages = Math.max(1, configManager.getShrinkStages());
        int stageSeconds = Math.max(1, configManager.getShrinkStageDurationSeconds());
        int waitSeconds = Math.max(0, configManager.getShrinkStageWaitSeconds());
        int startDelaySeconds = Math.max(0, configManager.getShrinkStartAfterSeconds());
        double ratio = configManager.getShrinkRatioPerStage();
        List<ShrinkPhase> list = new ArrayList<>();
        for (int i = 0; i < stages; i++) {
            double wait = (i == 0) ? startDelaySeconds : waitSeconds;
            list.add(new ShrinkPhase(wait, stageSeconds, ratio));
        }
        return list;
    }

    /**
     * Negative times become 0 and the ratio is clamped to 0.1..0.95, so 1.2 becomes 0.95.
     */
    private List<ShrinkPhase> buildConfiguredPhases(List<ConfigManager.ShrinkPhaseConfig> configured) {
        List<ShrinkPhase> list = new ArrayList<>();
        for (ConfigManager.ShrinkPhaseConfig cfg : configured) {
            double wait = Math.max(0.0, cfg.waitSeconds());
            double shrink = Math.max(0.0, cfg.shrinkSeconds());
            double ratio = Math.max(0.1, Math.min(0.95, cfg.ratio()));
            list.add(new ShrinkPhase(wait, shrink, ratio));
        }
        return list;
    }

    private enum PhaseState {
        WAIT,
        SHRINK
    }

    /**
     * Times in seconds; ratio scales each horizontal side length.
     */
    private static final class ShrinkPhase {
        private final double waitSeconds;
        private final double shrinkSeconds;
        private final double ratio;

        private ShrinkPhase(double waitSeconds, double shrinkSeconds, double ratio) {
            this.waitSeconds = waitSeconds;
            this.shrinkSeconds = shrinkSeconds;
            this.ratio = ratio;
        }
    }

    /**
     * Queried on each run; a null or blank id shows the missing-map title.
     */
    public interface ActiveMapProvider {
        String getActiveMapId();
    }

    public interface GameStateProvider {
        GameState getState();
    }

    /**
     * Axis-aligned box in one named world; phases change only X and Z, so the Y range stays the
     * arena's.
     */
    public record StageBounds(String worldName, double minX, double minY, double minZ, double maxX, double maxY,
                              double maxZ) {

        public static StageBounds fromRegion(Region region) {
            return new StageBounds(region.getWorldName(), region.getMinX(), region.getMinY(), region.getMinZ(), region.getMaxX(), region.getMaxY(), region.getMaxZ());
        }

        /**
         * Keeps the centre fixed so each box nests inside the last. Example: x 0..100 with ratio
         * 0.5 gives centre 50 and size 50, so x 25..75.
         */
        public static StageBounds shrink(StageBounds base, double ratioPerStage) {
            double ratio = Math.max(0.1, Math.min(0.95, ratioPerStage));
            double centerX = (base.minX + base.maxX) / 2.0;
            double centerZ = (base.minZ + base.maxZ) / 2.0;
            double sizeX = (base.maxX - base.minX) * ratio;
            double sizeZ = (base.maxZ - base.minZ) * ratio;
            double minX = centerX - sizeX / 2.0;
            double maxX = centerX + sizeX / 2.0;
            double minZ = centerZ - sizeZ / 2.0;
            double maxZ = centerZ + sizeZ / 2.0;
            return new StageBounds(base.worldName, minX, base.minY, minZ, maxX, base.maxY, maxZ);
        }

        /**
         * Takes a's world name; t 0 yields a and t 1 yields b.
         */
        public static StageBounds lerp(StageBounds a, StageBounds b, double t) {
            return new StageBounds(
                    a.worldName,
                    lerp(a.minX, b.minX, t),
                    lerp(a.minY, b.minY, t),
                    lerp(a.minZ, b.minZ, t),
                    lerp(a.maxX, b.maxX, t),
                    lerp(a.maxY, b.maxY, t),
                    lerp(a.maxZ, b.maxZ, t)
            );
        }

        /**
         * Inclusive on every face; a null location, a null world or a different world counts as
         * outside.
         */
        boolean contains(Location location) {
            if (location == null || location.getWorld() == null) {
                return false;
            }
            if (!location.getWorld().getName().equals(worldName)) {
                return false;
            }
            double x = location.getX();
            double y = location.getY();
            double z = location.getZ();
            return x >= minX && x <= maxX && y >= minY && y <= maxY && z >= minZ && z <= maxZ;
        }

        private static double lerp(double a, double b, double t) {
            return a + (b - a) * t;
        }
    }

    /**
     * Each zone-damaged player gets the hit time in ms written under this key.
     */
    private static final NamespacedKey ZONE_DAMAGE_KEY = new NamespacedKey("tagrun", "zone_damage_at");
    /**
     * Within 6 blocks of a side triggers the inside warning and the corner planes. Each plane is
     * 10 blocks wide, centred on the player, with particles 0.6 apart.
     */
    private static final double EDGE_WARNING_DISTANCE = 6.0;
    private static final double EDGE_WARNING_SPAN = 10.0;
    private static final double EDGE_WARNING_STEP = 0.6;

    // 找出离玩家最近的边界，并在该处显示外侧警示
    private void spawnWallEffect(Player player, StageBounds bounds, Location playerLoc) {
        if (playerLoc == null) {
            return;
        }

        double x = playerLoc.getX();
        double z = playerLoc.getZ();
        double distToMinX = Math.abs(x - bounds.minX);
        double distToMaxX = Math.abs(x - bounds.maxX);
        double distToMinZ = Math.abs(z - bounds.minZ);
        double distToMaxZ = Math.abs(z - bounds.maxZ);
        double min = distToMinX;
        char edge = 'X';
        double edgePos = bounds.minX;
        if (distToMaxX < min) {
            min = distToMaxX;
            edge = 'X';
            edgePos = bounds.maxX;
        }
        if (distToMinZ < min) {
            min = distToMinZ;
            edge = 'Z';
            edgePos = bounds.minZ;
        }
        if (distToMaxZ < min) {
            edge = 'Z';
            edgePos = bounds.maxZ;
        }
        spawnOuterWarningEffect(player, bounds, playerLoc, edge, edgePos);
    }

    // 安全区内靠近边界时的警示：最近边界的渐变平面 + 角落处相邻边界平面
    private void spawnInnerWarningEffect(Player player, StageBounds bounds, Location playerLoc) {
        double y = playerLoc.getY();
        double yTop = y + 2.5;
        double x = playerLoc.getX();
        double z = playerLoc.getZ();
        double distToMinX = Math.abs(x - bounds.minX);
        double distToMaxX = Math.abs(x - bounds.maxX);
        double distToMinZ = Math.abs(z - bounds.minZ);
        double distToMaxZ = Math.abs(z - bounds.maxZ);
        double min = distToMinX;
        char edge = 'X';
        double edgePos = bounds.minX;
        if (distToMaxX < min) {
            min = distToMaxX;
            edge = 'X';
            edgePos = bounds.maxX;
        }
        if (distToMinZ < min) {
            min = distToMinZ;
            edge = 'Z';
            edgePos = bounds.minZ;
        }
        if (distToMaxZ < min) {
            edge = 'Z';
            edgePos = bounds.maxZ;
        }
        spawnEdgePlaneGradient(player, y, yTop, x, z, edge, edgePos);

        // Within 6 of both an X and a Z side, the other axis also gets a plane, so two walls meet
        // at the corner.
        if (isNearCorner(bounds, playerLoc)) {
            if (edge == 'X') {
                double zEdge = nearestZEdge(bounds, z);
                spawnEdgePlaneGradient(player, y, yTop, x, z, 'Z', zEdge);
            } else {
                double xEdge = nearestXEdge(bounds, x);
                spawnEdgePlaneGradient(player, y, yTop, x, z, 'X', xEdge);
            }
        }
    }

    // 安全区外的警示：给定边界的渐变平面 + 角落处相邻边界平面
    private void spawnOuterWarningEffect(Player player, StageBounds bounds, Location playerLoc, char edge, double edgePos) {
        double y = playerLoc.getY();
        double yTop = y + 2.5;
        double x = playerLoc.getX();
        double z = playerLoc.getZ();
        spawnEdgePlaneGradient(player, y, yTop, x, z, edge, edgePos);
        if (isNearCorner(bounds, playerLoc)) {
            if (edge == 'X') {
                double zEdge = nearestZEdge(bounds, z);
                spawnEdgePlaneGradient(player, y, yTop, x, z, 'Z', zEdge);
            } else {
                double xEdge = nearestXEdge(bounds, x);
                spawnEdgePlaneGradient(player, y, yTop, x, z, 'X', xEdge);
            }
        }
    }

    // 边缘红色粒子平面：正对玩家处粒子最大，向两侧逐渐变小
    private void spawnEdgePlaneGradient(Player player, double y, double yTop, double x, double z, char edge, double edgePos) {
        float maxSize = 1.4f;
        float minSize = 0.7f;
        if (edge == 'X') {
            double zStart = z - EDGE_WARNING_SPAN / 2.0;
            double zEnd = z + EDGE_WARNING_SPAN / 2.0;
            for (double zz = zStart; zz <= zEnd; zz += EDGE_WARNING_STEP) {
                double t = Math.min(1.0, Math.abs(zz - z) / (EDGE_WARNING_SPAN / 2.0));
                float size = (float) (maxSize - (maxSize - minSize) * t);
                Particle.DustOptions dust = new Particle.DustOptions(Color.RED, size);
                for (double yy = y; yy <= yTop; yy += EDGE_WARNING_STEP) {
                    player.spawnParticle(Particle.DUST, edgePos, yy, zz, 1, 0, 0, 0, 0, dust);
                }
            }
        } else {
            double xStart = x - EDGE_WARNING_SPAN / 2.0;
            double xEnd = x + EDGE_WARNING_SPAN / 2.0;
            for (double xx = xStart; xx <= xEnd; xx += EDGE_WARNING_STEP) {
                double t = Math.min(1.0, Math.abs(xx - x) / (EDGE_WARNING_SPAN / 2.0));
                float size = (float) (maxSize - (maxSize - minSize) * t);
                Particle.DustOptions dust = new Particle.DustOptions(Color.RED, size);
                for (double yy = y; yy <= yTop; yy += EDGE_WARNING_STEP) {
                    player.spawnParticle(Particle.DUST, xx, yy, edgePos, 1, 0, 0, 0, 0, dust);
                }
            }
        }
    }

    /**
     * True only when both the nearest X side and the nearest Z side are within
     * EDGE_WARNING_DISTANCE.
     */
    private boolean isNearCorner(StageBounds bounds, Location playerLoc) {
        double x = playerLoc.getX();
        double z = playerLoc.getZ();
        double distToMinX = Math.abs(x - bounds.minX);
        double distToMaxX = Math.abs(x - bounds.maxX);
        double distToMinZ = Math.abs(z - bounds.minZ);
        double distToMaxZ = Math.abs(z - bounds.maxZ);
        double nearestX = Math.min(distToMinX, distToMaxX);
        double nearestZ = Math.min(distToMinZ, distToMaxZ);
        return nearestX <= EDGE_WARNING_DISTANCE && nearestZ <= EDGE_WARNING_DISTANCE;
    }

    /**
     * Ties go to minX, and likewise to minZ below.
     */
    private double nearestXEdge(StageBounds bounds, double x) {
        return (Math.abs(x - bounds.minX) <= Math.abs(x - bounds.maxX)) ? bounds.minX : bounds.maxX;
    }

    private double nearestZEdge(StageBounds bounds, double z) {
        return (Math.abs(z - bounds.minZ) <= Math.abs(z - bounds.maxZ)) ? bounds.minZ : bounds.maxZ;
    }

}
