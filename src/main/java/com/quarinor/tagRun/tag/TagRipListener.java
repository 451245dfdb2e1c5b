/*
 * Lets a player rip another player's nametag by right-clicking them from behind and holding
 * position for a configured time. onInteract checks game state, eliminations, safe zones,
 * remaining durability, distance and facing angle, then startRip schedules a per-tick timer that
 * repeats those checks and fills a progress bar. When the hold completes, completeRip takes one
 * layer through TagManager, which a shield may block, and on the last layer hands the target to
 * EliminationService, ScoreManager and GameManager. activeAttempts holds the running timer per
 * attacker so it can be cancelled.
 */
package com.quarinor.tagRun.tag;

import com.quarinor.tagRun.config.ConfigManager;
import com.quarinor.tagRun.elimination.EliminationMode;
import com.quarinor.tagRun.elimination.EliminationService;
import com.quarinor.tagRun.game.GameManager;
import com.quarinor.tagRun.item.TagItems;
import com.quarinor.tagRun.score.ScoreManager;
import com.quarinor.tagRun.util.Messages;
import com.quarinor.tagRun.zone.SafeZoneTracker;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

public final class TagRipListener implements Listener {
    private final JavaPlugin plugin;
    private final TagManager tagManager;
    private final ScoreManager scoreManager;
    private final EliminationService eliminationService;
    private final GameManager gameManager;
    private final ConfigManager configManager;
    private final SafeZoneTracker safeZoneTracker;
    /**
     * Keyed by attacker, so an attacker has at most one rip in progress while several attackers
     * may rip the same target at once; entries leave the map only through cancelAttempt.
     */
    private final Map<UUID, BukkitRunnable> activeAttempts = new HashMap<>();

    public TagRipListener(JavaPlugin plugin,
                          TagManager tagManager,
                          ScoreManager scoreManager,
                          EliminationService eliminationService,
                          GameManager gameManager,
                          ConfigManager configManager,
                          SafeZoneTracker safeZoneTracker) {
        this.plugin = plugin;
        this.tagManager = tagManager;
        this.scoreManager = scoreManager;
        this.eliminationService = eliminationService;
        this.gameManager = gameManager;
        this.configManager = configManager;
        this.safeZoneTracker = safeZoneTracker;
    }

    @EventHandler
    public void onInteract(PlayerInteractEntityEvent event) {
        // Only player targets count, and a player cannot rip their own tag.
        if (!(event.getRightClicked() instanceof Player target)) {
            return;
        }
        Player attacker = event.getPlayer();
        if (attacker.getUniqueId().equals(target.getUniqueId())) {
            return;
        }
        if (!gameManager.isRunning()) {
            return;
        }
        if (eliminationService.isEliminated(attacker) || eliminationService.isEliminated(target)) {
            return;
        }
        if (safeZoneTracker.isInSafeZone(attacker.getUniqueId()) || safeZoneTracker.isInSafeZone(target.getUniqueId())) {
            attacker.sendMessage(Messages.prefix("安全区内禁止撕名牌。"));
            return;
        }
        if (tagManager.getDurability(target.getUniqueId()) <= 0) {
            attacker.sendMessage(Messages.prefix("对方名牌已被撕掉。"));
            return;
        }
        // A repeated click during a hold is ignored silently, without restarting the timer or
        // resetting progress.
        if (activeAttempts.containsKey(attacker.getUniqueId())) {
            return;
        }

        double maxDistance = configManager.getRipMaxDistance();
        // Squared distances avoid a square root; a max distance of 3 compares against 9.
        if (attacker.getLocation().distanceSquared(target.getLocation()) > maxDistance * maxDistance) {
            attacker.sendMessage(Messages.prefix("距离太远，无法撕名牌。"));
            return;
        }

        if (!isBehind(attacker.getLocation(), target.getLocation(), configManager.getRipBehindAngleDegrees())) {
            attacker.sendMessage(Messages.prefix("你需要绕到背后！"));
            return;
        }

        startRip(attacker, target);
    }

