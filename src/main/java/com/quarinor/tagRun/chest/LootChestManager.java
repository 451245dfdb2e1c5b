/*
 * Keeps a configured number of marked loot chests in each chest zone of the active map while a
 * game is running, as a repeating task. Each run requires chests to be enabled, the game state to
 * be RUNNING, a non-empty loot table and a map with chest zones. On first sight of a map it scans
 * loaded chunks for chests that already carry the marker, then drops tracked positions outside the
 * zones, counts live chests in each zone and spawns the shortfall. Spawned chests are told apart
 * from other chests by a byte in their persistent data under a plugin key, and positions are
 * tracked per map id in memory.
 */
package com.quarinor.tagRun.chest;

import com.quarinor.tagRun.config.ConfigManager;
import com.quarinor.tagRun.config.MapsRepository;
import com.quarinor.tagRun.game.GameState;
import com.quarinor.tagRun.loot.LootEntry;
import com.quarinor.tagRun.loot.LootTable;
import com.quarinor.tagRun.model.MapDefinition;
import com.quarinor.tagRun.model.Region;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.function.Supplier;

import org.bukkit.Bukkit;
import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.BlockState;
import org.bukkit.block.Chest;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.java.JavaPlugin;

public final class LootChestManager implements Runnable {
    private final JavaPlugin plugin;
    private final ConfigManager configManager;
    private final MapsRepository mapsRepository;
    private final Supplier<String> activeMapIdSupplier;
    private final Supplier<GameState> gameStateSupplier;
    /**
     * Only the presence of this key marks a chest as spawned here; the stored byte value is never
     * read.
     */
    private final NamespacedKey chestKey;
    private final Random random = new Random();
    /**
     * Tracked chest positions per map id; entries can point at blocks that are no longer chests
     * until countActiveChests checks and removes them.
     */
    private final Map<String, Set<BlockPos>> chestsByMap = new HashMap<>();
    /**
     * Map ids whose loaded chunks were already scanned for marked chests; clear() empties it so
     * the next run scans again.
     */
    private final Set<String> discoveredMaps = new HashSet<>();

    /**
     * Starts empty so run() and fillChest do nothing until reload() loads a table.
     */
    private LootTable lootTable = LootTable.empty();

    public LootChestManager(JavaPlugin plugin, ConfigManager configManager, MapsRepository mapsRepository,
                            Supplier<String> activeMapIdSupplier, Supplier<GameState> gameStateSupplier) {
        this.plugin = plugin;
        this.configManager = configManager;
        this.mapsRepository = mapsRepository;
        this.activeMapIdSupplier = activeMapIdSupplier;
        this.gameStateSupplier = gameStateSupplier;
        this.chestKey = new NamespacedKey(plugin, "loot_chest");
    }

    /**
     * Only the loot table is replaced; tracked chests and their contents are left as they are.
     */
    public void reload() {
        this.lootTable = LootTable.load(this.plugin.getConfig());
    }

    /**
     * Removes only blocks that are still chests and still carry the marker, skipping positions in
     * worlds that are not loaded, then forgets all tracking. The false argument places air without
     * a physics update.
     */
    public void clear() {
        for (Set<BlockPos> positions : this.chestsByMap.values()) {
            for (BlockPos pos : positions) {
                World world = Bukkit.getWorld(pos.world());
                if (world == null) {
                    continue;
                }
                Block block = world.getBlockAt(pos.x(), pos.y(), pos.z());
                if (block.getType() != Material.CHEST) {
                    continue;
                }
                if (!(block.getState() instanceof Chest chest)) {
                    continue;
                }
                if (!isLootChest(chest)) {
                    continue;
                }
                block.setType(Material.AIR, false);
            }
        }
        this.chestsByMap.clear();
        this.discoveredMaps.clear();
    }

