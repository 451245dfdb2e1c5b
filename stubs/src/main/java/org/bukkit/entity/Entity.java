// Stand-in for the Paper 1.21.1 API, written from the plugin's calls; not the real thing.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.persistence.PersistentDataHolder;

/**
 * Bukkit's Entity gets its custom name methods from Nameable and also extends Metadatable.
 */
public interface Entity extends CommandSender, PersistentDataHolder {
    UUID getUniqueId();

    EntityType getType();

    Location getLocation();

    World getWorld();

    boolean teleport(Location location);

    void remove();

    boolean isValid();

    boolean isDead();

    String getCustomName();

    void setCustomName(String name);

    void setCustomNameVisible(boolean flag);

    void setGlowing(boolean flag);

    void setSilent(boolean flag);

    void setInvulnerable(boolean flag);

    void setPersistent(boolean persistent);

    void setGravity(boolean gravity);
}
