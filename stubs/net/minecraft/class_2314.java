package net.minecraft;

import com.mojang.brigadier.arguments.ArgumentType;

/** Stand-in for the game's argument type serializer: only what this mod calls. */
public interface class_2314 {
    /** What the commands packet carries for one argument node: the serializer id and the argument. */
    record class_7217<A extends ArgumentType<?>>(String id, A argument) {}
}
