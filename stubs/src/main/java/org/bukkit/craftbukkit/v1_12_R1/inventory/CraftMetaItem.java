// Stand-in server (not Bukkit API): an item's display name and lore.
package org.bukkit.craftbukkit.v1_12_R1.inventory;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

public class CraftMetaItem implements ItemMeta {
    private String displayName;
    private List<String> lore;

    /**
     * A new meta for the material, as the server's item factory gives it; none for air.
     */
    public static ItemMeta forMaterial(Material type) {
        if (type == Material.AIR) {
            return null;
        }
        return type == Material.SKULL_ITEM ? new CraftMetaSkull() : new CraftMetaItem();
    }

    @Override
    public boolean hasDisplayName() {
        return displayName != null && !displayName.isEmpty();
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
        return lore == null ? null : new ArrayList<String>(lore);
    }

    @Override
    public void setLore(List<String> lore) {
        this.lore = lore == null || lore.isEmpty() ? null : new ArrayList<String>(lore);
    }

    public boolean isEmpty() {
        return !hasDisplayName() && !hasLore();
    }

    @Override
    public CraftMetaItem clone() {
        try {
            CraftMetaItem clone = (CraftMetaItem) super.clone();
            clone.lore = lore == null ? null : new ArrayList<String>(lore);
            return clone;
        } catch (CloneNotSupportedException e) {
            throw new Error(e);
        }
    }

    @Override
    public boolean equals(Object object) {
        // Only name and lore are compared; the server's meta also compares enchantments, item
        // flags and its other fields.
        if (!(object instanceof CraftMetaItem) || object.getClass() != getClass()) {
            return false;
        }
        CraftMetaItem that = (CraftMetaItem) object;
        return (hasDisplayName() ? that.hasDisplayName() && displayName.equals(that.displayName) : !that.hasDisplayName())
                && (hasLore() ? that.hasLore() && lore.equals(that.lore) : !that.hasLore());
    }

    @Override
    public int hashCode() {
        return (displayName == null ? 0 : displayName.hashCode()) * 31 + (lore == null ? 0 : lore.hashCode());
    }

    @Override
    public String toString() {
        return "name=" + displayName + ", lore=" + lore;
    }
}
