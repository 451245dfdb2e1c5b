// Stand-in for a Paper server, written from the plugin's calls; not the real thing.
package standin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.entity.Snowball;
import org.bukkit.entity.Villager;
import org.bukkit.inventory.ItemStack;

/**
 * One flat world from y -64 to 319: stone up to y 63, grass at y 64, air above. Blocks that
 * differ from that are stored sparsely; a chest also keeps its inventory and data.
 */
public final class StandinWorld implements World {
    public static final int MIN_Y = -64;
    public static final int MAX_HEIGHT = 320;
    /**
     * Players keep the chunks this many chunks around them loaded.
     */
    private static final int VIEW_DISTANCE = 4;

    private final StandinServer server;
    private final String name;
    private final Map<BlockPos, Material> blocks = new HashMap<>();
    private final Map<BlockPos, ChestData> chests = new HashMap<>();
    private final Set<ChunkPos> loadedChunks = new HashSet<>();
    private final List<StandinEntity> entities = new ArrayList<>();

    record BlockPos(int x, int y, int z) {
    }

    record ChunkPos(int x, int z) {
    }

    /**
     * The live contents of a placed chest.
     */
    record ChestData(StandinInventory inventory, StandinDataContainer data) {
    }

    public StandinWorld(StandinServer server, String name) {
        this.server = server;
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    /**
     * Returns every online player on the server, not just those in this world as on a Paper
     * server.
     */
    @Override
    public List<Player> getPlayers() {
        return new ArrayList<>(server.getOnlinePlayers());
    }

    Material typeAt(int x, int y, int z) {
        loadedChunks.add(new ChunkPos(x >> 4, z >> 4));
        Material stored = blocks.get(new BlockPos(x, y, z));
        if (stored != null) {
            return stored;
        }
        if (y < MIN_Y || y >= MAX_HEIGHT) {
            return Material.VOID_AIR;
        }
        return y < 64 ? Material.STONE : y == 64 ? Material.GRASS_BLOCK : Material.AIR;
    }

    void setTypeAt(int x, int y, int z, Material type) {
        loadedChunks.add(new ChunkPos(x >> 4, z >> 4));
        BlockPos pos = new BlockPos(x, y, z);
        blocks.put(pos, type);
        if (type == Material.CHEST) {
            chests.putIfAbsent(pos, new ChestData(new StandinInventory(null, 27, "Chest"), new StandinDataContainer()));
        } else {
            chests.remove(pos);
        }
    }

    ChestData chestAt(int x, int y, int z) {
        return chests.get(new BlockPos(x, y, z));
    }

    List<StandinChest> chestsInChunk(int chunkX, int chunkZ) {
        List<StandinChest> states = new ArrayList<>();
        for (BlockPos pos : chests.keySet()) {
            if (pos.x() >> 4 == chunkX && pos.z() >> 4 == chunkZ) {
                states.add(new StandinChest(new StandinBlock(this, pos.x(), pos.y(), pos.z())));
            }
        }
        return states;
    }

    @Override
    public Block getBlockAt(int x, int y, int z) {
        loadedChunks.add(new ChunkPos(x >> 4, z >> 4));
        return new StandinBlock(this, x, y, z);
    }

    @Override
    public Chunk getChunkAt(int x, int z) {
        // Does not mark the chunk loaded, whereas a server loads the chunk it returns.
        return new StandinChunk(this, x, z);
    }

    @Override
    public int getHighestBlockYAt(int x, int z) {
        for (int y = MAX_HEIGHT - 1; y > MIN_Y; y--) {
            if (!typeAt(x, y, z).isAir()) {
                return y;
            }
        }
        return MIN_Y;
    }

    /**
     * Nothing here ever unloads a chunk once added, unlike a server.
     */
    void loadChunk(int x, int z) {
        loadedChunks.add(new ChunkPos(x, z));
    }

    @Override
    public boolean isChunkLoaded(int x, int z) {
        if (loadedChunks.contains(new ChunkPos(x, z))) {
            return true;
        }
        for (Player player : server.getOnlinePlayers()) {
            Location at = player.getLocation();
            if (Math.abs((at.getBlockX() >> 4) - x) <= VIEW_DISTANCE && Math.abs((at.getBlockZ() >> 4) - z) <= VIEW_DISTANCE) {
                return true;
            }
        }
        return false;
    }

    @Override
    public Chunk[] getLoadedChunks() {
        Set<ChunkPos> loaded = new LinkedHashSet<>(loadedChunks);
        for (Player player : server.getOnlinePlayers()) {
            Location at = player.getLocation();
            for (int dx = -VIEW_DISTANCE; dx <= VIEW_DISTANCE; dx++) {
                for (int dz = -VIEW_DISTANCE; dz <= VIEW_DISTANCE; dz++) {
                    loaded.add(new ChunkPos((at.getBlockX() >> 4) + dx, (at.getBlockZ() >> 4) + dz));
                }
            }
        }
        return loaded.stream().map(pos -> new StandinChunk(this, pos.x(), pos.z())).toArray(Chunk[]::new);
    }

    @Override
    public int getMaxHeight() {
        return MAX_HEIGHT;
    }

    @Override
    public Location getSpawnLocation() {
        return new Location(this, 0.5, 65, 0.5);
    }

    /**
     * Sounds are the renderer's part.
     */
    @Override
    public void playSound(Location location, Sound sound, float volume, float pitch) {
    }

    @Override
    public void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY,
                              double offsetZ, double extra) {
    }

    @Override
    public <T> void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY,
                                  double offsetZ, T data) {
    }

    @Override
    public Entity spawnEntity(Location location, EntityType type) {
        // Only villagers, armor stands and snowballs can be spawned; any other type throws, where
        // a server spawns most types.
        return switch (type) {
            case VILLAGER -> spawn(location, Villager.class, null);
            case ARMOR_STAND -> spawn(location, ArmorStand.class, null);
            case SNOWBALL -> spawn(location, Snowball.class, null);
            default -> throw new IllegalArgumentException("Cannot spawn an entity of type " + type);
        };
    }

    /**
     * The function runs before the entity is added to the world, as on a server.
     */
    @Override
    public <T extends Entity> T spawn(Location location, Class<T> clazz, Consumer<? super T> function) {
        StandinEntity entity;
        if (clazz == Villager.class) {
            entity = new StandinVillager(server, location);
        } else if (clazz == ArmorStand.class) {
            entity = new StandinArmorStand(server, location);
        } else if (clazz == Snowball.class) {
            entity = new StandinSnowball(server, location);
        } else {
            throw new IllegalArgumentException("Cannot spawn an entity for " + clazz);
        }
        T spawned = clazz.cast(entity);
        if (function != null) {
            function.accept(spawned);
        }
        entities.add(entity);
        return spawned;
    }

    @Override
    public Item dropItemNaturally(Location location, ItemStack item) {
        // Drops at the exact location given, while a server adds a small random offset for a
        // natural drop.
        StandinItem dropped = new StandinItem(server, location, item);
        entities.add(dropped);
        return dropped;
    }

    void removeEntity(StandinEntity entity) {
        entities.remove(entity);
    }

    public List<StandinEntity> getEntities() {
        return new ArrayList<>(entities);
    }
}
