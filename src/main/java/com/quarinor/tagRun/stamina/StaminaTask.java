/*
 * Runs a sprint-stamina loop while the game is running and stamina is enabled. Each call drains
 * stamina for sprinting players, refills it for the rest, shows it on the XP bar and slows players
 * whose stamina reaches zero. The stamina and baseSpeed maps share player IDs, and baseSpeed keeps
 * the walk speed seen when a player was first tracked so it can be given back. When the game stops
 * or stamina is turned off, the next call restores those speeds, empties XP bars and clears both
 * maps once.
 */
package com.quarinor.tagRun.stamina;

import com.quarinor.tagRun.config.ConfigManager;
import com.quarinor.tagRun.elimination.EliminationService;
import com.quarinor.tagRun.game.GameManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public final class StaminaTask implements Runnable {
    private static final int UPDATE_INTERVAL_TICKS = 5;
    private final ConfigManager configManager;
    private final GameManager gameManager;
    private final EliminationService eliminationService;
    private final Map<UUID, Double> stamina = new HashMap<>();
    private final Map<UUID, Float> baseSpeed = new HashMap<>();
    /**
     * True after a call that ran the stamina loop, so resetAll runs only on the first idle call
     * after play stops, not on every idle call.
     */
    private boolean active;

    public StaminaTask(ConfigManager configManager, GameManager gameManager, EliminationService eliminationService) {
        this.configManager = configManager;
        this.gameManager = gameManager;
        this.eliminationService = eliminationService;
    }

    @Override
    public void run() {
        if (!configManager.isStaminaEnabled() || !gameManager.isRunning()) {
            if (active) {
                resetAll();
                active = false;
            }
            return;
        }
        active = true;

        // A max below 1 becomes 1, so the XP-bar division never divides by zero, and negative
        // rates become 0.
        double max = Math.max(1.0, configManager.getStaminaMax());
        double drain = Math.max(0.0, configManager.getStaminaSprintDrainPerSecond());
        double recover = Math.max(0.0, configManager.getStaminaRecoverPerSecond());
        float exhaustedSpeed = (float) configManager.getStaminaExhaustedWalkSpeed();
        float defaultSpeed = (float) configManager.getStaminaNormalWalkSpeed();
        // Seconds per call, assuming one call every UPDATE_INTERVAL_TICKS ticks at 20 ticks per
        // second: 5 / 20.0 = 0.25, so a drain of 10 per second removes 2.5 per call.
        double delta = UPDATE_INTERVAL_TICKS / 20.0;

        for (Player player : Bukkit.getOnlinePlayers()) {
            if (eliminationService.isEliminated(player)) {
                // A player put out while tracked gets the recorded speed and an empty XP bar back
                // once, as resetAll would give at the end of the game.
                Float speed = baseSpeed.remove(player.getUniqueId());
                if (speed != null) {
                    stamina.remove(player.getUniqueId());
                    player.setWalkSpeed(speed);
                    player.setLevel(0);
                    player.setExp(0.0f);
                }
                continue;
            }
            UUID id = player.getUniqueId();
            baseSpeed.putIfAbsent(id, player.getWalkSpeed());
            double current = stamina.getOrDefault(id, max);
            if (player.isSprinting()) {
                current = Math.max(0.0, current - drain * delta);
            } else {
                current = Math.min(max, current + recover * delta);
            }
            stamina.put(id, current);

            // Near-zero counts as exhausted to absorb floating-point remainders; sprinting is
            // stopped and the exhausted speed set on every call until stamina climbs again.
            if (current <= 0.0001) {
                player.setSprinting(false);
                player.setWalkSpeed(exhaustedSpeed);
            } else {
                // A positive configured normal speed wins; otherwise the speed recorded when the
                // player was first tracked is used.
                float speed = defaultSpeed > 0 ? defaultSpeed : baseSpeed.getOrDefault(id, 0.2f);
                player.setWalkSpeed(speed);
            }

            player.setLevel(0);
            // The bar shows the stamina fraction, e.g. 30 of 60 is a half bar, with the level held
            // at 0.
            player.setExp((float) (current / max));
        }

        // Drops both map entries for players who left, so a rejoining player starts full and has
        // their speed recorded afresh.
        cleanupOffline();
    }

    public int getUpdateIntervalTicks() {
        return UPDATE_INTERVAL_TICKS;
    }

    private void resetAll() {
        for (Player player : Bukkit.getOnlinePlayers()) {
            UUID id = player.getUniqueId();
            Float speed = baseSpeed.get(id);
            if (speed != null) {
                player.setWalkSpeed(speed);
            }
            player.setLevel(0);
            player.setExp(0.0f);
        }
        stamina.clear();
        baseSpeed.clear();
    }

    private void cleanupOffline() {
        Iterator<UUID> iterator = baseSpeed.keySet().iterator();
        while (iterator.hasNext()) {
            UUID id = iterator.next();
            Player player = Bukkit.getPlayer(id);
            if (player == null || !player.isOnline()) {
                iterator.remove();
                stamina.remove(id);
            }
        }
    }
}
