package net.minecraft;

/** Stand-in for the game's container: only what this mod calls. */
public interface class_1263 {
    int method_5439();
    class_1799 method_5438(int slot);
    void method_5447(int slot, class_1799 stack);

    default void method_5448() { for (int i = 0; i < method_5439(); i++) method_5447(i, class_1799.field_8037); }
    /** Marks the contents changed (nothing to save in the stand-in). */
    default void method_5431() {}
    /** A player starts / stops viewing it (only visual in the game). */
    default void method_5435(class_1657 player) {}
    default void method_5432(class_1657 player) {}
}
