package net.minecraft;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for the game's item cooldowns (per item): only what this mod calls. */
public class class_1796 {
    /**
     * Keyed by item, not cooldown group.
     */
    private final Map<class_1792, Integer> ticksLeft = new HashMap<>();

    public boolean method_7904(class_1799 stack) { return ticksLeft.containsKey(stack.method_7909()); }
    public void method_62835(class_1799 stack, int ticks) { if (ticks > 0) ticksLeft.put(stack.method_7909(), ticks); }

    /** Stand-in: the items on cooldown and their ticks left. */
    public Map<class_1792, Integer> standinTicksLeft() { return Map.copyOf(ticksLeft); }

    void tick() { ticksLeft.replaceAll((item, t) -> t - 1); ticksLeft.values().removeIf(t -> t <= 0); }
}
