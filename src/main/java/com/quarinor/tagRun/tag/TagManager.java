/*
 * Keeps per-player tag durability, shield charges and an elimination set, all keyed by player UUID
 * and independent of each other. A tag state is created at the current maximum durability the
 * first time any durability method touches that player, and damage spends a shield before it can
 * lower durability.
 */
package com.quarinor.tagRun.tag;

import com.quarinor.tagRun.config.ConfigManager;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class TagManager {
    private final Map<UUID, TagState> states = new HashMap<>();
    private final Map<UUID, Integer> shields = new HashMap<>();
    private final Set<UUID> eliminated = new HashSet<>();
    private int maxDurability;

    public TagManager(ConfigManager configManager) {
        this.maxDurability = configManager.getNametagDurabilityLayers();
    }

    /**
     * Reloading clamps the maximum to at least 1 and trims existing tags above it; lowering it
     * from 3 to 2 cuts a full tag to 2, while raising it leaves existing tags where they are.
     */
    public void reload(ConfigManager configManager) {
        this.maxDurability = configManager.getNametagDurabilityLayers();
        if (this.maxDurability <= 0) {
            this.maxDurability = 1;
        }
        for (TagState state : states.values()) {
            if (state.getDurability() > maxDurability) {
                state.setDurability(maxDurability);
            }
        }
    }

    public int getMaxDurability() {
        return maxDurability;
    }

    public int getDurability(UUID playerId) {
        return getState(playerId).getDurability();
    }

    public void setDurability(UUID playerId, int durability) {
        TagState state = getState(playerId);
        state.setDurability(Math.max(0, Math.min(maxDurability, durability)));
    }

    /**
     * One shield charge blocks the whole hit whatever its amount: with 2 charges, damageTag(id, 3)
     * leaves durability unchanged and 1 charge left. Without a shield durability floors at 0.
     */
    public void damageTag(UUID playerId, int amount) {
        if (amount <= 0) {
            return;
        }
        if (consumeShield(playerId)) {
            return;
        }
        TagState state = getState(playerId);
        state.setDurability(Math.max(0, state.getDurability() - amount));
    }

    public void repairTag(UUID playerId, int amount) {
        if (amount <= 0) {
            return;
        }
        TagState state = getState(playerId);
        state.setDurability(Math.min(maxDurability, state.getDurability() + amount));
    }

    public void addShield(UUID playerId, int amount) {
        if (amount <= 0) {
            return;
        }
        // Charges are capped at 3, so adding 2 to 2 gives 3.
        shields.put(playerId, Math.min(3, shields.getOrDefault(playerId, 0) + amount));
    }

    public boolean consumeShield(UUID playerId) {
        Integer count = shields.get(playerId);
        if (count == null || count <= 0) {
            return false;
        }
        int next = count - 1;
        if (next <= 0) {
            shields.remove(playerId);
        } else {
            shields.put(playerId, next);
        }
        return true;
    }

    /**
     * Elimination is tracked apart from durability; damageTag reaching 0 does not add a player
     * here.
     */
    public void eliminate(UUID playerId) {
        eliminated.add(playerId);
    }

    public boolean isEliminated(UUID playerId) {
        return eliminated.contains(playerId);
    }

    public void revive(UUID playerId) {
        eliminated.remove(playerId);
    }

    public void clearEliminations() {
        eliminated.clear();
    }

    private TagState getState(UUID playerId) {
        return states.computeIfAbsent(playerId, id -> new TagState(maxDurability));
    }
}
