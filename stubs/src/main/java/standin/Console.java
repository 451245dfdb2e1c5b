// Stand-in for a Paper server, written from the plugin's calls; not the real thing.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Snowball;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityRegainHealthEvent;
import org.bukkit.event.entity.FoodLevelChangeEvent;
import org.bukkit.event.entity.ProjectileHitEvent;
import org.bukkit.event.entity.ProjectileLaunchEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.potion.PotionEffect;

/**
 * The host's console: each line acts as a player or the console would in the game, on the server
 * thread between ticks. A bad line prints its usage and changes nothing.
 */
public final class Console {
    private static final Map<String, String> USAGE = Map.ofEntries(
            Map.entry("join", "join NAME [op]"), Map.entry("quit", "quit NAME"),
            Map.entry("complete", "complete [NAME] /COMMAND ARGS..."),
            Map.entry("move", "move NAME X Y Z [YAW [PITCH]]"), Map.entry("left", "left NAME [X Y Z]"),
            Map.entry("right", "right NAME [X Y Z]"), Map.entry("interact", "interact NAME TARGET"),
            Map.entry("click", "click NAME SLOT"), Map.entry("close", "close NAME"), Map.entry("chat", "chat NAME TEXT..."),
            Map.entry("attack", "attack NAME TARGET DAMAGE"), Map.entry("damage", "damage NAME AMOUNT"),
            Map.entry("respawn", "respawn NAME"), Map.entry("food", "food NAME LEVEL"),
            Map.entry("regen", "regen NAME AMOUNT REASON"), Map.entry("break", "break NAME X Y Z"),
            Map.entry("place", "place NAME X Y Z MATERIAL"), Map.entry("drop", "drop NAME"),
            Map.entry("sprint", "sprint NAME on|off"), Map.entry("hold", "hold NAME SLOT"),
            Map.entry("give", "give NAME MATERIAL [AMOUNT [DISPLAY NAME...]]"), Map.entry("show", "show NAME"),
            Map.entry("block", "block X Y Z"), Map.entry("entities", "entities"), Map.entry("stop", "stop"));

    private final StandinServer server;

    public Console(StandinServer server) {
        this.server = server;
    }

    /**
     * A line that cannot be run; its message is printed instead.
     */
    private static final class BadLine extends RuntimeException {
        BadLine(String message) {
            super(message);
        }
    }

    /**
     * Runs one line; answers false once the line stopped the server.
     */
    public boolean run(String line) {
        String text = line.strip();
        if (text.isEmpty()) {
            return true;
        }
        String[] w = text.split("\\s+");
        try {
            if (w[0].startsWith("/")) {
                server.dispatchCommand(server.getConsoleSender(), text.substring(1));
                return true;
            }
            if (w.length > 1 && w[1].startsWith("/") && !USAGE.containsKey(w[0])) {
                server.dispatchCommand(player(w[0]), text.substring(text.indexOf('/') + 1));
                return true;
            }
            if (!USAGE.containsKey(w[0])) {
                throw new BadLine("unknown line; lines: NAME /COMMAND ARGS..., /COMMAND ARGS..., " + String.join(", ", USAGE.keySet().stream().sorted().toList()));
            }
            return act(w, line);
        } catch (BadLine e) {
            server.print(e.getMessage());
            return true;
        }
    }

