/*
 * Spawns fixed villagers at the configured locations, with trades built from the config list
 * merchant.trades. reload parses that list into MerchantTrade records. spawnMerchants calls clear
 * first and then turns those records into villager recipes, so no villager appears unless reload
 * has already filled trades. Each villager is marked with MERCHANT_KEY, and its UUID is kept so
 * that clear can remove it later. Parsing is lenient: an entry without a readable result or first
 * cost is dropped, and numbers that can't be read fall back to defaults.
 */
package com.quarinor.tagRun.merchant;

import com.quarinor.tagRun.config.ConfigManager;
import com.quarinor.tagRun.loot.LootItemFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.World;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Villager;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.MerchantRecipe;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.java.JavaPlugin;

public final class MerchantManager {
    /**
     * The namespaced key is tagrun:skill_merchant. MerchantListener looks for it to tell shop
     * villagers from other entities.
     */
    public static final NamespacedKey MERCHANT_KEY = new NamespacedKey("tagrun", "skill_merchant");

    private final JavaPlugin plugin;
    private final ConfigManager configManager;
    /**
     * Holds the UUIDs of the spawned villagers. An id stays in this list until clear finds its
     * entity and removes it.
     */
    private final List<UUID> merchants = new ArrayList<>();
    /**
     * reload swaps in a new list as a whole, and the list is not changed in place after that.
     */
    private List<MerchantTrade> trades = new ArrayList<>();

    public MerchantManager(JavaPlugin plugin, ConfigManager configManager) {
        this.plugin = plugin;
        this.configManager = configManager;
    }

    public void reload() {
        trades = loadTrades();
    }

    public void clear() {
        Iterator<UUID> iterator = merchants.iterator();
        while (iterator.hasNext()) {
            Entity entity = Bukkit.getEntity(iterator.next());
            // An id whose entity can't be found (its chunk is not loaded) is kept, so a later clear
            // removes that villager once it is loaded again instead of leaving it for good.
            if (entity != null) {
                entity.remove();
                iterator.remove();
            }
        }
    }

    public List<MerchantTrade> getTrades() {
        // The list returned is an unmodifiable copy, but its records share their ItemStacks with
        // this manager.
        return trades == null ? List.of() : List.copyOf(trades);
    }

    public void spawnMerchants() {
        // Old villagers are removed before new ones are spawned, so respawning doesn't stack
        // copies of the loaded ones.
        clear();
        if (!configManager.isMerchantEnabled()) {
            return;
        }
        // trades holds the result of the last reload. The enabled flag is checked again here,
        // because loadTrades only checked it when reload ran.
        if (trades.isEmpty()) {
            return;
        }
        List<MerchantRecipe> recipes = buildRecipes(trades);
        if (recipes.isEmpty()) {
            return;
        }
        for (ConfigManager.MerchantLocation loc : configManager.getMerchantLocations()) {
            World world = Bukkit.getWorld(loc.world());
            if (world == null) {
                continue;
            }
            Location spawn = new Location(world, loc.x(), loc.y(), loc.z(), loc.yaw(), loc.pitch());
            // The chunk is loaded first, with generation allowed, so the villager is spawned into
            // a loaded chunk.
            if (!spawn.getChunk().isLoaded()) {
                spawn.getChunk().load(true);
            }
            Villager villager = (Villager) world.spawnEntity(spawn, EntityType.VILLAGER);
            villager.setCustomName(loc.name());
            villager.setCustomNameVisible(true);
            // With no AI, no damage, no despawning, no collision and no sound, the villager stays
            // put as a fixed shop.
            villager.setAI(false);
            villager.setInvulnerable(true);
            villager.setRemoveWhenFarAway(false);
            villager.setCollidable(false);
            villager.setSilent(true);
            villager.setProfession(Villager.Profession.LIBRARIAN);
            villager.setRecipes(recipes);
            // The byte value 1 is never read; only the presence of the key matters.
            villager.getPersistentDataContainer().set(MERCHANT_KEY, PersistentDataType.BYTE, (byte) 1);
            merchants.add(villager.getUniqueId());
        }
    }

    private List<MerchantTrade> loadTrades() {
        if (!configManager.isMerchantEnabled()) {
            return Collections.emptyList();
        }
        FileConfiguration config = plugin.getConfig();
        // Each entry in the list arrives as one map of its keys, for example result, costs, points
        // and max_uses.
        List<Map<?, ?>> list = config.getMapList("merchant.trades");
        if (list == null || list.isEmpty()) {
            return Collections.emptyList();
        }
        List<MerchantTrade> result = new ArrayList<>();
        for (Map<?, ?> map : list) {
            MerchantTrade trade = parseTrade(map);
            if (trade != null) {
                result.add(trade);
            }
        }
        return result;
    }

