/*
 * Reads typed game settings from the plugin's Bukkit configuration. Each getter looks up one
 * dotted key on every call and falls back to a built-in default when the key is absent. Nothing is
 * cached, so after reload() the next getter call sees the new value. load() should run before any
 * reads so the bundled defaults are written to disk and read in. Two methods build record lists,
 * phased zone-shrink settings and merchant spawn points, and both skip malformed entries.
 */
package com.quarinor.tagRun.config;

import com.quarinor.tagRun.TagRun;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;

public final class ConfigManager {
    /**
     * One zone-shrink phase: seconds to wait, seconds the shrink takes, and the ratio applied;
     * built only by getShrinkPhases.
     */
    public record ShrinkPhaseConfig(double waitSeconds, double shrinkSeconds, double ratio) {}
    /**
     * A merchant spawn point in a named world; yaw and pitch are floats to match Bukkit locations.
     */
    public record MerchantLocation(String name, String world, double x, double y, double z, float yaw, float pitch) {}

    private final TagRun plugin;

    public ConfigManager(TagRun plugin) {
        this.plugin = plugin;
    }

    /**
     * saveDefaultConfig writes the bundled config only when no file exists yet, so edits on disk
     * are kept; reloadConfig then reads the file so later getters see its contents.
     */
    public void load() {
        plugin.saveDefaultConfig();
        plugin.reloadConfig();
    }

    /**
     * Rereads the file without writing defaults, so in-memory changes that were not saved are
     * discarded.
     */
    public void reload() {
        plugin.reloadConfig();
    }

    public FileConfiguration getConfig() {
        return plugin.getConfig();
    }

    /**
     * Returns an empty string rather than null when unset, so callers can test with isEmpty.
     */
    public String getActiveMapId() {
        return plugin.getConfig().getString("active_map", "");
    }

    /**
     * Saves at once so the choice survives a restart; saveConfig writes every current in-memory
     * value, not only this key.
     */
    public void setActiveMapId(String id) {
        plugin.getConfig().set("active_map", id);
        plugin.saveConfig();
    }

    public int getNametagDurabilityLayers() {
        return plugin.getConfig().getInt("nametag.durability_layers", 3);
    }

    public double getSafeZoneHealPerSecond() {
        return plugin.getConfig().getDouble("safe_zone.heal_per_second", 1.0);
    }

    public int getSafeZoneTagRepairPerSecond() {
        return plugin.getConfig().getInt("safe_zone.tag_repair_per_second", 1);
    }

    public double getRipHoldSeconds() {
        return plugin.getConfig().getDouble("rip.hold_seconds", 0.8);
    }

    public double getRipBehindAngleDegrees() {
        return plugin.getConfig().getDouble("rip.behind_angle_degrees", 120.0);
    }

    public double getRipMaxDistance() {
        return plugin.getConfig().getDouble("rip.max_distance", 2.5);
    }

    public boolean isShrinkEnabled() {
        return plugin.getConfig().getBoolean("zone.shrink.enabled", true);
    }

    public int getShrinkStartAfterSeconds() {
        return plugin.getConfig().getInt("zone.shrink.start_after_seconds", 120);
    }

    public double getShrinkDamagePerSecond() {
        return plugin.getConfig().getDouble("zone.shrink.damage_per_second", 1.0);
    }

    public int getShrinkStageWaitSeconds() {
        return plugin.getConfig().getInt("zone.shrink.stage_wait_seconds", 0);
    }

    public int getShrinkStages() {
        return plugin.getConfig().getInt("zone.shrink.stages", 3);
    }

    public int getShrinkStageDurationSeconds() {
        return plugin.getConfig().getInt("zone.shrink.stage_duration_seconds", 60);
    }

    public double getShrinkRatioPerStage() {
        return plugin.getConfig().getDouble("zone.shrink.ratio_per_stage", 0.6);
    }