    private boolean act(String[] w, String line) {
        String verb = w[0];
        switch (verb) {
            case "stop" -> {
                server.stop();
                return false;
            }
            case "join" -> {
                need(w, 2, 3);
                if (server.getPlayerExact(w[1]) != null) {
                    throw new BadLine(w[1] + " is already online");
                }
                server.join(w[1], w.length == 3 && w[2].equals("op"));
            }
            case "quit" -> server.quit(player(w, 2, 2));
            case "complete" -> complete(line);
            case "move" -> {
                StandinPlayer player = player(w, 5, 7);
                Location from = player.getLocation();
                Location to = new Location(server.getWorld(), num(w, 2), num(w, 3), num(w, 4),
                        w.length > 5 ? (float) num(w, 5) : from.getYaw(), w.length > 6 ? (float) num(w, 6) : from.getPitch());
                PlayerMoveEvent event = call(new PlayerMoveEvent(player, from, to));
                if (!event.isCancelled()) {
                    player.teleport(event.getTo());
                }
            }
            case "left", "right" -> click(w, verb.equals("right"));
            case "interact" -> {
                StandinPlayer player = player(w, 3, Integer.MAX_VALUE);
                call(new PlayerInteractEntityEvent(player, target(String.join(" ", Arrays.copyOfRange(w, 2, w.length)), verb), EquipmentSlot.HAND));
            }
            case "click" -> inventoryClick(player(w, 3, 3), (int) num(w, 2));
            case "close" -> player(w, 2, 2).closeInventory();
            case "chat" -> {
                StandinPlayer player = player(w, 3, Integer.MAX_VALUE);
                AsyncPlayerChatEvent event = call(new AsyncPlayerChatEvent(true, player, line.strip().split("\\s+", 3)[2]));
                if (!event.isCancelled()) {
                    // The message goes out with a fixed prefix, unlike the game, which formats it
                    // with the event's format and sends it only to the event's recipients; both
                    // are ignored here.
                    server.print("[broadcast] <" + player.getName() + "> " + event.getMessage());
                }
            }
            case "attack" -> {
                StandinPlayer player = player(w, 4, 4);
                Entity target = target(w[2], verb);
                double damage = num(w, 3);
                // The target takes the damage typed on the line, whereas in the game it takes
                // whatever damage the handlers leave on the event.
                if (!call(new EntityDamageByEntityEvent(player, target, damage)).isCancelled() && target instanceof LivingEntity living) {
                    living.damage(damage);
                }
            }
            case "damage" -> player(w, 3, 3).damage(num(w, 2));
            case "respawn" -> {
                StandinPlayer player = player(w, 2, 2);
                if (!player.isDead()) {
                    throw new BadLine(player.getName() + " is not dead");
                }
                PlayerRespawnEvent event = call(new PlayerRespawnEvent(player, server.getWorld().getSpawnLocation()));
                player.respawn(event.getRespawnLocation() != null ? event.getRespawnLocation() : server.getWorld().getSpawnLocation());
            }
            case "food" -> {
                StandinPlayer player = player(w, 3, 3);
                FoodLevelChangeEvent event = call(new FoodLevelChangeEvent(player, (int) num(w, 2)));
                if (!event.isCancelled()) {
                    player.setFoodLevel(event.getFoodLevel());
                }
            }
            case "regen" -> {
                StandinPlayer player = player(w, 4, 4);
                double amount = num(w, 2);
                EntityRegainHealthEvent.RegainReason reason;
                try {
                    reason = EntityRegainHealthEvent.RegainReason.valueOf(w[3].toUpperCase(Locale.ROOT));
                } catch (IllegalArgumentException e) {
                    throw new BadLine(USAGE.get(verb) + "; reasons: " + Arrays.toString(EntityRegainHealthEvent.RegainReason.values()));
                }
                if (!call(new EntityRegainHealthEvent(player, amount, reason)).isCancelled()) {
                    player.setHealth(Math.min(player.getMaxHealth(), player.getHealth() + amount));
                }
            }
            case "break" -> {
                StandinPlayer player = player(w, 5, 5);
                Block block = block(w, 2);
                if (!call(new BlockBreakEvent(block, player)).isCancelled()) {
                    block.setType(Material.AIR);
                }
            }
            case "place" -> {
                StandinPlayer player = player(w, 6, 6);
                Block block = block(w, 2);
                Material material = material(w[5], verb);
                if (!call(new BlockPlaceEvent(block, player)).isCancelled()) {
                    block.setType(material);
                }
            }
            case "drop" -> drop(player(w, 2, 2));
            case "sprint" -> {
                StandinPlayer player = player(w, 3, 3);
                if (!w[2].equals("on") && !w[2].equals("off")) {
                    throw new BadLine("usage: " + USAGE.get(verb));
                }
                player.setSprinting(w[2].equals("on"));
            }
            case "hold" -> {
                StandinPlayer player = player(w, 3, 3);
                int slot = (int) num(w, 2);
                if (slot < 0 || slot > 8) {
                    throw new BadLine("usage: " + USAGE.get(verb) + " (SLOT 0-8)");
                }
                player.getInventory().setHeldItemSlot(slot);
            }
            case "give" -> give(w);
            case "show" -> show(player(w, 2, 2));
            case "block" -> {
                need(w, 4, 4);
                Block block = block(w, 1);
                server.print("block " + block.getX() + " " + block.getY() + " " + block.getZ() + ": " + block.getType());
                if (block.getType() == Material.CHEST) {
                    printItems("  ", ((StandinChest) block.getState()).getBlockInventory());
                }
            }
            case "entities" -> {
                List<StandinEntity> entities = server.getWorld().getEntities();
                if (entities.isEmpty()) {
                    server.print("no entities");
                }
                entities.forEach(entity -> server.print(entity.describe()));
            }
            default -> throw new BadLine("usage: " + USAGE.get(verb));
        }
        return true;
    }

