/*
 * Two ways to handle a ripped player; fromString matches config text case-insensitively after
 * trimming, giving HUNTER for "hunter", "chaser" or "pursuer" and SPECTATOR for anything else,
 * including null.
 */
package com.quarinor.tagRun.elimination;

import java.util.Locale;

public enum EliminationMode {
    SPECTATOR,
    HUNTER;

    public static EliminationMode fromString(String raw) {
        if (raw == null) return SPECTATOR;
        String value = raw.trim().toLowerCase(Locale.ROOT);
        return switch (value) {
            case "hunter", "chaser", "pursuer" -> HUNTER;
            default -> SPECTATOR;
        };
    }
}
