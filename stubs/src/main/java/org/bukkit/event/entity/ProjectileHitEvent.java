// Stand-in for the Paper 1.21.1 API, written from the plugin's calls; not the real thing.
package org.bukkit.event.entity;

import org.bukkit.block.Block;
import org.bukkit.entity.Projectile;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Bukkit's event is cancellable and also reports the hit entity and block face.
 */
public class ProjectileHitEvent extends Event {
    private static final HandlerList HANDLERS = new HandlerList();
    private final Projectile entity;
    private final Block hitBlock;

    public ProjectileHitEvent(Projectile projectile, Block hitBlock) {
        this.entity = projectile;
        this.hitBlock = hitBlock;
    }

    public Projectile getEntity() {
        return entity;
    }

    public Block getHitBlock() {
        return hitBlock;
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }
}
