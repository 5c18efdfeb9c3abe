package net.minecraft;

import com.mojang.serialization.DynamicOps;

/** Stand-in for the game's registry access (returned by MinecraftServer.method_30611() and class_1937.method_30349()). */
public final class class_5455 {
    /** The one registry access of the stand-in game. */
    public static final class_5455 INSTANCE = new class_5455();
    private static volatile boolean loaded;

    private class_5455() {}

    /** The registry for the key, after the classes that register content (items, enchantments, blocks, effects) are loaded. */
    public <T> class_2378<T> method_30530(class_5321<class_2378<T>> key) {
        if (!loaded) {
            loaded = true;
            for (String c : new String[] {"class_1802", "class_1887", "class_2246", "class_1294"}) {
                try { Class.forName("net.minecraft." + c, true, class_5455.class.getClassLoader()); }
                catch (ClassNotFoundException ignored) {}
            }
        }
        return class_2378.of(key);
    }

    /** Ops that read and write registry-backed values (items, enchantments) by their ids. */
    public <T> class_6903<T> method_57093(DynamicOps<T> ops) { return new class_6903<>(ops); }
}
