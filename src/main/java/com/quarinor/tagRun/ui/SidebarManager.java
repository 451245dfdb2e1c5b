/*
 * Every second while the game is RUNNING, gives each online player a fresh sidebar with their own
 * points, a player count with page number, and online players by name marked with a red X if
 * eliminated or a green O otherwise. Pages of up to 13 names rotate on a shared counter. Outside
 * RUNNING and on stop, every online player gets an empty scoreboard. Calling start again replaces
 * the earlier timer.
 */
package com.quarinor.tagRun.ui;

import com.quarinor.tagRun.elimination.EliminationService;
import com.quarinor.tagRun.game.GameManager;
import com.quarinor.tagRun.game.GameState;
import com.quarinor.tagRun.score.ScoreManager;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitTask;
import org.bukkit.scoreboard.DisplaySlot;
import org.bukkit.scoreboard.Objective;
import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.scoreboard.ScoreboardManager;

/**
 * Renders a scoreboard sidebar that lists players with alive/eliminated status.
 * Dead (eliminated) players are shown with an X, alive players with an O.
 */
public final class SidebarManager implements Runnable {

    /**
     * Scores count down from here: header 15 and 14, player rows 13 down to 1.
     */
    private static final int MAX_LINES = 15; // Reserve up to 15 score entries (sidebar limit)
    private static final int PAGE_SIZE = MAX_LINES - 2; // Header + stats take two lines

    private final JavaPlugin plugin;
    private final GameManager gameManager;
    private final EliminationService eliminationService;
    private final ScoreManager scoreManager;

    private BukkitTask task;
    /**
     * Counts RUNNING passes and is never reset, so a new game continues the page rotation where
     * the last left off.
     */
    private int tick;

    public SidebarManager(JavaPlugin plugin, GameManager gameManager, EliminationService eliminationService,
            ScoreManager scoreManager) {
        this.plugin = plugin;
        this.gameManager = gameManager;
        this.eliminationService = eliminationService;
        this.scoreManager = scoreManager;
    }

    public void start() {
        if (task != null) {
            task.cancel();
        }
        // First run after 20 ticks, then every 20, so one step is about a second.
        task = Bukkit.getScheduler().runTaskTimer(plugin, this, 20L, 20L);
    }

    public void stop() {
        if (task != null) {
            task.cancel();
            task = null;
        }
        clearAll();
    }

    @Override
    public void run() {
        GameState state = gameManager.getState();
        if (state != GameState.RUNNING) {
            // Repeats every pass outside RUNNING, so any other scoreboard a player gets is
            // replaced within a second.
            clearAll();
            return;
        }
        tick++;
        List<Player> players = new ArrayList<>(Bukkit.getOnlinePlayers());
        // Case-insensitive order keeps page membership steady between passes.
        players.sort(Comparator.comparing(Player::getName, String.CASE_INSENSITIVE_ORDER));
        int total = players.size();
        int pages = Math.max(1, (int) Math.ceil(total / (double) PAGE_SIZE));
        // Example: 30 players give 3 pages of 13, 13 and 4; at tick 12, 12 / 5 = 2 picks the third
        // page, players 26 to 29. No players give 1 empty page.
        int pageIndex = (tick / 5) % pages; // rotate every ~5 seconds
        int from = pageIndex * PAGE_SIZE;
        int to = Math.min(total, from + PAGE_SIZE);
        List<Player> page = players.subList(from, to);

        for (Player viewer : players) {
            // Each viewer needs its own board because the points line is per viewer.
            Scoreboard board = buildBoard(viewer, page, total, pageIndex + 1, pages);
            viewer.setScoreboard(board);
        }
    }

    private Scoreboard buildBoard(Player viewer, List<Player> page, int total, int pageIndex, int pages) {
        ScoreboardManager manager = Bukkit.getScoreboardManager();
        Scoreboard board = manager.getNewScoreboard();
        Objective obj = board.registerNewObjective("tagrun", "dummy", ChatColor.GOLD + "TagRun Status");
        obj.setDisplaySlot(DisplaySlot.SIDEBAR);
        int score = MAX_LINES;
        // Header/stat lines (counts 2 lines)
        String points = ChatColor.AQUA + "积分: " + scoreManager.getPoints(viewer.getUniqueId());
        obj.getScore(points).setScore(score--);
        String summary = ChatColor.YELLOW + "Players " + total + " | " + pageIndex + "/" + pages;
        obj.getScore(summary).setScore(score--);

        for (Player p : page) {
            String line = statusLine(p, score);
            obj.getScore(line).setScore(score--);
        }
        // Add a blank spacer line if there is room left
        if (score >= 1) {
            obj.getScore(ChatColor.DARK_GRAY + " ").setScore(score);
        }
        return board;
    }

    private String statusLine(Player player, int row) {
        boolean eliminated = eliminationService.isEliminated(player);
        ChatColor color = eliminated ? ChatColor.RED : ChatColor.GREEN;
        String mark = eliminated ? "X" : "O";
        String name = player.getName();
        String line = color + mark + " " + ChatColor.WHITE + name;
        return ensureUnique(line, row);
    }

    private String ensureUnique(String line, int row) {
        // Long lines are cut short and tagged with a hex digit of the row's score (1 to 13), so
        // two cut lines on one page never collide.
        if (line.length() < 16) {
            return line;
        }
        // Only the low 4 bits of the row are used. Row 11 gives "b".
        String suffix = ChatColor.DARK_GRAY + Integer.toHexString(row & 0x0F);
        // A colour code is two characters, so 12 characters stay; with six characters before the
        // name, names of 10 or more are cut to their first 6.
        return line.substring(0, Math.max(0, 15 - suffix.length())) + suffix;
    }

    private void clearAll() {
        ScoreboardManager manager = Bukkit.getScoreboardManager();
        if (manager == null) {
            return;
        }
        Scoreboard empty = manager.getNewScoreboard();
        for (Player player : Bukkit.getOnlinePlayers()) {
            player.setScoreboard(empty);
        }
    }
}
