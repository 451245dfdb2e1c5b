package com.quarinor.tagRun.selection;

import com.quarinor.tagRun.util.Messages;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * With the wand in the main hand, a left click on a block sets Pos1 and a right click sets Pos2.
 * The click is cancelled so the block is neither broken nor used.
 */
public final class SelectionListener implements Listener {
    private final SelectionManager selectionManager;

    public SelectionListener(SelectionManager selectionManager) {
        this.selectionManager = selectionManager;
    }

    @EventHandler
    public void onClick(PlayerInteractEvent event) {
        // The event fires once per hand; the wand only counts in the main hand.
        if (event.getHand() != EquipmentSlot.HAND || event.getClickedBlock() == null) {
            return;
        }
        ItemStack item = event.getItem();
        ItemMeta meta = item == null ? null : item.getItemMeta();
        if (meta == null || !Messages.isWand(meta)) {
            return;
        }
        Action action = event.getAction();
        if (action != Action.LEFT_CLICK_BLOCK && action != Action.RIGHT_CLICK_BLOCK) {
            return;
        }
        event.setCancelled(true);
        Player player = event.getPlayer();
        Location location = event.getClickedBlock().getLocation();
        if (action == Action.LEFT_CLICK_BLOCK) {
            selectionManager.setPos1(player.getUniqueId(), location);
            player.sendMessage(Messages.prefix("已设置 Pos1: " + Messages.formatLocation(location)));
        } else {
            selectionManager.setPos2(player.getUniqueId(), location);
            player.sendMessage(Messages.prefix("已设置 Pos2: " + Messages.formatLocation(location)));
        }
    }
}
