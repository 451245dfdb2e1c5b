// Stand-in for the Paper 1.21.1 API, written from the plugin's calls; not the real thing.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.scoreboard.Scoreboard;

/**
 * Extends only HumanEntity, while Bukkit's Player is also an OfflinePlayer, Conversable and plugin
 * message recipient.
 */
public interface Player extends HumanEntity {
    boolean isOnline();

    void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut);

    Scoreboard getScoreboard();

    void setScoreboard(Scoreboard scoreboard);

    Location getCompassTarget();

    void setCompassTarget(Location location);

    float getWalkSpeed();

    void setWalkSpeed(float value);

    boolean isSprinting();

    void setSprinting(boolean sprinting);

    int getLevel();

    void setLevel(int level);

    float getExp();

    void setExp(float exp);

    <T> void spawnParticle(Particle particle, double x, double y, double z, int count, double offsetX,
                           double offsetY, double offsetZ, double extra, T data);
}
