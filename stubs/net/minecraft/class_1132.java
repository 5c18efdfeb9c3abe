package net.minecraft;

import java.nio.file.Path;
import net.minecraft.server.MinecraftServer;

/** Stand-in for the game's integrated (single-player) server: only what this mod calls. */
public class class_1132 extends MinecraftServer {
    public class_1132(Path runDir) { super(runDir); }
}
