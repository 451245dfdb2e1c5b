package com.quarinor.tagRun;

import static com.quarinor.tagRun.TestServer.assertHas;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quarinor.tagRun.model.MapDefinition;
import com.quarinor.tagRun.model.Region;
import com.quarinor.tagRun.util.Messages;

import java.io.File;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandinWorld;

/**
 * The /nametag setup commands, the wand and tab completion, none of which needs a running game,
 * so each test gets a fresh server with an op Alice and a plain player Bob.
 */
class CommandTest {
    @TempDir
    File folder;
    TestServer s;

    @BeforeEach
    void start() {
        s = new TestServer(folder).run("join Alice op", "join Bob");
    }

    @AfterEach
    void stop() {
        s.close();
    }

    private File data(String name) {
        return new File(folder, "plugins/TagRun/" + name);
    }

    /** J1: help for no or an unknown subcommand; non-admins only reach ready, unready and status. */
    @Test
    void helpAndPermissionGate() {
        String help = s.say("Alice /nametag");
        assertHas(help, "[to Alice] [TagRun] 命令:");
        assertHas(help, "/nametag reload");
        assertHas(s.say("Alice /nametag nonsense"), "[TagRun] 命令:");
        // Subcommands match in any case.
        assertHas(s.say("Alice /nametag WAND"), "已获得选区棒");

        for (String sub : new String[] {"wand", "setarena m1", "save", "reload", "start", "nonsense"}) {
            assertEquals("[to Bob] [TagRun] 你没有权限使用此命令。", s.say("Bob /nametag " + sub));
        }
        assertNull(s.player("Bob").getInventory().getItem(0));
        assertHas(s.say("Bob /nametag status"), "[to Bob] [TagRun] 当前游戏状态: IDLE");
        assertHas(s.say("Bob /nametag ready"), "当前不在准备阶段，无法加入。");
        assertHas(s.say("Bob /nametag unready"), "当前不在准备阶段，无法退出。");
    }

    /** J2: the wand is a stick carrying the wand name. */
    @Test
    void wand() {
        assertHas(s.say("Alice /nametag wand"), "[to Alice] [TagRun] 已获得选区棒。");
        ItemStack wand = s.player("Alice").getInventory().getItem(0);
        assertEquals(Material.STICK, wand.getType());
        assertEquals(Messages.getWandName(), wand.getItemMeta().getDisplayName());
    }

    /** J3: left and right clicks on blocks with the wand set the corners and do nothing else. */
    @Test
    void wandClicks() {
        s.run("Alice /nametag wand", "place Alice 5 65 5 CHEST");
        assertEquals("[to Alice] [TagRun] 已设置 Pos1: world (3,64,-2)", s.say("left Alice 3 64 -2"));
        // The click is cancelled, so the chest under the wand does not open.
        assertEquals("[to Alice] [TagRun] 已设置 Pos2: world (5,65,5)", s.say("right Alice 5 65 5"));
        assertNull(s.player("Alice").getOpenView());
        assertHas(s.say("Alice /nametag setarena m1", "Alice /nametag show m1"), "主区域: world (3,64,-2) - (5,65,5)");
    }

    /** J4: pos1 and pos2 take the block the player stands in. */
    @Test
    void posCommands() {
        assertHas(s.say("move Alice 2.5 66 -3.7", "Alice /nametag pos1"), "已设置 Pos1: world (2,66,-4)");
        assertHas(s.say("move Alice -0.5 65 10", "Alice /nametag pos2"), "已设置 Pos2: world (-1,65,10)");
        // Corners given high-then-low come out sorted.
        assertHas(s.say("Alice /nametag setarena m1", "Alice /nametag show m1"), "主区域: world (-1,65,-4) - (2,66,10)");
    }

    /** J5: arena, safe and chest zones from the selection, creating the map on first use. */
    @Test
    void setRegions() {
        s.run("Alice /nametag wand", "left Alice 0 64 0", "right Alice 20 70 20");
        assertEquals("[to Alice] [TagRun] 已设置地图 m1 的主区域。", s.say("Alice /nametag setarena m1"));
        assertEquals("[to Alice] [TagRun] 已设置安全区 s1 (地图 m1)。", s.say("Alice /nametag setsafe m1 s1"));
        assertEquals("[to Alice] [TagRun] 已设置道具箱刷新区 c1 (地图 m1)。", s.say("Alice /nametag setchest m1 c1"));
        String show = s.say("Alice /nametag show m1");
        assertHas(show, "安全区数量: 1");
        assertHas(show, "道具箱区数量: 1");
        assertHas(s.say("Alice /nametag setchest m2 c1", "Alice /nametag show m2"), "主区域: 未设置");
    }

