/*
 * Bukkit plugin entry point that builds the game's services, wires them into a command, event
 * listeners and repeating scheduler tasks, and tears them down on shutdown. onEnable loads the
 * config before the tag and score managers are built from it, then loads maps and stats, registers
 * listeners and starts the timed tasks. Several collaborators receive method references such as
 * getActiveMapId, gameManager::getState and getCurrentShrinkBounds instead of values, so they read
 * whatever is current when they run. reloadAll re-reads configuration and restarts each task, and
 * onDisable cancels the tasks, clears the managers and saves maps and stats.
 */
package com.quarinor.tagRun;

import com.quarinor.tagRun.chest.LootChestManager;
import com.quarinor.tagRun.command.NametagCommand;
import com.quarinor.tagRun.config.ConfigManager;
import com.quarinor.tagRun.config.MapsRepository;
import com.quarinor.tagRun.elimination.EliminationListener;
import com.quarinor.tagRun.elimination.EliminationService;
import com.quarinor.tagRun.game.GameManager;
import com.quarinor.tagRun.health.NaturalRegenListener;
import com.quarinor.tagRun.hunger.HungerListener;
import com.quarinor.tagRun.item.ItemEffectListener;
import com.quarinor.tagRun.merchant.MerchantGuiListener;
import com.quarinor.tagRun.merchant.MerchantManager;
import com.quarinor.tagRun.merchant.ReviveCardListener;
import com.quarinor.tagRun.respawn.DeathRespawnListener;
import com.quarinor.tagRun.score.ScoreManager;
import com.quarinor.tagRun.score.StatsRepository;
import com.quarinor.tagRun.selection.SelectionListener;
import com.quarinor.tagRun.selection.SelectionManager;
import com.quarinor.tagRun.shrink.ShrinkTask;
import com.quarinor.tagRun.stamina.StaminaTask;
import com.quarinor.tagRun.tag.TagManager;
import com.quarinor.tagRun.tag.TagRipListener;
import com.quarinor.tagRun.ui.SidebarManager;
import com.quarinor.tagRun.visual.TagVisualizer;
import com.quarinor.tagRun.zone.SafeZoneHealTask;
import com.quarinor.tagRun.zone.SafeZoneListener;
import com.quarinor.tagRun.zone.SafeZoneTracker;

import java.util.ArrayList;

import org.bukkit.Location;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitTask;

public final class TagRun extends JavaPlugin {
    private ConfigManager configManager;
    private MapsRepository mapsRepository;
    private SelectionManager selectionManager;
    private SafeZoneTracker safeZoneTracker;
    private TagManager tagManager;
    private ScoreManager scoreManager;
    private StatsRepository statsRepository;
    private EliminationService eliminationService;
    private GameManager gameManager;
    private SidebarManager sidebarManager;
    /**
     * Scheduler handles for the repeating tasks, kept so reloadAll and onDisable can cancel them;
     * they stay null while a task was never scheduled.
     */
    private BukkitTask safeZoneHealTask;
    private BukkitTask shrinkTask;
    private BukkitTask staminaTask;
    /**
     * The shrink Runnable is kept apart from its scheduler handle because the respawn listener
     * reads the current bounds from it, not from the task handle.
     */
    private ShrinkTask shrinkRunner;
    private TagVisualizer tagVisualizer;
    private MerchantManager merchantManager;
    private LootChestManager lootChestManager;
    private BukkitTask lootChestTask;

