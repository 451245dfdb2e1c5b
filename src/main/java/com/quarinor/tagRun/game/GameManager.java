/*
 * Runs one tag match at a time as a state machine over GameState: IDLE, an optional READY phase
 * that collects player UUIDs, a timed COUNTDOWN, then RUNNING until a last-survivor check or an
 * explicit stop returns it to IDLE. startGame resolves the active map's arena world and schedules
 * a countdown task, which calls beginGame to prepare players and fire the start callback. The
 * elimination handlers decide the winner. stopGame then broadcasts the summary, runs the stop
 * callback, resets game modes and eliminations, and saves stats.
 */
package com.quarinor.tagRun.game;

import com.quarinor.tagRun.config.ConfigManager;
import com.quarinor.tagRun.config.MapsRepository;
import com.quarinor.tagRun.elimination.EliminationService;
import com.quarinor.tagRun.model.MapDefinition;
import com.quarinor.tagRun.model.Region;
import com.quarinor.tagRun.score.PlayerScore;
import com.quarinor.tagRun.score.ScoreManager;
import com.quarinor.tagRun.score.StatsRepository;
import com.quarinor.tagRun.tag.TagManager;
import com.quarinor.tagRun.util.Messages;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;

public final class GameManager {

    private final JavaPlugin plugin;
    private final ConfigManager configManager;
    private final MapsRepository mapsRepository;
    private final TagManager tagManager;
    private final ScoreManager scoreManager;
    private final EliminationService eliminationService;
    private final StatsRepository statsRepository;
    /**
     * Optional callbacks, and a null one is skipped; onGameStart receives the arena world after
     * players are prepared, and onGameStop runs during stopGame before the end message.
     */
    private final Consumer<World> onGameStart;
    private final Runnable onGameStop;

    /**
     * Current phase; only startGame, beginGame, openReady and stopGame change it.
     */
    private GameState state = GameState.IDLE;
    /**
     * Set when a countdown is scheduled and nulled only by stopGame, which cancels it first.
     */
    private BukkitRunnable countdownTask;
    /**
     * UUIDs gathered during READY; when non-empty at match start, only these players take part and
     * the rest become spectators.
     */
    private final Set<UUID> readyPlayers = new HashSet<>();

    public GameManager(JavaPlugin plugin, ConfigManager configManager, MapsRepository mapsRepository,
                       TagManager tagManager, ScoreManager scoreManager, EliminationService eliminationService,
                       StatsRepository statsRepository,
                       Consumer<World> onGameStart, Runnable onGameStop) {
        this.plugin = plugin;
        this.configManager = configManager;
        this.mapsRepository = mapsRepository;
        this.tagManager = tagManager;
        this.scoreManager = scoreManager;
        this.eliminationService = eliminationService;
        this.statsRepository = statsRepository;
        this.onGameStart = onGameStart;
        this.onGameStop = onGameStop;
    }

    public GameState getState() {
        return state;
    }

    public boolean isRunning() {
        return state == GameState.RUNNING;
    }

    public boolean startGame() {
        // A start is allowed only from IDLE or READY, so a second call during COUNTDOWN or RUNNING
        // returns false without scheduling another task.
        if (state != GameState.IDLE && state != GameState.READY) {
            return false;
        }
        String mapId = configManager.getActiveMapId();
        // Each failure below returns false and leaves the state unchanged, so a READY queue
        // survives a missing map or an unloaded world.
        if (mapId == null || mapId.isBlank()) {
            return false;
        }
        MapDefinition map = mapsRepository.get(mapId);
        if (map == null || map.getArena() == null) {
            return false;
        }
        Region arena = map.getArena();
        World world = Bukkit.getWorld(arena.getWorldName());
        if (world == null) {
            return false;
        }

        // Starting from READY needs at least one queued player; from IDLE the set is empty and
        // everyone in the arena world plays.
        if (state == GameState.READY && readyPlayers.isEmpty()) {
            return false;
        }

        state = GameState.COUNTDOWN;
        // A configured 0 or 1 still gives a 3-second countdown.
        int seconds = Math.max(3, configManager.getGameCountdownSeconds());
        // The end is fixed in wall-clock time, so late or skipped ticks do not stretch the
        // countdown.
        long endAt = System.currentTimeMillis() + seconds * 1000L;
        // Polled every 5 ticks; the title is only resent when the remaining whole second changes.
        countdownTask = new BukkitRunnable() {
            private int lastShown = -1;
            @Override
            public void run() {
                // Stops itself once stopGame has moved the state away from COUNTDOWN.
                if (state != GameState.COUNTDOWN) {
                    cancel();
                    return;
                }
                long now = System.currentTimeMillis();
                // Rounds up, so 2100 ms left shows 3 and 1 ms left shows 1; the match begins only
                // at 0 ms or less.
                int remain = (int) Math.ceil((endAt - now) / 1000.0);
                if (remain <= 0) {
                    cancel();
                    // Cancelling first keeps the task from calling beginGame again on a later
                    // tick.
                    beginGame(world);
                    return;
                }
                if (remain != lastShown) {
                    broadcastTitle(world, "游戏即将开始", String.valueOf(remain), 0, 20, 0);
                    world.playSound(world.getSpawnLocation(), Sound.BLOCK_NOTE_BLOCK_PLING, 0.6f, 1.2f);
                    lastShown = remain;
                }
            }
        };
        countdownTask.runTaskTimer(plugin, 0L, 5L);
        Bukkit.broadcast(Component.text("[TagRun] 游戏倒计时开始！"));
        return true;
    }

