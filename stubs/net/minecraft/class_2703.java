package net.minecraft;

import java.util.Collection;
import java.util.List;

/** Stand-in for the game's player list info packet: only what this mod calls. */
public class class_2703 implements class_2596 {
    private final List<class_3222> players;

    private class_2703(Collection<class_3222> players) { this.players = List.copyOf(players); }

    /** The packet that (re)adds these players to the tab list. */
    public static class_2703 method_43886(Collection<class_3222> players) { return new class_2703(players); }
}
