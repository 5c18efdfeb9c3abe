package net.minecraft;

/** Stand-in for the game's render tick counter: only what this mod calls. */
public class class_9779 {
    /** How far into the current tick the frame is (0 to 1); the stand-in renders once a tick, at its end. */
    public float standinProgress = 1;

    public float method_60637(boolean ignoreFreeze) { return standinProgress; }
}