    /**
     * A missing or empty zone.shrink.phases list gives an empty result rather than null.
     */
    public List<ShrinkPhaseConfig> getShrinkPhases() {
        List<ShrinkPhaseConfig> list = new ArrayList<>();
        List<?> raw = plugin.getConfig().getMapList("zone.shrink.phases");
        if (raw == null || raw.isEmpty()) return list;
        for (Object entry : raw) {
            // Entries that are not maps are skipped, so the result can be shorter than the YAML
            // list.
            if (!(entry instanceof Map<?, ?> map)) continue;
            // wait and shrink default to 0 per entry, and ratio defaults to the global
            // ratio_per_stage (0.6 by default); for example, an entry with only shrink_seconds:
            // "30" yields wait 0.0, shrink 30.0 parsed from the string, and ratio 0.6.
            double wait = toDouble(map.get("wait_seconds"), 0.0);
            double shrink = toDouble(map.get("shrink_seconds"), 0.0);
            double ratio = toDouble(map.get("ratio"), getShrinkRatioPerStage());
            list.add(new ShrinkPhaseConfig(wait, shrink, ratio));
        }
        return list;
    }

    public boolean isTagVisualEnabled() {
        return plugin.getConfig().getBoolean("nametag.visual.enabled", true);
    }

    public double getTagVisualYOffset() {
        return plugin.getConfig().getDouble("nametag.visual.y_offset", 2.2);
    }

    public int getTagVisualUpdateIntervalTicks() {
        return plugin.getConfig().getInt("nametag.visual.update_ticks", 10);
    }

    public double getTagVisualBackOffset() {
        return plugin.getConfig().getDouble("nametag.visual.back_offset", 0.45);
    }

    public int getItemSpeedSeconds() {
        return plugin.getConfig().getInt("item.speed_rune_seconds", 12);
    }

    public int getItemsSpawnIntervalSeconds() {
        return plugin.getConfig().getInt("items.spawn_interval_seconds", 30);
    }

    public int getItemSmokeDelaySeconds() {
        return plugin.getConfig().getInt("item.smoke_delay_seconds", 3);
    }

    public int getItemSmokeDurationSeconds() {
        return plugin.getConfig().getInt("item.smoke_duration_seconds", 3);
    }

    public double getItemSmokeRadius() {
        return plugin.getConfig().getDouble("item.smoke_radius", 6.0);
    }

    public int getItemCompassCooldownSeconds() {
        return plugin.getConfig().getInt("item.compass_cooldown_seconds", 15);
    }

    public int getItemTrapSlowSeconds() {
        return plugin.getConfig().getInt("item.trap_slow_seconds", 5);
    }

    public int getItemTrapRevealSeconds() {
        return plugin.getConfig().getInt("item.trap_reveal_seconds", 5);
    }

    public int getItemInvisSeconds() {
        return plugin.getConfig().getInt("item.invis_seconds", 20);
    }

    public int getTotemRegenSeconds() {
        return plugin.getConfig().getInt("item.totem_regen_seconds", 6);
    }

    public int getTotemAbsorptionSeconds() {
        return plugin.getConfig().getInt("item.totem_absorption_seconds", 6);
    }

    public int getTotemFireResistSeconds() {
        return plugin.getConfig().getInt("item.totem_fire_resist_seconds", 6);
    }

    public int getGameCountdownSeconds() {
        return plugin.getConfig().getInt("game.countdown_seconds", 10);
    }

    /**
     * Returned as raw text; EliminationMode.fromString interprets it, treating unknown values as
     * spectator.
     */
    public String getEliminationMode() {
        return plugin.getConfig().getString("game.elimination_mode", "spectator");
    }

    public int getScoreRipPoints() {
        return plugin.getConfig().getInt("score.rip_points", 10);
    }

    public int getScoreStreakBonusPoints() {
        return plugin.getConfig().getInt("score.streak_bonus_points", 15);
    }

    public int getScoreStreakBonusEvery() {
        return plugin.getConfig().getInt("score.streak_bonus_every", 3);
    }

    public int getScoreWinPoints() {
        return plugin.getConfig().getInt("score.win_points", 30);
    }

    public boolean isChestEnabled() {
        return plugin.getConfig().getBoolean("chest.enabled", true);
    }