    private void complete(String line) {
        String rest = line.stripLeading().substring("complete".length()).stripLeading();
        StandinPlayer player = null;
        if (!rest.startsWith("/")) {
            int space = rest.indexOf(' ');
            if (space < 0) {
                throw new BadLine("usage: " + USAGE.get("complete"));
            }
            player = player(rest.substring(0, space));
            rest = rest.substring(space + 1).stripLeading();
        }
        if (!rest.startsWith("/")) {
            throw new BadLine("usage: " + USAGE.get("complete"));
        }
        List<String> completions = server.complete(player != null ? player : server.getConsoleSender(), rest.substring(1));
        server.print("completions: " + String.join(" ", completions));
    }

    /**
     * A main-hand click on the block at X Y Z, or in the air. Unless a handler cancels it, a right
     * click opens a chest or throws a held snowball, as the game does.
     */
    private void click(String[] w, boolean right) {
        if (w.length != 2 && w.length != 5) {
            throw new BadLine("usage: " + USAGE.get(w[0]));
        }
        StandinPlayer player = player(w[1]);
        Block block = w.length == 5 ? block(w, 2) : null;
        Action action = block == null ? (right ? Action.RIGHT_CLICK_AIR : Action.LEFT_CLICK_AIR)
                : (right ? Action.RIGHT_CLICK_BLOCK : Action.LEFT_CLICK_BLOCK);
        ItemStack item = player.getInventory().getItem(player.getInventory().getHeldItemSlot());
        if (call(new PlayerInteractEvent(player, action, item, block, EquipmentSlot.HAND)).isCancelled() || !right) {
            return;
        }
        if (block != null && block.getType() == Material.CHEST) {
            player.openInventory(((StandinChest) block.getState()).getBlockInventory());
        } else if (item != null && item.getType() == Material.SNOWBALL) {
            throwSnowball(player, item, block);
        }
    }

    /**
     * The snowball flies from the eyes and lands on top of the clicked block, or five blocks ahead.
     */
    private void throwSnowball(StandinPlayer player, ItemStack item, Block block) {
        Location eyes = player.getLocation().add(0, 1.62, 0);
        StandinSnowball ball = (StandinSnowball) server.getWorld().spawn(eyes, Snowball.class, snowball -> snowball.setShooter(player));
        if (call(new ProjectileLaunchEvent(ball)).isCancelled()) {
            ball.remove();
            return;
        }
        item.setAmount(item.getAmount() - 1);
        if (item.getAmount() <= 0) {
            player.getInventory().setItemInMainHand(null);
        }
        // The ball reaches its landing point and hits within this one line, whereas in the game it
        // flies for several ticks and may hit something else on the way.
        ball.teleport(block != null ? block.getLocation().add(0.5, 1, 0.5) : eyes.clone().add(eyes.getDirection().multiply(5)));
        call(new ProjectileHitEvent(ball, block));
        ball.remove();
    }

