package net.minecraft;

/** Stand-in for the game's server task: a task due at a server tick. */
public class class_3738 implements Runnable {
    private final int tick;
    private final Runnable task;

    public class_3738(int tick, Runnable task) { this.tick = tick; this.task = task; }

    public int standinDue() { return tick; }
    @Override public void run() { task.run(); }
}