    private void startRip(Player attacker, Player target) {
        // Hold time in ticks at 20 per second, rounded and at least 1: 1.5 seconds gives 30 ticks,
        // 0 seconds gives 1.
        int totalTicks = Math.max(1, (int) Math.round(configManager.getRipHoldSeconds() * 20));
        BukkitRunnable task = new BukkitRunnable() {
            int ticks = 0;

            @Override
            public void run() {
                // Every condition from onInteract except remaining durability is rechecked each
                // tick, so leaving, stepping away, turning to face the attacker, entering a safe
                // zone or the game ending drops the attempt and its progress.
                if (!attacker.isOnline() || !target.isOnline()) {
                    cancelAttempt(attacker.getUniqueId());
                    return;
                }
                if (!gameManager.isRunning()) {
                    cancelAttempt(attacker.getUniqueId());
                    return;
                }
                if (eliminationService.isEliminated(attacker) || eliminationService.isEliminated(target)) {
                    cancelAttempt(attacker.getUniqueId());
                    return;
                }
                if (safeZoneTracker.isInSafeZone(attacker.getUniqueId()) || safeZoneTracker.isInSafeZone(target.getUniqueId())) {
                    cancelAttempt(attacker.getUniqueId());
                    return;
                }
                double maxDistance = configManager.getRipMaxDistance();
                if (attacker.getLocation().distanceSquared(target.getLocation()) > maxDistance * maxDistance) {
                    cancelAttempt(attacker.getUniqueId());
                    return;
                }
                if (!isBehind(attacker.getLocation(), target.getLocation(), configManager.getRipBehindAngleDegrees())) {
                    cancelAttempt(attacker.getUniqueId());
                    return;
                }

                ticks++;
                // With 30 total ticks, tick 15 shows 50% and tick 30 completes the rip.
                float progress = Math.min(1.0f, (float) ticks / totalTicks);
                sendProgress(attacker, progress);
                playParticles(target.getLocation());
                if (ticks >= totalTicks) {
                    completeRip(attacker, target);
                    // Cancelling after completion stops the timer and frees the attacker's slot so
                    // a new attempt can start.
                    cancelAttempt(attacker.getUniqueId());
                }
            }
        };

        activeAttempts.put(attacker.getUniqueId(), task);
        // The first run comes one tick after the click, then one every tick.
        task.runTaskTimer(plugin, 1L, 1L);
    }

    private void completeRip(Player attacker, Player target) {
        int before = tagManager.getDurability(target.getUniqueId());
        tagManager.damageTag(target.getUniqueId(), 1);
        int remain = tagManager.getDurability(target.getUniqueId());

        // damageTag leaves durability unchanged when it spends a shield, so equal values before
        // and after are reported as a totem block; in that case the attacker gets no ripped tag
        // and no points.
        if (before == remain) {
            attacker.sendMessage(Messages.prefix("免撕图腾触发，撕名牌被抵挡！"));
            target.sendMessage(Messages.prefix("免撕图腾触发，抵挡一次撕名牌。"));
            playTotemEffect(target);
            return;
        }

        attacker.sendMessage(Messages.prefix("撕名牌成功，目标剩余耐久: " + remain));
        target.sendMessage(Messages.prefix("你的名牌被撕了一层！剩余: " + remain));
        // Each removed layer gives the attacker one ripped-tag item and rip points, whether or not
        // it was the last layer.
        attacker.getInventory().addItem(TagItems.createRippedTag(1));

        // The last layer eliminates the target through EliminationService, records the elimination
        // and resets the target's streak; only the broadcast text and the target's message depend
        // on HUNTER mode.
        if (remain <= 0) {
            eliminationService.eliminateByRip(target);
            scoreManager.addElimination(target.getUniqueId());
            scoreManager.addRipPoints(attacker.getUniqueId());
            scoreManager.resetStreak(target.getUniqueId());
            if (eliminationService.getMode() == EliminationMode.HUNTER) {
                Bukkit.broadcast(Component.text("[TagRun] " + target.getName() + " 被 "
                        + attacker.getName() + " 撕掉了名牌，进入猎人模式！"));
                target.sendMessage(Messages.prefix("你已进入猎人模式，必须撕其他玩家的名牌！"));
            } else {
                Bukkit.broadcast(Component.text("[TagRun] " + target.getName() + " 被 "
                        + attacker.getName() + " 撕掉了名牌！"));
            }
            target.getWorld().playSound(target.getLocation(), Sound.ENTITY_ITEM_BREAK, 1.0f, 0.8f);
            gameManager.handleElimination(attacker, target);
        } else {
            scoreManager.addRipPoints(attacker.getUniqueId());
            target.getWorld().playSound(target.getLocation(), Sound.ENTITY_SHEEP_SHEAR, 1.0f, 1.2f);
        }
    }