    @Override
    public void run() {
        if (!this.configManager.isChestEnabled()) {
            return;
        }
        if (this.gameStateSupplier.get() != GameState.RUNNING) {
            return;
        }
        if (this.lootTable == null || this.lootTable.isEmpty()) {
            return;
        }
        String mapId = this.activeMapIdSupplier.get();
        if (mapId == null || mapId.isBlank()) {
            return;
        }
        MapDefinition map = this.mapsRepository.get(mapId);
        if (map == null || map.getChestZones().isEmpty()) {
            return;
        }
        Set<BlockPos> positions = this.chestsByMap.computeIfAbsent(mapId, id -> new HashSet<>());
        // Scanning once per map picks up marked chests already in the world, for example from
        // before a restart, so they count toward the target instead of being doubled by new
        // spawns.
        if (!this.discoveredMaps.contains(mapId)) {
            discoverLoadedChests(map, positions);
            this.discoveredMaps.add(mapId);
        }
        pruneOutsideZones(map, positions);
        for (Region region : map.getChestZones().values()) {
            World world = Bukkit.getWorld(region.getWorldName());
            if (world == null) {
                continue;
            }
            // The per-region target comes from config; a negative value is treated as zero and the
            // region is skipped.
            int target = Math.max(0, this.configManager.getChestPerRegion());
            if (target == 0) {
                continue;
            }
            int count = countActiveChests(world, region, positions);
            // Example: a target of 3 with 1 live chest leaves 2 missing, and spawnChests tries to
            // place 2.
            int missing = target - count;
            if (missing <= 0) {
                continue;
            }
            spawnChests(world, region, positions, missing);
        }
    }

    /**
     * Drops tracked positions that no longer lie inside any chest zone of the same world, such as
     * after zones are edited; the blocks themselves are left in place.
     */
    private void pruneOutsideZones(MapDefinition map, Set<BlockPos> positions) {
        if (positions.isEmpty()) {
            return;
        }
        List<Region> regions = new ArrayList<>(map.getChestZones().values());
        Iterator<BlockPos> iterator = positions.iterator();
        while (iterator.hasNext()) {
            BlockPos pos = iterator.next();
            boolean inZone = false;
            for (Region region : regions) {
                if (!region.getWorldName().equals(pos.world())) {
                    continue;
                }
                World world = Bukkit.getWorld(pos.world());
                if (world == null) {
                    continue;
                }
                Location location = new Location(world, pos.x(), pos.y(), pos.z());
                if (region.contains(location)) {
                    inZone = true;
                    break;
                }
            }
            if (!inZone) {
                iterator.remove();
            }
        }
    }

    /**
     * Counts tracked chests inside this region that are still marked chests, and stops tracking
     * positions whose block is gone or unmarked. Positions in unloaded chunks are neither counted
     * nor removed, so they stay tracked while the region may receive new chests. With refill-empty
     * enabled, an emptied chest is refilled and still counted.
     */
    private int countActiveChests(World world, Region region, Set<BlockPos> positions) {
        int count = 0;
        Iterator<BlockPos> iterator = positions.iterator();
        while (iterator.hasNext()) {
            BlockPos pos = iterator.next();
            if (!pos.world().equals(world.getName())) {
                continue;
            }
            Location location = new Location(world, pos.x(), pos.y(), pos.z());
            if (!region.contains(location)) {
                continue;
            }
            // Shifting right by 4 gives the chunk coordinate and rounds toward negative infinity:
            // x 37 is chunk 2, x -17 is chunk -2.
            if (!world.isChunkLoaded(pos.x() >> 4, pos.z() >> 4)) {
                continue;
            }
            Block block = world.getBlockAt(pos.x(), pos.y(), pos.z());
            if (block.getType() != Material.CHEST) {
                iterator.remove();
                continue;
            }
            if (!(block.getState() instanceof Chest chest)) {
                iterator.remove();
                continue;
            }
            if (!isLootChest(chest)) {
                iterator.remove();
                continue;
            }
            if (this.configManager.isChestRefillEmpty() && isInventoryEmpty(chest.getBlockInventory())) {
                fillChest(chest);
            }
            count++;
        }
        return count;
    }

