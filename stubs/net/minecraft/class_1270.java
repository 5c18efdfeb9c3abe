package net.minecraft;

/** Stand-in for the game's menu factory (what class_747 wraps): builds the menu a player opens. */
@FunctionalInterface
public interface class_1270 {
    class_1703 createMenu(int syncId, class_1661 inventory, class_1657 player);
}
