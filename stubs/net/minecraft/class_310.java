package net.minecraft;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

/** Stand-in for the game's game client: only what this mod calls, plus the frame the client start runs each tick. */
public class class_310 {
    private static class_310 instance;
    public final File field_1697;
    private final Window window = new Window(854, 480, 2);
    public final class_276 field_1689 = new class_276(window.width, window.height);
    public final class_757 field_1773 = new class_757(this);
    public final class_332.Font field_1772 = new class_332.Font();
    public ClientWorld field_1687;
    public class_742 field_1724;
    public class_1297 field_1719;
    private final class_9779 tickCounter = new class_9779();
    private class_1132 server;
    private class_3222 serverPlayer;
    /**
     * Tasks always wait for the next frame in this stub, while the game's client runs a task at
     * once when it is called on the render thread outside its task loop.
     */
    private final ConcurrentLinkedQueue<Runnable> tasks = new ConcurrentLinkedQueue<>();

    public class_310(File runDir) {
        field_1697 = runDir;
        instance = this;
    }

    public static class_310 method_1551() { return instance; }
    public class_1297 method_1560() { return field_1719; }
    public class_276 method_1522() { return field_1689; }
    public class_1132 method_1576() { return server; }
    public Window method_22683() { return window; }
    /** Runs the task on the render thread, at the start of the next frame. */
    public void execute(Runnable task) { tasks.add(task); }

    /** Stand-in: the local player joined the integrated server (null, null: left it). */
    public void standinJoin(class_1132 server, class_3222 player) {
        this.server = server;
        serverPlayer = player;
        field_1687 = player == null ? null : new ClientWorld();
        field_1724 = null;
        field_1719 = null;
    }

    /** Stand-in: one frame: the world copy and the camera follow the server, then the game renderer draws. */
    public void standinFrame() {
        for (Runnable task; (task = tasks.poll()) != null; ) task.run();
        if (serverPlayer != null) {
            field_1687.standinSync(serverPlayer.method_51469());
            field_1724 = field_1687.standinCopyOf(serverPlayer);
            class_742 cam = serverPlayer.standinCamera == null ? null : field_1687.standinCopyOf(serverPlayer.standinCamera);
            field_1719 = cam != null ? cam : field_1724;
        }
        field_1773.method_3192(tickCounter, true);
    }

    /** Stand-in: a command the local player sends (without the slash): run with its own source. */
    public void standinCommand(String command) { server.standinCommands().run(serverPlayer.method_64396(), command); }

    /** Stand-in: a chat message the local player sends, shown to every player. */
    public void standinChat(String message) {
        server.method_3760().standinBroadcast(class_2561.method_43470("<" + serverPlayer.method_5820() + "> " + message));
    }

    /** The game window: its size in pixels and the GUI scale. */
    public static final class Window {
        final int width, height, scale;

        Window(int width, int height, int scale) {
            this.width = width;
            this.height = height;
            this.scale = scale;
        }

        /** The GUI's width and height (the window's, divided by the GUI scale). */
        public int method_4486() { return width / scale; }
        /**
         * Both divisions drop a remainder, while the game rounds a partial GUI pixel up, so a
         * height of 481 at scale 2 gives 241, not 240.
         */
        public int method_4502() { return height / scale; }
    }

    /**
     * The client's world: copies of the players in the local player's server world, kept in step with the integrated
     * server each frame (the stand-in's entity updates).
     */
    public static final class ClientWorld extends class_1937 {
        ClientWorld() { super(null, class_1937.field_25179); }

        @Override public List<class_742> method_18456() {
            List<class_742> out = new ArrayList<>();
            for (class_1297 e : entities) if (e instanceof class_742 p) out.add(p);
            return out;
        }

        /** New players appear, gone ones go, every copy takes its player's position, look and spectating. */
        void standinSync(class_1937 from) {
            List<? extends class_1657> players = from.method_18456();
            for (class_742 c : method_18456())
                if (players.stream().noneMatch(p -> p.method_5667().equals(c.method_5667()))) c.standinDiscard();
            for (class_1657 p : players) {
                class_742 c = standinCopyOf(p);
                if (c == null) standinSpawn(c = new class_742(this, p.method_7334()));
                c.standinSetPos(p.method_23317(), p.method_23318(), p.method_23321());
                c.method_36456(p.method_36454());
                c.method_36457(p.method_36455());
                c.standinSpectator = p.method_7325();
            }
        }

        class_742 standinCopyOf(class_1297 e) {
            for (class_742 c : method_18456()) if (c.method_5667().equals(e.method_5667())) return c;
            return null;
        }
    }
}
