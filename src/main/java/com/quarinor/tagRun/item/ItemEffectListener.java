/*
 * Gives the plugin's custom items their effects, recognising each item by its material plus its
 * exact display name through ItemKeys.isNamed. Right-clicking consumes the rune, totem or cloak
 * and applies its effect, while the compass is not consumed and is gated by a per-player cooldown.
 * Smoke bombs are tagged when thrown and act after a delay once they land. Trap banners are
 * recorded in trapLocations when placed and fire when a player later moves into that block. Both
 * maps live only in this listener's memory.
 */
package com.quarinor.tagRun.item;

import com.quarinor.tagRun.config.ConfigManager;
import com.quarinor.tagRun.tag.TagManager;
import com.quarinor.tagRun.util.Messages;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.entity.Snowball;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.ProjectileHitEvent;
import org.bukkit.event.entity.ProjectileLaunchEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

public final class ItemEffectListener implements Listener {
    private final JavaPlugin plugin;
    private final ConfigManager configManager;
    private final TagManager tagManager;
    /**
     * Player UUID to the System.currentTimeMillis() time of that player's last compass use that
     * passed the cooldown check.
     */
    private final Map<UUID, Long> compassCooldowns = new HashMap<>();
    /**
     * Block-aligned trap location to the UUID of the player who placed it. Keys come from
     * Block.getLocation(), so yaw and pitch are zero, and onMove must build its lookup key the
     * same way for equality to match.
     */
    private final Map<Location, UUID> trapLocations = new HashMap<>();
    /**
     * Persistent-data key that marks a snowball as a smoke bomb between the launch and hit events.
     */
    private final NamespacedKey smokeKey;

    public ItemEffectListener(JavaPlugin plugin, ConfigManager configManager, TagManager tagManager) {
        this.plugin = plugin;
        this.configManager = configManager;
        this.tagManager = tagManager;
        this.smokeKey = new NamespacedKey(plugin, "smoke_bomb");
    }

    @EventHandler
    public void onUseItem(PlayerInteractEvent event) {
        // Only main-hand interactions pass, so an item is not handled a second time for the off
        // hand. consumeOne also relies on this, since it edits the main-hand slot.
        if (event.getHand() != EquipmentSlot.HAND) return;
        ItemStack item = event.getItem();
        if (item == null) return;
        Player player = event.getPlayer();
        Action action = event.getAction();

        // Speed Rune
        if (ItemKeys.isNamed(item, Material.PAPER, ItemKeys.SPEED_RUNE)) {
            if (action == Action.RIGHT_CLICK_AIR || action == Action.RIGHT_CLICK_BLOCK) {
                event.setCancelled(true);
                consumeOne(player, item);
                // Seconds become ticks at 20 per second, so 8 seconds gives 160 ticks. Amplifier 1
                // is the second level of Speed.
                int durationTicks = configManager.getItemSpeedSeconds() * 20;
                player.addPotionEffect(new PotionEffect(PotionEffectType.SPEED, durationTicks, 1));
                player.getWorld().spawnParticle(Particle.HAPPY_VILLAGER, player.getLocation().add(0, 1, 0), 12, 0.4, 0.5, 0.4, 0.02);
                player.getWorld().playSound(player.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 0.6f, 1.4f);
                player.sendMessage(Messages.prefix("疾跑符文生效！"));
            }
            return;
        }

        // Tag Totem
        if (ItemKeys.isNamed(item, Material.TOTEM_OF_UNDYING, ItemKeys.TAG_TOTEM)) {
            if (action == Action.RIGHT_CLICK_AIR || action == Action.RIGHT_CLICK_BLOCK) {
                event.setCancelled(true);
                consumeOne(player, item);
                // Adds one shield charge for this player in TagManager.
                tagManager.addShield(player.getUniqueId(), 1);
                player.sendMessage(Messages.prefix("免撕图腾已激活，抵挡一次撕名牌。"));
                player.getWorld().playSound(player.getLocation(), Sound.ITEM_TOTEM_USE, 0.6f, 1.2f);
            }
            return;
        }

        // Tracker Compass
        if (ItemKeys.isNamed(item, Material.COMPASS, ItemKeys.TRACKER_COMPASS)) {
            if (action == Action.RIGHT_CLICK_AIR || action == Action.RIGHT_CLICK_BLOCK) {
                event.setCancelled(true);
                // The compass runs its cooldown and search without being consumed.
                handleCompass(player);
                player.getWorld().playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_PLING, 0.6f, 1.8f);
            }
            return;
        }

