// Stand-in for a Paper server, written from the plugin's calls; not the real thing.
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;

/**
 * Display name, lore and data of an item; compared by value.
 */
public final class StandinItemMeta implements ItemMeta {
    private String displayName;
    private List<String> lore;
    private StandinDataContainer data = new StandinDataContainer();

    @Override
    public boolean hasDisplayName() {
        return displayName != null;
    }

    @Override
    public String getDisplayName() {
        return displayName;
    }

    @Override
    public void setDisplayName(String name) {
        this.displayName = name;
    }

    @Override
    public boolean hasLore() {
        return lore != null && !lore.isEmpty();
    }

    @Override
    public List<String> getLore() {
        return lore == null ? null : new ArrayList<>(lore);
    }

    @Override
    public void setLore(List<String> lore) {
        this.lore = lore == null ? null : new ArrayList<>(lore);
    }

    @Override
    public PersistentDataContainer getPersistentDataContainer() {
        return data;
    }

    @Override
    public StandinItemMeta clone() {
        StandinItemMeta copy = new StandinItemMeta();
        copy.displayName = displayName;
        copy.setLore(lore);
        copy.data = data.copy();
        return copy;
    }

    /**
     * Equality compares only the name, lore and data kept here, with empty lore counted as none,
     * while a server's item meta also compares its other properties.
     */
    @Override
    public boolean equals(Object obj) {
        return obj instanceof StandinItemMeta other && Objects.equals(displayName, other.displayName)
                && Objects.equals(hasLore() ? lore : null, other.hasLore() ? other.lore : null) && data.equals(other.data);
    }

    @Override
    public int hashCode() {
        return Objects.hash(displayName, hasLore() ? lore : null, data);
    }

    @Override
    public String toString() {
        return "name=" + displayName + ", lore=" + lore + (data.isEmpty() ? "" : ", data=" + data);
    }
}
