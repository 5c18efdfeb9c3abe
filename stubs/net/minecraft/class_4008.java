package net.minecraft;

import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

/** Stand-in for the game's splash text manager: only what this mod calls. */
public class class_4008 {
    private static final List<String> SPLASHES = List.of("Made of stand-ins!", "Plain and simple!", "Now with bots!",
            "One frame a tick!", "Flat as ever!");

    /** A splash picked at random for the title screen. */
    public class_8519 method_18174() {
        return new class_8519(class_2561.method_43470(SPLASHES.get(ThreadLocalRandom.current().nextInt(SPLASHES.size()))));
    }
}
