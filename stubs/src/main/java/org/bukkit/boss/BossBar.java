// Stand-in for the Paper 1.21.1 API, written from the plugin's calls; not the real thing.
package org.bukkit.boss;

import java.util.List;

import org.bukkit.entity.Player;

public interface BossBar {
    String getTitle();

    void setTitle(String title);

    double getProgress();

    void setProgress(double progress);

    boolean isVisible();

    void setVisible(boolean visible);

    void addPlayer(Player player);

    void removeAll();

    List<Player> getPlayers();
}
