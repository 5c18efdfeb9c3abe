package net.minecraft;

import java.util.List;
import java.util.UUID;

/** Stand-in for the game's player remove packet: only what this mod calls. */
public class class_7828 implements class_2596 {
    private final List<UUID> ids;

    public class_7828(List<UUID> ids) { this.ids = List.copyOf(ids); }
}
