// Stand-in for the Paper 1.21.1 API, written from the plugin's calls; not the real thing.
package org.bukkit;

/**
 * Sounds are the renderer's part; the stand-in only lists the ones the plugin plays.
 */
public enum Sound {
    BLOCK_CHAIN_BREAK, BLOCK_CHAIN_PLACE, BLOCK_NOTE_BLOCK_PLING, ENTITY_ENDERMAN_AMBIENT, ENTITY_ITEM_BREAK,
    ENTITY_PLAYER_LEVELUP, ENTITY_SHEEP_SHEAR, ENTITY_WITHER_SPAWN, ITEM_FLINTANDSTEEL_USE, ITEM_TOTEM_USE
}
