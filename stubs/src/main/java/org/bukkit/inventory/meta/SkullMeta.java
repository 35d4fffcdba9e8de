// Stand-in for the Bukkit 1.12 API (org.bukkit.inventory.meta.SkullMeta): a declaration.
package org.bukkit.inventory.meta;

public interface SkullMeta extends ItemMeta {
    String getOwner();

    boolean hasOwner();

    boolean setOwner(String owner);

    SkullMeta clone();
}
