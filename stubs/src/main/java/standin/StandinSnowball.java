// Stand-in for a Paper server, written from the plugin's calls; not the real thing.
package standin;

import org.bukkit.Location;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Snowball;
import org.bukkit.projectiles.ProjectileSource;

public final class StandinSnowball extends StandinEntity implements Snowball {
    private ProjectileSource shooter;

    public StandinSnowball(StandinServer server, Location location) {
        super(server, EntityType.SNOWBALL, location);
    }

    @Override
    public ProjectileSource getShooter() {
        return shooter;
    }

    @Override
    public void setShooter(ProjectileSource source) {
        this.shooter = source;
    }
}
