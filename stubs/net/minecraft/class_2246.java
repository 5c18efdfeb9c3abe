package net.minecraft;

/**
 * Stand-in for the game's block constants: only what this mod calls. Ids follow the code's comments and uses;
 * blocks the code names only in LocalPlanner's difficulty tables (no comment says what they are) get neutral
 * ids from their field number: body blocks are passable, floor blocks solid.
 */
public class class_2246 {
    public static final class_2248 field_10124 = reg("air", new class_2248(false));
    public static final class_2248 field_10343 = reg("cobweb", new class_2248(false));
    public static final class_2248 field_10382 = reg("water", new class_2248(false));
    /** FireEscapeController checks it at the feet of a bot that is in lava. */
    public static final class_2248 field_10164 = reg("lava", new class_2248(false));
    public static final class_2248 field_10540 = reg("obsidian", new class_2248(true));
    public static final class_2248 field_10316 =
            reg("nether_portal", new class_2248(false).standinProperty(class_2741.field_12529, class_2350.class_2351.field_11048));
    public static final class_2248 field_10034 = reg("chest", new class_2248(true));
    public static final class_2248 field_10380 = reg("trapped_chest", new class_2248(true));
    /** Charged with glowstone, used to blow up (class_2680.method_55781); placed from the anchor item by its id. */
    public static final class_2248 standinRespawnAnchor = reg("respawn_anchor", new class_2248(true).standinProperty(class_2741.standinCharges, 0));
    /** The world's floor. */
    public static final class_2248 standinStone = reg("stone", new class_2248(true));
    /** Placed from the items of the same id: a rail (TNT carts go on it), fire (flint and steel), a shulker box (a container). */
    public static final class_2248 standinRail = reg("rail", new class_2248(false)), standinFire = reg("fire", new class_2248(false)),
            standinShulkerBox = reg("black_shulker_box", new class_2248(true));

    static { for (String id : new String[] {"netherrack", "oak_planks", "spruce_planks", "birch_planks"}) reg(id, new class_2248(true)); }

    public static final class_2248 field_27879 = reg("block_27879", new class_2248(false));
    public static final class_2248 field_16999 = reg("block_16999", new class_2248(false));
    public static final class_2248 field_10211 = reg("block_10211", new class_2248(false));
    public static final class_2248 field_10108 = reg("block_10108", new class_2248(false));
    public static final class_2248 field_10424 = reg("block_10424", new class_2248(false));
    public static final class_2248 field_16492 = reg("block_16492", new class_2248(false));
    public static final class_2248 field_10477 = reg("block_10477", new class_2248(false));
    public static final class_2248 field_21211 = reg("block_21211", new class_2248(true));
    public static final class_2248 field_10114 = reg("block_10114", new class_2248(true));
    public static final class_2248 field_10030 = reg("block_10030", new class_2248(true));
    public static final class_2248 field_37576 = reg("block_37576", new class_2248(true));
    public static final class_2248 field_37547 = reg("block_37547", new class_2248(true));
    public static final class_2248 field_10295 = reg("block_10295", new class_2248(true));
    public static final class_2248 field_10225 = reg("block_10225", new class_2248(true));
    public static final class_2248 field_10384 = reg("block_10384", new class_2248(true));
    public static final class_2248 field_10110 = reg("block_10110", new class_2248(true));
    public static final class_2248 field_22090 = reg("block_22090", new class_2248(true));

    private static class_2248 reg(String path, class_2248 block) {
        class_2378.of(class_7924.BLOCK).register(path, block);
        return block;
    }
}
