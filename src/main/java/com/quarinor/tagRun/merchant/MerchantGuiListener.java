/*
 * Runs a chest-style shop that opens when a player right-clicks an entity carrying
 * MerchantManager's merchant marker while a game is running. openShop places MerchantManager's
 * trades in the first slots, records a slot-to-trade map for the player in openTrades, and opens
 * the inventory. onClick recognises the shop by its title and cancels every click. It looks up the
 * clicked trade, checks points and item costs, takes them, and gives the result. onClose discards
 * the player's map. The configured title, or the default, must match exactly for clicks to be
 * handled.
 */
package com.quarinor.tagRun.merchant;

import com.quarinor.tagRun.config.ConfigManager;
import com.quarinor.tagRun.game.GameManager;
import com.quarinor.tagRun.score.ScoreManager;
import com.quarinor.tagRun.util.Messages;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.java.JavaPlugin;

public final class MerchantGuiListener implements Listener {
    /**
     * Shop title used when the configured merchant name is missing or blank, both when opening the
     * shop and when recognising it.
     */
    private static final String DEFAULT_TITLE = "技能商人";

    private final JavaPlugin plugin;
    private final ConfigManager configManager;
    private final MerchantManager merchantManager;
    private final GameManager gameManager;
    private final ScoreManager scoreManager;
    /**
     * Key under which each shop icon is tagged in its persistent data.
     */
    private final NamespacedKey tradeKey;

    /**
     * Slot-to-trade map of the shop each player has open: filled by openShop, read by onClick and
     * removed by onClose.
     */
    private final Map<UUID, Map<Integer, MerchantTrade>> openTrades = new HashMap<>();

    public MerchantGuiListener(JavaPlugin plugin, ConfigManager configManager, MerchantManager merchantManager,
                               GameManager gameManager, ScoreManager scoreManager) {
        this.plugin = plugin;
        this.configManager = configManager;
        this.merchantManager = merchantManager;
        this.gameManager = gameManager;
        this.scoreManager = scoreManager;
        this.tradeKey = new NamespacedKey(plugin, "merchant_trade");
    }

    @EventHandler
    public void onInteractMerchant(PlayerInteractEntityEvent event) {
        Entity entity = event.getRightClicked();
        if (!isMerchant(entity)) {
            return;
        }
        // Cancelled before the game-state check, so the entity's normal interaction is blocked
        // even when the shop is refused.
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
        Inventory inventory = event.getInventory();
        if (inventory == null) {
            return;
        }
        String title = event.getView().getTitle();
        // Shop views are identified only by their title text.
        if (!isShopTitle(title)) {
            return;
        }
        // Cancelling every click keeps the display icons from being taken and stops items from
        // being placed in the shop.
        event.setCancelled(true);
        // Raw slots below the shop size index the top inventory, matching slotMap keys; clicks in
        // the player's own inventory have higher raw slots and find no trade.
        int slot = event.getRawSlot();
        Map<Integer, MerchantTrade> trades = openTrades.get(player.getUniqueId());
        if (trades == null) {
            return;
        }
        MerchantTrade trade = trades.get(slot);
        if (trade == null) {
            return;
        }
        if (!canAfford(player, trade)) {
            player.sendMessage(Messages.prefix("材料不足，无法购买。"));
            return;
        }
        // The result is cloned so the stored trade template is never handed out or modified.
        consumeCosts(player, trade);
        ItemStack result = trade.result().clone();
        // addItem returns the stacks that did not fit; these are dropped at the player's location
        // so nothing bought is lost.
        Map<Integer, ItemStack> left = player.getInventory().addItem(result);
        if (!left.isEmpty()) {
            for (ItemStack item : left.values()) {
                player.getWorld().dropItemNaturally(player.getLocation(), item);
            }
        }
        player.sendMessage(Messages.prefix("购买成功。"));
    }

    @EventHandler
    public void onClose(InventoryCloseEvent event) {
        String title = event.getView().getTitle();
        if (isShopTitle(title)) {
            // Closing any shop-titled view discards the mapping, so the next open starts from a
            // fresh map.
            openTrades.remove(event.getPlayer().getUniqueId());
        }
    }

    private void openShop(Player player) {
        List<MerchantTrade> trades = merchantManager.getTrades();
        if (trades.isEmpty()) {
            player.sendMessage(Messages.prefix("商人暂时没有可交易的物品。"));
            return;
        }

        // Rounds up to whole rows of 9, between 9 and 54. For 10 trades, (9 / 9 + 1) * 9 = 18. For
        // 60 trades, 63 is capped at 54, and the loop below shows only the first 54.
        int size = Math.min(54, Math.max(9, ((trades.size() - 1) / 9 + 1) * 9));
        String title = configManager.getMerchantName();
        if (title == null || title.isBlank()) {
            title = DEFAULT_TITLE;
        }
        Inventory inv = Bukkit.createInventory(player, size, title);

        Map<Integer, MerchantTrade> slotMap = new HashMap<>();

        for (int i = 0; i < trades.size() && i < size; i++) {
            MerchantTrade trade = trades.get(i);
            ItemStack display = buildDisplayItem(trade);
            inv.setItem(i, display);
            slotMap.put(i, trade);
        }

        openTrades.put(player.getUniqueId(), slotMap);
        player.openInventory(inv);
    }