    @Override
    public void onEnable() {
        this.configManager = new ConfigManager(this);
        this.mapsRepository = new MapsRepository(this);
        this.selectionManager = new SelectionManager();
        this.safeZoneTracker = new SafeZoneTracker();
        // Config is loaded here, after the config manager exists but before TagManager and
        // ScoreManager are constructed from it.
        this.configManager.load();
        this.tagManager = new TagManager(this.configManager);
        this.scoreManager = new ScoreManager();
        this.scoreManager.reload(this.configManager);
        this.statsRepository = new StatsRepository(this);
        this.eliminationService = new EliminationService(this.tagManager, this.configManager);
        // The merchant field is still null at this point and is only assigned further down, so
        // both callbacks read the field when they run and null-check it; they do nothing before it
        // is assigned or after onDisable nulls it.
        this.gameManager = new GameManager(
            this,
            this.configManager,
            this.mapsRepository,
            this.tagManager,
            this.scoreManager,
            this.eliminationService,
            this.statsRepository,
            world -> {
                if (this.merchantManager != null) {
                    this.merchantManager.spawnMerchants();
                }
            },
            () -> {
                if (this.merchantManager != null) {
                    this.merchantManager.clear();
                }
            }
        );
        this.sidebarManager = new SidebarManager(this, this.gameManager, this.eliminationService, this.scoreManager);
        this.merchantManager = new MerchantManager(this, this.configManager);
        // Built once here; startLootChests reuses this instance and only creates one if the field
        // is null.
        this.lootChestManager = new LootChestManager(this, this.configManager, this.mapsRepository, this::getActiveMapId, this.gameManager::getState);
        this.mapsRepository.load();
        // Stats are loaded into the score manager that was configured just above.
        this.statsRepository.load(this.scoreManager);
        
        NametagCommand nametagCommand = new NametagCommand(this, this.selectionManager, this.mapsRepository);
        getCommand("nametag").setExecutor(nametagCommand);
        getCommand("nametag").setTabCompleter(nametagCommand);
        
        getServer().getPluginManager().registerEvents(new SelectionListener(this.selectionManager), this);
        // The same SafeZoneTracker is shared with TagRipListener and the heal task, so zone
        // presence recorded by this listener is what they read.
        getServer().getPluginManager().registerEvents(new SafeZoneListener(this.mapsRepository, this::getActiveMapId, this.safeZoneTracker), this);
        getServer().getPluginManager().registerEvents(new TagRipListener(
            this,
            this.tagManager,
            this.scoreManager,
            this.eliminationService,
            this.gameManager,
            this.configManager,
            this.safeZoneTracker
        ), this);
        getServer().getPluginManager().registerEvents(new ItemEffectListener(this, this.configManager, this.tagManager), this);
        getServer().getPluginManager().registerEvents(new EliminationListener(this.eliminationService), this);
        getServer().getPluginManager().registerEvents(new HungerListener(this.gameManager, this.eliminationService), this);
        getServer().getPluginManager().registerEvents(new NaturalRegenListener(this.gameManager, this.eliminationService), this);
        // The shrink bounds are passed as a method reference so respawn reads the runner that
        // exists at that moment, which reloadAll may replace.
        getServer().getPluginManager().registerEvents(new DeathRespawnListener(this, this.mapsRepository, this::getActiveMapId, this.gameManager, this.eliminationService, this::getCurrentShrinkBounds), this);
        getServer().getPluginManager().registerEvents(new MerchantGuiListener(this, this.configManager, this.merchantManager, this.gameManager, this.scoreManager), this);
        getServer().getPluginManager().registerEvents(new ReviveCardListener(this, this.gameManager, this.eliminationService), this);
        // Each start method reads its settings from the already loaded config; the tag visualizer,
        // shrink and loot-chest tasks are only scheduled when enabled.
        startTagVisualizer();
        startSafeZoneHeal();
        startShrink();
        startStamina();
        startLootChests();
        this.merchantManager.reload();
        this.sidebarManager.start();
    }

