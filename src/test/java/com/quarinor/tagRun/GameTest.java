package com.quarinor.tagRun;

import static com.quarinor.tagRun.TestServer.assertHas;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quarinor.tagRun.config.ConfigManager;
import com.quarinor.tagRun.elimination.EliminationMode;
import com.quarinor.tagRun.elimination.EliminationService;
import com.quarinor.tagRun.game.GameState;
import com.quarinor.tagRun.score.ScoreManager;
import com.quarinor.tagRun.tag.TagManager;

import java.io.File;
import java.util.UUID;

import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/**
 * The game's lifecycle on one shared server, in order: the ready queue, a queued game played to a
 * win, a game stopped by command, a game cut short by disabling the plugin, then a restart on the
 * same folder. Each countdown costs 3 s of wall clock, so the jobs share these games.
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class GameTest {
    private static final String REFUSED = "无法开始游戏";

    @TempDir
    static File folder;
    TestServer t;
    String bob;

    @BeforeAll
    void start() {
        t = new TestServer(folder).run("join Alice op", "join Bob", "join Carol", "join Dave").tick(1);
        t.config("game.countdown_seconds", 0);
        bob = t.player("Bob").getUniqueId().toString();
    }

    @AfterAll
    void stop() {
        t.close();
    }

    private GameState state() {
        return t.plugin.getGameManager().getState();
    }

    private String rip(String attacker, String target) {
        t.lines();
        t.run("interact " + attacker + " " + target).tick(17);
        return String.join("\n", t.lines());
    }

    private File data(String name) {
        return new File(folder, "plugins/TagRun/" + name);
    }

    private int points(String uuid) {
        return YamlConfiguration.loadConfiguration(data("stats.yml")).getInt("players." + uuid + ".points", -1);
    }

    private int chests() {
        int count = 0;
        for (int x = 10; x <= 12; x++) {
            for (int y = 64; y <= 67; y++) {
                for (int z = 10; z <= 12; z++) {
                    count += t.server.getWorld().getBlockAt(x, y, z).getType() == Material.CHEST ? 1 : 0;
                }
            }
        }
        return count;
    }

    /** J12: prepare opens the queue once; ready counts a player once; both are refused outside it. */
    @Test
    @Order(1)
    void readyQueue() {
        assertHas(t.say("Bob /nametag ready"), "[to Bob] [TagRun] 当前不在准备阶段，无法加入。");
        assertHas(t.say("Bob /nametag unready"), "[to Bob] [TagRun] 当前不在准备阶段，无法退出。");
        String out = t.say("Alice /nametag prepare");
        assertHas(out, "[broadcast] [TagRun] 进入准备阶段");
        assertHas(out, "[to Alice] [TagRun] 已进入准备阶段。");
        assertHas(t.say("Alice /nametag prepare"), "无法进入准备阶段");
        assertHas(t.say("Bob /nametag ready", "Bob /nametag ready"), "[to Bob] [TagRun] 已加入准备队列。");
        t.run("Alice /nametag ready", "Carol /nametag ready", "Dave /nametag ready");
        assertHas(t.say("Dave /nametag unready"), "[to Dave] [TagRun] 已退出准备队列。");
        out = t.say("Bob /nametag status");
        assertHas(out, "当前游戏状态: READY");
        assertHas(out, "准备人数: 3");
    }

    /** J13: refused without an active map with an arena and while running; the queue plays, Dave watches. */
    @Test
    @Order(2)
    void startReadiesTheQueue() {
        assertHas(t.say("Alice /nametag start"), REFUSED);
        t.run("Alice /nametag wand", "left Alice 0 64 0", "right Alice 20 70 20",
                "Alice /nametag setsafe m0 s", "Alice /nametag setactive m0");
        assertHas(t.say("Alice /nametag start"), REFUSED);
        assertEquals(GameState.READY, state());
        t.arena("Alice").run("Alice /nametag save", "damage Bob 5", "food Bob 5");
        // A reload lowers kept durability to a smaller maximum, so raising it again leaves Bob short.
        t.config("nametag.durability_layers", 1).config("nametag.durability_layers", 3).tick(1);
        assertHas(t.say("entities"), "\"Bob | HP:15 | #--\"");

        t.startGame("Alice").tick(10);
        String out = String.join("\n", t.lines());
        assertHas(out, "[title Dave] 游戏即将开始 | 3");
        assertHas(out, "[title Bob] 开始！ | 撕名牌战开始");
        assertHas(t.say("entities"), "\"Bob | HP:20 | ###\"");
        assertEquals(20, t.player("Bob").getFoodLevel());
        for (String name : new String[] {"Alice", "Bob", "Carol"}) {
            assertEquals(GameMode.ADVENTURE, t.player(name).getGameMode(), name);
        }
        assertEquals(GameMode.SPECTATOR, t.player("Dave").getGameMode());
        assertHas(t.say("Alice /nametag start"), REFUSED);
    }

    /** J16: a last-layer rip spectates, or in hunter mode converts; the last one alive wins. */
    @Test
    @Order(3)
    void ripsEliminateUntilOneIsLeft() {
        t.config("nametag.durability_layers", 1).run("move Carol 5.5 65 7.5 0", "move Bob 5.5 65 5.5 0");
        assertHas(rip("Bob", "Carol"), "[broadcast] [TagRun] Carol 被 Bob 撕掉了名牌！");
        assertEquals(GameMode.SPECTATOR, t.player("Carol").getGameMode());

        t.config("game.elimination_mode", "hunter").run("move Alice 5.5 65 3.5 0");
        assertHas(rip("Alice", "Bob"), "[to Bob] [TagRun] 你已进入猎人模式");
        assertEquals(GameMode.ADVENTURE, t.player("Bob").getGameMode());
        assertEquals(GameState.RUNNING, state());

        // Bob hunts on, not eliminated, and outlives Alice.
        t.config("game.elimination_mode", "spectator").run("move Bob 5.5 65 1.5 0");
        String out = rip("Bob", "Alice");
        assertHas(out, "[to Bob] [TagRun] 你是最后存活者！获得额外积分。");
        assertHas(out, "[broadcast] [TagRun] 1. Bob  本局积分:50  本局击杀:2");
        assertHas(out, "[broadcast] [TagRun] 胜利者: Bob");
        assertEquals(GameState.IDLE, state());
    }

    /** J14: stop ranks the top three, lists everyone, resets modes and eliminations, saves stats. */
    @Test
    @Order(4)
    void stopSummarisesAndResets() {
        t.startGame("Alice").run("move Bob 5.5 65 5.5 0");
        rip("Bob", "Carol");
        t.run("break Carol 1 64 1");
        assertEquals(Material.GRASS_BLOCK, t.server.getWorld().getBlockAt(1, 64, 1).getType());

        String out = t.say("Alice /nametag stop");
        assertHas(out, "[broadcast] [TagRun] 本局结算：\n[broadcast] [TagRun] 1. Bob  本局积分:10  本局击杀:1  总积分:60");
        assertHas(out, "[broadcast] [TagRun] 2. Alice");
        assertHas(out, "[broadcast] [TagRun] 3. Carol");
        assertFalse(out.contains("4. "), out);
        assertHas(out, "[broadcast] [TagRun] 全员数据：");
        assertHas(out, "[broadcast] [TagRun] Dave  本局击杀:0");
        assertHas(out, "[broadcast] [TagRun] 管理员手动结束了游戏。");
        for (String name : new String[] {"Alice", "Bob", "Carol", "Dave"}) {
            assertEquals(GameMode.SURVIVAL, t.player(name).getGameMode(), name);
        }
        t.run("break Carol 1 64 1");
        assertEquals(Material.AIR, t.server.getWorld().getBlockAt(1, 64, 1).getType());
        assertEquals(60, points(bob));
    }

    /** J30: disabling stops the tasks, removes merchants, stands and loot chests, saves maps and stats. */
    @Test
    @Order(5)
    void disableCleansUpAndSaves() {
        t.config("merchant.enabled", true).run("Alice /nametag setmerchant shop");
        t.startGame("Alice").run("left Alice 10 64 10", "right Alice 12 66 12", "Alice /nametag setchest m1 c1");
        t.tick(600);
        assertHas(t.say("entities"), "VILLAGER \"shop\"");
        assertEquals(4, chests());
        rip("Bob", "Carol");

        t.plugin.onDisable();
        // Live tasks would bring back the stands within 10 ticks and the chests within 600.
        t.tick(620);
        assertEquals("no entities", t.say("entities"));
        assertEquals(0, chests());
        assertTrue(YamlConfiguration.loadConfiguration(data("maps.yml")).contains("maps.m1.chestZones.c1"));
        assertEquals(70, points(bob));
    }

    /** J29: the next enable loads stats.yml, so a returning player keeps their total. */
    @Test
    @Order(6)
    void statsSurviveARestart() {
        t.close();
        t = new TestServer(folder).run("join Alice op", "join Bob");
        assertHas(t.say("Alice /nametag prepare", "Alice /nametag stop"), "Bob  本局击杀:0  总积分:70");
    }

    /** A second start, a start on an empty opened queue, and a countdown cut short by stop. */
    @Test
    @Order(7)
    void startTwiceEmptyQueueAndStopInCountdownAreRefusedOrEnded() {
        assertHas(t.say("Alice /nametag prepare", "Alice /nametag start"), REFUSED);
        assertEquals(GameState.READY, state());
        t.run("Alice /nametag stop");
        assertHas(t.say("Alice /nametag start"), "已启动游戏倒计时。");
        assertHas(t.say("Alice /nametag start"), REFUSED);
        t.run("Alice /nametag stop");
        TestServer.sleep(3200);
        t.tick(20);
        assertEquals(GameState.IDLE, state());
        assertFalse(String.join("\n", t.lines()).contains("开始！"));
    }

    /** Every third rip of a streak earns the bonus; spending never goes below zero. */
    @Test
    @Order(8)
    void streakBonusEveryThirdRipAndAllOrNothingSpending() {
        ScoreManager scores = new ScoreManager();
        UUID id = UUID.randomUUID();
        for (int total : new int[] {10, 20, 45, 55}) {
            scores.addRipPoints(id);
            assertEquals(total, scores.getPoints(id));
        }
        // Being eliminated ends the streak, so the next bonus needs three fresh rips.
        scores.addElimination(id);
        scores.addRipPoints(id);
        scores.addRipPoints(id);
        assertEquals(75, scores.getPoints(id));
        scores.addRipPoints(id);
        assertEquals(100, scores.getPoints(id));

        assertFalse(scores.spendPoints(id, 101));
        assertEquals(100, scores.getPoints(id));
        assertTrue(scores.spendPoints(id, 100));
        assertEquals(0, scores.getPoints(id));
        assertEquals(100, scores.get(id).getMatchPoints());
        assertFalse(scores.spendPoints(id, 1));
    }

    /** Durability stays in 0..max; up to 3 shields each absorb a whole hit; reload lowers the excess. */
    @Test
    @Order(9)
    void tagDurabilityBoundsAndShields() {
        t.plugin.getConfig().set("nametag.durability_layers", 3);
        ConfigManager config = new ConfigManager(t.plugin);
        TagManager tags = new TagManager(config);
        UUID id = UUID.randomUUID();
        tags.setDurability(id, 9);
        assertEquals(3, tags.getDurability(id));
        tags.setDurability(id, -2);
        assertEquals(0, tags.getDurability(id));
        tags.repairTag(id, 5);
        assertEquals(3, tags.getDurability(id));

        tags.addShield(id, 2);
        tags.addShield(id, 5);
        for (int i = 0; i < 3; i++) {
            tags.damageTag(id, 3);
            assertEquals(3, tags.getDurability(id));
        }
        tags.damageTag(id, 2);
        assertEquals(1, tags.getDurability(id));

        UUID full = UUID.randomUUID();
        tags.setDurability(full, 3);
        config.getConfig().set("nametag.durability_layers", 2);
        tags.reload(config);
        assertEquals(2, tags.getDurability(full));
        assertEquals(1, tags.getDurability(id));
        config.getConfig().set("nametag.durability_layers", 0);
        tags.reload(config);
        assertEquals(1, tags.getMaxDurability());
        assertEquals(1, tags.getDurability(full));
    }

    /** Mode names and what each mode does to the ripped player. */
    @Test
    @Order(10)
    void eliminationModes() {
        for (String raw : new String[] {" Hunter ", "CHASER", "pursuer"}) {
            assertEquals(EliminationMode.HUNTER, EliminationMode.fromString(raw), raw);
        }
        for (String raw : new String[] {null, "", "hunters"}) {
            assertEquals(EliminationMode.SPECTATOR, EliminationMode.fromString(raw), raw);
        }

        ConfigManager config = new ConfigManager(t.plugin);
        config.getConfig().set("game.elimination_mode", "hunter");
        TagManager tags = new TagManager(config);
        EliminationService service = new EliminationService(tags, config);
        Player alice = t.player("Alice");
        service.eliminateByRip(alice);
        assertTrue(service.isHunter(alice));
        assertFalse(service.isEliminated(alice));
        assertTrue(service.isReviveEligible(alice));
        assertEquals(GameMode.ADVENTURE, alice.getGameMode());

        // A mode change applies to later eliminations, which leave the hunter set.
        config.getConfig().set("game.elimination_mode", "spectator");
        service.reload(config);
        assertTrue(service.isHunter(alice));
        service.eliminateByRip(alice);
        assertTrue(service.isEliminated(alice));
        assertFalse(service.isHunter(alice));
        assertEquals(GameMode.SPECTATOR, alice.getGameMode());
        service.revive(alice);
        assertFalse(service.isReviveEligible(alice));
        assertEquals(GameMode.ADVENTURE, alice.getGameMode());
    }
}
