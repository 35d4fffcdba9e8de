// Stand-in for Mojang's authlib (com.mojang.authlib.GameProfile): a profile id and name with its
// properties; profiles are equal by id and name.
package com.mojang.authlib;

import java.util.UUID;

import com.mojang.authlib.properties.PropertyMap;

public class GameProfile {
    private final UUID id;
    private final String name;
    private final PropertyMap properties = new PropertyMap();

    public GameProfile(UUID id, String name) {
        // Only null or empty counts as blank here; authlib also rejects a whitespace-only name
        // when the id is null.
        if (id == null && (name == null || name.isEmpty())) {
            throw new IllegalArgumentException("Name and ID cannot both be blank");
        }
        this.id = id;
        this.name = name;
    }

    public UUID getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public PropertyMap getProperties() {
        return properties;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof GameProfile)) {
            return false;
        }
        GameProfile that = (GameProfile) o;
        return (id == null ? that.id == null : id.equals(that.id)) && (name == null ? that.name == null : name.equals(that.name));
    }

    @Override
    public int hashCode() {
        return 31 * (id != null ? id.hashCode() : 0) + (name != null ? name.hashCode() : 0);
    }
}
