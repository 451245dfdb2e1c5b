// Stand-in for a Paper server, written from the plugin's calls; not the real thing.
package standin;

import java.util.UUID;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.persistence.PersistentDataContainer;

/**
 * What every entity in the stand-in world has: an id, a place, a custom name and its data.
 */
public abstract class StandinEntity implements Entity {
    protected final StandinServer server;
    private final UUID uuid;
    private final EntityType type;
    private final StandinDataContainer data = new StandinDataContainer();
    protected Location location;
    private String customName;
    private boolean customNameVisible;
    private boolean glowing;
    private boolean removed;

    protected StandinEntity(StandinServer server, EntityType type, Location location) {
        this(server, type, location, UUID.randomUUID());
    }

    protected StandinEntity(StandinServer server, EntityType type, Location location, UUID uuid) {
        this.server = server;
        this.uuid = uuid;
        this.type = type;
        this.location = location.clone();
    }

    @Override
    public UUID getUniqueId() {
        return uuid;
    }

    @Override
    public EntityType getType() {
        return type;
    }

    @Override
    public Location getLocation() {
        return location.clone();
    }

    @Override
    public World getWorld() {
        return location.getWorld();
    }

    @Override
    public boolean teleport(Location location) {
        this.location = location.clone();
        return true;
    }

    @Override
    public void remove() {
        removed = true;
        server.getWorld().removeEntity(this);
    }

    @Override
    public boolean isValid() {
        return !removed;
    }

    @Override
    public boolean isDead() {
        return removed;
    }

    @Override
    public String getCustomName() {
        return customName;
    }

    @Override
    public void setCustomName(String name) {
        this.customName = name;
    }

    @Override
    public void setCustomNameVisible(boolean flag) {
        this.customNameVisible = flag;
    }

    @Override
    public void setGlowing(boolean flag) {
        this.glowing = flag;
    }

    /**
     * The silent, invulnerable, persistent and gravity setters ignore their argument in this stub,
     * while a server stores each flag and applies it to the entity.
     */
    @Override
    public void setSilent(boolean flag) {
    }

    @Override
    public void setInvulnerable(boolean flag) {
    }

    @Override
    public void setPersistent(boolean persistent) {
    }

    @Override
    public void setGravity(boolean gravity) {
    }

    @Override
    public PersistentDataContainer getPersistentDataContainer() {
        return data;
    }

    /**
     * Only players read chat; other entities drop messages.
     */
    @Override
    public void sendMessage(String message) {
    }

    @Override
    public boolean hasPermission(String name) {
        return false;
    }

    @Override
    public String getName() {
        return customName != null ? ChatColor.stripColor(customName) : type.name().toLowerCase();
    }

    /**
     * One line for the console's entities listing.
     */
    public String describe() {
        return type + " \"" + (customName == null ? "" : ChatColor.stripColor(customName)) + "\"" + (customNameVisible ? "" : " (name hidden)")
                + (glowing ? " glowing" : "") + " at " + Console.formatLocation(location);
    }
}