    @Override
    public void onDisable() {
        // Tasks are cancelled before the managers are cleared, so no timer runs against a manager
        // that is being emptied or has been set to null.
        if (this.safeZoneHealTask != null) {
            this.safeZoneHealTask.cancel();
            this.safeZoneHealTask = null;
        }
        if (this.shrinkTask != null) {
            this.shrinkTask.cancel();
            this.shrinkTask = null;
        }
        if (this.staminaTask != null) {
            this.staminaTask.cancel();
            this.staminaTask = null;
        }
        if (this.lootChestTask != null) {
            this.lootChestTask.cancel();
            this.lootChestTask = null;
        }
        if (this.shrinkRunner != null) {
            this.shrinkRunner.clear();
            this.shrinkRunner = null;
        }
        if (this.tagVisualizer != null) {
            this.tagVisualizer.stop();
            this.tagVisualizer = null;
        }
        if (this.sidebarManager != null) {
            this.sidebarManager.stop();
            this.sidebarManager = null;
        }
        if (this.merchantManager != null) {
            this.merchantManager.clear();
            this.merchantManager = null;
        }
        if (this.lootChestManager != null) {
            this.lootChestManager.clear();
            this.lootChestManager = null;
        }
        // Each save has its own try block, so a failed maps save does not skip the stats save. A
        // failure is logged and shutdown still finishes.
        try {
            this.mapsRepository.save();
        } catch (Exception e) {
            getLogger().warning("保存 maps.yml 失败: " + e);
        }
        try {
            this.statsRepository.save(this.scoreManager);
        } catch (Exception e) {
            getLogger().warning("保存 stats.yml 失败: " + e);
        }
    }

    public String getActiveMapId() {
        return this.configManager.getActiveMapId();
    }

    public void setActiveMapId(String id) {
        this.configManager.setActiveMapId(id);
    }

    /**
     * Stores a merchant spot under merchant.locations.<slotId> in the plugin config and saves it
     * to disk. It does nothing for a null or blank slot id, a null location, or a location without
     * a world. For slot "a" it writes merchant.locations.a.name, world, x, y, z, yaw and pitch.
     */
    public void setMerchantLocation(String slotId, Location location) {
        if (slotId == null || slotId.isBlank() || location == null || location.getWorld() == null) {
            return;
        }
        FileConfiguration config = getConfig();
        ConfigurationSection locations = config.getConfigurationSection("merchant.locations");
        if (locations == null) {
            locations = config.createSection("merchant.locations");
        }
        // An existing section is emptied key by key so leftover keys from an earlier entry do not
        // survive beside the new values.
        ConfigurationSection section = locations.getConfigurationSection(slotId);
        if (section == null) {
            section = locations.createSection(slotId);
        } else {
            // The key set is copied first, so setting each key to null, which removes it, happens
            // outside the iteration.
            for (String key : new ArrayList<>(section.getKeys(false))) {
                section.set(key, null);
            }
        }
        section.set("name", slotId);
        section.set("world", location.getWorld().getName());
        section.set("x", location.getX());
        section.set("y", location.getY());
        section.set("z", location.getZ());
        section.set("yaw", location.getYaw());
        section.set("pitch", location.getPitch());
        saveConfig();
        // Merchants are reloaded so the new location takes effect without a full plugin reload.
        if (this.merchantManager != null) {
            this.merchantManager.reload();
        }
    }

    private void startSafeZoneHeal() {
        SafeZoneHealTask task = new SafeZoneHealTask(
            this.safeZoneTracker,
            this.tagManager,
            this.configManager.getSafeZoneHealPerSecond(),
            this.configManager.getSafeZoneTagRepairPerSecond()
        );
        // 20 ticks is one second, used as both the first delay and the period, matching the
        // per-second heal and repair amounts.
        this.safeZoneHealTask = getServer().getScheduler().runTaskTimer(this, task, 20L, 20L);
    }

