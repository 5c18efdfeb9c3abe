package com.mojang.authlib;

import com.mojang.authlib.properties.PropertyMap;
import java.util.UUID;

/** Stand-in for authlib's game profile: a player's id, name and properties (skin textures). */
public record GameProfile(UUID id, String name, PropertyMap properties) {
    public GameProfile(UUID id, String name) { this(id, name, new PropertyMap()); }
}
