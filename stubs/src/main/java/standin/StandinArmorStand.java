// Stand-in for a Paper server, written from the plugin's calls; not the real thing.
package standin;

import org.bukkit.Location;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.EntityType;

public final class StandinArmorStand extends StandinLivingEntity implements ArmorStand {
    public StandinArmorStand(StandinServer server, Location location) {
        super(server, EntityType.ARMOR_STAND, location);
    }

    @Override
    public void setVisible(boolean visible) {
    }

    @Override
    public void setSmall(boolean small) {
    }

    @Override
    public void setMarker(boolean marker) {
    }
}
