/*
 * Keeps map definitions in memory keyed by id and persists them to maps.yml in the plugin data
 * folder under a top-level maps section. load replaces the in-memory set with the file's contents.
 * getOrCreate adds entries that exist only in memory until save writes the whole set back. Each
 * entry's fields are read and written by MapDefinition itself.
 */
package com.quarinor.tagRun.config;

import com.quarinor.tagRun.TagRun;
import com.quarinor.tagRun.model.MapDefinition;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;

public final class MapsRepository {
    private final TagRun plugin;
    private final File file;
    private final Map<String, MapDefinition> maps = new HashMap<>();

    public MapsRepository(TagRun plugin) {
        this.plugin = plugin;
        this.file = new File(plugin.getDataFolder(), "maps.yml");
    }

    public void load() {
        // Cleared first so maps removed from the file disappear; a missing file or maps section
        // leaves the repository empty.
        maps.clear();
        if (!file.exists()) return;
        YamlConfiguration yaml = YamlConfiguration.loadConfiguration(file);
        ConfigurationSection mapsSection = yaml.getConfigurationSection("maps");
        if (mapsSection == null) return;
        for (String key : mapsSection.getKeys(false)) {
            ConfigurationSection mapSection = mapsSection.getConfigurationSection(key);
            if (mapSection == null) continue;
            MapDefinition def = MapDefinition.load(key, mapSection);
            maps.put(key, def);
        }
    }

    /**
     * Rebuilds the file from scratch each time, so anything MapDefinition.save does not write is
     * lost; IO failures propagate to the caller.
     */
    public void save() throws IOException {
        YamlConfiguration yaml = new YamlConfiguration();
        ConfigurationSection mapsSection = yaml.createSection("maps");
        for (MapDefinition map : maps.values()) {
            ConfigurationSection mapSection = mapsSection.createSection(map.getId());
            map.save(mapSection);
        }
        yaml.save(file);
    }

    public MapDefinition getOrCreate(String id) {
        // Registers a new definition on first use of an id; it is not on disk until save() runs.
        return maps.computeIfAbsent(id, MapDefinition::new);
    }

    public MapDefinition get(String id) {
        return maps.get(id);
    }

    /**
     * Read-only view that still reflects later additions and reloads.
     */
    public Collection<MapDefinition> getAll() {
        return Collections.unmodifiableCollection(maps.values());
    }
}
