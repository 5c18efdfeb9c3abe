package com.mojang.authlib.properties;

/** Stand-in for authlib's profile property: a named value with an optional signature. */
public record Property(String name, String value, String signature) {
    public Property(String name, String value) { this(name, value, null); }
}
