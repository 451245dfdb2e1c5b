/*
 * Checks loot chests, the usable items, the revive card and the merchant, all inside one game that
 * start() sets up and every case shares. The chest and merchant cases look at real blocks and
 * entities. The loot-table and item-factory cases call LootTable and LootItemFactory directly with
 * hand-built YAML or maps. Helper methods at the end turn scripted actions into captured chat text
 * and read back potion levels, named item counts and chest contents. Cases that change config put
 * it back themselves, or leave the shared game running again, so the others still find a running
 * game.
 */
package com.quarinor.tagRun;

import static com.quarinor.tagRun.TestServer.assertHas;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quarinor.tagRun.item.ItemKeys;
import com.quarinor.tagRun.loot.LootItemFactory;
import com.quarinor.tagRun.loot.LootTable;
import com.quarinor.tagRun.merchant.MerchantManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.Chest;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Villager;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.junit.jupiter.api.io.TempDir;

/**
 * Loot chests, items, the revive card and the merchant, in one running game shared by the cases
 * (the countdown is wall-clock). Only the merchant case lets Alice rip, so her points are known
 * there whatever order the cases run in.
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class ItemsTest {
    private TestServer ts;

    @BeforeAll
    void start(@TempDir File dir) {
        ts = new TestServer(dir);
        // A zero countdown lets startGame begin play at once. The one-second spawn interval and
        // the cap of three per region let the chest case see the region full and refilled within a
        // few dozen ticks.
        ts.config("game.countdown_seconds", 0, "zone.shrink.enabled", false, "chest.spawn_interval_seconds", 1,
                "chest.per_region", 3, "merchant.enabled", true);
        // Only Admin joins as op, so Admin alone issues the /nametag commands that define the
        // chest region, the merchant and the save.
        ts.run("join Admin op", "join Alice", "join Bob", "join Carol", "join Dave");
        // Maps are saved so that the config reloads of later cases, which reload maps.yml, keep them.
        ts.arena("Admin").run("left Admin 16 64 1", "right Admin 17 66 2", "Admin /nametag setchest m1 c1",
                "Admin /nametag setmerchant Trader", "Admin /nametag save");
        ts.startGame("Admin");
    }

    @AfterAll
    void stop() {
        ts.close();
    }

    @Test
    void lootChestsFillChestZoneUpToCapAndRefill() {
        // Waits for the chest spawner to run; three is the chest.per_region cap set in start().
        ts.tick(20);
        List<Block> chests = chests();
        assertEquals(3, chests.size());
        // These are the display names of the eight custom item kinds; every loot stack must carry
        // one of them.
        Set<String> names = Set.of(ItemKeys.SPEED_RUNE, ItemKeys.SMOKE_BOMB, ItemKeys.TAG_TOTEM, ItemKeys.TRACKER_COMPASS,
                ItemKeys.TRAP_TAG, ItemKeys.INVIS_CLOAK, ItemKeys.RIPPED_TAG, ItemKeys.REVIVE_CARD);
        for (Block chest : chests) {
            // A chest may land on top of another one: a chest counts as solid ground.
            Material below = ts.server.getWorld().getBlockAt(chest.getX(), chest.getY() - 1, chest.getZ()).getType();
            assertTrue(below == Material.GRASS_BLOCK || below == Material.CHEST, below::name);
            List<ItemStack> loot = items(inventory(chest));
            // Each spawned chest holds between one and three stacks.
            assertTrue(loot.size() >= 1 && loot.size() <= 3, loot::toString);
            loot.forEach(item -> assertTrue(names.contains(item.getItemMeta().getDisplayName()), item::toString));
        }
        // Forty more ticks of spawning still leave three chests, so the cap is kept rather than
        // added to.
        ts.tick(40);
        assertEquals(3, chests().size());

        Block looted = chests.get(0);
        String at = looted.getX() + " " + looted.getY() + " " + looted.getZ();
        ts.run("hold Admin 8", "right Admin " + at);
        Inventory top = inventory(looted);
        // Clicks every filled slot of the chest's own inventory, taking all its loot, so that
        // after closing the chest is empty.
        for (int slot = 0; slot < top.getSize(); slot++) {
            if (top.getItem(slot) != null) {
                ts.run("click Admin " + slot);
            }
        }
        ts.run("close Admin");
        assertTrue(items(inventory(looted)).isEmpty());
        // Within twenty more ticks the emptied chest gets loot again.
        ts.tick(20);
        assertFalse(items(inventory(looted)).isEmpty());

        // Without refilling, the chest that takes the broken one's place holds its loot from the start.
        ts.config("chest.refill_empty", false);
        Block broken = chests.get(1);
        // Breaking one chest drops the count to two; after twenty ticks a new chest brings it back
        // to three.
        ts.run("break Admin " + broken.getX() + " " + broken.getY() + " " + broken.getZ()).tick(20);
        assertEquals(3, chests().size());
        chests().forEach(chest -> assertFalse(items(inventory(chest)).isEmpty(), chest::toString));
    }

    @Test
    void itemsTakeEffectWhenUsed() {
        // The item spec reads material, amount, then a display name with an & colour code.
        hand("Dave", "PAPER 1 &a疾跑符文");
        assertHas(act(0, "right Dave"), "[to Dave] [TagRun] 疾跑符文生效！");
        // level() adds one to the amplifier, so 2 here means amplifier 1.
        assertEquals(2, level("Dave", PotionEffectType.SPEED));
        // The rune is used up: slot 0 is empty after the right-click.
        assertNull(ts.player("Dave").getInventory().getItem(0));
        hand("Dave", "LEATHER_HELMET 1 &d隐身斗篷");
        assertHas(act(0, "right Dave"), "隐身斗篷生效！");
        assertEquals(1, level("Dave", PotionEffectType.INVISIBILITY));

        // The totem absorbs exactly one rip: the first rip below is blocked and the second one
        // goes through.
        hand("Dave", "TOTEM_OF_UNDYING 1 &b免撕图腾");
        assertHas(act(0, "right Dave"), "免撕图腾已激活，抵挡一次撕名牌。");
        assertHas(rip("Bob", "Dave"), "[to Bob] [TagRun] 免撕图腾触发，撕名牌被抵挡！");
        assertHas(rip("Bob", "Dave"), "[to Dave] [TagRun] 你的名牌被撕了一层！");

        // Two banners are given; a right-click on block 3 64 3 puts the banner in the block above,
        // at 3 65 3.
        hand("Dave", "BLACK_BANNER 2 &c陷阱名牌");
        assertHas(act(0, "right Dave 3 64 3"), "陷阱名牌已放置。");
        // A second placement on the same spot is refused, and the count of one shows the refused
        // banner was not used up.
        assertHas(act(0, "right Dave 3 64 3"), "此处无法放置陷阱。");
        assertEquals(1, count("Dave", Material.BLACK_BANNER, ItemKeys.TRAP_TAG));
        assertEquals(Material.BLACK_BANNER, ts.server.getWorld().getBlockAt(3, 65, 3).getType());
        // Bob walking into the banner's block springs it: slowness at level 2, glowing at level 1,
        // and the banner block turns to air.
        assertHas(act(0, "move Bob 3.5 65 3.5"), "[to Dave] [TagRun] Bob 踩到了你的陷阱名牌！");
        assertEquals(2, level("Bob", PotionEffectType.SLOWNESS));
        assertEquals(1, level("Bob", PotionEffectType.GLOWING));
        assertEquals(Material.AIR, ts.server.getWorld().getBlockAt(3, 65, 3).getType());
        // Once sprung, the trap is gone, so walking off and back onto the spot brings no second
        // message.
        assertFalse(act(0, "move Bob 5.5 65 5.5", "move Bob 3.5 65 3.5").contains("踩到"));

        // Bob ends up about 2.9 blocks from the throw target 10 64 10 and Alice about 8.5 blocks
        // from it.
        ts.run("move Bob 12.5 65 10.5", "move Alice 10.5 65 18.5");
        // A plain snowball without the smoke-bomb name blinds no one, even after 60 ticks.
        hand("Dave", "SNOWBALL 1");
        ts.run("right Dave 10 64 10").tick(60);
        assertEquals(0, level("Bob", PotionEffectType.BLINDNESS));
        hand("Dave", "SNOWBALL 1 &f烟雾弹");
        // The smoke bomb's blindness is not there after 59 ticks but is there after the 60th,
        // while Alice, further away, stays clear.
        ts.run("right Dave 10 64 10").tick(59);
        assertEquals(0, level("Bob", PotionEffectType.BLINDNESS));
        ts.tick(1);
        assertEquals(1, level("Bob", PotionEffectType.BLINDNESS));
        assertEquals(0, level("Alice", PotionEffectType.BLINDNESS));
    }

    @Test
    void trackerCompassPointsAtNearestPlayerWithCooldown() {
        // A one-second cooldown keeps the sleep further down short.
        ts.config("item.compass_cooldown_seconds", 1);
        hand("Dave", "COMPASS 1 &e追踪罗盘");
        // Distances from Dave are: Bob 3 blocks, Alice about 8.5, Carol about 22.6 and Admin about
        // 25.5, so Bob is nearest.
        ts.run("move Dave 18.5 65 18.5", "move Bob 18.5 65 15.5", "move Alice 10.5 65 18.5", "move Carol 2.5 65 2.5",
                "move Admin 0.5 65 0.5");
        Location bob = ts.player("Bob").getLocation();
        assertHas(act(0, "right Dave"), "[to Dave] [TagRun] 追踪罗盘指向: Bob");
        assertEquals(bob, ts.player("Dave").getCompassTarget());
        // Alice is now 1 block away and nearest. The cooldown still keeps the target on Bob, and
        // the compass stays in the inventory.
        ts.run("move Alice 18.5 65 17.5");
        assertHas(act(0, "right Dave"), "追踪罗盘冷却中: ");
        assertEquals(bob, ts.player("Dave").getCompassTarget());
        assertEquals(1, count("Dave", Material.COMPASS, ItemKeys.TRACKER_COMPASS));
        // The sleep of 1050 ms passes the one-second cooldown, so the next use picks the new
        // nearest player.
        TestServer.sleep(1_050);
        assertHas(act(0, "right Dave"), "追踪罗盘指向: Alice");
    }

    @Test
    void reviveCardRevivesEliminatedPlayerElseGivesCardBack() {
        // Admin uses a card and never answers, so this prompt runs out at the end of the case.
        // timeoutAt allows the 15 s prompt plus 100 ms.
        hand("Admin", "PAPER 1 &d复活卡");
        ts.run("right Admin");
        long timeoutAt = System.currentTimeMillis() + 15_100;
        assertEquals(0, count("Admin", Material.PAPER, ItemKeys.REVIVE_CARD));
        // Rips Carol until she is a spectator, with at most five tries.
        for (int i = 0; i < 5 && ts.player("Carol").getGameMode() != GameMode.SPECTATOR; i++) {
            rip("Bob", "Carol");
        }
        assertEquals(GameMode.SPECTATOR, ts.player("Carol").getGameMode());

        hand("Alice", "PAPER 1 &d复活卡");
        assertHas(act(0, "right Alice"), "[to Alice] [TagRun] 请输入要复活的玩家名称（15 秒内）。");
        assertEquals(0, count("Alice", Material.PAPER, ItemKeys.REVIVE_CARD));
        // Only the first line is the answer, so a quick second one gives no second refund.
        String twice = act(1, "chat Alice Nobody", "chat Alice Nobody");
        assertHas(twice, "玩家不在线，复活失败。");
        assertHas(twice, "[broadcast] <Alice> Nobody");
        // Only one card comes back, from the first answer.
        assertEquals(1, count("Alice", Material.PAPER, ItemKeys.REVIVE_CARD));
        ts.run("right Alice");
        // A named player who is still in play also gets the card refunded.
        assertHas(act(1, "chat Alice Bob"), "该玩家未被淘汰，无需复活。");
        assertEquals(1, count("Alice", Material.PAPER, ItemKeys.REVIVE_CARD));
        ts.run("right Alice");
        // A valid answer revives Carol, keeps the card used up, and the answer is not broadcast as
        // chat.
        String out = act(1, "chat Alice Carol");
        assertHas(out, "[to Alice] [TagRun] 已复活玩家: Carol");
        assertHas(out, "[to Carol] [TagRun] 你被复活了！");
        assertFalse(out.contains("<Alice>"));
        assertEquals(0, count("Alice", Material.PAPER, ItemKeys.REVIVE_CARD));
        assertEquals(GameMode.ADVENTURE, ts.player("Carol").getGameMode());

        // Waits out the rest of Admin's 15.1 s, so Admin's pending prompt has expired before Admin
        // chats.
        TestServer.sleep(Math.max(0, timeoutAt - System.currentTimeMillis()));
        assertHas(act(1, "chat Admin Carol"), "[to Admin] [TagRun] 复活超时，已返还复活卡。");
        assertEquals(1, count("Admin", Material.PAPER, ItemKeys.REVIVE_CARD));
    }

    @Test
    void merchantSellsConfiguredTradesOnlyWhileRunning() {
        assertHas(ts.say("entities"), "VILLAGER \"Trader\"");
        // Three plain name tags, without the ripped-tag name, do not count as the material the
        // slot 2 trade needs.
        hand("Alice", "NAME_TAG 3");
        assertHas(ts.say("interact Alice Trader", "show Alice"), "view \"技能商人\":\n    slot 0: PAPER x1 \"复活卡\"");
        assertHas(act(0, "click Alice 2"), "材料不足，无法购买。");
        ts.run("close Alice");
        // Two rips give Alice 20 points, which the sidebar shows after twenty ticks.
        rip("Alice", "Bob");
        rip("Alice", "Bob");
        assertHas(ts.tick(20).say("show Alice"), "积分: 20");

        ts.run("interact Alice Trader");
        // The slot 1 purchase takes all 20 points and gives a totem; one ripped tag is left
        // afterwards.
        assertHas(act(20, "click Alice 1"), "[to Alice] [TagRun] 购买成功。");
        assertEquals(1, count("Alice", Material.TOTEM_OF_UNDYING, ItemKeys.TAG_TOTEM));
        assertEquals(1, count("Alice", Material.NAME_TAG, ItemKeys.RIPPED_TAG));
        assertHas(ts.say("show Alice"), "积分: 0");
        // With no points left, slot 1 and the revive card in slot 0 are both refused.
        assertHas(act(0, "click Alice 1"), "材料不足，无法购买。");
        assertHas(act(0, "click Alice 0"), "材料不足，无法购买。");
        assertEquals(1, count("Alice", Material.NAME_TAG, ItemKeys.RIPPED_TAG));
        // Slot 2 takes the last ripped tag for a speed rune, while the three plain name tags in
        // slot 0 stay untouched.
        assertHas(act(0, "click Alice 2"), "购买成功。");
        assertEquals(0, count("Alice", Material.NAME_TAG, ItemKeys.RIPPED_TAG));
        assertEquals(1, count("Alice", Material.PAPER, ItemKeys.SPEED_RUNE));
        assertEquals(3, ts.player("Alice").getInventory().getItem(0).getAmount());

        // Stopping the game removes the merchant villager.
        ts.run("close Alice", "Admin /nametag stop");
        assertFalse(ts.say("entities").contains("VILLAGER"));
        // A marked villager left behind still refuses to trade while no game runs.
        Villager old = (Villager) ts.server.getWorld().spawnEntity(ts.player("Alice").getLocation(), EntityType.VILLAGER);
        old.setCustomName("Old");
        old.getPersistentDataContainer().set(MerchantManager.MERCHANT_KEY, PersistentDataType.BYTE, (byte) 1);
        assertHas(act(0, "interact Alice Old"), "[to Alice] [TagRun] 游戏未开始，无法购买技能。");
        assertNull(ts.player("Alice").getOpenView());
        old.remove();
        // Starts the game again so that cases running after this one still find it running.
        ts.startGame("Admin");
    }

    @Test
    void tradesParseKeysAndFallbacksIntoTheShop() {
        // The raw trades list is kept so that the finally block can put it back whatever the
        // assertions do.
        Object saved = ts.plugin.getConfig().get("merchant.trades");
        try {
            // Entry one maps to slot 0. Entry two maps to slot 1, where "points" wins over
            // "points_cost". Entry three maps to slot 2, where "nothing" is skipped and only BREAD
            // and the ripped tag stay. Entry four falls back from a costs list with nothing usable
            // to its single cost. Entries five and six, with no result item or no cost, give no
            // slot.
            ts.config("merchant.trades", List.of(
                    Map.of("item", "tag_totem", "cost", "ripped_tag", "points_cost", 7),
                    Map.of("type", "diamond", "price", Map.of("type", "emerald", "amount", 3), "points", 5, "points_cost", 9),
                    Map.of("result", Map.of("type", "speed", "amount", 2),
                            "costs", List.of("nothing", Map.of("material", "bread", "amount", 2), "ripped_tag", "emerald")),
                    Map.of("costs", List.of("nothing"), "cost", "emerald", "result", "trap"),
                    Map.of("result", "nothing", "cost", "emerald"),
                    Map.of("result", "emerald")));
            String shop = ts.say("interact Alice Trader", "show Alice", "close Alice");
            assertHas(shop, "    slot 0: TOTEM_OF_UNDYING x1 \"免撕图腾\" lore [ / 消耗: / - 积分 x7 / - 撕下的名牌 x1]\n");
            assertHas(shop, "    slot 1: DIAMOND x1 lore [ / 消耗: / - 积分 x5 / - EMERALD x3]\n");
            assertHas(shop, "    slot 2: PAPER x2 \"疾跑符文\" lore [ / 消耗: / - BREAD x2 / - 撕下的名牌 x1]\n");
            assertHas(shop, "    slot 3: BLACK_BANNER x1 \"陷阱名牌\" lore [ / 消耗: / - EMERALD x1]");
            assertFalse(shop.contains("    slot 4:"));
        } finally {
            ts.config("merchant.trades", saved);
        }
    }

    @Test
    void lootTablePathsWeightsAndAmounts() throws Exception {
        // Holds all four loot paths at once, each with a single material.
        YamlConfiguration paths = yaml("""
                chest: {loot: [diamond]}
                items: {loot: [emerald], chest_loot: [bread]}
                loot: [stick]
                """);
        // Each step checks that the path in step[0] is the one used, then deletes it so that the
        // next path takes over.
        for (String[] step : new String[][] {{"chest.loot", "DIAMOND"}, {"items.loot", "EMERALD"},
                {"items.chest_loot", "BREAD"}, {"loot", "STICK"}}) {
            // Each path has a single entry, so the real Random gives the same item every time.
            ItemStack item = LootTable.load(paths).roll(new Random()).createItem(new Random());
            assertEquals(Material.valueOf(step[1]) + " x1", item.getType() + " x" + item.getAmount());
            paths.set(step[0], null);
        }
        // With all four paths deleted there is no loot left.
        assertTrue(LootTable.load(paths).isEmpty());
        // A path whose entries all fail still shadows the later paths.
        assertTrue(LootTable.load(yaml("chest: {loot: [nothing]}\nloot: [diamond]")).isEmpty());
        // Entries weighted zero or below are dropped, leaving an empty table.
        assertTrue(LootTable.load(yaml("loot: [{material: dirt, weight: 0}, {material: stone, weight: -1}]")).isEmpty());

        // Here the loot section is a map of named entries, and a key such as speed_rune serves as
        // the item type.
        LootTable section = LootTable.load(yaml("""
                loot:
                  stone: {material: stone, weight: -1}
                  gem: {material: diamond, weight: 2, amount: 2-4}
                  dirt: {material: dirt, weight: 0}
                  note: 5
                  speed_rune: {weight: 1}
                """));
        // gem weighs 2 and speed_rune 1, so draws 0 and 1 land on the diamond and draw 2 on the
        // rune. fixed(0) gives the low end of 2-4.
        assertEquals("DIAMOND x2", describe(section.roll(fixed(0)).createItem(fixed(0))));
        // fixed(9) is capped to the bound minus one, giving the top of the 2-4 range.
        assertEquals("DIAMOND x4", describe(section.roll(fixed(1)).createItem(fixed(9))));
        assertTrue(ItemKeys.isNamed(section.roll(fixed(2)).createItem(fixed(0)), Material.PAPER, ItemKeys.SPEED_RUNE));

        // Six equally weighted entries, so the roll with fixed(i) picks entry i.
        LootTable amounts = LootTable.load(yaml("""
                chest:
                  loot:
                  - {material: diamond, amount: "5-2"}
                  - {material: diamond, amount: "-3"}
                  - {material: diamond, amount: "3-"}
                  - {material: diamond, amount: 3}
                  - {material: diamond, min: 2, max: 3}
                  - {material: diamond, amount: "2-x"}
                """));
        List<Integer> least = new ArrayList<>();
        List<Integer> most = new ArrayList<>();
        // fixed(0) gives each entry's lowest amount and fixed(9) its highest.
        for (int i = 0; i < 6; i++) {
            least.add(amounts.roll(fixed(i)).createItem(fixed(0)).getAmount());
            most.add(amounts.roll(fixed(i)).createItem(fixed(9)).getAmount());
        }
        // "5-2" gives 5, while "-3" and "3-" each give 1. A plain 3 gives 3, min 2 with max 3
        // spans 2..3, and "2-x" gives 2.
        assertEquals(List.of(5, 1, 1, 3, 2, 2), least);
        assertEquals(List.of(5, 1, 1, 3, 3, 2), most);
    }

    @Test
    void lootItemTypesAliasesAndMaterials() {
        // Each row lists comma-separated aliases, including spaced and dashed spellings, with the
        // material and display name they must produce.
        Object[][] kinds = {
            {"speed_rune,speed", Material.PAPER, ItemKeys.SPEED_RUNE},
            {"smoke_bomb,smoke,Smoke Bomb,smoke-bomb", Material.SNOWBALL, ItemKeys.SMOKE_BOMB},
            {"tracker_compass,compass,tracker", Material.COMPASS, ItemKeys.TRACKER_COMPASS},
            {"trap_tag,trap", Material.BLACK_BANNER, ItemKeys.TRAP_TAG},
            {"invis_cloak,invis,invisibility_cloak", Material.LEATHER_HELMET, ItemKeys.INVIS_CLOAK},
            {"tag_totem,totem", Material.TOTEM_OF_UNDYING, ItemKeys.TAG_TOTEM},
            {"ripped_tag,ripped", Material.NAME_TAG, ItemKeys.RIPPED_TAG},
            {"revive_card,revive", Material.PAPER, ItemKeys.REVIVE_CARD}};
        for (Object[] kind : kinds) {
            for (String alias : ((String) kind[0]).split(",")) {
                ItemStack item = LootItemFactory.createTemplate(Map.of("type", alias));
                assertTrue(ItemKeys.isNamed(item, (Material) kind[1], (String) kind[2]), alias);
            }
        }
        // A blank type is passed over for "item", which wins over "key". Likewise "key" wins over
        // "id", and a known type wins over "material".
        assertTrue(ItemKeys.isNamed(LootItemFactory.createTemplate(Map.of("type", " ", "item", "totem", "key", "speed")),
                Material.TOTEM_OF_UNDYING, ItemKeys.TAG_TOTEM));
        assertTrue(ItemKeys.isNamed(LootItemFactory.createTemplate(Map.of("key", "compass", "id", "trap")),
                Material.COMPASS, ItemKeys.TRACKER_COMPASS));
        assertTrue(ItemKeys.isNamed(LootItemFactory.createTemplate(Map.of("type", "speed", "material", "diamond")),
                Material.PAPER, ItemKeys.SPEED_RUNE));
        // An unknown type falls back to "material"; with neither present the template is null.
        assertEquals(Material.EMERALD, LootItemFactory.createTemplate(Map.of("type", "nothing", "material", "emerald")).getType());
        assertEquals("DIAMOND x1", describe(LootItemFactory.createTemplate(Map.of("type", "diamond"))));
        assertNull(LootItemFactory.createTemplate(Map.of("type", "nothing")));

        // A custom item keeps its fixed display name and ignores "name", but its lore has & turned
        // into §.
        ItemStack totem = LootItemFactory.createTemplate(Map.of("type", "totem", "name", "&cX", "lore", List.of("&7l")));
        assertEquals(ItemKeys.TAG_TOTEM, totem.getItemMeta().getDisplayName());
        assertEquals(List.of("§7l"), totem.getItemMeta().getLore());
        // A plain material takes the given name, with its colour code converted.
        ItemStack diamond = LootItemFactory.createTemplate(Map.of("material", "diamond", "name", "&cShiny"));
        assertTrue(ItemKeys.isNamed(diamond, Material.DIAMOND, "§cShiny"));
    }

    private String act(int ticks, String... lines) {
        // The result of this first lines() call is dropped, so the returned text comes from the
        // second call, after the given lines and ticks.
        ts.lines();
        ts.run(lines).tick(ticks);
        return String.join("\n", ts.lines());
    }

    /**
     * Empties the player's inventory and puts the given item in the held slot 0.
     */
    private void hand(String who, String item) {
        ts.player(who).getInventory().clear();
        ts.run("give " + who + " " + item, "hold " + who + " 0");
    }

    /**
     * The attacker stands right behind the target, both facing +Z, and holds the rip to its end.
     */
    private String rip(String attacker, String target) {
        // The target stands at z 8.5 and the attacker at z 6.5, 2 blocks behind it, and 17 ticks
        // are run.
        return act(17, "move " + target + " 8.5 65 8.5 0", "move " + attacker + " 8.5 65 6.5 0",
                "interact " + attacker + " " + target);
    }

    /**
     * Adds up stack amounts, so split stacks of the same named item count together.
     */
    private int count(String who, Material type, String name) {
        int total = 0;
        for (ItemStack stack : ts.player(who).getInventory().getContents()) {
            if (ItemKeys.isNamed(stack, type, name)) {
                total += stack.getAmount();
            }
        }
        return total;
    }

    /**
     * Returns amplifier plus one for the first matching effect, or 0 when the effect is absent.
     */
    private int level(String who, PotionEffectType type) {
        return ts.player(who).getActivePotionEffects().stream().filter(effect -> effect.getType() == type)
                .mapToInt(effect -> effect.getAmplifier() + 1).findFirst().orElse(0);
    }

    /**
     * Scans the 2 x 3 x 2 box between the chest-region corners given in start(), 12 blocks in all,
     * so stacked chests are found too.
     */
    private List<Block> chests() {
        List<Block> found = new ArrayList<>();
        for (int x = 16; x <= 17; x++) {
            for (int z = 1; z <= 2; z++) {
                for (int y = 64; y <= 66; y++) {
                    Block block = ts.server.getWorld().getBlockAt(x, y, z);
                    if (block.getType() == Material.CHEST) {
                        found.add(block);
                    }
                }
            }
        }
        return found;
    }

    private static Inventory inventory(Block chest) {
        return ((Chest) chest.getState()).getBlockInventory();
    }

    private static List<ItemStack> items(Inventory inventory) {
        List<ItemStack> items = new ArrayList<>();
        for (ItemStack item : inventory.getContents()) {
            if (item != null) {
                items.add(item);
            }
        }
        return items;
    }

    private static String describe(ItemStack item) {
        return item.getType() + " x" + item.getAmount();
    }

    private static YamlConfiguration yaml(String text) throws Exception {
        YamlConfiguration config = new YamlConfiguration();
        config.loadFromString(text);
        return config;
    }

    /**
     * A random source whose every draw is the given value, capped to the bound.
     */
    private static Random fixed(int value) {
        // Only nextInt(int) is overridden; other draws still come from the real Random. fixed(9)
        // with bound 3 returns 2.
        return new Random() {
            @Override
            public int nextInt(int bound) {
                return Math.min(value, bound - 1);
            }
        };
    }
}