    /**
     * Config is reloaded first and every service re-reads it before any task is restarted, so the
     * restarted tasks pick up the new values.
     */
    public void reloadAll() {
        this.configManager.reload();
        this.tagManager.reload(this.configManager);
        this.eliminationService.reload(this.configManager);
        this.scoreManager.reload(this.configManager);
        this.mapsRepository.load();
        
        // Each old task is cancelled before its start method schedules a replacement, so the same
        // job never runs twice per period.
        if (this.safeZoneHealTask != null) {
            this.safeZoneHealTask.cancel();
        }
        if (this.shrinkTask != null) {
            this.shrinkTask.cancel();
        }
        // The old runner's boss bar would otherwise stay on screen beside the new one, and its
        // bounds would still reach the respawn listener when shrinking is now off.
        if (this.shrinkRunner != null) {
            this.shrinkRunner.clear();
            this.shrinkRunner = null;
        }
        startShrink();
        startSafeZoneHeal();
        if (this.staminaTask != null) {
            this.staminaTask.cancel();
        }
        startStamina();
        if (this.lootChestTask != null) {
            this.lootChestTask.cancel();
        }
        startLootChests();
        if (this.tagVisualizer != null) {
            this.tagVisualizer.stop();
        }
        startTagVisualizer();
        // While a game is running, merchants are spawned again right after the reload instead of
        // waiting for the next game-start callback.
        if (this.merchantManager != null) {
            this.merchantManager.reload();
            if (this.gameManager.isRunning()) {
                this.merchantManager.spawnMerchants();
            }
        }
    }

    public GameManager getGameManager() {
        return gameManager;
    }

    private void startShrink() {
        // When shrinking is off, no runner is created, so getCurrentShrinkBounds returns null.
        if (!this.configManager.isShrinkEnabled()) {
            return;
        }
        this.shrinkRunner = new ShrinkTask(this.mapsRepository, this.configManager, this::getActiveMapId, this.gameManager::getState);
        this.shrinkTask = getServer().getScheduler().runTaskTimer(this, this.shrinkRunner, 20L, 20L);
    }
    
    /**
     * Returns null when shrink is not running. The respawn listener gets this as a method
     * reference, so it reads the runner that is current at call time.
     */
    private ShrinkTask.StageBounds getCurrentShrinkBounds() {
        if (this.shrinkRunner != null) {
            return this.shrinkRunner.getCurrentBounds();
        }
        return null;
    }

    private void startStamina() {
        StaminaTask task = new StaminaTask(this.configManager, this.gameManager, this.eliminationService);
        // The first run is after one second; after that the period comes from the stamina task's
        // own update interval.
        this.staminaTask = getServer().getScheduler().runTaskTimer(this, task, 20L, task.getUpdateIntervalTicks());
    }

    private void startLootChests() {
        // After onDisable this field is null, so the manager is created again here.
        if (this.lootChestManager == null) {
            this.lootChestManager = new LootChestManager(this, this.configManager, this.mapsRepository, this::getActiveMapId, this.gameManager::getState);
        }
        // The loot table is reloaded even when chests are disabled, so it is already up to date if
        // they are switched on later.
        this.lootChestManager.reload();
        if (!this.configManager.isChestEnabled()) {
            return;
        }
        // The interval is converted from seconds to ticks with a one-second floor: 30 seconds
        // gives 600 ticks, while 0 or a negative value gives 20.
        long intervalTicks = Math.max(20L, this.configManager.getChestSpawnIntervalSeconds() * 20L);
        this.lootChestTask = getServer().getScheduler().runTaskTimer(this, this.lootChestManager, 20L, intervalTicks);
    }

    private void startTagVisualizer() {
        if (!this.configManager.isTagVisualEnabled()) {
            return;
        }
        // TagVisualizer is both an event listener and a timed updater, so it is registered for
        // events and then started.
        this.tagVisualizer = new TagVisualizer(
            this,
            this.tagManager,
            this.configManager.getTagVisualYOffset(),
            this.configManager.getTagVisualBackOffset(),
            this.configManager.getTagVisualUpdateIntervalTicks()
        );
        getServer().getPluginManager().registerEvents(this.tagVisualizer, this);
        this.tagVisualizer.start();
    }
}
