package net.minecraft;

/**
 * Stand-in for the game's named menu provider: a menu factory and a title. The player side (class_1657.method_17355)
 * calls createMenu with a new sync id, the player's inventory and the player, and keeps the result as its open menu.
 */
public class class_747 {
    private final class_1270 factory;
    private final class_2561 title;

    public class_747(class_1270 factory, class_2561 title) {
        this.factory = factory;
        this.title = title;
    }

    public class_1703 createMenu(int syncId, class_1661 inventory, class_1657 player) { return factory.createMenu(syncId, inventory, player); }

    public class_2561 title() { return title; }
}
