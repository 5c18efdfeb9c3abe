package net.minecraft;

import net.minecraft.server.MinecraftServer;

/** Stand-in for the game's server common network handler: only what this mod calls. */
public class class_8609 {
    protected final MinecraftServer server;
    protected final class_2535 connection;
    /**
     * Always 0 here, unlike the game, which updates it.
     */
    private int field_45019; // latency in ms

    public class_8609(MinecraftServer server, class_2535 connection, class_8792 cookie) {
        this.server = server;
        this.connection = connection;
    }

    public int method_52405() { return field_45019; }

    /** Sends a packet to the client. The stand-in has no client on the other end, so nothing goes out. */
    public void standinSend(class_2596 packet) {}
}