    /** Refusals: console senders, missing arguments and incomplete selections leave no map behind. */
    @Test
    void argumentErrorsAndRefusals() {
        for (String sub : new String[] {"wand", "pos1", "setarena m1", "setsafe m1 s", "setchest m1 c", "setmerchant x"}) {
            assertEquals("[console] [TagRun] 仅玩家可使用。", s.say("/nametag " + sub));
        }
        assertEquals("[to Alice] [TagRun] 请先设置 Pos1 与 Pos2。", s.say("Alice /nametag setarena m1"));
        s.run("Alice /nametag pos1");
        assertEquals("[to Alice] [TagRun] 请先设置 Pos1 与 Pos2。", s.say("Alice /nametag setsafe m1 s"));
        s.run("Alice /nametag pos2");
        assertEquals("[to Alice] [TagRun] 参数不足。", s.say("Alice /nametag setarena"));
        assertEquals("[to Alice] [TagRun] 参数不足。", s.say("Alice /nametag setsafe m1"));
        assertEquals("[to Alice] [TagRun] 参数不足。", s.say("Alice /nametag setchest m1"));
        assertHas(s.say("Alice /nametag show m1"), "未找到该地图。");
        assertHas(s.say("Alice /nametag show"), "用法: /nametag show <地图ID>");
        assertHas(s.say("Alice /nametag setactive"), "用法: /nametag setactive <地图ID>");
        assertHas(s.say("Alice /nametag setmerchant"), "用法: /nametag setmerchant <名称>");
        // A stick bearing the wand's name without its colour is no wand; air clicks set nothing.
        assertEquals("", s.say("give Alice STICK 1 TagRun 选区棒", "left Alice 1 64 1"));
        s.run("Alice /nametag wand", "hold Alice 1");
        assertEquals("", s.say("left Alice", "right Alice"));
    }

    /** J6: setactive accepts only an existing map, and active reports it. */
    @Test
    void activeMap() throws Exception {
        assertHas(s.say("Alice /nametag active"), "当前未设置活动地图。");
        assertHas(s.say("Alice /nametag setactive m1"), "未找到该地图，请先设置区域。");
        assertHas(s.say("Alice /nametag active"), "当前未设置活动地图。");
        s.arena("Alice");
        assertHas(s.say("Alice /nametag active"), "[to Alice] [TagRun] 当前活动地图: m1");
        assertEquals("m1", YamlConfiguration.loadConfiguration(data("config.yml")).getString("active_map"));
    }

    /** J7: show names the map, its arena and counts each zone kind; a zone name reused replaces. */
    @Test
    void show() {
        s.run("Alice /nametag pos1", "Alice /nametag pos2", "Alice /nametag setsafe m1 a",
                "Alice /nametag setsafe m1 b", "Alice /nametag setsafe m1 a");
        assertEquals(String.join("\n", "[to Alice] [TagRun] 地图: m1", "[to Alice] [TagRun] 主区域: 未设置",
                "[to Alice] [TagRun] 安全区数量: 2", "[to Alice] [TagRun] 道具箱区数量: 0"), s.say("Alice /nametag show m1"));
    }

    /** J8: save writes maps.yml and the next enable on the same folder loads it. */
    @Test
    void saveAndLoadAgain() {
        s.arena("Alice").run("Alice /nametag setsafe m1 s1", "Alice /nametag setchest m1 c1");
        assertHas(s.say("Alice /nametag save"), "地图配置已保存。");
        YamlConfiguration yaml = YamlConfiguration.loadConfiguration(data("maps.yml"));
        assertEquals(20, yaml.getInt("maps.m1.arena.maxX"));
        assertEquals("world", yaml.getString("maps.m1.safeZones.s1.world"));
        assertEquals(64, yaml.getInt("maps.m1.chestZones.c1.minY"));
        s.close();
        s = new TestServer(folder).run("join Alice op");
        String show = s.say("Alice /nametag show m1", "Alice /nametag active");
        assertHas(show, "主区域: world (0,64,0) - (20,70,20)");
        assertHas(show, "安全区数量: 1");
        assertHas(show, "道具箱区数量: 1");
        assertHas(show, "当前活动地图: m1");
    }

    /** J9: reload rereads config.yml and maps.yml and restarts what was built from them. */
    @Test
    void reload() throws Exception {
        s.arena("Alice").run("Alice /nametag setsafe m1 s1", "Alice /nametag save");
        s.run("move Bob 30 65 30", "damage Bob 10");
        assertHas(s.say("Alice /nametag setarena m2", "Alice /nametag reload"), "配置已重新加载。");
        // Maps only in memory are dropped: reload reads maps.yml again.
        assertHas(s.say("Alice /nametag show m2"), "未找到该地图。");
        s.config("safe_zone.heal_per_second", 4.0, "nametag.durability_layers", 5);
        s.run("join Carol", "move Bob 5 65 5").tick(20);
        // One heal task at the new rate, so no stacking with the old one.
        assertEquals(14.0, s.player("Bob").getHealth());
        assertHas(s.say("entities"), "Carol | HP:20 | #####");
        s.config("nametag.visual.enabled", false);
        assertFalse(s.say("entities").contains("ARMOR_STAND"));
    }

