/*
 * Holds one PlayerScore per player UUID, created on first lookup, and applies the configured point
 * rules to it: kill points plus a bonus every Nth streak kill, win points, and eliminations. The
 * rule values are the built-in defaults until reload is given a non-null config.
 */
package com.quarinor.tagRun.score;

import com.quarinor.tagRun.config.ConfigManager;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class ScoreManager {
    private final Map<UUID, PlayerScore> scores = new HashMap<>();
    private int ripPoints = 10;
    private int streakBonusPoints = 15;
    /**
     * The bonus interval in streak kills. reload keeps it at least 1, so the modulo in
     * addRipPoints never divides by zero.
     */
    private int streakBonusEvery = 3;
    private int winPoints = 30;

    public void reload(ConfigManager config) {
        if (config == null) {
            return;
        }
        ripPoints = config.getScoreRipPoints();
        streakBonusPoints = config.getScoreStreakBonusPoints();
        streakBonusEvery = Math.max(1, config.getScoreStreakBonusEvery());
        winPoints = config.getScoreWinPoints();
    }

    public PlayerScore get(UUID playerId) {
        // Every lookup, including from getPoints and spendPoints, creates and keeps a zero score
        // for an unknown id, so reads also grow the map.
        return scores.computeIfAbsent(playerId, id -> new PlayerScore());
    }

    public void addRipPoints(UUID playerId) {
        PlayerScore score = get(playerId);
        score.addPoints(ripPoints);
        score.addKill();
        // The streak is checked after addKill has raised it. With an interval of 3, the 3rd, 6th
        // and 9th kills in a row each earn the bonus on top of ripPoints.
        if (score.getStreak() % streakBonusEvery == 0) {
            score.addPoints(streakBonusPoints);
        }
    }

    public void resetStreak(UUID playerId) {
        get(playerId).resetStreak();
    }

    public void addWinPoints(UUID playerId) {
        get(playerId).addPoints(winPoints);
    }

    public void addElimination(UUID playerId) {
        get(playerId).addElimination();
    }

    public int getPoints(UUID playerId) {
        return get(playerId).getPoints();
    }

    public boolean spendPoints(UUID playerId, int amount) {
        return get(playerId).removePoints(amount);
    }

    public Collection<Map.Entry<UUID, PlayerScore>> entries() {
        // A read-only view of the live entries, which StatsRepository iterates to save every
        // score.
        return Collections.unmodifiableCollection(scores.entrySet());
    }

    public void resetMatch(UUID playerId) {
        get(playerId).resetMatch();
    }

    public void resetMatchAll(Iterable<UUID> playerIds) {
        for (UUID id : playerIds) {
            resetMatch(id);
        }
    }

    public void clear() {
        scores.clear();
    }
}
