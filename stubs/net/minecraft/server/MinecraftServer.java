package net.minecraft.server;

import java.io.PrintStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;
import net.minecraft.class_1937;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_241;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3324;
import net.minecraft.class_3738;
import net.minecraft.class_5321;
import net.minecraft.class_5455;

/** Stand-in for the game's server: only what this mod calls, plus the tick loop the launcher drives. */
public class MinecraftServer {
    private final Path runDir;
    private final class_3324 playerList = new class_3324(this);
    private final class_2170 commands = new class_2170();
    private final Map<class_5321<class_1937>, class_3218> worlds = new LinkedHashMap<>();
    private final ConcurrentLinkedQueue<class_3738> tasks = new ConcurrentLinkedQueue<>();
    private int ticks;
    /** Where console lines go (standard output unless set). */
    public PrintStream standinOut = System.out;

    public MinecraftServer(Path runDir) { this.runDir = runDir; }

    public Path method_3831() { return runDir; }
    public class_3324 method_3760() { return playerList; }
    public class_2170 standinCommands() { return commands; }
    public int method_3780() { return ticks; }
    public class_5455 method_30611() { return class_5455.INSTANCE; }

    /** Creates the three worlds. */
    public void method_3735() {
        for (class_5321<class_1937> key : List.of(class_1937.field_25179, class_1937.field_25180, class_1937.field_25181))
            worlds.put(key, new class_3218(this, key));
    }

    public class_3218 method_3847(class_5321<class_1937> key) { return worlds.get(key); }
    public class_3218 method_30002() { return worlds.get(class_1937.field_25179); }

    /** Runs a task on the server thread at the next tick (callable from any thread). */
    public void execute(Runnable task) { tasks.add(new class_3738(ticks, task)); }
    /** Runs a task once the server reaches its tick. */
    public void method_63588(class_3738 task) { tasks.add(task); }

    /** One server tick: the tasks now due, then every world. */
    public void standinTick() {
        ticks++;
        List<class_3738> due = new ArrayList<>();
        for (Iterator<class_3738> it = tasks.iterator(); it.hasNext(); ) {
            class_3738 t = it.next();
            if (t.standinDue() <= ticks) { it.remove(); due.add(t); }
        }
        for (class_3738 t : due) {
            try { t.run(); } catch (RuntimeException e) { e.printStackTrace(); }
        }
        for (class_3218 w : worlds.values()) w.standinTick();
    }

    /** Prints one console line, without the § formatting codes. */
    public void standinOut(String line) { standinOut.println(line.replaceAll("§.", "")); }

    /** The console's command source: permission level 4, in the overworld at the spawn point, feedback printed. */
    public class_2168 standinConsoleSource() {
        return new class_2168(t -> standinOut(t.getString()), new class_243(0, 64, 0), new class_241(0, 0),
                method_30002(), 4, this, null);
    }
}
