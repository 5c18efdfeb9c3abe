package net.minecraft;

import com.mojang.authlib.GameProfile;

/** Stand-in for the game's client-side player: only what this mod calls. */
public class class_742 extends class_1657 {
    /** Stand-in: the server's word on whether this player spectates (the client copies it). */
    public boolean standinSpectator;

    public class_742(class_1937 world, GameProfile profile) { super(world, profile); }

    @Override public boolean method_7325() { return standinSpectator; }
}