    public void stopGame(String reason) {
        // The countdown is cancelled even when the state is already IDLE.
        if (countdownTask != null) {
            countdownTask.cancel();
            countdownTask = null;
        }
        if (state == GameState.IDLE) {
            return;
        }
        // State goes to IDLE before the summary and callback, so handlers that check isRunning
        // ignore anything triggered from here on.
        state = GameState.IDLE;
        readyPlayers.clear();
        // Reads the match scores that beginGame reset at the start, before stats are saved.
        broadcastSummary();
        if (onGameStop != null) {
            onGameStop.run();
        }
        if (reason != null && !reason.isBlank()) {
            Bukkit.broadcast(Component.text("[TagRun] " + reason));
        } else {
            Bukkit.broadcast(Component.text("[TagRun] 游戏已结束。"));
        }
        // Every online player, not only those in the arena world, is put back into survival.
        for (Player player : Bukkit.getOnlinePlayers()) {
            player.setGameMode(GameMode.SURVIVAL);
        }
        eliminationService.clear();
        // A failed save is logged, and the stop still completes once state and eliminations are
        // cleared.
        try {
            statsRepository.save(scoreManager);
        } catch (Exception e) {
            plugin.getLogger().warning("保存 stats.yml 失败: " + e);
        }
    }

    public void handleElimination(Player attacker, Player target) {
        if (state != GameState.RUNNING) {
            return;
        }
        Objects.requireNonNull(attacker);
        Objects.requireNonNull(target);
        // Counts non-eliminated players in the attacker's world; the target counts as alive unless
        // it was marked eliminated before this call, and the win goes to the attacker when the
        // count is exactly 1.
        long alive = attacker.getWorld().getPlayers().stream()
                .filter(p -> !eliminationService.isEliminated(p))
                .count();
        if (alive == 1) {
            scoreManager.addWinPoints(attacker.getUniqueId());
            attacker.sendMessage(Messages.prefix("你是最后存活者！获得额外积分。"));
            stopGame("胜利者: " + attacker.getName());
        }
    }

    public void handleZoneElimination(World world) {
        if (state != GameState.RUNNING || world == null) {
            return;
        }
        // The survivor is looked up here rather than taken from an argument, and zero survivors
        // ends the match with no winner.
        long aliveCount = world.getPlayers().stream()
                .filter(p -> !eliminationService.isEliminated(p))
                .count();
        if (aliveCount == 1) {
            Player winner = world.getPlayers().stream()
                    .filter(p -> !eliminationService.isEliminated(p))
                    .findFirst()
                    .orElse(null);
            if (winner != null) {
                scoreManager.addWinPoints(winner.getUniqueId());
                winner.sendMessage(Messages.prefix("你是最后存活者！获得额外积分。"));
                stopGame("胜利者: " + winner.getName());
            }
        } else if (aliveCount == 0) {
            stopGame("无人存活，游戏结束。");
        }
    }

    /**
     * Revival restores the same game mode (through EliminationService.revive), durability, health,
     * food and effects as the match start.
     */
    public void revivePlayer(Player player) {
        // Ignored outside a running match, so no one is revived during the countdown or after a
        // stop.
        if (state != GameState.RUNNING || player == null) {
            return;
        }
        eliminationService.revive(player);
        tagManager.setDurability(player.getUniqueId(), tagManager.getMaxDurability());
        player.setHealth(player.getMaxHealth());
        player.setFoodLevel(20);
        player.getActivePotionEffects().forEach(effect -> player.removePotionEffect(effect.getType()));
        player.sendMessage(Messages.prefix("你已被复活！"));
    }

    /**
     * Counts the elimination whatever the game state; a null id is ignored.
     */
    public void onPlayerEliminated(UUID playerId) {
        if (playerId == null) {
            return;
        }
        scoreManager.addElimination(playerId);
    }

