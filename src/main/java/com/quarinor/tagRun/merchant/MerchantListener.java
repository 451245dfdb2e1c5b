/*
 * Runs a skill shop on villagers that carry MerchantManager.MERCHANT_KEY. Right-clicking one while
 * the game runs opens a 27-slot menu, and clicking slot 13 pays for a revive, first with ripped
 * name tags and otherwise with points. Payment puts the buyer's UUID into pendingRevive with a
 * deadline, and the buyer's next chat line is then taken as the target's name. The async chat
 * handler only claims and checks that entry; the player lookup and the revive run later on the
 * server thread through the scheduler.
 */
package com.quarinor.tagRun.merchant;

import com.quarinor.tagRun.config.ConfigManager;
import com.quarinor.tagRun.elimination.EliminationService;
import com.quarinor.tagRun.game.GameManager;
import com.quarinor.tagRun.item.ItemKeys;
import com.quarinor.tagRun.score.ScoreManager;
import com.quarinor.tagRun.util.Messages;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.java.JavaPlugin;

public final class MerchantListener implements Listener {
    /**
     * The click and close handlers recognise the shop only by this view title, and openShop must
     * create the inventory with the same string.
     */
    private static final String TITLE = "技能商人";
    /**
     * Raw slots count the top inventory first, so 13 is the middle of the 27-slot menu (row 2,
     * column 5). A click in the player's own inventory never gets this raw slot.
     */
    private static final int SLOT_REVIVE = 13;
    /**
     * The 15 000 ms window runs from the moment of payment, not from the moment the player starts
     * typing.
     */
    private static final long REVIVE_TIMEOUT_MS = 15000L;

    private final JavaPlugin plugin;
    private final ConfigManager configManager;
    private final ScoreManager scoreManager;
    private final GameManager gameManager;
    private final EliminationService eliminationService;
    /**
     * Maps buyer UUID to the expiry time in epoch milliseconds. While an entry exists, that
     * buyer's next chat message is taken as the target name. Chat events read it off the main
     * thread, hence the concurrent map.
     */
    private final Map<UUID, Long> pendingRevive = new ConcurrentHashMap<>();

    public MerchantListener(JavaPlugin plugin, ConfigManager configManager, ScoreManager scoreManager,
                            GameManager gameManager, EliminationService eliminationService) {
        this.plugin = plugin;
        this.configManager = configManager;
        this.scoreManager = scoreManager;
        this.gameManager = gameManager;
        this.eliminationService = eliminationService;
    }

    @EventHandler
    public void onInteractMerchant(PlayerInteractEntityEvent event) {
        Entity entity = event.getRightClicked();
        if (!isMerchant(entity)) {
            return;
        }
        // The event is cancelled before the game check, so the villager's own trading screen never
        // opens, not even when the shop refuses.
        event.setCancelled(true);
        if (!gameManager.isRunning()) {
            event.getPlayer().sendMessage(Messages.prefix("游戏未开始，无法购买技能。"));
            return;
        }
        openShop(event.getPlayer());
    }

