/*
 * Stops eliminated players from affecting the match. Each handler asks EliminationService whether
 * the acting player is eliminated and cancels the event if so. The handlers cover block and entity
 * interaction, breaking, placing, dropping items, inventory clicks and damage in both directions.
 * Hunters are revived in the tag manager when converted, so these checks do not restrict them.
 */
package com.quarinor.tagRun.elimination;

import com.quarinor.tagRun.util.Messages;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;

public final class EliminationListener implements Listener {
    private final EliminationService eliminationService;

    public EliminationListener(EliminationService eliminationService) {
        this.eliminationService = eliminationService;
    }

    @EventHandler
    public void onInteract(PlayerInteractEvent event) {
        if (eliminationService.isEliminated(event.getPlayer())) {
            event.setCancelled(true);
        }
    }

    @EventHandler
    public void onInteractEntity(PlayerInteractEntityEvent event) {
        if (eliminationService.isEliminated(event.getPlayer())) {
            event.setCancelled(true);
        }
    }

    /**
     * Cancels when the attacker is an eliminated player, otherwise when the target is one; a
     * non-player damager such as a projectile is not traced back to its shooter.
     */
    @EventHandler
    public void onDamage(EntityDamageByEntityEvent event) {
        if (event.getDamager() instanceof Player damager) {
            if (eliminationService.isEliminated(damager)) {
                event.setCancelled(true);
                return;
            }
        }
        if (event.getEntity() instanceof Player target) {
            if (eliminationService.isEliminated(target)) {
                event.setCancelled(true);
            }
        }
    }

    @EventHandler
    public void onBreak(BlockBreakEvent event) {
        if (eliminationService.isEliminated(event.getPlayer())) {
            event.setCancelled(true);
        }
    }

    @EventHandler
    public void onPlace(BlockPlaceEvent event) {
        if (eliminationService.isEliminated(event.getPlayer())) {
            event.setCancelled(true);
        }
    }

    @EventHandler
    public void onDrop(PlayerDropItemEvent event) {
        if (eliminationService.isEliminated(event.getPlayer())) {
            event.setCancelled(true);
        }
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        // Only players are checked; any other clicking entity passes through untouched.
        if (!(event.getWhoClicked() instanceof Player player)) return;
        if (eliminationService.isEliminated(player)) {
            event.setCancelled(true);
            // The notice is sent on every blocked click, so repeated clicks repeat it.
            player.sendMessage(Messages.prefix("已被淘汰，无法操作物品。"));
        }
    }
}