    private ItemStack buildDisplayItem(MerchantTrade trade) {
        // Works on a copy so the added cost lore never reaches the trade's real result item.
        ItemStack item = trade.result().clone();
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            List<String> lore = meta.hasLore() ? new ArrayList<>(meta.getLore()) : new ArrayList<>();
            lore.add("§7");
            lore.add("§7消耗:");
            if (trade.pointsCost() > 0) {
                lore.add("§7- 积分 x" + trade.pointsCost());
            }
            // costA is always listed, even when null; formatCost then prints a placeholder line.
            lore.add(formatCost(trade.costA()));
            if (trade.costB() != null) {
                lore.add(formatCost(trade.costB()));
            }
            meta.setLore(lore);
            PersistentDataContainer container = meta.getPersistentDataContainer();
            container.set(tradeKey, PersistentDataType.BYTE, (byte) 1);
            item.setItemMeta(meta);
        }
        return item;
    }

    private String formatCost(ItemStack stack) {
        if (stack == null) {
            return "§7- 无";
        }
        // Shows the material's enum name unless the cost item has a display name.
        String name = stack.getType().name();
        ItemMeta meta = stack.getItemMeta();
        if (meta != null && meta.hasDisplayName()) {
            name = meta.getDisplayName();
        }
        return "§7- " + name + " x" + stack.getAmount();
    }

    private boolean canAfford(Player player, MerchantTrade trade) {
        // Points are checked only when the trade has a positive points cost.
        if (trade.pointsCost() > 0 && scoreManager.getPoints(player.getUniqueId()) < trade.pointsCost()) {
            return false;
        }
        if (trade.costA() != null && countItem(player, trade.costA()) < trade.costA().getAmount()) {
            return false;
        }
        if (trade.costB() != null && countItem(player, trade.costB()) < trade.costB().getAmount()) {
            return false;
        }
        return true;
    }

    private void consumeCosts(Player player, MerchantTrade trade) {
        // If the points spend is refused, the method returns before any items are taken.
        if (trade.pointsCost() > 0 && !scoreManager.spendPoints(player.getUniqueId(), trade.pointsCost())) {
            return;
        }
        consumeItem(player, trade.costA());
        if (trade.costB() != null) {
            consumeItem(player, trade.costB());
        }
    }

    /**
     * Sums the amounts of all matching stacks, e.g. stacks of 40 and 30 count as 70.
     */
    private int countItem(Player player, ItemStack cost) {
        if (cost == null) {
            return 0;
        }
        int total = 0;
        for (ItemStack stack : player.getInventory().getContents()) {
            if (isSameCostItem(stack, cost)) {
                total += stack.getAmount();
            }
        }
        return total;
    }

    /**
     * Takes from slots in index order until the cost amount is removed, clearing emptied slots.
     * For a cost of 50 with stacks of 40 and 30, the first slot is cleared and the second is left
     * with 20.
     */
    private void consumeItem(Player player, ItemStack cost) {
        if (cost == null) {
            return;
        }
        int remaining = cost.getAmount();
        for (int i = 0; i < player.getInventory().getSize(); i++) {
            ItemStack stack = player.getInventory().getItem(i);
            if (isSameCostItem(stack, cost)) {
                int take = Math.min(remaining, stack.getAmount());
                stack.setAmount(stack.getAmount() - take);
                if (stack.getAmount() <= 0) {
                    player.getInventory().setItem(i, null);
                }
                remaining -= take;
                if (remaining <= 0) {
                    break;
                }
            }
        }
    }

    /**
     * Material must match. If the cost has a display name, the stack's name must equal it exactly;
     * otherwise any stack of that material counts, named or not.
     */
    private boolean isSameCostItem(ItemStack stack, ItemStack cost) {
        if (stack == null || cost == null) {
            return false;
        }
        if (stack.getType() != cost.getType()) {
            return false;
        }
        if (cost.getItemMeta() != null && cost.getItemMeta().hasDisplayName()) {
            ItemMeta meta = stack.getItemMeta();
            return meta != null && cost.getItemMeta().getDisplayName().equals(meta.getDisplayName());
        }
        return true;
    }

    private boolean isMerchant(Entity entity) {
        if (entity == null) {
            return false;
        }
        // Merchants are recognised by the presence of a BYTE entry under
        // MerchantManager.MERCHANT_KEY; its value is not checked.
        return entity.getPersistentDataContainer().has(MerchantManager.MERCHANT_KEY, PersistentDataType.BYTE);
    }

    private boolean isShopTitle(String title) {
        if (title == null) {
            return false;
        }
        // Applies the same fallback as openShop, so the expected title matches the one the shop
        // was opened with.
        String expected = configManager.getMerchantName();
        if (expected == null || expected.isBlank()) {
            expected = DEFAULT_TITLE;
        }
        return title.equals(expected);
    }
}
