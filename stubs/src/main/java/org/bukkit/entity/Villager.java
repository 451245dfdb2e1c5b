// Stand-in for the Paper 1.21.1 API, written from the plugin's calls; not the real thing.
package org.bukkit.entity;

import java.util.List;

import org.bukkit.NamespacedKey;
import org.bukkit.inventory.MerchantRecipe;

public interface Villager extends LivingEntity {
    Profession getProfession();

    void setProfession(Profession profession);

    List<MerchantRecipe> getRecipes();

    void setRecipes(List<MerchantRecipe> recipes);

    interface Profession {
        Profession NONE = () -> NamespacedKey.minecraft("none");
        Profession LIBRARIAN = () -> NamespacedKey.minecraft("librarian");

        NamespacedKey getKey();
    }
}