    /**
     * Tries at least 10 random columns per chest. The loop stops at the first chest with no spot
     * found, and the rest are tried on a later run.
     */
    private void spawnChests(World world, Region region, Set<BlockPos> positions, int missing) {
        int attemptsPerChest = Math.max(10, this.configManager.getChestSpawnAttemptsPerChest());
        for (int i = 0; i < missing; i++) {
            Location location = findSpawnLocation(world, region, positions, attemptsPerChest);
            if (location == null) {
                break;
            }
            Block block = location.getBlock();
            // Physics is skipped so the placed chest does not trigger block updates around it.
            block.setType(Material.CHEST, false);
            if (!(block.getState() instanceof Chest chest)) {
                continue;
            }
            // The marker is written to the state and committed with update(true) first, since
            // update writes the state's empty item list back too; the loot then goes into the
            // placed chest's live inventory.
            chest.getPersistentDataContainer().set(this.chestKey, PersistentDataType.BYTE, (byte) 1);
            chest.update(true);
            fillChest(chest);
            // A position is tracked only once the placed block is a marked chest.
            positions.add(new BlockPos(world.getName(), block.getX(), block.getY(), block.getZ()));
        }
    }

    /**
     * Only chunks loaded at this moment are scanned; marked chests in chunks loaded later are not
     * found until clear() resets the scan.
     */
    private void discoverLoadedChests(MapDefinition map, Set<BlockPos> positions) {
        List<Region> regions = new ArrayList<>(map.getChestZones().values());
        for (Region region : regions) {
            World world = Bukkit.getWorld(region.getWorldName());
            if (world == null) {
                continue;
            }
            for (Chunk chunk : world.getLoadedChunks()) {
                if (!chunkIntersectsRegion(chunk, region)) {
                    continue;
                }
                for (BlockState state : chunk.getTileEntities()) {
                    if (!(state instanceof Chest chest)) {
                        continue;
                    }
                    if (!isLootChest(chest)) {
                        continue;
                    }
                    if (!region.contains(chest.getLocation())) {
                        continue;
                    }
                    Block block = chest.getBlock();
                    positions.add(new BlockPos(world.getName(), block.getX(), block.getY(), block.getZ()));
                }
            }
        }
    }

    /**
     * Compares the chunk's block span with the region's x and z bounds, inclusive on both ends,
     * ignoring y. Chunk (2, -1) spans x 32 to 47 and z -16 to -1.
     */
    private boolean chunkIntersectsRegion(Chunk chunk, Region region) {
        int chunkMinX = chunk.getX() << 4;
        int chunkMinZ = chunk.getZ() << 4;
        int chunkMaxX = chunkMinX + 15;
        int chunkMaxZ = chunkMinZ + 15;
        return chunkMaxX >= region.getMinX()
            && chunkMinX <= region.getMaxX()
            && chunkMaxZ >= region.getMinZ()
            && chunkMinZ <= region.getMaxZ();
    }

    /**
     * Picks random x and z columns inside the region and skips columns in unloaded chunks, so a
     * search never loads chunks. The search height is capped at two below the world's maximum
     * height, leaving room for the chest and the air block above it. Returns null once all
     * attempts fail.
     */
    private Location findSpawnLocation(World world, Region region, Set<BlockPos> positions, int attempts) {
        int minX = region.getMinX();
        int maxX = region.getMaxX();
        int minZ = region.getMinZ();
        int maxZ = region.getMaxZ();
        int minY = region.getMinY();
        int maxY = Math.min(region.getMaxY(), world.getMaxHeight() - 2);
        for (int i = 0; i < attempts; i++) {
            int x = randomBetween(minX, maxX);
            int z = randomBetween(minZ, maxZ);
            if (!world.isChunkLoaded(x >> 4, z >> 4)) {
                continue;
            }
            int chestY = findSurfaceY(world, region, x, z, minY, maxY);
            if (chestY < minY) {
                continue;
            }
            BlockPos pos = new BlockPos(world.getName(), x, chestY, z);
            // Only tracked positions are excluded here; the surface check has already required the
            // spot itself to be air.
            if (positions.contains(pos)) {
                continue;
            }
            return new Location(world, x, chestY, z);
        }
        return null;
    }