        // Invisibility Cloak
        if (ItemKeys.isNamed(item, Material.LEATHER_HELMET, ItemKeys.INVIS_CLOAK)) {
            if (action == Action.RIGHT_CLICK_AIR || action == Action.RIGHT_CLICK_BLOCK) {
                // Cancelling stops the vanilla right-click helmet equip, so the item is used up
                // instead of being worn.
                event.setCancelled(true);
                consumeOne(player, item);
                int invis = configManager.getItemInvisSeconds() * 20;
                player.addPotionEffect(new PotionEffect(PotionEffectType.INVISIBILITY, invis, 0));
                // The footprint trail lasts as long as the invisibility effect.
                startFootprints(player, invis);
                player.sendMessage(Messages.prefix("隐身斗篷生效！"));
                player.getWorld().playSound(player.getLocation(), Sound.ENTITY_ENDERMAN_AMBIENT, 0.5f, 1.6f);
            }
            return;
        }

        // Trap Tag placement
        if (ItemKeys.isNamed(item, Material.BLACK_BANNER, ItemKeys.TRAP_TAG)) {
            // Placement only works on a block click, because the trap's position is derived from
            // the clicked block.
            if (action == Action.RIGHT_CLICK_BLOCK) {
                event.setCancelled(true);
                Block clicked = event.getClickedBlock();
                if (clicked == null) return;
                // The trap goes one block above the clicked block. Clicking a block at y=64
                // targets y=65, and that spot must be air.
                Location place = clicked.getLocation().add(0, 1, 0);
                if (!place.getBlock().getType().isAir()) {
                    player.sendMessage(Messages.prefix("此处无法放置陷阱。"));
                    return;
                }
                // The banner is set with physics updates turned off.
                place.getBlock().setType(Material.BLACK_BANNER, false);
                // The same block location is later removed by onMove when the trap fires.
                trapLocations.put(place, player.getUniqueId());
                consumeOne(player, item);
                player.sendMessage(Messages.prefix("陷阱名牌已放置。"));
                player.getWorld().playSound(player.getLocation(), Sound.BLOCK_CHAIN_PLACE, 0.6f, 0.8f);
            }
            return;
        }
    }

    @EventHandler
    public void onProjectileLaunch(ProjectileLaunchEvent event) {
        if (!(event.getEntity() instanceof Snowball snowball)) return;
        if (!(snowball.getShooter() instanceof Player player)) return;
        // The main-hand item is read at launch time, which is the only point where the thrown item
        // can still be checked. The tag then travels with the snowball.
        ItemStack item = player.getInventory().getItemInMainHand();
        // Mark smoke bombs so the hit handler can recognise them
        if (ItemKeys.isNamed(item, Material.SNOWBALL, ItemKeys.SMOKE_BOMB)) {
            snowball.getPersistentDataContainer().set(smokeKey, PersistentDataType.BYTE, (byte) 1);
        }
    }

    @EventHandler
    public void onProjectileHit(ProjectileHitEvent event) {
        // Only snowballs thrown by a player that carry the smoke tag go on. All other projectile
        // hits are ignored.
        if (!(event.getEntity().getShooter() instanceof Player)) return;
        if (!(event.getEntity() instanceof Snowball)) return;
        if (!event.getEntity().getPersistentDataContainer().has(smokeKey, PersistentDataType.BYTE)) return;

        // The impact location is captured now and reused by the delayed task.
        Location hit = event.getEntity().getLocation();
        int delay = configManager.getItemSmokeDelaySeconds();
        int duration = configManager.getItemSmokeDurationSeconds();
        double radius = configManager.getItemSmokeRadius();

        // The task runs delay * 20 ticks later, so a 2-second delay gives 40 ticks. It then blinds
        // every player in that world within the radius, including the thrower.
        new BukkitRunnable() {
            @Override
            public void run() {
                World world = hit.getWorld();
                if (world == null) return;
                // Horizontal particle spread is half the radius on each axis.
                world.spawnParticle(Particle.CLOUD, hit, 40, radius / 2, 1.0, radius / 2, 0.02);
                world.playSound(hit, Sound.ITEM_FLINTANDSTEEL_USE, 0.6f, 0.6f);
                for (Player target : world.getPlayers()) {
                    // Squared distances are compared to avoid a square root. With a radius of 4,
                    // players at a squared distance of 16 or less are hit.
                    if (target.getLocation().distanceSquared(hit) <= radius * radius) {
                        target.addPotionEffect(new PotionEffect(PotionEffectType.BLINDNESS, duration * 20, 0));
                    }
                }
            }
        }.runTaskLater(plugin, delay * 20L);
    }

    @EventHandler
    public void onMove(PlayerMoveEvent event) {
        // This handler runs on every player move, so it returns at once when no traps exist.
        if (trapLocations.isEmpty()) return;
        Player player = event.getPlayer();
        Location to = event.getTo();
        if (to == null) return;
        // The destination is snapped to its block's corner location so it equals a stored trap
        // key. A trap fires when a player's feet enter the banner's block.
        Location block = to.getBlock().getLocation();
        if (trapLocations.containsKey(block)) {
            // Removing the entry makes each trap single-use, and the banner block is cleared right
            // after.
            UUID owner = trapLocations.remove(block);
            block.getBlock().setType(Material.AIR, false);
            player.addPotionEffect(new PotionEffect(PotionEffectType.SLOWNESS, configManager.getItemTrapSlowSeconds() * 20, 1));
            player.addPotionEffect(new PotionEffect(PotionEffectType.GLOWING, configManager.getItemTrapRevealSeconds() * 20, 0));
            player.getWorld().playSound(player.getLocation(), Sound.BLOCK_CHAIN_BREAK, 0.6f, 1.2f);
            player.getWorld().spawnParticle(Particle.DUST, player.getLocation().add(0, 1, 0), 12, 0.4, 0.6, 0.4,
                    new Particle.DustOptions(Color.RED, 1.2f));
            // The placer is only told when they are currently online.
            if (owner != null) {
                Player placer = Bukkit.getPlayer(owner);
                if (placer != null && placer.isOnline()) {
                    placer.sendMessage(Messages.prefix(player.getName() + " 踩到了你的陷阱名牌！"));
                }
            }
        }
    }

    /**
     * The timestamp is stored before the search, so a use that finds nobody still starts the
     * cooldown. For example, with a 30-second cooldown used 12.5 seconds ago, the remaining time
     * is (30000 - 12500) / 1000 = 17 by integer division.
     */
    private void handleCompass(Player player) {
        long now = System.currentTimeMillis();
        long cooldownMs = configManager.getItemCompassCooldownSeconds() * 1000L;
        Long last = compassCooldowns.get(player.getUniqueId());
        if (last != null && now - last < cooldownMs) {
            long remain = (cooldownMs - (now - last)) / 1000L;
            player.sendMessage(Messages.prefix("追踪罗盘冷却中: " + remain + " 秒"));
            return;
        }
        compassCooldowns.put(player.getUniqueId(), now);
        Player nearest = findNearestEnemy(player);
        if (nearest == null) {
            player.sendMessage(Messages.prefix("附近没有可追踪的敌人。"));
            return;
        }
        // The compass points at where the target stood at this moment and does not follow them
        // afterwards.
        player.setCompassTarget(nearest.getLocation());
        player.sendMessage(Messages.prefix("追踪罗盘指向: " + nearest.getName()));
    }

    /**
     * Scans every other player in the same world and keeps the smallest squared distance. It
     * returns null when the user is alone in that world.
     */
    private Player findNearestEnemy(Player player) {
        double best = Double.MAX_VALUE;
        Player bestPlayer = null;
        for (Player other : player.getWorld().getPlayers()) {
            if (other.getUniqueId().equals(player.getUniqueId())) continue;
            double dist = other.getLocation().distanceSquared(player.getLocation());
            if (dist < best) {
                best = dist;
                bestPlayer = other;
            }
        }
        return bestPlayer;
    }

    /**
     * When the stack holds one item or fewer, the main-hand slot is cleared. Otherwise the count
     * is decremented on the stack object itself, which assumes that stack is the main-hand item.
     */
    private void consumeOne(Player player, ItemStack item) {
        if (item.getAmount() <= 1) {
            player.getInventory().setItemInMainHand(null);
        } else {
            item.setAmount(item.getAmount() - 1);
        }
    }

    /**
     * A repeating task runs every 6 ticks, starting immediately. The counter is increased before
     * the check, so with 200 ticks it stops on run 34, when 204 > 200, after 33 particle bursts.
     * It also stops once the player goes offline.
     */
    private void startFootprints(Player player, int durationTicks) {
        int interval = 6;
        new BukkitRunnable() {
            int ticks = 0;
            @Override
            public void run() {
                if (!player.isOnline()) {
                    cancel();
                    return;
                }
                ticks += interval;
                if (ticks > durationTicks) {
                    cancel();
                    return;
                }
                Location loc = player.getLocation();
                // The view direction is flattened to the horizontal and reversed, placing the
                // footprint 0.3 blocks behind the player.
                Vector dir = loc.getDirection().setY(0).normalize().multiply(-0.3);
                Location foot = loc.clone().add(dir);
                player.getWorld().spawnParticle(Particle.BLOCK, foot, 6, 0.2, 0.0, 0.2,
                        Material.WHITE_CONCRETE.createBlockData());
            }
        }.runTaskTimer(plugin, 0L, interval);
    }
}
