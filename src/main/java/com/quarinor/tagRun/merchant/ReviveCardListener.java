/*
 * Lets a player use a revive card, a paper item with a set display name, by right-clicking with it
 * in the main hand while the game runs. One card is used up at once, and the player's next chat
 * line within 15 s names the player to revive. The async chat handler claims the pending entry and
 * then moves the lookup, the revive and any refund to the server thread. Each later failure,
 * whether a timeout, an unknown or offline name, or a target that isn't eligible, gives one fresh
 * card back through refundCard.
 */
package com.quarinor.tagRun.merchant;

import com.quarinor.tagRun.elimination.EliminationService;
import com.quarinor.tagRun.game.GameManager;
import com.quarinor.tagRun.item.ItemKeys;
import com.quarinor.tagRun.item.TagItems;
import com.quarinor.tagRun.util.Messages;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.java.JavaPlugin;

public final class ReviveCardListener implements Listener {
    private static final long REVIVE_TIMEOUT_MS = 15000L;

    private final JavaPlugin plugin;
    private final GameManager gameManager;
    private final EliminationService eliminationService;
    /**
     * Chat events read this off the main thread, hence the concurrent map.
     */
    private final Map<UUID, Long> pending = new ConcurrentHashMap<>();

    public ReviveCardListener(JavaPlugin plugin, GameManager gameManager, EliminationService eliminationService) {
        this.plugin = plugin;
        this.gameManager = gameManager;
        this.eliminationService = eliminationService;
    }

    @EventHandler
    public void onUse(PlayerInteractEvent event) {
        // Interact events fire once per hand. Only the main hand passes this check, which also
        // matches consumeOne clearing the main-hand slot.
        if (event.getHand() != EquipmentSlot.HAND) {
            return;
        }
        Action action = event.getAction();
        if (action != Action.RIGHT_CLICK_AIR && action != Action.RIGHT_CLICK_BLOCK) {
            return;
        }
        ItemStack item = event.getItem();
        if (!isReviveCard(item)) {
            return;
        }
        // Cancelling stops the paper's normal block or air interaction, even when the game isn't
        // running.
        event.setCancelled(true);
        Player player = event.getPlayer();
        if (!gameManager.isRunning()) {
            player.sendMessage(Messages.prefix("游戏未开始，无法使用复活卡。"));
            return;
        }
        // The card is taken before the name is typed. Every failure path after this point returns
        // one card.
        consumeOne(player, item);
        // The map is keyed by player, so one player has at most one pending reply at a time.
        pending.put(player.getUniqueId(), System.currentTimeMillis() + REVIVE_TIMEOUT_MS);
        player.sendMessage(Messages.prefix("请输入要复活的玩家名称（15 秒内）。"));
    }

    @EventHandler
    public void onChat(AsyncPlayerChatEvent event) {
        UUID id = event.getPlayer().getUniqueId();
        // The entry is taken here, so a second line sent before the revive task runs is plain chat
        // and one card gives one revive or one refund.
        Long expireAt = pending.remove(id);
        if (expireAt == null) {
            return;
        }
        event.setCancelled(true);
        // An expired entry stays until the player next chats. The card is returned at that point,
        // on the server thread, since the inventory and the world are not safe to touch from chat.
        if (System.currentTimeMillis() > expireAt) {
            Bukkit.getScheduler().runTask(plugin, () -> refundCard(event.getPlayer()));
            event.getPlayer().sendMessage(Messages.prefix("复活超时，已返还复活卡。"));
            return;
        }
        String name = event.getMessage().trim();
        Bukkit.getScheduler().runTask(plugin, () -> handleRevive(event.getPlayer(), name));
    }

    private void handleRevive(Player buyer, String name) {
        Player target = Bukkit.getPlayerExact(name);
        if (target == null || !target.isOnline()) {
            refundCard(buyer);
            buyer.sendMessage(Messages.prefix("玩家不在线，复活失败。"));
            return;
        }
        // Eligibility is decided by isReviveEligible; a failed check returns the card.
        if (!eliminationService.isReviveEligible(target)) {
            refundCard(buyer);
            buyer.sendMessage(Messages.prefix("该玩家未被淘汰，无需复活。"));
            return;
        }
        gameManager.revivePlayer(target);
        buyer.sendMessage(Messages.prefix("已复活玩家: " + target.getName()));
        target.sendMessage(Messages.prefix("你被复活了！"));
    }

    private boolean isReviveCard(ItemStack stack) {
        if (stack == null || stack.getType() != Material.PAPER) {
            return false;
        }
        ItemMeta meta = stack.getItemMeta();
        return meta != null && meta.hasDisplayName() && ItemKeys.REVIVE_CARD.equals(meta.getDisplayName());
    }

    private void consumeOne(Player player, ItemStack item) {
        // item is the main-hand stack from the event. A single card clears the slot, and a larger
        // stack is reduced by one in place.
        if (item.getAmount() <= 1) {
            player.getInventory().setItemInMainHand(null);
        } else {
            item.setAmount(item.getAmount() - 1);
        }
    }

    private void refundCard(Player player) {
        // The refund is a newly created single card, not the stack that was used up.
        ItemStack card = TagItems.createReviveCard(1);
        // addItem returns whatever didn't fit, and those stacks are dropped at the player's
        // location.
        HashMap<Integer, ItemStack> left = player.getInventory().addItem(card);
        if (!left.isEmpty()) {
            for (ItemStack stack : left.values()) {
                player.getWorld().dropItemNaturally(player.getLocation(), stack);
            }
        }
    }
}
