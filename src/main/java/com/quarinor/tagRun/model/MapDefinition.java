/*
 * Holds one map's arena region plus two name-keyed sets of regions, safe zones and chest zones,
 * and moves them to and from a Bukkit configuration section. Callers change zones through the set
 * and remove methods, while the getters hand out read-only views. save writes an arena subsection
 * only when an arena is set, and it always writes both zone subsections. load rebuilds an instance
 * from the same layout and drops any zone for which Region.load returns null.
 */
package com.quarinor.tagRun.model;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;

public final class MapDefinition {
    private final String id;
    private Region arena;
    /**
     * Keyed by zone name, so calling setSafeZone with a name that is already present replaces that
     * zone rather than adding a second one.
     */
    private final Map<String, Region> safeZones = new HashMap<>();
    private final Map<String, Region> chestZones = new HashMap<>();

    public MapDefinition(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public Region getArena() {
        return arena;
    }

    public void setArena(Region arena) {
        this.arena = arena;
    }

    /**
     * Returns a read-only view backed by the live map, so later set and remove calls show through
     * it, and writes through the view throw UnsupportedOperationException.
     */
    public Map<String, Region> getSafeZones() {
        return Collections.unmodifiableMap(safeZones);
    }

    public void setSafeZone(String name, Region region) {
        safeZones.put(name, region);
    }

    public void removeSafeZone(String name) {
        safeZones.remove(name);
    }

    public Map<String, Region> getChestZones() {
        return Collections.unmodifiableMap(chestZones);
    }

    public void setChestZone(String name, Region region) {
        chestZones.put(name, region);
    }

    public void removeChestZone(String name) {
        chestZones.remove(name);
    }

    public void save(ConfigurationSection section) {
        if (arena != null) {
            ConfigurationSection arenaSection = section.createSection("arena");
            arena.save(arenaSection);
        }
        // Both zone subsections are created even when they are empty, so a saved map always has
        // the safeZones and chestZones keys.
        ConfigurationSection safeSection = section.createSection("safeZones");
        for (Map.Entry<String, Region> entry : safeZones.entrySet()) {
            ConfigurationSection zoneSection = safeSection.createSection(entry.getKey());
            entry.getValue().save(zoneSection);
        }
        ConfigurationSection chestSection = section.createSection("chestZones");
        for (Map.Entry<String, Region> entry : chestZones.entrySet()) {
            ConfigurationSection zoneSection = chestSection.createSection(entry.getKey());
            entry.getValue().save(zoneSection);
        }
    }

    public static MapDefinition load(String id, ConfigurationSection section) {
        MapDefinition def = new MapDefinition(id);
        // Unlike the zones, the arena is stored with no null check, so whatever Region.load
        // returns here, null included, becomes the arena.
        def.arena = Region.load(section.getConfigurationSection("arena"));

        ConfigurationSection safeSection = section.getConfigurationSection("safeZones");
        if (safeSection != null) {
            // getKeys(false) lists only direct children, so each key is one zone name and the
            // zone's own fields are not visited.
            for (String key : safeSection.getKeys(false)) {
                Region region = Region.load(safeSection.getConfigurationSection(key));
                if (region != null) {
                    def.safeZones.put(key, region);
                }
            }
        }

        ConfigurationSection chestSection = section.getConfigurationSection("chestZones");
        if (chestSection != null) {
            for (String key : chestSection.getKeys(false)) {
                Region region = Region.load(chestSection.getConfigurationSection(key));
                if (region != null) {
                    def.chestZones.put(key, region);
                }
            }
        }
        return def;
    }
}
