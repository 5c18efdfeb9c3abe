/*
 * Builds a flat world with a two-high wall on x = 3 and tests the path finder against it: a detour
 * exists, a sealed box has no path, and a small node budget gives up on a far goal. A second test
 * has a PathFollower walk a joined player to the same goal, ticking the server after each chase
 * call.
 */
package tellarix.fakeplayer.bot.pathing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;

import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2535;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_8792;
import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import tellarix.bot.ai.PathFollower;

class PathFinderTest {
    @TempDir Path dir;
    MinecraftServer server;
    class_3218 world;

    @BeforeEach
    void flatWorldWithAWall() {
        // Each test gets a fresh server in its own temporary directory, so the blocks one test
        // places never reach another.
        server = new MinecraftServer(dir);
        server.method_3735();
        world = server.method_30002();
        // A wall two blocks high (too high to step up) across x = 3, from z = -4 to 4.
        for (int z = -4; z <= 4; z++) for (int y = 64; y <= 65; y++) block(3, y, z);
    }

    void block(int x, int y, int z) {
        world.method_8652(new class_2338(x, y, z), class_2246.field_10540.method_9564(), 3);
    }

    @Test
    void aPathGoesAroundAWallAndNoneIntoAClosedBox() {
        class_243 goal = new class_243(6.5, 64, 0.5);
        // The last argument is the search budget of 1500, and the argument before it is passed as
        // null.
        List<class_2338> path = PathFinder.findPath(world, new class_2338(0, 64, 0), goal, new PathSettings(), null, 1500);
        assertNotNull(path);
        assertEquals(new class_2338(0, 64, 0), path.get(0));
        // The goal (6.5, 64, 0.5) ends the path on block (6, 64, 0).
        assertEquals(new class_2338(6, 64, 0), path.get(path.size() - 1));
        for (class_2338 c : path) {
            assertTrue(MovementHelper.isWalkable(world, c.method_10263(), c.method_10264(), c.method_10260(), new PathSettings()));
            // The wall fills x = 3 for |z| up to 4, so no path cell may sit there.
            assertFalse(c.method_10263() == 3 && Math.abs(c.method_10260()) <= 4, "through the wall at " + c);
        }
        // A straight line from x = 0 to 6 takes 7 cells, so a longer path shows it went round the
        // wall.
        assertTrue(path.size() > 7, "a detour, not the straight line");

        // A closed obsidian box around (10, 64, 0): walls three high and a roof.
        for (int x = 9; x <= 11; x++) for (int z = -1; z <= 1; z++) for (int y = 64; y <= 66; y++)
            if (x != 10 || z != 0 || y == 66) block(x, y, z);
        assertNull(PathFinder.findPath(world, new class_2338(0, 64, 0), new class_243(10.5, 64, 0.5), new PathSettings(), null, 1500));
        // The budget bounds the search: a far goal is not found with a small one.
        assertNull(PathFinder.findPath(world, new class_2338(0, 64, 0), new class_243(30.5, 64, 0.5), new PathSettings(), null, 20));
    }

    @Test
    void aFollowerWalksAroundTheWallToItsGoal() {
        class_3222 walker = new class_3222(server, world, new GameProfile(UUID.randomUUID(), "Walker"));
        // Registers the walker with the server's player list before it is placed and moved.
        server.method_3760().method_14570(new class_2535(), walker, new class_8792());
        walker.method_5859(0.5, 64, 0.5);
        PathFollower follower = new PathFollower(walker, server);
        class_243 goal = new class_243(6.5, 64, 0.5);
        // Up to 600 ticks, stopping once the walker is within 1 block of the goal. chase gets the
        // same goal on every tick.
        for (int t = 0; t < 600 && walker.method_73189().method_1022(goal) > 1; t++) {
            follower.chase(goal);
            server.standinTick();
        }
        assertTrue(walker.method_73189().method_1022(goal) <= 1, "stuck at " + walker.method_73189());
    }
}
