package net.minecraft;

import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import java.util.Map;

/** Stand-in for the game's argument type registry: only what this mod calls. */
public class class_2316 {
    /**
     * Only these five argument types are known here, while the game registers every argument type
     * it has.
     */
    private static final Map<Class<?>, String> IDS = Map.of(
            StringArgumentType.class, "brigadier:string", IntegerArgumentType.class, "brigadier:integer",
            DoubleArgumentType.class, "brigadier:double", BoolArgumentType.class, "brigadier:bool",
            class_2277.class, "minecraft:vec3");

    /** The serializer template for an argument; an unregistered argument type cannot be sent. */
    public static <A extends ArgumentType<?>> class_2314.class_7217<A> method_41985(A type) {
        String id = IDS.get(type.getClass());
        if (id == null) throw new IllegalArgumentException("Unrecognized argument type " + type);
        return new class_2314.class_7217<>(id, type);
    }
}
