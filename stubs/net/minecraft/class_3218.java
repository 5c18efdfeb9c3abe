package net.minecraft;

import net.minecraft.server.MinecraftServer;

/** Stand-in for the game's server world: only what this mod calls, plus the hooks the server and player list use. */
public class class_3218 extends class_1937 {
    private final ChunkManager chunkManager = new ChunkManager();
    private long time;

    public class_3218(MinecraftServer server, class_5321<class_1937> key) { super(server, key); }

    public long method_75260() { return time; }
    public ChunkManager method_14178() { return chunkManager; }

    /** Particles and sounds: nothing is shown or heard in the stand-in. */
    public void method_65096(class_2394 particle, double x, double y, double z, int count, double dx, double dy, double dz, double speed) { }
    public void method_60511(class_1657 except, double x, double y, double z, class_3417 sound, class_3419 category, float volume, float pitch) { }
    public void method_43128(class_1657 except, double x, double y, double z, class_3417 sound, class_3419 category, float volume, float pitch) { }

    @Override public void standinSpawn(class_1297 e) {
        super.standinSpawn(e);
        chunkManager.field_17254.standinTrack(e);
    }
    @Override void standinRemove(class_1297 e) {
        super.standinRemove(e);
        chunkManager.field_17254.standinUntrack(e);
    }
    /** Stand-in: a joining player enters / a leaving player leaves this world. */
    public void standinAddPlayer(class_3222 p) { standinSpawn(p); }
    public void standinRemovePlayer(class_3222 p) { p.standinDiscard(); }

    /** Stand-in: one server tick (game time, then every entity). */
    @Override public void standinTick() {
        time++;
        super.standinTick();
    }

    /** The chunk access: loaded chunks (every chunk of the flat world) and the entity tracker. */
    public class ChunkManager {
        public final class_3898 field_17254 = new class_3898();

        public class_2818 method_21730(int cx, int cz) { return standinChunk(cx, cz); }
    }
}
