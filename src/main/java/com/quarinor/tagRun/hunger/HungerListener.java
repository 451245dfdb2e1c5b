/*
 * Keeps each non-eliminated player's food bar full while a game is running, by cancelling every
 * food level change and topping the level back up to 20.
 */
package com.quarinor.tagRun.hunger;

import com.quarinor.tagRun.elimination.EliminationService;
import com.quarinor.tagRun.game.GameManager;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.FoodLevelChangeEvent;

public final class HungerListener implements Listener {
    private final GameManager gameManager;
    private final EliminationService eliminationService;

    public HungerListener(GameManager gameManager, EliminationService eliminationService) {
        this.gameManager = gameManager;
        this.eliminationService = eliminationService;
    }

    @EventHandler
    public void onFoodChange(FoodLevelChangeEvent event) {
        if (!gameManager.isRunning()) return;
        if (event.getEntity() instanceof Player player) {
            // Eliminated players return before the cancel, so their hunger keeps changing
            // normally.
            if (eliminationService.isEliminated(player)) return;
            event.setCancelled(true);
            // The check skips the write when the bar is already full.
            if (player.getFoodLevel() < 20) {
                player.setFoodLevel(20);
            }
        }
    }
}
