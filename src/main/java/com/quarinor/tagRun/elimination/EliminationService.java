/*
 * Applies eliminations, choosing spectator or hunter handling by the configured mode. Eliminated
 * state lives in TagManager, while hunter membership is kept here by player UUID. Each operation
 * updates both records and sets the player's game mode to match. clear resets both records.
 */
package com.quarinor.tagRun.elimination;

import com.quarinor.tagRun.config.ConfigManager;
import com.quarinor.tagRun.tag.TagManager;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.bukkit.GameMode;
import org.bukkit.entity.Player;

public final class EliminationService {
    private final TagManager tagManager;
    private final Set<UUID> hunters = new HashSet<>();
    private EliminationMode mode = EliminationMode.SPECTATOR;

    public EliminationService(TagManager tagManager, ConfigManager configManager) {
        this.tagManager = tagManager;
        reload(configManager);
    }

    /**
     * A null manager or unknown text yields SPECTATOR.
     */
    public void reload(ConfigManager configManager) {
        mode = EliminationMode.fromString(configManager == null ? null : configManager.getEliminationMode());
    }

    public EliminationMode getMode() {
        return mode;
    }

    /**
     * Uses the mode read at the last reload; a config edit has no effect here until reload is
     * called.
     */
    public void eliminateByRip(Player player) {
        if (player == null) return;
        if (mode == EliminationMode.HUNTER) {
            convertToHunter(player);
        } else {
            eliminateSpectator(player);
        }
    }

    public void eliminateSpectator(Player player) {
        if (player == null) return;
        // Removed from hunters so a hunter who is eliminated becomes a plain spectator instead of
        // keeping both states.
        hunters.remove(player.getUniqueId());
        tagManager.eliminate(player.getUniqueId());
        player.setGameMode(GameMode.SPECTATOR);
    }

    public void convertToHunter(Player player) {
        if (player == null) return;
        // Revived in the tag manager so the hunter counts as not eliminated and
        // EliminationListener lets them act.
        tagManager.revive(player.getUniqueId());
        hunters.add(player.getUniqueId());
        player.setGameMode(GameMode.ADVENTURE);
    }

    public boolean isEliminated(Player player) {
        return player != null && tagManager.isEliminated(player.getUniqueId());
    }

    public boolean isHunter(Player player) {
        return player != null && hunters.contains(player.getUniqueId());
    }

    /**
     * True for both spectators and hunters, since each has lost their normal role.
     */
    public boolean isReviveEligible(Player player) {
        return isEliminated(player) || isHunter(player);
    }

    public void revive(Player player) {
        if (player == null) return;
        // Drops hunter status so the revived player plays as a regular runner again.
        hunters.remove(player.getUniqueId());
        tagManager.revive(player.getUniqueId());
        // Revival only happens in a running match, where players play in adventure mode.
        player.setGameMode(GameMode.ADVENTURE);
    }

    public void clear() {
        tagManager.clearEliminations();
        hunters.clear();
    }
}
