// Stand-in for the Paper 1.21.1 API, written from the plugin's calls; not the real thing.
package org.bukkit;

public enum GameMode {
    CREATIVE, SURVIVAL, ADVENTURE, SPECTATOR
}
