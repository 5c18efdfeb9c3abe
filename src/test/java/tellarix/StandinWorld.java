package tellarix;

import com.mojang.authlib.GameProfile;
import java.nio.file.Path;
import java.util.UUID;
import net.minecraft.class_2535;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_8792;
import net.minecraft.server.MinecraftServer;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/** Test base: a stand-in server with its worlds in a temporary run dir; players join through the player list. */
public abstract class StandinWorld {
    /**
     * A new temporary directory per test, so each test gets its own worlds.
     */
    @TempDir protected Path dir;
    protected MinecraftServer server;
    protected class_3218 world;

    /**
     * Runs before every test in a subclass, so no server or world is shared between tests.
     */
    @BeforeEach
    void startServer() {
        server = new MinecraftServer(dir);
        server.method_3735();
        world = server.method_30002();
    }

    /** A player joined through the placement path, then put at (x, 64, z). */
    protected class_3222 join(String name, double x, double z) {
        class_3222 p = new class_3222(server, world, new GameProfile(UUID.randomUUID(), name));
        // The join goes through the player list, so the player is tracked like any other join.
        server.method_3760().method_14570(new class_2535(), p, new class_8792());
        // Positioned after the join, so the coordinates given here win over wherever the join
        // placed the player.
        p.method_5859(x, 64, z);
        return p;
    }
}