    @EventHandler
    public void onClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player player)) {
            return;
        }
        if (event.getView().getTitle() == null || !event.getView().getTitle().equals(TITLE)) {
            return;
        }
        // Every click in the shop view is cancelled, in either inventory, so items can't be moved
        // in or out of it.
        event.setCancelled(true);
        if (event.getRawSlot() != SLOT_REVIVE) {
            return;
        }
        if (!configManager.isMerchantReviveEnabled()) {
            player.sendMessage(Messages.prefix("该技能暂未开放。"));
            return;
        }
        int tagCost = configManager.getMerchantReviveTagCost();
        int pointsCost = configManager.getMerchantRevivePointsCost();
        // Tags are tried before points. For example, with tagCost 3 and pointsCost 50, a player
        // holding 2 tags loses nothing here, because consumeRippedTags counts first, and is then
        // charged through spendPoints. A tag cost of 0 or less makes the tag path succeed at once.
        if (consumeRippedTags(player, tagCost)) {
            beginRevivePrompt(player);
            return;
        }
        if (scoreManager.spendPoints(player.getUniqueId(), pointsCost)) {
            beginRevivePrompt(player);
            return;
        }
        player.sendMessage(Messages.prefix("材料不足，需 " + tagCost + " 枚撕下的名牌或 " + pointsCost + " 积分。"));
    }

    @EventHandler
    public void onClose(InventoryCloseEvent event) {
        if (event.getView().getTitle() == null || !event.getView().getTitle().equals(TITLE)) {
            return;
        }
    }

    @EventHandler
    public void onChat(AsyncPlayerChatEvent event) {
        UUID id = event.getPlayer().getUniqueId();
        // The entry is taken here, before any check, so each purchase accepts exactly one reply,
        // whatever its outcome; a second line sent before the revive task runs is plain chat.
        Long expireAt = pendingRevive.remove(id);
        if (expireAt == null) {
            return;
        }
        // The reply is cancelled so that the typed name never reaches public chat. This also holds
        // for a reply that arrives too late.
        event.setCancelled(true);
        // A late reply only gets a timeout notice. The entry is already gone, so the player has to
        // buy again to get another prompt.
        if (System.currentTimeMillis() > expireAt) {
            event.getPlayer().sendMessage(Messages.prefix("复活超时，请重新购买技能。"));
            return;
        }
        String name = event.getMessage().trim();
        // The name is trimmed on the chat thread. The lookup and revive touch players and game
        // state, so they are deferred to the server thread.
        Bukkit.getScheduler().runTask(plugin, () -> handleRevive(event.getPlayer(), name));
    }

    private void handleRevive(Player buyer, String name) {
        // getPlayerExact needs the whole name, not a prefix, and returns null when no online
        // player has it.
        Player target = Bukkit.getPlayerExact(name);
        if (target == null || !target.isOnline()) {
            buyer.sendMessage(Messages.prefix("玩家不在线，复活失败。"));
            return;
        }
        // This shop checks isEliminated, while the revive card checks isReviveEligible.
        if (!eliminationService.isEliminated(target)) {
            buyer.sendMessage(Messages.prefix("该玩家未被淘汰，无需复活。"));
            return;
        }
        gameManager.revivePlayer(target);
        buyer.sendMessage(Messages.prefix("已复活玩家: " + target.getName()));
        target.sendMessage(Messages.prefix("你被复活了！"));
    }

    private void beginRevivePrompt(Player player) {
        // put replaces any earlier entry, so buying again restarts the 15 s window and still
        // accepts only one reply.
        pendingRevive.put(player.getUniqueId(), System.currentTimeMillis() + REVIVE_TIMEOUT_MS);
        // The menu is closed so that the player can type the name in chat.
        player.closeInventory();
        player.sendMessage(Messages.prefix("请输入要复活的玩家名称（15 秒内）。"));
    }

    private void openShop(Player player) {
        // The menu is rebuilt on each open, and its lore shows the costs as configured at that
        // moment. onClick reads the costs again at the time of the click.
        Inventory inv = Bukkit.createInventory(player, 27, TITLE);
        ItemStack revive = new ItemStack(Material.TOTEM_OF_UNDYING);
        ItemMeta meta = revive.getItemMeta();
        // getItemMeta may return null. In that case the totem is still placed, without a name or
        // lore.
        if (meta != null) {
            meta.setDisplayName("§d复活指定玩家");
            int tagCost = configManager.getMerchantReviveTagCost();
            int pointsCost = configManager.getMerchantRevivePointsCost();
            meta.setLore(List.of(
                "§7消耗：",
                "§7- §6撕下的名牌 x" + tagCost,
                "§7- 或 §e积分 " + pointsCost
            ));
            revive.setItemMeta(meta);
        }
        inv.setItem(SLOT_REVIVE, revive);
        player.openInventory(inv);
    }

    private boolean consumeRippedTags(Player player, int amount) {
        // A cost of zero or less counts as paid and leaves the inventory untouched.
        if (amount <= 0) {
            return true;
        }
        // The total is counted before anything is removed, so a player who is short keeps all of
        // their tags.
        int count = countRippedTags(player);
        if (count < amount) {
            return false;
        }
        int remaining = amount;
        // Slots are visited in index order, so the earliest stacks are used first. For example, a
        // cost of 5 with 3 tags in slot 2 and 4 in slot 7 empties and clears slot 2 and leaves 2
        // tags in slot 7.
        for (int i = 0; i < player.getInventory().getSize(); i++) {
            ItemStack stack = player.getInventory().getItem(i);
            if (!isRippedTag(stack)) {
                continue;
            }
            int take = Math.min(remaining, stack.getAmount());
            // The stack returned by getItem is changed in place. A stack that reaches zero is
            // cleared with setItem(null).
            stack.setAmount(stack.getAmount() - take);
            if (stack.getAmount() <= 0) {
                player.getInventory().setItem(i, null);
            }
            remaining -= take;
            if (remaining <= 0) {
                break;
            }
        }
        return true;
    }

    private int countRippedTags(Player player) {
        int total = 0;
        // Empty slots come back as null and are skipped by the null check in isRippedTag.
        for (ItemStack stack : player.getInventory().getContents()) {
            if (isRippedTag(stack)) {
                total += stack.getAmount();
            }
        }
        return total;
    }

    private boolean isRippedTag(ItemStack stack) {
        // A ripped tag is any NAME_TAG whose display name equals ItemKeys.RIPPED_TAG, so the name
        // alone decides.
        if (stack == null || stack.getType() != Material.NAME_TAG) {
            return false;
        }
        ItemMeta meta = stack.getItemMeta();
        return meta != null && meta.hasDisplayName() && ItemKeys.RIPPED_TAG.equals(meta.getDisplayName());
    }

    private boolean isMerchant(Entity entity) {
        if (entity == null) {
            return false;
        }
        // Only the presence of the byte key is checked, not its value.
        return entity.getPersistentDataContainer().has(MerchantManager.MERCHANT_KEY, PersistentDataType.BYTE);
    }
}
