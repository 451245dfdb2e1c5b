/*
 * Plays one running game through fourteen cases in a fixed order. The cases cover ripping, the tag
 * visualizer, elimination, the sidebar, safe-zone healing, hunger, stamina, the shrinking zone,
 * and stopping the game. Each case relies on the state of players such as Bob, Dan and Eve left by
 * earlier cases, so the @Order numbers must not be shuffled. The helpers rip(), center() and
 * until() place players, run a timed rip, or keep ticking in real time until some text appears.
 * Cases 7 and 13 build their own trackers, managers and shrink tasks apart from the running game.
 */
package com.quarinor.tagRun;

import static com.quarinor.tagRun.TestServer.assertHas;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quarinor.tagRun.config.ConfigManager;
import com.quarinor.tagRun.config.ConfigManager.ShrinkPhaseConfig;
import com.quarinor.tagRun.config.MapsRepository;
import com.quarinor.tagRun.game.GameState;
import com.quarinor.tagRun.model.Region;
import com.quarinor.tagRun.shrink.ShrinkTask;
import com.quarinor.tagRun.shrink.ShrinkTask.StageBounds;
import com.quarinor.tagRun.tag.TagManager;
import com.quarinor.tagRun.zone.SafeZoneHealTask;
import com.quarinor.tagRun.zone.SafeZoneTracker;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.NamespacedKey;
import org.bukkit.persistence.PersistentDataType;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

import standin.StandinPlayer;

