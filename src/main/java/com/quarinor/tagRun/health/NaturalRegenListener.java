/*
 * Cancels natural health regeneration for players still alive in a running match, so health lost
 * in play comes back only through other routes such as revivePlayer. Non-player entities,
 * eliminated players and any phase other than RUNNING are left alone, and only the SATIATED and
 * REGEN reasons are cancelled.
 */
package com.quarinor.tagRun.health;

import com.quarinor.tagRun.elimination.EliminationService;
import com.quarinor.tagRun.game.GameManager;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityRegainHealthEvent;

public final class NaturalRegenListener implements Listener {

    private final GameManager gameManager;
    private final EliminationService eliminationService;

    public NaturalRegenListener(GameManager gameManager, EliminationService eliminationService) {
        this.gameManager = gameManager;
        this.eliminationService = eliminationService;
    }

    // Blocks natural (food and peaceful) regeneration for players still in a running game.
    @EventHandler
    public void onRegain(EntityRegainHealthEvent event) {
        if (!(event.getEntity() instanceof Player player)) {
            return;
        }
        if (!gameManager.isRunning()) {
            return;
        }
        if (eliminationService.isEliminated(player)) {
            return;
        }
        EntityRegainHealthEvent.RegainReason reason = event.getRegainReason();
        // Other reasons, such as MAGIC_REGEN from potions, pass through unchanged.
        if (reason == EntityRegainHealthEvent.RegainReason.SATIATED
                || reason == EntityRegainHealthEvent.RegainReason.REGEN) {
            event.setCancelled(true);
        }
    }
}
