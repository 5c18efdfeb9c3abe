package net.minecraft;

/** Stand-in for the game's tag key: only what this mod calls. Which items are in a tag is kept on the item. */
public record class_6862<T>(class_5321<? extends class_2378<T>> registry, class_2960 id) {
}