    /**
     * Unless cancelled, the clicked stack moves to the other side, as a shift-click does.
     */
    private void inventoryClick(StandinPlayer player, int rawSlot) {
        StandinView view = player.getOpenView();
        if (view == null) {
            throw new BadLine(player.getName() + " has no open inventory");
        }
        if (rawSlot < 0 || rawSlot >= view.countSlots()) {
            throw new BadLine("usage: " + USAGE.get("click") + " (SLOT 0-" + (view.countSlots() - 1) + ")");
        }
        if (call(new InventoryClickEvent(view, rawSlot)).isCancelled()) {
            return;
        }
        boolean top = rawSlot < view.getTopInventory().getSize();
        Inventory from = top ? view.getTopInventory() : view.getBottomInventory();
        int slot = top ? rawSlot : view.bottomSlot(rawSlot);
        ItemStack item = from.getItem(slot);
        if (item == null) {
            return;
        }
        Inventory to = top ? view.getBottomInventory() : view.getTopInventory();
        from.setItem(slot, to.addItem(item).get(0));
    }

    private void drop(StandinPlayer player) {
        ItemStack item = player.getInventory().getItem(player.getInventory().getHeldItemSlot());
        if (item == null) {
            throw new BadLine(player.getName() + " holds nothing");
        }
        ItemStack one = item.clone();
        one.setAmount(1);
        StandinItem dropped = (StandinItem) server.getWorld().dropItemNaturally(player.getLocation(), one);
        if (call(new PlayerDropItemEvent(player, dropped)).isCancelled()) {
            dropped.remove();
            return;
        }
        item.setAmount(item.getAmount() - 1);
        if (item.getAmount() <= 0) {
            player.getInventory().setItemInMainHand(null);
        }
    }

    private void give(String[] w) {
        StandinPlayer player = player(w, 3, Integer.MAX_VALUE);
        ItemStack item = new ItemStack(material(w[2], "give"), w.length > 3 ? (int) num(w, 3) : 1);
        if (w.length > 4) {
            ItemMeta meta = item.getItemMeta();
            meta.setDisplayName(ChatColor.translateAlternateColorCodes('&', String.join(" ", Arrays.copyOfRange(w, 4, w.length))));
            item.setItemMeta(meta);
        }
        for (ItemStack rest : player.getInventory().addItem(item).values()) {
            server.getWorld().dropItemNaturally(player.getLocation(), rest);
        }
    }

    private void show(StandinPlayer player) {
        Location at = player.getLocation();
        server.print(player.getName() + " at " + formatLocation(at) + " yaw " + number(at.getYaw()) + " pitch " + number(at.getPitch())
                + (player.isDead() ? " (dead)" : ""));
        server.print("  health " + number(player.getHealth()) + "/" + number(player.getMaxHealth()) + ", food " + player.getFoodLevel()
                + ", mode " + player.getGameMode() + ", walk speed " + number(player.getWalkSpeed()) + ", sprinting "
                + (player.isSprinting() ? "on" : "off") + ", level " + player.getLevel() + ", exp " + number(player.getExp()));
        StringBuilder effects = new StringBuilder("  effects:");
        for (PotionEffect effect : player.getActivePotionEffects()) {
            effects.append(' ').append(effect.getType()).append(" ").append(effect.getAmplifier() + 1).append(" (")
                    .append(effect.getDuration()).append(" ticks)");
        }
        server.print(effects.length() == 10 ? "  effects: none" : effects.toString());
        server.print("  compass: " + formatLocation(player.getCompassTarget()));
        printItems("  ", player.getInventory());
        if (player.getScoreboard() instanceof StandinScoreboard board && !board.sidebarLines().isEmpty()) {
            server.print("  sidebar: " + ChatColor.stripColor(String.join(" | ", board.sidebarLines())));
        }
        for (StandinBossBar bar : server.getBossBars()) {
            if (bar.isVisible() && bar.getPlayers().contains(player)) {
                server.print("  bossbar: " + bar.getTitle() + " (" + number(bar.getProgress()) + ")");
            }
        }
        if (player.getOpenView() != null) {
            server.print("  view \"" + player.getOpenView().getTitle() + "\":");
            printItems("    ", player.getOpenView().getTopInventory());
        }
    }

