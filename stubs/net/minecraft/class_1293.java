package net.minecraft;

/** Stand-in for the game's status effect instance: only what this mod calls. */
public class class_1293 {
    private final class_6880<class_1291> effect;
    private int duration;
    private final int amplifier;
    private final boolean ambient = false, showIcon = true;

    /** An effect for duration ticks (-1: without end) at amplifier (0 = level I). */
    public class_1293(class_6880<class_1291> effect, int duration, int amplifier) {
        this.effect = effect;
        this.duration = duration;
        this.amplifier = amplifier;
    }

    public class_6880<class_1291> method_5579() { return effect; }
    public int method_5584() { return duration; }
    public int method_5578() { return amplifier; }
    public boolean method_48559() { return duration == -1; }
    public boolean method_5591() { return ambient; }
    public boolean method_5592() { return showIcon; }

    /** One tick on the entity (regeneration heals 1 every 50 >> amplifier ticks); false once it has run out. */
    boolean standinTick(class_1309 e) {
        if (effect == class_1294.field_5924 && duration % Math.max(1, 50 >> amplifier) == 0) e.standinHeal(1);
        return duration == -1 || --duration > 0;
    }

    @Override public String toString() { return effect + " x " + (amplifier + 1) + ", Duration: " + duration; }
}
