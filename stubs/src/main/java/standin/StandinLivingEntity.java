// Stand-in for a Paper server, written from the plugin's calls; not the real thing.
package standin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

/**
 * Health of 20 and potion effects that count down each tick and run out.
 */
public abstract class StandinLivingEntity extends StandinEntity implements LivingEntity {
    private final Map<PotionEffectType, PotionEffect> effects = new LinkedHashMap<>();
    private double health = 20.0;

    protected StandinLivingEntity(StandinServer server, EntityType type, Location location) {
        super(server, type, location);
    }

    protected StandinLivingEntity(StandinServer server, EntityType type, Location location, UUID uuid) {
        super(server, type, location, uuid);
    }

    @Override
    public double getHealth() {
        return health;
    }

    @Override
    public void setHealth(double health) {
        if (health < 0 || health > getMaxHealth()) {
            throw new IllegalArgumentException("Health must be between 0 and " + getMaxHealth() + ", but was " + health);
        }
        this.health = health;
    }

    @Override
    public double getMaxHealth() {
        // Fixed at 20 for every entity type in this stub. On a server it comes from the max-health
        // attribute and differs by mob.
        return 20.0;
    }

    @Override
    public void damage(double amount) {
        health = Math.max(0.0, health - amount);
    }

    /**
     * A new effect of a type replaces the running one.
     */
    @Override
    public boolean addPotionEffect(PotionEffect effect) {
        effects.put(effect.getType(), effect);
        return true;
    }

    @Override
    public void removePotionEffect(PotionEffectType type) {
        effects.remove(type);
    }

    @Override
    public Collection<PotionEffect> getActivePotionEffects() {
        return new ArrayList<>(effects.values());
    }

    protected void clearPotionEffects() {
        effects.clear();
    }

    public void tickEffects() {
        Iterator<Map.Entry<PotionEffectType, PotionEffect>> iterator = effects.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<PotionEffectType, PotionEffect> entry = iterator.next();
            PotionEffect effect = entry.getValue();
            if (effect.getDuration() <= 1) {
                iterator.remove();
            } else {
                entry.setValue(new PotionEffect(effect.getType(), effect.getDuration() - 1, effect.getAmplifier()));
            }
        }
    }

    /**
     * These three setters ignore their argument in this stub. On a server, setAI(false) stops a
     * mob from acting on its own.
     */
    @Override
    public void setAI(boolean ai) {
    }

    @Override
    public void setRemoveWhenFarAway(boolean remove) {
    }

    @Override
    public void setCollidable(boolean collidable) {
    }
}