    private void sendProgress(Player attacker, float progress) {
        int percent = Math.round(progress * 100f);
        attacker.sendActionBar(Component.text("撕名牌中: " + percent + "%"));
    }

    private void playParticles(Location location) {
        Location spawn = location.clone().add(0, 1.0, 0);
        spawn.getWorld().spawnParticle(Particle.CRIT, spawn, 6, 0.2, 0.2, 0.2, 0.02);
    }

    private boolean isBehind(Location attacker, Location target, double minAngleDegrees) {
        // Horizontal unit vectors for the way the target faces and the way from target to
        // attacker; the dot product of two unit vectors is the cosine of the angle between them.
        Vector facing = target.getDirection().clone().setY(0).normalize();
        Vector toAttacker = attacker.toVector().subtract(target.toVector()).setY(0).normalize();
        // A target looking straight up or down, or an attacker at the same horizontal spot, leaves
        // no horizontal direction to compare.
        if (facing.lengthSquared() == 0 || toAttacker.lengthSquared() == 0) {
            return false;
        }
        double dot = facing.dot(toAttacker);
        double threshold = Math.cos(Math.toRadians(minAngleDegrees));
        // Behind means an angle of at least minAngleDegrees: with 120 degrees the threshold is
        // -0.5, so directly behind (dot -1) passes and directly to the side (dot 0) fails.
        return dot <= threshold;
    }

    private void cancelAttempt(UUID attackerId) {
        BukkitRunnable task = activeAttempts.remove(attackerId);
        if (task != null) {
            task.cancel();
        }
    }

    private void playTotemEffect(Player target) {
        target.getWorld().spawnParticle(Particle.TOTEM_OF_UNDYING, target.getLocation().add(0, 1.0, 0), 60, 0.5, 0.6, 0.5, 0.2);
        target.getWorld().playSound(target.getLocation(), Sound.ITEM_TOTEM_USE, 1.0f, 1.0f);
        int regenSeconds = configManager.getTotemRegenSeconds();
        int absorbSeconds = configManager.getTotemAbsorptionSeconds();
        int fireSeconds = configManager.getTotemFireResistSeconds();
        if (regenSeconds > 0) {
            // Durations turn seconds into ticks; regeneration uses amplifier 1, which is level II,
            // and a setting of 0 or less skips that effect.
            target.addPotionEffect(new PotionEffect(PotionEffectType.REGENERATION, regenSeconds * 20, 1));
        }
        if (absorbSeconds > 0) {
            target.addPotionEffect(new PotionEffect(PotionEffectType.ABSORPTION, absorbSeconds * 20, 0));
        }
        if (fireSeconds > 0) {
            target.addPotionEffect(new PotionEffect(PotionEffectType.FIRE_RESISTANCE, fireSeconds * 20, 0));
        }
    }
}
