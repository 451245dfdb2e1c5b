// Stand-in for a Paper server, written from the plugin's calls; not the real thing.
package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.scoreboard.DisplaySlot;
import org.bukkit.scoreboard.Objective;
import org.bukkit.scoreboard.Score;
import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.scoreboard.ScoreboardManager;

/**
 * Objectives with scores per entry; the sidebar shows its objective's entries highest score first.
 */
public final class StandinScoreboard implements Scoreboard {
    private final Map<String, StandinObjective> objectives = new LinkedHashMap<>();

    @Override
    public Objective registerNewObjective(String name, String criteria, String displayName) {
        if (objectives.containsKey(name)) {
            throw new IllegalArgumentException("An objective of name '" + name + "' already exists");
        }
        StandinObjective objective = new StandinObjective(name, displayName);
        objectives.put(name, objective);
        return objective;
    }

    @Override
    public Objective getObjective(DisplaySlot slot) {
        for (StandinObjective objective : objectives.values()) {
            if (objective.slot == slot) {
                return objective;
            }
        }
        return null;
    }

    /**
     * The sidebar as the player sees it: its title, then the entries from the highest score down.
     */
    public List<String> sidebarLines() {
        List<String> lines = new ArrayList<>();
        if (getObjective(DisplaySlot.SIDEBAR) instanceof StandinObjective sidebar) {
            lines.add(sidebar.displayName);
            sidebar.scores.values().stream()
                    .sorted((a, b) -> Integer.compare(b.score, a.score))
                    .forEach(score -> lines.add(score.entry));
        }
        return lines;
    }

    static final class StandinObjective implements Objective {
        private final String name;
        private final String displayName;
        private final Map<String, StandinScore> scores = new LinkedHashMap<>();
        private DisplaySlot slot;

        private StandinObjective(String name, String displayName) {
            this.name = name;
            this.displayName = displayName;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public String getDisplayName() {
            return displayName;
        }

        @Override
        public DisplaySlot getDisplaySlot() {
            return slot;
        }

        @Override
        public void setDisplaySlot(DisplaySlot slot) {
            // A server keeps one objective per display slot and takes the slot from its old
            // holder. Here several objectives may share a slot, and getObjective returns the one
            // registered first.
            this.slot = slot;
        }

        @Override
        public Score getScore(String entry) {
            return scores.computeIfAbsent(entry, StandinScore::new);
        }
    }

    static final class StandinScore implements Score {
        private final String entry;
        private int score;

        private StandinScore(String entry) {
            this.entry = entry;
        }

        @Override
        public String getEntry() {
            return entry;
        }

        @Override
        public int getScore() {
            return score;
        }

        @Override
        public void setScore(int score) {
            this.score = score;
        }
    }

    static final class Manager implements ScoreboardManager {
        private final StandinScoreboard main = new StandinScoreboard();

        @Override
        public Scoreboard getMainScoreboard() {
            return main;
        }

        @Override
        public Scoreboard getNewScoreboard() {
            return new StandinScoreboard();
        }
    }
}
