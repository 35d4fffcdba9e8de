// Stand-in server (not Bukkit API): a skull's meta, keeping its GameProfile in the field "profile"
// as the server does.
package org.bukkit.craftbukkit.v1_12_R1.inventory;

import com.mojang.authlib.GameProfile;

import org.bukkit.inventory.meta.SkullMeta;

public class CraftMetaSkull extends CraftMetaItem implements SkullMeta {
    private GameProfile profile;

    @Override
    public boolean hasOwner() {
        return profile != null && profile.getName() != null && !profile.getName().isEmpty();
    }

    @Override
    public String getOwner() {
        return hasOwner() ? profile.getName() : null;
    }

    @Override
    public boolean setOwner(String name) {
        if (name != null && name.length() > 16) {
            return false;
        }
        profile = name == null ? null : new GameProfile(null, name);
        return true;
    }

    /**
     * The first texture of the profile, or null.
     */
    public String getTexture() {
        // Not a member of the real CraftMetaSkull: it returns the first "textures" property value
        // as it is stored, still encoded.
        if (profile == null || profile.getProperties().get("textures").isEmpty()) {
            return null;
        }
        return profile.getProperties().get("textures").iterator().next().getValue();
    }

    @Override
    public boolean isEmpty() {
        return super.isEmpty() && profile == null;
    }

    @Override
    public CraftMetaSkull clone() {
        return (CraftMetaSkull) super.clone();
    }

    @Override
    public boolean equals(Object object) {
        if (!super.equals(object)) {
            return false;
        }
        GameProfile other = ((CraftMetaSkull) object).profile;
        return profile == null ? other == null : profile.equals(other);
    }

    @Override
    public int hashCode() {
        return super.hashCode() * 31 + (profile == null ? 0 : profile.hashCode());
    }

    @Override
    public String toString() {
        return super.toString() + (hasOwner() ? ", owner=" + getOwner() : "") + (getTexture() != null ? ", texture" : "");
    }
}
