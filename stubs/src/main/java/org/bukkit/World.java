// Stand-in for the Paper 1.21.1 API, written from the plugin's calls; not the real thing.
package org.bukkit;

import java.util.List;
import java.util.function.Consumer;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Extends nothing here, unlike the Paper World, which among others is a forwarding audience and
 * persistent data holder.
 */
public interface World {
    String getName();

    List<Player> getPlayers();

    Block getBlockAt(int x, int y, int z);

    Chunk getChunkAt(int x, int z);

    int getHighestBlockYAt(int x, int z);

    boolean isChunkLoaded(int x, int z);

    Chunk[] getLoadedChunks();

    int getMaxHeight();

    Location getSpawnLocation();

    void playSound(Location location, Sound sound, float volume, float pitch);

    void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ,
                       double extra);

    <T> void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY,
                           double offsetZ, T data);

    Entity spawnEntity(Location location, EntityType type);

    <T extends Entity> T spawn(Location location, Class<T> clazz, Consumer<? super T> function);

    Item dropItemNaturally(Location location, ItemStack item);
}