    /** J10: setmerchant stores where the admin stands under merchant.locations.NAME. */
    @Test
    void setMerchant() {
        s.run("move Alice 9 65 9", "Alice /nametag setmerchant shop");
        assertHas(s.say("move Alice 3.5 66 -4.5 90 10", "Alice /nametag setmerchant shop"), "已设置技能商人位置: shop");
        ConfigurationSection shop = YamlConfiguration.loadConfiguration(data("config.yml"))
                .getConfigurationSection("merchant.locations.shop");
        assertEquals("shop", shop.getString("name"));
        assertEquals("world", shop.getString("world"));
        assertEquals(3.5, shop.getDouble("x"));
        assertEquals(66.0, shop.getDouble("y"));
        assertEquals(-4.5, shop.getDouble("z"));
        assertEquals(90.0, shop.getDouble("yaw"));
        assertEquals(10.0, shop.getDouble("pitch"));
    }

    /** J11: subcommands by prefix, map ids for map arguments, nothing for non-admins. */
    @Test
    void tabCompletion() {
        assertEquals("completions: setarena setsafe setchest setactive setmerchant", s.say("complete Alice /nametag sE"));
        s.run("Alice /nametag pos1", "Alice /nametag pos2", "Alice /nametag setarena m1", "Alice /nametag setsafe x2 a");
        for (String sub : new String[] {"setarena", "setsafe", "setchest", "show", "setactive"}) {
            assertEquals("completions: m1", s.say("complete Alice /nametag " + sub + " M"));
        }
        String all = s.say("complete Alice /nametag show ");
        assertTrue(all.contains("m1") && all.contains("x2"), all);
        assertEquals("completions: ", s.say("complete Alice /nametag setmerchant "));
        assertEquals("completions: ", s.say("complete Alice /nametag show m1 "));
        assertEquals("completions: ", s.say("complete Bob /nametag "));
        assertEquals("completions: ", s.say("complete Bob /nametag st"));
    }

    /** Region sorts its corners per axis and counts both edge blocks, in its own world only. */
    @Test
    void regionBounds() {
        StandinWorld world = s.server.getWorld();
        Region region = new Region("world", 20, 70, -5, 0, 64, 5);
        assertEquals("world (0,64,-5) - (20,70,5)", region.toString());
        assertTrue(region.contains(new Location(world, 0, 64, -5)));
        assertTrue(region.contains(new Location(world, 20.99, 70.99, 5.99)));
        assertTrue(region.contains(new Location(world, 10, 67, -4.5)));
        assertFalse(region.contains(new Location(world, -0.01, 65, 0)));
        assertFalse(region.contains(new Location(world, 21, 65, 0)));
        assertFalse(region.contains(new Location(world, 5, 63.9, 0)));
        assertFalse(region.contains(new Location(world, 5, 71, 0)));
        assertFalse(region.contains(new Location(world, 5, 65, -5.01)));
        assertFalse(region.contains(new Location(world, 5, 65, 6)));
        assertFalse(new Region("nether", 0, 64, 0, 20, 70, 20).contains(new Location(world, 5, 65, 5)));
        assertFalse(region.contains(new Location(null, 5, 65, 0)));
        assertFalse(region.contains(null));
    }

    /** Maps with zones survive a save and load; zones without a world are skipped. */
    @Test
    void mapDefinitionRoundTrip() throws Exception {
        MapDefinition map = new MapDefinition("m");
        map.setArena(new Region("world", 9, 70, 9, -3, 64, 0));
        map.setSafeZone("s1", new Region("world", 1, 64, 1, 2, 65, 2));
        map.setSafeZone("s2", new Region("world", 5, 64, 5, 6, 65, 6));
        map.setChestZone("c1", new Region("world", -1, 60, -1, -2, 61, -2));
        YamlConfiguration out = new YamlConfiguration();
        map.save(out.createSection("maps.m"));
        out.set("maps.m.safeZones.bad.minX", 3);
        out.set("maps.m.chestZones.blank.world", " ");
        YamlConfiguration in = new YamlConfiguration();
        in.loadFromString(out.saveToString());

        MapDefinition back = MapDefinition.load("m", in.getConfigurationSection("maps.m"));
        assertEquals("world (-3,64,0) - (9,70,9)", back.getArena().toString());
        assertEquals(2, back.getSafeZones().size());
        assertEquals("world (5,64,5) - (6,65,6)", back.getSafeZones().get("s2").toString());
        assertEquals(1, back.getChestZones().size());
        assertEquals("world (-2,60,-2) - (-1,61,-1)", back.getChestZones().get("c1").toString());

        YamlConfiguration bare = new YamlConfiguration();
        new MapDefinition("e").save(bare.createSection("e"));
        MapDefinition empty = MapDefinition.load("e", bare.getConfigurationSection("e"));
        assertNull(empty.getArena());
        assertTrue(empty.getSafeZones().isEmpty() && empty.getChestZones().isEmpty());
    }
}