/**
 * Play while a game runs. The countdown costs wall-clock seconds, so one game is shared and the
 * cases run in order, each building on the players the earlier ones left behind.
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class PlayTest {
    /**
     * Ann is the only op among these names; she issues the /nametag commands.
     */
    private static final String[] PLAYERS = {"Ann", "Bob", "Cat", "Dan", "Eve", "Fay"};
    private TestServer s;

    @BeforeAll
    void startGame(@TempDir Path dir) {
        s = new TestServer(dir.toFile());
        for (String name : PLAYERS) {
            s.run("join " + name + (name.equals("Ann") ? " op" : ""));
        }
        // Saved, because every config change reloads the maps from maps.yml.
        s.arena("Ann").run("left Ann 15 64 15", "right Ann 20 70 20", "Ann /nametag setsafe m1 s1", "Ann /nametag save");
        // A hold of 0.25 s is the 5 ticks the rip helper expects, and a stamina maximum of 10
        // makes exhaustion reachable within a few ticks.
        s.config("game.countdown_seconds", 0, "rip.hold_seconds", 0.25, "stamina.enabled", true, "stamina.max", 10);
        s.startGame("Ann");
    }

    @AfterAll
    void close() {
        s.close();
    }

    private String out() {
        return String.join("\n", s.lines());
    }

    /**
     * The attacker stands 2 blocks behind the target, both facing +Z, and holds for the 5 ticks.
     */
    private String rip(String attacker, String target, double x) {
        // Yaw 0 faces +Z, and the attacker's z of 5.5 puts it 2 blocks straight behind a target at
        // z 7.5.
        s.run("move " + target + " " + x + " 65 7.5 0", "move " + attacker + " " + x + " 65 5.5 0");
        // Drops earlier output so that the returned text covers only this rip.
        s.lines();
        // Six ticks run one past the 5-tick hold, so the rip completes.
        return String.join("\n", s.run("interact " + attacker + " " + target).tick(6).lines());
    }

    private void center() {
        for (String name : PLAYERS) {
            // Puts every player at the same central spot before the zone cases.
            s.run("move " + name + " 10.5 65 10.5");
        }
    }

    /**
     * The shrink task counts wall-clock time, so ticks go on in real time until the fragment shows.
     */
    private String until(String name, String fragment) {
        // Each pass sleeps 50 ms, runs 5 ticks and appends the player's show output, so the
        // fragment may appear in chat or on the bossbar. The deadline is 10 s.
        long deadline = System.currentTimeMillis() + 10_000;
        s.lines();
        String seen = "";
        while (!seen.contains(fragment)) {
            assertTrue(System.currentTimeMillis() < deadline, () -> "never saw \"" + fragment + "\"");
            TestServer.sleep(50);
            seen = String.join("\n", s.tick(5).lines()) + "\n" + s.say("show " + name);
        }
        return seen;
    }

    private double health(String name) {
        return s.player(name).getHealth();
    }

    @Test
    @Order(1)
    void ripFromBehindTakesALayerAfterTheHold() {
        // After 3 of the 5 hold ticks the action bar reads 60%.
        s.run("move Bob 5.5 65 7.5 0", "move Ann 5.5 65 5.5 0", "interact Ann Bob").tick(3);
        String early = out();
        assertHas(early, "[actionbar Ann] 撕名牌中: 60%");
        assertFalse(early.contains("撕名牌成功"), early);
        // Three more ticks finish the hold; Bob drops from 3 layers to 2.
        String done = String.join("\n", s.tick(3).lines());
        assertHas(done, "[to Ann] [TagRun] 撕名牌成功，目标剩余耐久: 2");
        assertHas(done, "[to Bob] [TagRun] 你的名牌被撕了一层！剩余: 2");
        // Ann's points and her ripped tag are checked after twenty further ticks.
        s.tick(20);
        String ann = s.say("show Ann");
        assertHas(ann, "NAME_TAG x1 \"撕下的名牌\"");
        assertHas(ann, "积分: 10 |");
    }

    @Test
    @Order(2)
    void ripRefusalsAndAnAbortedHold() {
        s.run("move Dan 9.5 65 7.5 0");
        // At 3 blocks behind Dan, Cat is out of reach, unlike the 2 blocks used by rip().
        assertHas(s.say("move Cat 9.5 65 4.5 0", "interact Cat Dan"), "[to Cat] [TagRun] 距离太远，无法撕名牌。");
        // Beside the target is within reach but short of the 120 degrees behind it.
        assertHas(s.say("move Cat 11.5 65 7.5 0", "interact Cat Dan"), "[to Cat] [TagRun] 你需要绕到背后！");
        // Cat starts a hold from 2 blocks behind, then steps back to 4 blocks away; no rip
        // completes in the next 8 ticks.
        s.run("move Cat 9.5 65 5.5 0", "interact Cat Dan").tick(2);
        s.run("move Cat 9.5 65 3.5 0").tick(8);
        assertFalse(out().contains("撕名牌成功"));
        // An aborted hold frees the attacker and takes nothing; 135 degrees behind is enough.
        s.run("move Cat 11 65 6 0", "interact Cat Dan").tick(6);
        // Dan is left with 2 layers, so the aborted hold took none.
        assertHas(out(), "[to Dan] [TagRun] 你的名牌被撕了一层！剩余: 2");
        // Only a hunter lives on with no layers left.
        s.config("game.elimination_mode", "hunter");
        // Dan goes from 2 layers to 1 here, and the next rip takes the last one.
        rip("Cat", "Dan", 9.5);
        assertHas(rip("Cat", "Dan", 9.5), "[broadcast] [TagRun] Dan 被 Cat 撕掉了名牌，进入猎人模式！");
        assertHas(s.say("interact Cat Dan"), "[to Cat] [TagRun] 对方名牌已被撕掉。");
        // Back to spectator, so later eliminations such as Eve's put players out.
        s.config("game.elimination_mode", "spectator");
    }

    @Test
    @Order(3)
    void visualizerFollowsBehindPlayersWithLayersLeft() {
        // Yaw 90 faces -X, so the stand 0.45 blocks toward +X is behind Fay, and it floats 2.2
        // blocks above her feet.
        s.run("move Fay 3.5 65 12.5 90").tick(10);
        assertHas(s.say("entities"), "ARMOR_STAND \"Fay | HP:20 | ###\" glowing at world (3.95, 67.2, 12.5)");
        // After a move of 3 blocks the stand follows, and its label shows the 3 lost health.
        s.run("damage Fay 3", "move Fay 6.5 65 12.5 90").tick(10);
        String entities = s.say("entities");
        assertHas(entities, "ARMOR_STAND \"Fay | HP:17 | ###\" glowing at world (6.95, 67.2, 12.5)");
        // Dan, a hunter with no layers, gets no stand.
        assertFalse(entities.contains("\"Dan |"), entities);
    }

    @Test
    @Order(4)
    void eliminatedPlayersCannotActOrBeHit() {
        // Three rips take all of Eve's 3 layers.
        rip("Ann", "Eve", 13.5);
        rip("Ann", "Eve", 13.5);
        assertHas(rip("Ann", "Eve", 13.5), "[broadcast] [TagRun] Eve 被 Ann 撕掉了名牌！");
        // Eve tries to open a chest, hit and be hit, break, place and drop; the checks below show
        // none of it had an effect.
        s.run("place Ann 3 65 3 CHEST", "give Eve DIRT 2", "right Eve 3 65 3", "attack Eve Bob 5", "attack Bob Eve 5",
                "break Eve 3 64 4", "place Eve 4 65 4 STONE", "drop Eve");
        StandinPlayer eve = s.player("Eve");
        assertNull(eve.getOpenView());
        assertEquals(20, health("Bob"));
        assertEquals(20, eve.getHealth());
        String world = s.say("block 3 64 4", "block 4 65 4", "entities");
        assertHas(world, "block 3 64 4: GRASS_BLOCK\nblock 4 65 4: AIR");
        assertFalse(world.contains("ITEM"), world);
        // With a 9-slot top, raw slot 36 is the first hotbar slot (9 + 27), which holds Eve's DIRT
        // x2.
        eve.openInventory(Bukkit.createInventory(null, 9, "Box"));
        assertHas(s.say("click Eve 36"), "[to Eve] [TagRun] 已被淘汰，无法操作物品。");
        assertEquals(2, eve.getInventory().getItem(0).getAmount());
        eve.closeInventory();
    }

    @Test
    @Order(5)
    void sidebarShowsPointsCountAndWhoIsOut() {
        s.tick(20);
        // Eve is marked X as eliminated and the five others O.
        assertHas(s.say("show Cat"), "sidebar: TagRun Status | 积分: 45 | Players 6 | 1/1 | O Ann | O Bob | O Cat | O Dan | X Eve | O Fay");
        assertHas(s.say("show Fay"), "sidebar: TagRun Status | 积分: 0 | Players 6");
    }

    @Test
    @Order(6)
    void safeZoneHealsAndForbidsRipping() {
        // Bob still has 2 of 3 layers from the first case, hence "##-".
        s.run("move Bob 7.5 65 15.5 0", "damage Bob 5").tick(10);
        assertHas(s.say("entities"), "\"Bob | HP:15 | ##-\"");
        // x 17.5 lies inside the s1 corners 15..20.
        assertHas(s.say("move Bob 17.5 65 15.5"), "[to Bob] [TagRun] 进入安全区: s1");
        assertHas(s.say("move Ann 17.5 65 13.5 0", "interact Ann Bob"), "[to Ann] [TagRun] 安全区内禁止撕名牌。");
        s.tick(20);
        assertHas(s.say("move Bob 10.5 65 15.5"), "[to Bob] [TagRun] 离开安全区: s1");
        s.tick(10);
        // The time spent in the zone gave back 1 health and the missing layer.
        assertEquals(16, health("Bob"));
        assertHas(s.say("entities"), "\"Bob | HP:16 | ###\"");
    }

    @Test
    @Order(7)
    void safeZoneHealingStopsAtTheCaps() {
        // A fresh tracker and TagManager, apart from the game's own, so the heal task can be run
        // by hand.
        SafeZoneTracker tracker = new SafeZoneTracker();
        TagManager tags = new TagManager(new ConfigManager(s.plugin));
        StandinPlayer ann = s.player("Ann");
        StandinPlayer bob = s.player("Bob");
        tracker.setInZone(ann.getUniqueId(), "s1");
        ann.setHealth(17);
        tags.damageTag(ann.getUniqueId(), 2);
        tags.damageTag(bob.getUniqueId(), 2);
        // Ann is in the zone: her health of 17 plus 5 is held at 20, and her tag of 3 - 2 = 1 plus
        // 5 is held at 3. Bob is not in the zone and keeps 16 and 1.
        new SafeZoneHealTask(tracker, tags, 5, 5).run();
        assertEquals(20, ann.getHealth());
        assertEquals(3, tags.getDurability(ann.getUniqueId()));
        assertEquals(16, bob.getHealth());
        assertEquals(1, tags.getDurability(bob.getUniqueId()));
        // Healing switched off still repairs the tag.
        ann.setHealth(10);
        tags.damageTag(ann.getUniqueId(), 2);
        // A health gain of 0 with a tag repair of 1 takes Ann's tag from 1 to 2 and leaves her
        // health at 10.
        new SafeZoneHealTask(tracker, tags, 0, 1).run();
        assertEquals(10, ann.getHealth());
        assertEquals(2, tags.getDurability(ann.getUniqueId()));
        // Puts Ann's health back for the later cases.
        ann.setHealth(20);
    }

    @Test
    @Order(8)
    void hungerStaysFullAndNaturalRegenIsBlocked() {
        // Food is kept at 20, and health from satiation or natural regeneration is blocked.
        s.run("food Bob 5", "regen Bob 1 SATIATED", "regen Bob 1 REGEN");
        assertEquals(20, s.player("Bob").getFoodLevel());
        assertEquals(16, health("Bob"));
        // MAGIC regeneration is allowed, raising Bob from 16 to 17.
        s.run("regen Bob 1 MAGIC");
        assertEquals(17, health("Bob"));
        // Eliminated players are out of the game and keep both.
        s.run("damage Eve 4", "food Eve 5", "regen Eve 1 SATIATED");
        assertEquals(5, s.player("Eve").getFoodLevel());
        assertEquals(17, health("Eve"));
    }

    @Test
    @Order(9)
    void sprintingDrainsStaminaUntilSlowed() {
        StandinPlayer ann = s.player("Ann");
        // After 5 ticks of sprinting the XP bar reads 0.55 and the walk speed is still the normal
        // 0.2.
        s.run("sprint Ann on").tick(5);
        assertEquals(0.55f, ann.getExp(), 1e-6);
        assertEquals(0.2f, ann.getWalkSpeed());
        // Ten more ticks empty the bar, drop the walk speed to 0.1 and end the sprint.
        s.tick(10);
        assertEquals(0f, ann.getExp());
        assertEquals(0.1f, ann.getWalkSpeed());
        assertFalse(ann.isSprinting());
        // Five ticks of rest refill the bar to 0.3 and restore the walk speed.
        s.tick(5);
        assertEquals(0.3f, ann.getExp(), 1e-6);
        assertEquals(0.2f, ann.getWalkSpeed());

        // A player put out while exhausted gets the walk speed and an empty XP bar back.
        s.run("join Gus");
        // Two rips leave Gus with one layer before he is exhausted.
        rip("Ann", "Gus", 12.5);
        rip("Ann", "Gus", 12.5);
        s.run("sprint Gus on").tick(15);
        StandinPlayer gus = s.player("Gus");
        assertEquals(0.1f, gus.getWalkSpeed());
        s.run("sprint Gus on");
        // The third rip eliminates Gus while he is sprinting and exhausted.
        assertHas(rip("Ann", "Gus", 12.5), "[broadcast] [TagRun] Gus 被 Ann 撕掉了名牌！");
        s.tick(5);
        assertEquals(0.2f, gus.getWalkSpeed());
        assertEquals(0f, gus.getExp());
        // Gus leaves again, so the game has its six players.
        s.run("quit Gus");
    }

    @Test
    @Order(10)
    void zoneWaitsShrinksAndHurtsThoseOutside() {
        center();
        // Cat stands away from the centre, where the shrunk zone will not reach, and Fay stays
        // inside it.
        s.run("move Cat 4.5 65 10.5", "move Fay 14.5 65 14.5");
        double fay = health("Fay");
        // A 1 s wait and one 1 s stage with ratio 0.5 bring the zone to its end within a few
        // seconds.
        s.config("zone.shrink.start_after_seconds", 1, "zone.shrink.stages", 1,
                "zone.shrink.stage_duration_seconds", 1, "zone.shrink.ratio_per_stage", 0.5);
        until("Cat", "bossbar: 缩圈等待中: 第 1/1 段, 剩余 1 秒 (1)");
        until("Cat", "bossbar: 缩圈进行中: 第 1/1 段, 剩余 1 秒");
        // The reloads above leave no second, frozen bar behind.
        String shown = until("Cat", "bossbar: 缩圈已结束 (1)");
        // Counts "bossbar:" occurrences; exactly one means a single bar is shown.
        assertEquals(1, shown.split("bossbar:", -1).length - 1, shown);
        assertEquals(fay, health("Fay"));
        double cat = health("Cat");
        assertTrue(cat < 20);
        // Sixty fast ticks fall well under a second, so they may bring at most one more hit of 1
        // health.
        s.tick(60);
        double afterBurst = health("Cat");
        assertTrue(afterBurst >= cat - 1, "more than one hit within a second");
        // After a full second one more hit lands, exactly 1 health.
        TestServer.sleep(1000);
        s.tick(20);
        assertEquals(afterBurst - 1, health("Cat"));
        // A run a little short of a second after the last hit, as a live server's pacing gives, hits.
        TestServer.sleep(900);
        s.tick(20);
        assertEquals(afterBurst - 2, health("Cat"));
        assertEquals(fay, health("Fay"));
    }

    @Test
    @Order(11)
    void zoneDeathEliminatesOtherDeathsRespawnInside() {
        center();
        // A first zone hit that kills counts as well.
        s.player("Cat").getPersistentDataContainer().remove(new NamespacedKey("tagrun", "zone_damage_at"));
        // At 0.5 health the first zone hit kills.
        s.player("Cat").setHealth(0.5);
        s.run("move Cat 2.5 65 2.5");
        // A single zero-length phase with ratio 0.1 shrinks the zone at once around the centre,
        // leaving Cat at 2.5 outside it.
        s.config("zone.shrink.phases", List.of(Map.of("wait_seconds", 0, "shrink_seconds", 0, "ratio", 0.1)));
        until("Cat", "[to Cat] [TagRun] 你在毒圈内死亡，已被淘汰。");
        assertEquals(GameMode.SPECTATOR, s.player("Cat").getGameMode());
        // Dan dies from ordinary damage, not the zone, so he respawns revived instead of being
        // eliminated.
        s.run("damage Dan 100", "respawn Dan").tick(20);
        assertHas(out(), "[to Dan] [TagRun] 你已被复活！");
        assertEquals(GameMode.ADVENTURE, s.player("Dan").getGameMode());
        assertHas(s.say("entities"), "\"Dan | HP:20 | ###\"");
        Location at = s.player("Dan").getLocation();
        // Dan respawns within the 9..12 square around the centre.
        assertTrue(at.getX() > 9 && at.getX() < 12 && at.getZ() > 9 && at.getZ() < 12, at::toString);
        // Clearing the phases and delaying the start to 120 s keep the zone still for the later
        // cases.
        s.config("zone.shrink.phases", List.of(), "zone.shrink.start_after_seconds", 120);
    }

    @Test
    @Order(12)
    void zoneDeathCountsOnlyWithinOneAndAHalfSeconds() {
        NamespacedKey key = new NamespacedKey("tagrun", "zone_damage_at");
        // The last zone hit 1400 ms ago falls within 1.5 s and counts as a zone death; 1600 ms ago
        // does not.
        long now = System.currentTimeMillis();
        s.player("Fay").getPersistentDataContainer().set(key, PersistentDataType.LONG, now - 1400);
        s.player("Bob").getPersistentDataContainer().set(key, PersistentDataType.LONG, now - 1600);
        s.run("damage Fay 100", "damage Bob 100", "respawn Bob").tick(1);
        String said = out();
        assertHas(said, "[to Fay] [TagRun] 你在毒圈内死亡，已被淘汰。");
        assertFalse(said.contains("[to Bob] [TagRun] 你在毒圈内死亡"), said);
        assertHas(said, "[to Bob] [TagRun] 你已被复活！");
        // The game keeps running after Fay is put out.
        assertEquals(GameState.RUNNING, s.plugin.getGameManager().getState());
    }

    @Test
    @Order(13)
    void shrinkPhasesCompoundWithinClampedRatios() {
        // The corners come in swapped, and fromRegion orders them into min and max.
        StageBounds base = StageBounds.fromRegion(new Region("world", 20, 70, 40, 0, 64, 0));
        assertEquals(new StageBounds("world", 0, 64, 0, 20, 70, 40), base);
        // The centre is x 10 and z 20. Ratio 0.5 halves the half-widths of 10 and 20, giving 5..15
        // and 10..30; y stays the same.
        assertEquals(new StageBounds("world", 5, 64, 10, 15, 70, 30), StageBounds.shrink(base, 0.5));
        // Ratios are held within 0.1..0.95.
        assertEquals(new StageBounds("world", 9, 64, 18, 11, 70, 22), StageBounds.shrink(base, 0.01));
        assertEquals(new StageBounds("world", 0.5, 64, 1, 19.5, 70, 39), StageBounds.shrink(base, 3));
        StageBounds far = new StageBounds("other", 10, 0, 20, 10, 0, 20);
        assertEquals(base, StageBounds.lerp(base, far, 0));
        // Halfway gives minY (64+0)/2 = 32 and maxY (70+0)/2 = 35, while the world name comes from
        // the first bounds.
        assertEquals(new StageBounds("world", 5, 32, 10, 15, 35, 30), StageBounds.lerp(base, far, 0.5));

        // Unparsable times read 0 and a missing ratio reads ratio_per_stage.
        s.plugin.getConfig().set("zone.shrink.ratio_per_stage", 0.7);
        s.plugin.getConfig().set("zone.shrink.phases", List.of(Map.of("wait_seconds", "30", "shrink_seconds", 45),
                Map.of("wait_seconds", "soon", "ratio", "0.05")));
        // "30" reads as 30 and "soon" as 0. A missing shrink_seconds reads 0, and a missing ratio
        // reads 0.7. A ratio of "0.05" is read as is, not clamped.
        assertEquals(List.of(new ShrinkPhaseConfig(30, 45, 0.7), new ShrinkPhaseConfig(0, 0, 0.05)),
                new ConfigManager(s.plugin).getShrinkPhases());

        // Phases of no length pass at once; the second shrinks what the first left (9..11).
        s.plugin.getConfig().set("zone.shrink.phases", List.of(Map.of("ratio", 0.05), Map.of("ratio", 0.5)));
        MapsRepository maps = new MapsRepository(s.plugin);
        maps.load();
        // A separate task on m1 that always sees a running game.
        ShrinkTask task = new ShrinkTask(maps, new ConfigManager(s.plugin), () -> "m1", () -> GameState.RUNNING);
        // Three runs let both zero-length phases pass.
        for (int i = 0; i < 3; i++) {
            task.run();
        }
        task.clear();
        // Back to the file, so the running game's own shrink task never sees these phases.
        s.plugin.reloadConfig();
        // The first ratio, 0.05, is held to 0.1 and leaves 9..11; the second, 0.5, halves that to
        // 9.5..10.5.
        assertEquals(new StageBounds("world", 9.5, 64, 9.5, 10.5, 70, 10.5), task.getCurrentBounds());
    }

    @Test
    @Order(14)
    void stoppingTheGameResetsAnExhaustedPlayer() {
        StandinPlayer bob = s.player("Bob");
        // Sprinting on every run keeps Bob exhausted, whenever the restarted task runs.
        for (int i = 0; i < 8; i++) {
            s.run("sprint Bob on").tick(5);
        }
        // Bob is exhausted, with walk speed 0.1, before the stop.
        assertEquals(0.1f, bob.getWalkSpeed());
        // The stop puts the walk speed back to 0.2 and empties the XP bar.
        s.run("Ann /nametag stop").tick(5);
        assertEquals(0.2f, bob.getWalkSpeed());
        assertEquals(0f, bob.getExp());
    }
}