    private MerchantTrade parseTrade(Map<?, ?> map) {
        if (map == null || map.isEmpty()) {
            return null;
        }
        // The result is taken from result, then item, then type. type is read only when the key
        // item is absent, not when item is present but fails to parse.
        ItemStack result = parseItem(map.get("result"));
        if (result == null) {
            Object direct = map.get("item");
            if (direct == null) {
                direct = map.get("type");
            }
            result = parseItem(direct);
        }
        if (result == null) {
            return null;
        }

        ItemStack costA = null;
        ItemStack costB = null;
        Object costsObj = map.get("costs");
        // The first two entries in costs that parse become costA and costB. Unreadable entries are
        // skipped, and any after the second are ignored. For example, [EMERALD, bad, DIAMOND,
        // GOLD_INGOT] gives costA emerald and costB diamond.
        if (costsObj instanceof List<?> list) {
            for (Object obj : list) {
                ItemStack stack = parseItem(obj);
                if (stack == null) {
                    continue;
                }
                if (costA == null) {
                    costA = stack;
                } else if (costB == null) {
                    costB = stack;
                }
            }
        }
        // cost and then price are used only as fallbacks for costA; costB can come only from the
        // costs list.
        if (costA == null) {
            costA = parseItem(map.get("cost"));
        }
        if (costA == null) {
            costA = parseItem(map.get("price"));
        }
        if (costA == null) {
            return null;
        }

        // points wins over points_cost, and the default is 0. For example, points "abc" with
        // points_cost 5 reduces to toInt("abc", 5), whose parse fails, giving 5.
        int pointsCost = toInt(map.get("points"), toInt(map.get("points_cost"), 0));
        int maxUses = toInt(map.get("max_uses"), 999999);
        boolean rewardExp = toBool(map.get("reward_exp"), false);
        int villagerExp = toInt(map.get("villager_exp"), 0);

        return new MerchantTrade(result, costA, costB, pointsCost, maxUses, rewardExp, villagerExp);
    }

    private List<MerchantRecipe> buildRecipes(List<MerchantTrade> trades) {
        if (trades == null || trades.isEmpty()) {
            return Collections.emptyList();
        }
        List<MerchantRecipe> recipes = new ArrayList<>();
        for (MerchantTrade trade : trades) {
            // maxUses defaults to 999999, which makes a trade practically unlimited.
            MerchantRecipe recipe = new MerchantRecipe(trade.result(), trade.maxUses());
            recipe.setExperienceReward(trade.rewardExp());
            recipe.setVillagerExperience(trade.villagerExp());
            // Ingredients are added in order, so costA fills the first buy slot and costB the
            // second.
            recipe.addIngredient(trade.costA());
            if (trade.costB() != null) {
                recipe.addIngredient(trade.costB());
            }
            recipes.add(recipe);
        }
        return recipes;
    }

    private ItemStack parseItem(Object value) {
        if (value == null) {
            return null;
        }
        if (value instanceof ItemStack stack) {
            // A cloned copy is returned, so later changes to the trade stack don't reach the stack
            // in the config.
            return stack.clone();
        }
        if (value instanceof String str) {
            String trimmed = str.trim();
            if (trimmed.isEmpty()) {
                return null;
            }
            // A plain string goes to LootItemFactory first, as a map with the single key type.
            // Only if that returns null is the string matched as a Bukkit material, upper-cased.
            Map<String, Object> map = Map.of("type", trimmed);
            ItemStack template = LootItemFactory.createTemplate(map);
            if (template != null) {
                return template;
            }
            Material material = Material.matchMaterial(trimmed.toUpperCase(Locale.ROOT));
            return material == null ? null : new ItemStack(material);
        }
        if (value instanceof Map<?, ?> map) {
            ItemStack template = LootItemFactory.createTemplate(map);
            if (template == null) {
                return null;
            }
            // The amount is clamped to at least 1, so a missing amount, 0 or -3 all give 1.
            int amount = toInt(map.get("amount"), 1);
            template.setAmount(Math.max(1, amount));
            return template;
        }
        return null;
    }

    private int toInt(Object value, int def) {
        // Numbers are truncated by intValue, so 2.9 becomes 2. Other values are parsed as text
        // after trimming, and "2.5" or "abc" give def.
        if (value instanceof Number number) {
            return number.intValue();
        }
        if (value != null) {
            try {
                return Integer.parseInt(value.toString().trim());
            } catch (NumberFormatException ignored) {
            }
        }
        return def;
    }

    private boolean toBool(Object value, boolean def) {
        if (value instanceof Boolean bool) {
            return bool;
        }
        if (value != null) {
            // Only the words true and false, after trimming and in any case, are accepted;
            // anything else, such as "yes", gives def.
            String raw = value.toString().trim().toLowerCase(Locale.ROOT);
            if ("true".equals(raw)) {
                return true;
            }
            if ("false".equals(raw)) {
                return false;
            }
        }
        return def;
    }
}