    private void beginGame(World world) {
        state = GameState.RUNNING;
        // Eliminations left from an earlier match are cleared before the loop marks this match's
        // spectators.
        eliminationService.clear();
        // The queue is empty only when the game was started from IDLE, because startGame refuses
        // an empty READY queue; then all players in the world play.
        boolean useReady = !readyPlayers.isEmpty();
        for (Player player : world.getPlayers()) {
            // Every player in the world, spectators included, gets match scores reset, so the
            // summary starts from zero.
            scoreManager.resetMatch(player.getUniqueId());
            if (useReady && !readyPlayers.contains(player.getUniqueId())) {
                eliminationService.eliminateSpectator(player);
                continue;
            }
            player.setGameMode(GameMode.ADVENTURE);
            tagManager.setDurability(player.getUniqueId(), tagManager.getMaxDurability());
            player.setHealth(player.getMaxHealth());
            player.setFoodLevel(20);
            player.getActivePotionEffects().forEach(effect -> player.removePotionEffect(effect.getType()));
            scoreManager.resetStreak(player.getUniqueId());
        }
        // Cleared only after the loop, which still consults the queue.
        readyPlayers.clear();
        broadcastTitle(world, "开始！", "撕名牌战开始", 10, 40, 10);
        world.playSound(world.getSpawnLocation(), Sound.ENTITY_WITHER_SPAWN, 0.6f, 1.2f);
        if (onGameStart != null) {
            onGameStart.accept(world);
        }
    }

    private void broadcastSummary() {
        // Ranks all online players, not only those who were in the arena.
        List<Player> players = new ArrayList<>(Bukkit.getOnlinePlayers());
        if (players.isEmpty()) {
            return;
        }
        // reversed() applies to the whole chain, giving descending match points, then match kills,
        // then total points; two players on 5 match points with 2 and 3 kills rank the 3-kill
        // player first.
        players.sort(Comparator.comparingInt((Player p) -> scoreManager.get(p.getUniqueId()).getMatchPoints())
                .thenComparingInt(p -> scoreManager.get(p.getUniqueId()).getMatchKills())
                .thenComparingInt(p -> scoreManager.get(p.getUniqueId()).getPoints()).reversed());
        Bukkit.broadcast(Component.text("[TagRun] 本局结算："));
        // With fewer than three online players, all of them appear in the ranked section.
        int top = Math.min(3, players.size());
        for (int i = 0; i < top; i++) {
            Player p = players.get(i);
            PlayerScore score = scoreManager.get(p.getUniqueId());
            Bukkit.broadcast(Component.text("[TagRun] "
                    + (i + 1) + ". " + p.getName()
                    + "  本局积分:" + score.getMatchPoints()
                    + "  本局击杀:" + score.getMatchKills()
                    + "  总积分:" + score.getPoints()
                    + "  淘汰次数:" + score.getEliminations()));
        }
        Bukkit.broadcast(Component.text("[TagRun] 全员数据："));
        for (Player p : players) {
            PlayerScore score = scoreManager.get(p.getUniqueId());
            Bukkit.broadcast(Component.text("[TagRun] "
                    + p.getName()
                    + "  本局击杀:" + score.getMatchKills()
                    + "  总积分:" + score.getPoints()
                    + "  淘汰次数:" + score.getEliminations()));
        }
    }

    public boolean openReady() {
        // The ready phase opens only from IDLE and starts with an empty queue.
        if (state != GameState.IDLE) {
            return false;
        }
        state = GameState.READY;
        readyPlayers.clear();
        Bukkit.broadcast(Component.text("[TagRun] 进入准备阶段，使用 /nametag ready 加入。"));
        return true;
    }

    public boolean joinReady(Player player) {
        if (state != GameState.READY || player == null) {
            return false;
        }
        // Joining twice is harmless because the set ignores duplicates.
        readyPlayers.add(player.getUniqueId());
        player.sendMessage(Messages.prefix("已加入准备队列。"));
        return true;
    }

    public boolean leaveReady(Player player) {
        if (state != GameState.READY || player == null) {
            return false;
        }
        // Leaving when not queued still returns true and sends the confirmation.
        readyPlayers.remove(player.getUniqueId());
        player.sendMessage(Messages.prefix("已退出准备队列。"));
        return true;
    }

    public int getReadyCount() {
        // Zero outside READY and COUNTDOWN, since openReady, beginGame and stopGame all clear the
        // queue.
        return readyPlayers.size();
    }

    private void broadcastTitle(World world, String title, String subtitle, int fadeIn, int stay, int fadeOut) {
        // Fade and stay times are in ticks; 10, 40, 10 keeps the start title up for two seconds
        // between half-second fades.
        for (Player player : world.getPlayers()) {
            player.sendTitle(title, subtitle, fadeIn, stay, fadeOut);
        }
    }
}
