package net.minecraft;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for the game's world chunk: only what this mod calls (its block entities). */
public class class_2818 {
    private final Map<class_2338, class_2586> blockEntities = new HashMap<>();

    public Map<class_2338, class_2586> method_12214() { return blockEntities; }
}
