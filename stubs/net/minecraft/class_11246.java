package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the game's GUI render state: only what this mod calls. */
public class class_11246 {
    /** What the GUI drew since the last clear: rectangles {x0, y0, x1, y1, argb} in GUI coordinates, in order. */
    public final List<int[]> standinRects = new ArrayList<>();

    public void method_70926() { standinRects.clear(); }
}
