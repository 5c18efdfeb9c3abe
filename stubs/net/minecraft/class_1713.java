package net.minecraft;

/** Stand-in for the game's slot click type: only what this mod calls, plus a plain click. */
public enum class_1713 {
    /** Stand-in name: a plain click (button 0 takes or puts all, button 1 half / one). */
    PICKUP,
    /** Shift-click (quick move). */
    field_7794
}
