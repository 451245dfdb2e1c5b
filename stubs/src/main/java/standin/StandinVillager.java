// Stand-in for a Paper server, written from the plugin's calls; not the real thing.
package standin;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Villager;
import org.bukkit.inventory.MerchantRecipe;

public final class StandinVillager extends StandinLivingEntity implements Villager {
    private Profession profession = Profession.NONE;
    private List<MerchantRecipe> recipes = new ArrayList<>();

    public StandinVillager(StandinServer server, Location location) {
        super(server, EntityType.VILLAGER, location);
    }

    @Override
    public Profession getProfession() {
        return profession;
    }

    /**
     * A null profession is simply stored here, where a Bukkit server rejects it with an
     * IllegalArgumentException.
     */
    @Override
    public void setProfession(Profession profession) {
        this.profession = profession;
    }

    @Override
    public List<MerchantRecipe> getRecipes() {
        return new ArrayList<>(recipes);
    }

    @Override
    public void setRecipes(List<MerchantRecipe> recipes) {
        this.recipes = new ArrayList<>(recipes);
    }
}