    public int getChestSpawnIntervalSeconds() {
        // Without its own key, the chest interval falls back to items.spawn_interval_seconds
        // (default 30); setting only that key to 45 makes chests spawn every 45 seconds too.
        return plugin.getConfig().getInt("chest.spawn_interval_seconds", getItemsSpawnIntervalSeconds());
    }

    public int getChestPerRegion() {
        return plugin.getConfig().getInt("chest.per_region", 4);
    }

    public int getChestMinItems() {
        return plugin.getConfig().getInt("chest.min_items", 1);
    }

    public int getChestMaxItems() {
        return plugin.getConfig().getInt("chest.max_items", 3);
    }

    public int getChestSpawnAttemptsPerChest() {
        return plugin.getConfig().getInt("chest.spawn_attempts_per_chest", 120);
    }

    public boolean isChestRefillEmpty() {
        return plugin.getConfig().getBoolean("chest.refill_empty", true);
    }

    public boolean isStaminaEnabled() {
        return plugin.getConfig().getBoolean("stamina.enabled", false);
    }

    public double getStaminaMax() {
        return plugin.getConfig().getDouble("stamina.max", 100.0);
    }

    public double getStaminaSprintDrainPerSecond() {
        return plugin.getConfig().getDouble("stamina.sprint_drain_per_second", 18.0);
    }

    public double getStaminaRecoverPerSecond() {
        return plugin.getConfig().getDouble("stamina.recover_per_second", 12.0);
    }

    public double getStaminaNormalWalkSpeed() {
        return plugin.getConfig().getDouble("stamina.normal_walk_speed", 0.2);
    }

    public double getStaminaExhaustedWalkSpeed() {
        return plugin.getConfig().getDouble("stamina.exhausted_walk_speed", 0.1);
    }

    public boolean isMerchantEnabled() {
        return plugin.getConfig().getBoolean("merchant.enabled", false);
    }

    public String getMerchantName() {
        return plugin.getConfig().getString("merchant.name", "技能商人");
    }

    /**
     * Each child key under merchant.locations is one spawn point; the key names themselves are not
     * used, only their contents.
     */
    public List<MerchantLocation> getMerchantLocations() {
        List<MerchantLocation> list = new ArrayList<>();
        ConfigurationSection section = plugin.getConfig().getConfigurationSection("merchant.locations");
        if (section == null) return list;
        for (String key : section.getKeys(false)) {
            ConfigurationSection node = section.getConfigurationSection(key);
            // Scalar values directly under locations are skipped because they have no child
            // section.
            if (node == null) continue;
            String world = node.getString("world");
            // A point without a world is dropped; missing x, y or z read as 0.
            if (world == null || world.isBlank()) continue;
            double x = node.getDouble("x");
            double y = node.getDouble("y");
            double z = node.getDouble("z");
            float yaw = (float) node.getDouble("yaw", 0.0);
            float pitch = (float) node.getDouble("pitch", 0.0);
            // A per-point name overrides merchant.name for that merchant only.
            String name = node.getString("name", getMerchantName());
            list.add(new MerchantLocation(name, world, x, y, z, yaw, pitch));
        }
        return list;
    }

    public boolean isMerchantReviveEnabled() {
        return plugin.getConfig().getBoolean("merchant.skills.revive.enabled", true);
    }

    public int getMerchantRevivePointsCost() {
        return plugin.getConfig().getInt("merchant.skills.revive.points_cost", 30);
    }

    public int getMerchantReviveTagCost() {
        return plugin.getConfig().getInt("merchant.skills.revive.tag_cost", 1);
    }


    /**
     * Converts a loosely typed YAML value to double: numbers are taken directly, strings such as
     * "1.5" are parsed, and null or unparsable text like "abc" returns def.
     */
    private double toDouble(Object obj, double def) {
        if (obj instanceof Number number) return number.doubleValue();
        if (obj == null) return def;
        try {
            return Double.parseDouble(obj.toString());
        } catch (NumberFormatException ex) {
            return def;
        }
    }
}
