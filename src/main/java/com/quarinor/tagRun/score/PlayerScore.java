/*
 * Keeps one player's lifetime totals (points, kills, eliminations and kill streak) next to
 * per-match counters, which addPoints, addKill and addElimination raise together with the totals.
 * resetMatch zeroes only the match counters and the streak, and removePoints lowers only the
 * lifetime points.
 */
package com.quarinor.tagRun.score;

public final class PlayerScore {
    private int points;
    private int kills;
    private int streak;
    private int eliminations;
    private int matchPoints;
    private int matchKills;
    private int matchEliminations;

    public int getPoints() {
        return points;
    }

    public void addPoints(int amount) {
        // Zero and negative amounts are ignored, so points never decrease through this method.
        if (amount <= 0) {
            return;
        }
        points += amount;
        matchPoints += amount;
    }

    /**
     * Refuses rather than going negative: with 5 points, removing 8 returns false and leaves 5.
     * Non-positive amounts succeed with no change.
     */
    public boolean removePoints(int amount) {
        if (amount <= 0) {
            return true;
        }
        if (points < amount) {
            return false;
        }
        points -= amount;
        return true;
    }

    public void setPoints(int points) {
        // Clamped at 0, like the other setters, which StatsRepository uses when loading stored
        // totals.
        this.points = Math.max(0, points);
    }

    public int getKills() {
        return kills;
    }

    public void addKill() {
        kills++;
        streak++;
        matchKills++;
    }

    public void setKills(int kills) {
        this.kills = Math.max(0, kills);
    }

    public int getStreak() {
        return streak;
    }

    public void resetStreak() {
        streak = 0;
    }

    public void setStreak(int streak) {
        this.streak = Math.max(0, streak);
    }

    public int getEliminations() {
        return eliminations;
    }

    public void addElimination() {
        eliminations++;
        matchEliminations++;
        // Being eliminated ends the current kill streak.
        resetStreak();
    }

    public void setEliminations(int eliminations) {
        this.eliminations = Math.max(0, eliminations);
    }

    public int getMatchPoints() {
        return matchPoints;
    }

    public int getMatchKills() {
        return matchKills;
    }

    public int getMatchEliminations() {
        return matchEliminations;
    }

    public void resetMatch() {
        matchPoints = 0;
        matchKills = 0;
        matchEliminations = 0;
        streak = 0;
    }
}
