package net.minecraft;

import net.minecraft.server.MinecraftServer;

/** Stand-in for the game's server play network handler: only what this mod calls. */
public class class_3244 extends class_8609 {
    protected final class_3222 player;

    public class_3244(MinecraftServer server, class_2535 connection, class_3222 player, class_8792 cookie) {
        super(server, connection, cookie);
        this.player = player;
    }
}