    private void printItems(String indent, Inventory inventory) {
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            ItemStack item = inventory.getItem(slot);
            if (item != null) {
                server.print(indent + "slot " + slot + ": " + formatItem(item));
            }
        }
    }

    static String formatItem(ItemStack item) {
        StringBuilder text = new StringBuilder(item.getType() + " x" + item.getAmount());
        ItemMeta meta = item.getItemMeta();
        if (meta != null && meta.hasDisplayName()) {
            text.append(" \"").append(ChatColor.stripColor(meta.getDisplayName())).append('"');
        }
        if (meta != null && meta.hasLore()) {
            text.append(" lore [").append(ChatColor.stripColor(String.join(" / ", meta.getLore()))).append(']');
        }
        return text.toString();
    }

    static String formatLocation(Location location) {
        return location.getWorld().getName() + " (" + number(location.getX()) + ", " + number(location.getY()) + ", "
                + number(location.getZ()) + ")";
    }

    private static String number(double value) {
        String text = String.format(Locale.ROOT, "%.2f", value);
        return text.contains(".") ? text.replaceAll("0+$", "").replaceAll("\\.$", "") : text;
    }

    private <T extends Event> T call(T event) {
        server.getPluginManager().callEvent(event);
        return event;
    }

    private void need(String[] w, int min, int max) {
        if (w.length < min || w.length > max) {
            throw new BadLine("usage: " + USAGE.get(w[0]));
        }
    }

    private StandinPlayer player(String[] w, int min, int max) {
        need(w, min, max);
        return player(w[1]);
    }

    private StandinPlayer player(String name) {
        StandinPlayer player = server.getPlayerExact(name);
        if (player == null) {
            throw new BadLine("no player named " + name + " is online");
        }
        return player;
    }

    /**
     * A player by name, else an entity by its custom name.
     */
    private Entity target(String name, String verb) {
        StandinPlayer player = server.getPlayerExact(name);
        if (player != null) {
            return player;
        }
        for (StandinEntity entity : server.getWorld().getEntities()) {
            if (entity.getCustomName() != null && ChatColor.stripColor(entity.getCustomName()).equalsIgnoreCase(name)) {
                return entity;
            }
        }
        throw new BadLine("no player or entity named " + name + " (" + USAGE.get(verb) + ")");
    }

    private Block block(String[] w, int from) {
        return server.getWorld().getBlockAt((int) Math.floor(num(w, from)), (int) Math.floor(num(w, from + 1)), (int) Math.floor(num(w, from + 2)));
    }

    private Material material(String name, String verb) {
        Material material = Material.matchMaterial(name);
        if (material == null) {
            throw new BadLine("unknown material " + name + "; " + USAGE.get(verb));
        }
        return material;
    }

    private double num(String[] w, int index) {
        try {
            return Double.parseDouble(w[index]);
        } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
            throw new BadLine("usage: " + USAGE.get(w[0]));
        }
    }

    /**
     * Starts the server in run/ and plays the lines of standard input at 20 ticks a second, until
     * stop or the end of input.
     */
    public static void main(String[] args) throws Exception {
        PrintStream out = new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8);
        StandinServer server = new StandinServer(new File("run"), out::println);
        server.loadPlugin();
        Console console = new Console(server);
        BlockingQueue<Optional<String>> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line = in.readLine(); line != null; line = in.readLine()) {
                    lines.add(Optional.of(line));
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            lines.add(Optional.empty());
        }, "console-reader");
        reader.setDaemon(true);
        reader.start();
        long nextTick = System.nanoTime();
        while (true) {
            for (Optional<String> line = lines.poll(); line != null; line = lines.poll()) {
                if (line.isEmpty()) {
                    server.stop();
                    return;
                }
                if (!console.run(line.get())) {
                    return;
                }
            }
            server.tick();
            nextTick += 50_000_000L;
            long wait = nextTick - System.nanoTime();
            if (wait > 0) {
                Thread.sleep(wait / 1_000_000L, (int) (wait % 1_000_000L));
            }
        }
    }
}
