/*
 * Handles the /nametag command and its tab completion for a tag game: admins set up maps, and
 * players use the ready queue. onCommand lowercases the first argument, checks the admin
 * permission, then sends the call to one handler per subcommand. Region subcommands turn the
 * player's stored Pos1/Pos2 selection into a Region and store it on a map from the repository.
 * Game subcommands go to the plugin's game manager, and map edits stay in memory until the save
 * subcommand writes them out.
 */
package com.quarinor.tagRun.command;

import com.quarinor.tagRun.TagRun;
import com.quarinor.tagRun.config.MapsRepository;
import com.quarinor.tagRun.model.MapDefinition;
import com.quarinor.tagRun.model.Region;
import com.quarinor.tagRun.selection.Selection;
import com.quarinor.tagRun.selection.SelectionManager;
import com.quarinor.tagRun.util.Messages;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public final class NametagCommand implements CommandExecutor, TabCompleter {

    /**
     * Supplies the active map ID, merchant locations, the game manager and full reload, so most
     * non-region subcommands go through it.
     */
    private final TagRun plugin;
    /**
     * Holds each player's Pos1/Pos2, keyed by UUID; setPos writes to it and setRegion reads from
     * it.
     */
    private final SelectionManager selectionManager;
    /**
     * Holds the map definitions that the region subcommands edit and that show, setactive and tab
     * completion read.
     */
    private final MapsRepository mapsRepository;

    public NametagCommand(TagRun plugin, SelectionManager selectionManager, MapsRepository mapsRepository) {
        this.plugin = plugin;
        this.selectionManager = selectionManager;
        this.mapsRepository = mapsRepository;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // A bare /nametag, for admins and non-admins alike, shows the help list instead of being
        // refused.
        if (args.length == 0) {
            sendHelp(sender);
            return true;
        }

        // Locale.ROOT keeps matching independent of the server locale, so "READY" and "ready" take
        // the same path.
        String sub = args[0].toLowerCase(Locale.ROOT);
        boolean isAdmin = sender.hasPermission("tagrun.admin");
        // 非管理员只允许使用部分公共子命令
        if (!isAdmin) {
            // The check runs before dispatch, so a non-admin who types an unknown word is refused
            // rather than shown help; only ready, unready and status get through.
            switch (sub) {
                case "ready", "unready", "status" -> {
                    // 允许继续执行
                }
                default -> {
                    sender.sendMessage(Messages.prefix("你没有权限使用此命令。"));
                    return true;
                }
            }
        }

        // Any word not listed here, for example a typo from an admin, falls through to the help
        // text.
        switch (sub) {
            case "wand" -> giveWand(sender);
            case "pos1" -> setPos(sender, true);
            case "pos2" -> setPos(sender, false);
            case "setarena" -> setRegion(sender, args, RegionType.ARENA);
            case "setsafe" -> setRegion(sender, args, RegionType.SAFE);
            case "setchest" -> setRegion(sender, args, RegionType.CHEST);
            case "setactive" -> setActive(sender, args);
            case "setmerchant" -> setMerchant(sender, args);
            case "active" -> showActive(sender);
            case "ready" -> joinReady(sender);
            case "unready" -> leaveReady(sender);
            case "prepare" -> openReady(sender);
            case "start" -> startGame(sender);
            case "stop" -> stopGame(sender);
            case "status" -> showStatus(sender);
            case "show" -> showMap(sender, args);
            case "save" -> save(sender);
            case "reload" -> reload(sender);
            default -> sendHelp(sender);
        }

        // Returning true even on errors stops Bukkit from printing the command's usage string,
        // because every handler reports its own failures.
        return true;
    }

    private void sendHelp(CommandSender sender) {
        sender.sendMessage(Messages.prefix("命令:"));
        sender.sendMessage(Messages.prefix("/nametag wand - 获取选区棒"));
        sender.sendMessage(Messages.prefix("/nametag pos1|pos2 - 用脚下位置设置"));
        sender.sendMessage(Messages.prefix("/nametag setarena <地图ID>"));
        sender.sendMessage(Messages.prefix("/nametag setsafe <地图ID> <名称>"));
        sender.sendMessage(Messages.prefix("/nametag setchest <地图ID> <名称>"));
        sender.sendMessage(Messages.prefix("/nametag setactive <地图ID>"));
        sender.sendMessage(Messages.prefix("/nametag setmerchant <名称> - 设置技能商人位置"));
        sender.sendMessage(Messages.prefix("/nametag active"));
        sender.sendMessage(Messages.prefix("/nametag prepare - 开启准备阶段"));
        sender.sendMessage(Messages.prefix("/nametag ready - 加入准备队列"));
        sender.sendMessage(Messages.prefix("/nametag unready - 退出准备队列"));
        sender.sendMessage(Messages.prefix("/nametag start - 开始游戏"));
        sender.sendMessage(Messages.prefix("/nametag stop - 结束游戏"));
        sender.sendMessage(Messages.prefix("/nametag status - 查看游戏状态"));
        sender.sendMessage(Messages.prefix("/nametag show <地图ID>"));
        sender.sendMessage(Messages.prefix("/nametag save - 保存地图配置"));
        sender.sendMessage(Messages.prefix("/nametag reload - 重新加载地图配置"));
    }

    /**
     * The wand is a plain stick marked only by its display name from Messages; this method just
     * hands it out.
     */
    private void giveWand(CommandSender sender) {
        if (sender instanceof Player player) {
            ItemStack wand = new ItemStack(Material.STICK);
            ItemMeta meta = wand.getItemMeta();
            meta.setDisplayName(Messages.getWandName());
            wand.setItemMeta(meta);
            player.getInventory().addItem(wand);
            player.sendMessage(Messages.prefix("已获得选区棒。左键/右键设置 Pos1/Pos2"));
        } else {
            sender.sendMessage(Messages.prefix("仅玩家可使用。"));
        }
    }

    /**
     * Both positions come from the player's current feet location at the moment of the call, so
     * the player must stand on the corner they want.
     */
    private void setPos(CommandSender sender, boolean isPos1) {
        if (sender instanceof Player player) {
            if (isPos1) {
                selectionManager.setPos1(player.getUniqueId(), player.getLocation());
                player.sendMessage(Messages.prefix("已设置 Pos1: " + Messages.formatLocation(player.getLocation())));
            } else {
                selectionManager.setPos2(player.getUniqueId(), player.getLocation());
                player.sendMessage(Messages.prefix("已设置 Pos2: " + Messages.formatLocation(player.getLocation())));
            }
        } else {
            sender.sendMessage(Messages.prefix("仅玩家可使用。"));
        }
    }

    /**
     * Shared by setarena, setsafe and setchest; the three differ only in argument count and in
     * which MapDefinition setter gets the Region.
     */
    private void setRegion(CommandSender sender, String[] args, RegionType type) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage(Messages.prefix("仅玩家可使用。"));
            return;
        }

        // The arena needs only the subcommand and map ID (2 arguments), while safe and chest zones
        // also need a name: "setsafe m1" has length 2 < 3 and is refused, but "setsafe m1 spawn"
        // passes.
        if (args.length < (type == RegionType.ARENA ? 2 : 3)) {
            sender.sendMessage(Messages.prefix("参数不足。"));
            return;
        }

        String mapId = args[1];
        // The arena is a single region per map, so it takes no name and zoneName stays null.
        String zoneName = type == RegionType.ARENA ? null : args[2];

        Selection selection = selectionManager.getSelection(player.getUniqueId());
        if (!selection.isComplete()) {
            sender.sendMessage(Messages.prefix("请先设置 Pos1 与 Pos2。"));
            return;
        }

        // A Region stores one world name, taken from Pos1, so corners in different worlds cannot
        // form a valid box and are refused.
        if (!selection.getPos1().getWorld().equals(selection.getPos2().getWorld())) {
            sender.sendMessage(Messages.prefix("Pos1 与 Pos2 必须在同一个世界。"));
            return;
        }

        // Block coordinates are passed in selection order; this method does not sort the corners
        // into min/max.
        Region region = new Region(
                selection.getPos1().getWorld().getName(),
                selection.getPos1().getBlockX(),
                selection.getPos1().getBlockY(),
                selection.getPos1().getBlockZ(),
                selection.getPos2().getBlockX(),
                selection.getPos2().getBlockY(),
                selection.getPos2().getBlockZ()
        );

        // getOrCreate means the first region command for a new ID creates the map, which setactive
        // later requires to exist.
        MapDefinition map = mapsRepository.getOrCreate(mapId);
        switch (type) {
            case ARENA -> {
                map.setArena(region);
                sender.sendMessage(Messages.prefix("已设置地图 " + mapId + " 的主区域。"));
            }
            case SAFE -> {
                map.setSafeZone(zoneName, region);
                sender.sendMessage(Messages.prefix("已设置安全区 " + zoneName + " (地图 " + mapId + ")。"));
            }
            case CHEST -> {
                map.setChestZone(zoneName, region);
                sender.sendMessage(Messages.prefix("已设置道具箱刷新区 " + zoneName + " (地图 " + mapId + ")。"));
            }
        }
    }

    /**
     * Reports only whether the arena is set and how many safe and chest zones there are; the arena
     * line uses the Region's string form.
     */
    private void showMap(CommandSender sender, String[] args) {
        if (args.length < 2) {
            sender.sendMessage(Messages.prefix("用法: /nametag show <地图ID>"));
            return;
        }
        MapDefinition map = mapsRepository.get(args[1]);
        if (map == null) {
            sender.sendMessage(Messages.prefix("未找到该地图。"));
            return;
        }

        sender.sendMessage(Messages.prefix("地图: " + map.getId()));
        sender.sendMessage(Messages.prefix("主区域: " + (map.getArena() == null ? "未设置" : map.getArena())));
        sender.sendMessage(Messages.prefix("安全区数量: " + map.getSafeZones().size()));
        sender.sendMessage(Messages.prefix("道具箱区数量: " + map.getChestZones().size()));
    }

    private void setActive(CommandSender sender, String[] args) {
        if (args.length < 2) {
            sender.sendMessage(Messages.prefix("用法: /nametag setactive <地图ID>"));
            return;
        }
        String mapId = args[1];
        // Uses get, not getOrCreate, so an ID with no regions yet is refused instead of becoming
        // an empty active map.
        if (mapsRepository.get(mapId) == null) {
            sender.sendMessage(Messages.prefix("未找到该地图，请先设置区域。"));
            return;
        }
        plugin.setActiveMapId(mapId);
        sender.sendMessage(Messages.prefix("已设置当前活动地图: " + mapId));
    }

    /**
     * Saves the player's current location under the given name, so the same name used twice is
     * passed on again with the new location.
     */
    private void setMerchant(CommandSender sender, String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage(Messages.prefix("仅玩家可使用。"));
            return;
        }
        if (args.length < 2) {
            sender.sendMessage(Messages.prefix("用法: /nametag setmerchant <名称>"));
            return;
        }
        String name = args[1];
        plugin.setMerchantLocation(name, player.getLocation());
        sender.sendMessage(Messages.prefix("已设置技能商人位置: " + name));
    }

    private void showActive(CommandSender sender) {
        String active = plugin.getActiveMapId();
        // A blank ID counts as unset, the same as null.
        if (active == null || active.isBlank()) {
            sender.sendMessage(Messages.prefix("当前未设置活动地图。"));
        } else {
            sender.sendMessage(Messages.prefix("当前活动地图: " + active));
        }
    }

    /**
     * Needs no Player, so the console can open the ready phase; the failure message assumes false
     * means the game is not idle.
     */
    private void openReady(CommandSender sender) {
        boolean ok = plugin.getGameManager().openReady();
        if (!ok) {
            sender.sendMessage(Messages.prefix("无法进入准备阶段：游戏未处于空闲状态。"));
        } else {
            sender.sendMessage(Messages.prefix("已进入准备阶段。"));
        }
    }

    /**
     * A successful join sends nothing from here, and any confirmation is left to the game manager.
     */
    private void joinReady(CommandSender sender) {
        if (sender instanceof Player player) {
            boolean ok = plugin.getGameManager().joinReady(player);
            if (!ok) {
                sender.sendMessage(Messages.prefix("当前不在准备阶段，无法加入。"));
            }
        } else {
            sender.sendMessage(Messages.prefix("仅玩家可使用。"));
        }
    }

    private void leaveReady(CommandSender sender) {
        if (sender instanceof Player player) {
            boolean ok = plugin.getGameManager().leaveReady(player);
            if (!ok) {
                sender.sendMessage(Messages.prefix("当前不在准备阶段，无法退出。"));
            }
        } else {
            sender.sendMessage(Messages.prefix("仅玩家可使用。"));
        }
    }

    /**
     * A false result can have several causes (no active map, no arena, or a running game), so the
     * message lists them all.
     */
    private void startGame(CommandSender sender) {
        boolean ok = plugin.getGameManager().startGame();
        if (!ok) {
            sender.sendMessage(Messages.prefix("无法开始游戏：请检查活动地图与主区域是否已设置，或游戏已在进行中。"));
        } else {
            sender.sendMessage(Messages.prefix("已启动游戏倒计时。"));
        }
    }

    /**
     * Reports success without checking the game state, so it also replies when no game was
     * running.
     */
    private void stopGame(CommandSender sender) {
        plugin.getGameManager().stopGame("管理员手动结束了游戏。");
        sender.sendMessage(Messages.prefix("已结束游戏。"));
    }

    private void showStatus(CommandSender sender) {
        sender.sendMessage(Messages.prefix("当前游戏状态: " + plugin.getGameManager().getState().name()));
        sender.sendMessage(Messages.prefix("准备人数: " + plugin.getGameManager().getReadyCount()));
    }

    /**
     * Writes the repository's in-memory maps; until this runs, region and map edits exist only in
     * memory. An IOException is reported to the sender instead of being thrown.
     */
    private void save(CommandSender sender) {
        try {
            mapsRepository.save();
            sender.sendMessage(Messages.prefix("地图配置已保存。"));
        } catch (IOException e) {
            sender.sendMessage(Messages.prefix("保存失败: " + e.getMessage()));
        }
    }

    /**
     * Delegates to the plugin, so whatever reloadAll resets is not checked here.
     */
    private void reload(CommandSender sender) {
        plugin.reloadAll();
        sender.sendMessage(Messages.prefix("配置已重新加载。"));
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // Non-admins get no suggestions at all, even for ready, unready and status, which they are
        // allowed to run.
        if (!sender.hasPermission("tagrun.admin")) {
            return Collections.emptyList();
        }

        if (args.length == 1) {
            return filter(args[0], Arrays.asList(
                    "wand", "pos1", "pos2", "setarena", "setsafe", "setchest", "setactive", "setmerchant",
                    "active", "prepare", "ready", "unready", "start", "stop", "status", "show", "save", "reload"
            ));
        }
        // Only subcommands whose second argument is a map ID get ID suggestions; setmerchant takes
        // a free name and gets none.
        if (args.length == 2 && Arrays.asList("setarena", "setsafe", "setchest", "show", "setactive").contains(args[0].toLowerCase(Locale.ROOT))) {
            List<String> ids = new ArrayList<>();
            for (MapDefinition map : mapsRepository.getAll()) {
                ids.add(map.getId());
            }
            return filter(args[1], ids);
        }
        return Collections.emptyList();
    }

    /**
     * Case-insensitive prefix match that keeps the candidates' own case and order: "SE" gives
     * setarena, setsafe, setchest, setactive, setmerchant. An empty or null token returns the
     * candidate list itself, unfiltered.
     */
    private List<String> filter(String token, List<String> candidates) {
        if (token == null || token.isEmpty()) return candidates;
        String lower = token.toLowerCase(Locale.ROOT);
        List<String> result = new ArrayList<>();
        for (String c : candidates) {
            if (c.toLowerCase(Locale.ROOT).startsWith(lower)) {
                result.add(c);
            }
        }
        return result;
    }

    /**
     * Selects the region kind inside setRegion and sets its argument count and target setter.
     */
    private enum RegionType {
        ARENA, SAFE, CHEST
    }
}
