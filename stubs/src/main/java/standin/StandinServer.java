// Stand-in for a Paper server, written from the plugin's calls; not the real thing.
package standin;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Server;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarFlag;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * A small server with one world that loads the plugin from plugin.yml and enables it as a server
 * does. Everything players are shown goes to the output one line each, colour codes stripped.
 */
public final class StandinServer implements Server {
    private final File folder;
    private final Consumer<String> out;
    private final StandinWorld world;
    private final Map<UUID, StandinPlayer> players = new LinkedHashMap<>();
    private final Map<String, PluginCommand> commands = new LinkedHashMap<>();
    private final List<StandinBossBar> bossBars = new ArrayList<>();
    private final StandinScheduler scheduler = new StandinScheduler();
    private final StandinPluginManager pluginManager = new StandinPluginManager();
    private final StandinScoreboard.Manager scoreboards = new StandinScoreboard.Manager();
    private final ConsoleSender console = new ConsoleSender(this);
    private JavaPlugin plugin;

    /**
     * The server folder holds plugins/NAME as each plugin's data folder.
     */
    public StandinServer(File folder, Consumer<String> out) {
        this.folder = folder;
        this.out = out;
        this.world = new StandinWorld(this, "world");
        // A server started earlier in the same JVM leaves no handlers behind.
        HandlerList.unregisterAll();
        Bukkit.setServer(this);
    }

    /**
     * Reads plugin.yml from the class path, creates the main class, hands it its name, data folder
     * and commands, and enables it.
     */
    public JavaPlugin loadPlugin() throws IOException, ReflectiveOperationException {
        YamlConfiguration description = new YamlConfiguration();
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("plugin.yml")) {
            if (in == null) {
                throw new IOException("No plugin.yml on the class path");
            }
            description.loadFromString(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        String name = description.getString("name");
        plugin = Class.forName(description.getString("main")).asSubclass(JavaPlugin.class).getDeclaredConstructor().newInstance();
        ConfigurationSection declared = description.getConfigurationSection("commands");
        if (declared != null) {
            for (String command : declared.getKeys(false)) {
                commands.put(command.toLowerCase(Locale.ROOT), new PluginCommand(command, declared.getString(command + ".usage"), plugin));
            }
        }
        plugin.init(this, name, new File(folder, "plugins/" + name), Collections.unmodifiableMap(commands));
        print("[server] Enabling " + name);
        // No onLoad call comes before this, though a server calls onLoad on a plugin before
        // enabling it.
        plugin.onEnable();
        return plugin;
    }

    /**
     * Disables the plugin; its tasks and handlers go with it.
     */
    public void stop() {
        if (plugin != null) {
            print("[server] Disabling " + plugin.getName());
            plugin.onDisable();
        }
        scheduler.cancelAll();
        HandlerList.unregisterAll();
    }

    /**
     * One game tick: due tasks run, then potion effects count down.
     */
    public void tick() {
        scheduler.tick();
        players.values().forEach(StandinLivingEntity::tickEffects);
        for (StandinEntity entity : world.getEntities()) {
            if (entity instanceof StandinLivingEntity living) {
                living.tickEffects();
            }
        }
    }

    public void print(String line) {
        out.accept(ChatColor.stripColor(line));
    }

    static String plain(Component component) {
        return PlainTextComponentSerializer.plainText().serialize(component);
    }

    public StandinWorld getWorld() {
        return world;
    }

    public ConsoleSender getConsoleSender() {
        return console;
    }

    public JavaPlugin getPlugin() {
        return plugin;
    }

    public List<StandinBossBar> getBossBars() {
        return new ArrayList<>(bossBars);
    }

    /**
     * Runs "label args..." as the sender, as typing the command does.
     */
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] words = commandLine.trim().split("\\s+");
        PluginCommand command = commands.get(words[0].toLowerCase(Locale.ROOT));
        if (command == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return false;
        }
        try {
            return command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
        } catch (RuntimeException e) {
            e.printStackTrace();
            sender.sendMessage("An internal error occurred while attempting to perform this command");
            return false;
        }
    }

    /**
     * The completions for a partly typed command; a trailing space starts a new, empty argument.
     */
    public List<String> complete(CommandSender sender, String commandLine) {
        String[] words = commandLine.stripLeading().split(" ", -1);
        PluginCommand command = commands.get(words[0].toLowerCase(Locale.ROOT));
        if (command == null || words.length < 2) {
            return List.of();
        }
        return command.tabComplete(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    public StandinPlayer join(String name, boolean op) {
        // A player always joins at the world spawn with an empty inventory. A server restores a
        // returning player's saved position and items.
        StandinPlayer player = new StandinPlayer(this, name, op, world.getSpawnLocation());
        players.put(player.getUniqueId(), player);
        pluginManager.callEvent(new PlayerJoinEvent(player));
        return player;
    }

    public void quit(StandinPlayer player) {
        player.closeInventory();
        pluginManager.callEvent(new PlayerQuitEvent(player));
        players.remove(player.getUniqueId());
        player.setOffline();
    }

    @Override
    public StandinWorld getWorld(String name) {
        return world.getName().equals(name) ? world : null;
    }

    @Override
    public Entity getEntity(UUID uuid) {
        Player player = players.get(uuid);
        if (player != null) {
            return player;
        }
        return world.getEntities().stream().filter(entity -> entity.getUniqueId().equals(uuid)).findFirst().orElse(null);
    }

    @Override
    public StandinPlayer getPlayer(UUID id) {
        return players.get(id);
    }

    @Override
    public StandinPlayer getPlayerExact(String name) {
        return players.values().stream().filter(player -> player.getName().equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    @Override
    public Collection<StandinPlayer> getOnlinePlayers() {
        return new ArrayList<>(players.values());
    }

    @Override
    public int broadcast(Component message) {
        print("[broadcast] " + plain(message));
        return players.size() + 1;
    }

    @Override
    public BossBar createBossBar(String title, BarColor color, BarStyle style, BarFlag... flags) {
        // Only the title reaches the bar; the colour, style and flags passed in are dropped, while
        // a server's bar keeps them.
        StandinBossBar bar = new StandinBossBar(title);
        bossBars.add(bar);
        return bar;
    }

    @Override
    public Inventory createInventory(InventoryHolder owner, int size, String title) {
        if (size % 9 != 0 || size < 9 || size > 54) {
            throw new IllegalArgumentException("Size for custom inventory must be a multiple of 9 between 9 and 54 slots (got " + size + ")");
        }
        return new StandinInventory(owner, size, title);
    }

    @Override
    public StandinScheduler getScheduler() {
        return scheduler;
    }

    @Override
    public StandinScoreboard.Manager getScoreboardManager() {
        return scoreboards;
    }

    @Override
    public StandinPluginManager getPluginManager() {
        return pluginManager;
    }
}
