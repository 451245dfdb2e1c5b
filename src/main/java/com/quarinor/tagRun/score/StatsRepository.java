/*
 * Persists lifetime score totals to stats.yml in the plugin's data folder, with one section per
 * player UUID under a players root. load first empties the ScoreManager and then fills it from the
 * file, so scores held only in memory are lost. save writes every entry the manager holds and
 * replaces the file's previous contents. Match counters are neither written nor read.
 */
package com.quarinor.tagRun.score;

import com.quarinor.tagRun.TagRun;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.UUID;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;

public final class StatsRepository {
    private final TagRun plugin;
    private final File file;

    public StatsRepository(TagRun plugin) {
        this.plugin = plugin;
        this.file = new File(plugin.getDataFolder(), "stats.yml");
    }

    public void load(ScoreManager scoreManager) {
        // Cleared even when the file is missing, so loading without a file leaves an empty
        // manager.
        scoreManager.clear();
        if (!file.exists()) {
            return;
        }
        YamlConfiguration yaml = YamlConfiguration.loadConfiguration(file);
        ConfigurationSection root = yaml.getConfigurationSection("players");
        if (root == null) {
            return;
        }
        for (String key : root.getKeys(false)) {
            try {
                // Parsing happens before any lookup, so a key that is not a UUID creates no score
                // entry, and the other players still load.
                UUID playerId = UUID.fromString(key);
                ConfigurationSection section = root.getConfigurationSection(key);
                if (section == null) {
                    continue;
                }
                PlayerScore score = scoreManager.get(playerId);
                // Missing fields default to 0, and negative values are clamped to 0 by the
                // setters.
                score.setPoints(section.getInt("points", 0));
                score.setKills(section.getInt("kills", 0));
                score.setStreak(section.getInt("streak", 0));
                score.setEliminations(section.getInt("eliminations", 0));
            } catch (IllegalArgumentException ignored) {
                // keys that are not valid UUIDs are skipped
            }
        }
    }

    /**
     * An IOException from writing the file goes to the caller, and the manager is not changed.
     */
    public void save(ScoreManager scoreManager) throws IOException {
        YamlConfiguration yaml = new YamlConfiguration();
        ConfigurationSection root = yaml.createSection("players");
        for (Map.Entry<UUID, PlayerScore> entry : scoreManager.entries()) {
            UUID playerId = entry.getKey();
            PlayerScore score = entry.getValue();
            ConfigurationSection section = root.createSection(playerId.toString());
            section.set("points", score.getPoints());
            section.set("kills", score.getKills());
            section.set("streak", score.getStreak());
            section.set("eliminations", score.getEliminations());
        }
        yaml.save(file);
    }
}