    /**
     * Scans downward from maxY and returns the first spot standing on solid, non-liquid ground
     * where the spot and the block above it are air, the spot is within the region's top, and at
     * least one horizontal neighbour is air. Example: stone at y 64 with air at 65 and 66 and air
     * to the north of 65 gives 65.
     */
    private int findSurfaceY(World world, Region region, int x, int z, int minY, int maxY) {
        for (int y = maxY; y >= minY; y--) {
            Block ground = world.getBlockAt(x, y, z);
            if (!isValidGround(ground)) {
                continue;
            }
            int chestY = y + 1;
            // The ground can sit at the region's top, which would put the chest one block outside
            // it.
            if (chestY > region.getMaxY()) {
                continue;
            }
            Block chestBlock = world.getBlockAt(x, chestY, z);
            Block above = world.getBlockAt(x, chestY + 1, z);
            if (!chestBlock.getType().isAir()) {
                continue;
            }
            if (!above.getType().isAir()) {
                continue;
            }
            if (!hasSideAir(world, x, chestY, z)) {
                continue;
            }
            return chestY;
        }
        // Below the search range, so callers treat it as "no surface found"
        return minY - 1;
    }

    private boolean isValidGround(Block block) {
        if (block == null) {
            return false;
        }
        if (block.isLiquid()) {
            return false;
        }
        return block.getType().isSolid();
    }

    private boolean hasSideAir(World world, int x, int y, int z) {
        for (BlockFace face : new BlockFace[]{BlockFace.NORTH, BlockFace.SOUTH, BlockFace.EAST, BlockFace.WEST}) {
            if (world.getBlockAt(x + face.getModX(), y, z + face.getModZ()).getType().isAir()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Replaces the chest's contents with a random number of rolled items. The count is at least 1,
     * the maximum is at least the minimum, and both are capped by the inventory size. With min 2
     * and max 5, nextInt(4) gives 0 to 3, so 2 to 5 items.
     */
    private void fillChest(Chest chest) {
        if (chest == null) {
            return;
        }
        if (this.lootTable == null || this.lootTable.isEmpty()) {
            return;
        }
        Inventory inventory = chest.getBlockInventory();
        inventory.clear();
        int minItems = Math.max(1, this.configManager.getChestMinItems());
        int maxItems = Math.max(minItems, this.configManager.getChestMaxItems());
        int count = minItems;
        if (maxItems > minItems) {
            count = minItems + this.random.nextInt(maxItems - minItems + 1);
        }
        count = Math.min(count, inventory.getSize());
        for (int i = 0; i < count; i++) {
            LootEntry entry = this.lootTable.roll(this.random);
            // A null roll ends filling early, so a chest can hold fewer items than the chosen
            // count.
            if (entry == null) {
                break;
            }
            ItemStack stack = entry.createItem(this.random);
            int slot = findEmptySlot(inventory);
            if (slot < 0) {
                break;
            }
            inventory.setItem(slot, stack);
        }
    }

    /**
     * Tries as many random slots as the inventory has, to scatter items, then falls back to a
     * linear scan so a free slot is still found; returns -1 when every slot is filled.
     */
    private int findEmptySlot(Inventory inventory) {
        int size = inventory.getSize();
        for (int i = 0; i < size; i++) {
            int slot = this.random.nextInt(size);
            if (inventory.getItem(slot) == null || inventory.getItem(slot).getType().isAir()) {
                return slot;
            }
        }
        for (int i = 0; i < size; i++) {
            if (inventory.getItem(i) == null || inventory.getItem(i).getType().isAir()) {
                return i;
            }
        }
        return -1;
    }

    /**
     * A null inventory counts as empty, as do slots holding null or air.
     */
    private boolean isInventoryEmpty(Inventory inventory) {
        if (inventory == null) {
            return true;
        }
        for (ItemStack stack : inventory.getContents()) {
            if (stack == null) {
                continue;
            }
            if (!stack.getType().isAir()) {
                return false;
            }
        }
        return true;
    }

    private boolean isLootChest(Chest chest) {
        return chest.getPersistentDataContainer().has(this.chestKey, PersistentDataType.BYTE);
    }

    /**
     * Returns a value in min to max inclusive: min -5 and max 5 gives nextInt(11), so -5 to 5.
     * When max is not above min, min is returned.
     */
    private int randomBetween(int min, int max) {
        if (max <= min) {
            return min;
        }
        return min + this.random.nextInt(max - min + 1);
    }

    /**
     * As a record it compares by world name and all three coordinates, so set lookups find the
     * same block from separately built instances.
     */
    private record BlockPos(String world, int x, int y, int z) {
    }
}
