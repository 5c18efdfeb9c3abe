package net.minecraft;

/** Stand-in for the game's command-block executor: only what this mod calls. */
public class class_1918 {
    /** The command output of a command block. */
    public abstract static class class_11874 implements class_2165 {
    }
}
