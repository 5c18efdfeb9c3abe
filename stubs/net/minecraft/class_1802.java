package net.minecraft;

import java.util.List;

/**
 * Stand-in for the game's item constants: only what this mod calls, plus the items the built-in kits hold and a few
 * the bots use by id. Ids follow the code's comments and uses; constants nothing identifies get neutral ids
 * ("item_NNNN" from the field number).
 */
public class class_1802 {
    public static final class_1792 field_8162 = reg("air", new class_1792());
    public static final class_1792 field_49098 = reg("wind_charge", new class_1792() {
        /** Throws a wind charge (10 ticks cooldown). */
        @Override public class_1269 method_7836(class_1937 world, class_1657 user, class_1268 hand) {
            class_1799 stack = user.method_5998(hand);
            world.standinSpawn(new class_8956(world, user));
            user.method_7357().method_62835(stack, 10);
            // Used up even in creative mode, unlike the game.
            stack.method_7934(1);
            return class_1269.field_21466;
        }
    });
    public static final class_1792 field_8634 = reg("ender_pearl", new class_1792() {
        /** Throws a pearl (20 ticks cooldown). */
        @Override public class_1269 method_7836(class_1937 world, class_1657 user, class_1268 hand) {
            class_1799 stack = user.method_5998(hand);
            world.standinSpawn(new StandinPearl(world, user));
            user.method_7357().method_62835(stack, 20);
            if (!user.method_68878()) stack.method_7934(1);
            return class_1269.field_5812;
        }
    });
    public static final class_1792 field_8255 = use("shield", new class_1792(), 336, 72000);
    public static final class_1792 field_49814 = weapon("mace", 500, 5);
    public static final class_1792 field_8102 = use("bow", new class_1792() {
        /** A release after a draw of 3+ ticks shoots an arrow (standinShoot, 6 damage at the full pull of 20); a flame bow's burns. */
        @Override public boolean method_7840(class_1799 stack, class_1937 world, class_1309 user, int remainingUseTicks) {
            float f = Math.min(1f, (useTicks - remainingUseTicks) / 20f), pull = (f * f + 2 * f) / 3;
            if (pull < 0.1f) return false;
            class_9304 ench = stack.method_58694(class_9334.field_49633);
            // Unlike the game, no arrow is needed or used up, and no arrow entity is spawned.
            standinShoot(user, 6 * pull, ench != null && ench.level("flame") > 0);
            return true;
        }
    }, 384, 72000);
    public static final class_1792 field_8399 = use("crossbow", new class_1764(), 465, 72000);
    public static final class_1792 field_8547 = weapon("trident", use("trident", new class_1835(), 250, 72000), 8);
    public static final class_1792 field_8288 = simple("totem_of_undying", 1);
    public static final class_1792 field_8463 = food("golden_apple", 4, 9.6f, "regeneration/100/1 absorption/2400/0");
    public static final class_1792 field_8367 = food("enchanted_golden_apple", 4, 9.6f,
            "regeneration/400/1 absorption/2400/3 resistance/6000/0 fire_resistance/6000/0");
    public static final class_1792 field_8574 = use("potion", new class_1792(), 0, 32);
    public static final class_1792 field_8436 = reg("splash_potion", new class_1792() {
        /** Throws one of the stack as a splash potion. */
        @Override public class_1269 method_7836(class_1937 world, class_1657 user, class_1268 hand) {
            class_1799 stack = user.method_5998(hand);
            world.standinSpawn(new class_10691(world, user, stack.method_46651(1)));
            stack.method_7934(1);
            return class_1269.field_21466;
        }
    });
    /**
     * Unlike the game's honey bottle, drinking it does not cure poison.
     */
    public static final class_1792 field_20417 = food("honey_bottle", 6, 1.2f, "");
    public static final class_1792 field_8705 = reg("water_bucket", new class_1792() {
        /** Places water in the air in front of the first block looked at (within 5 blocks); leaves an empty bucket. */
        @Override public class_1269 method_7836(class_1937 world, class_1657 user, class_1268 hand) {
            class_2338[] hit = lookedAt(world, user);
            if (hit[0] == null || hit[1] == null) return class_1269.field_5811;
            world.method_8652(hit[1], class_2246.field_10382.method_9564(), 3);
            if (!user.method_68878()) fill(user, hand, field_8550);
            return class_1269.field_5812;
        }
    });
    public static final class_1792 field_8550 = reg("bucket", new class_1792() {
        /** Takes up the water looked at (within 5 blocks) into a water bucket. */
        @Override public class_1269 method_7836(class_1937 world, class_1657 user, class_1268 hand) {
            class_2338 at = lookedAt(world, user)[0];
            if (at == null || !world.method_8320(at).method_27852(class_2246.field_10382)) return class_1269.field_5811;
            world.method_8652(at, class_2246.field_10124.method_9564(), 3);
            fill(user, hand, field_8705);
            return class_1269.field_5812;
        }
    });
    public static final class_1792 field_8786 = simple("cobweb", 64);
    /**
     * Eating it does not teleport the eater, unlike the game's chorus fruit.
     */
    public static final class_1792 field_8233 = food("chorus_fruit", 4, 2.4f, "");
    public static final class_1792 field_8090 = armor("turtle_helmet", class_1304.field_6169, 275, 2);
    public static final class_1792 field_49821 = simple("breeze_rod", 64);
    public static final class_1792 field_8575 = armor("player_head", class_1304.field_6169, 0, 0);
    public static final class_1792 field_8106 = simple("chest", 64);
    /** The elytra techniques wear it on the chest to glide. */
    public static final class_1792 field_8833 = armor("elytra", class_1304.field_6174, 432, 0);
    // The crystal kit (crystals and the obsidian they are set on) and the anchor kit (anchors and their glowstone).
    public static final class_1792 field_8301 = reg("end_crystal", new class_1792() {
        /** Sets a crystal on obsidian with room above. */
        @Override public class_1269 standinUseOn(class_1937 world, class_1657 user, class_1799 stack, class_2338 pos) {
            int x = pos.method_10263(), y = pos.method_10264() + 1, z = pos.method_10260();
            // Only obsidian is checked; the game also lets crystals be set on bedrock.
            if (!world.method_8320(pos).method_27852(class_2246.field_10540) || !world.method_8320(pos.method_10084()).method_26215()
                    || !world.method_18467(class_1297.class, new class_238(x, y, z, x + 1, y + 2, z + 1)).isEmpty()) return class_1269.field_5811;
            world.standinSpawn(new StandinCrystal(world, x + 0.5, y, z + 0.5));
            if (!user.method_68878()) stack.method_7934(1);
            return class_1269.field_5812;
        }
    });
    public static final class_1792 field_8281 = simple("obsidian", 64);
    public static final class_1792 field_23141 = simple("respawn_anchor", 64);
    public static final class_1792 field_8801 = reg("glowstone", new class_1792() {
        /** Charges a respawn anchor, up to 4. */
        @Override public class_1269 standinUseOn(class_1937 world, class_1657 user, class_1799 stack, class_2338 pos) {
            class_2680 state = world.method_8320(pos);
            Integer charges = state.method_11654(class_2741.standinCharges);
            if (charges == null || charges >= 4) return class_1269.field_5811;
            world.method_8652(pos, state.method_11657(class_2741.standinCharges, charges + 1), 3);
            if (!user.method_68878()) stack.method_7934(1);
            return class_1269.field_5812;
        }
    });
    // Nothing in the code says what these are.
    public static final class_1792 field_8069 = simple("item_8069", 64);
    public static final class_1792 field_8287 = simple("item_8287", 1);
    public static final class_1792 field_8378 = simple("item_8378", 1);
    public static final class_1792 field_8077 = simple("item_8077", 64);
    public static final class_1792 field_8085 = simple("item_8085", 64);
    public static final class_1792 field_8107 = simple("item_8107", 64);
    public static final class_1792 field_8407 = simple("item_8407", 64);
    public static final class_1792 field_8581 = simple("item_8581", 64);
    public static final class_1792 field_8703 = simple("item_8703", 1);
    public static final class_1792 field_8871 = simple("item_8871", 64);
    public static final class_1792 field_8879 = simple("item_8879", 64);
    /** Stand-in name: what a crossbow loads. */
    public static final class_1792 ARROW = simple("arrow", 64);

    static {
        field_8634.maxCount = 16;
        field_8436.maxCount = 1;
        field_8705.maxCount = 1;
        field_8550.maxCount = 16;
        field_20417.maxCount = 16;
        field_20417.useTicks = 40;
        simple("spectral_arrow", 64);
        String[] tiers = {"wooden", "stone", "iron", "golden", "diamond", "netherite"};
        int[] durability = {59, 131, 250, 32, 1561, 2031}, sword = {3, 4, 5, 3, 6, 7}, axe = {6, 8, 8, 6, 8, 9};
        for (int i = 0; i < tiers.length; i++) {
            weapon(tiers[i] + "_sword", durability[i], sword[i]);
            spear(tiers[i] + "_spear", durability[i], sword[i] - 1);
            weapon(tiers[i] + "_axe", durability[i], axe[i]);
            weapon(tiers[i] + "_pickaxe", durability[i], sword[i] - 2);
            weapon(tiers[i] + "_shovel", durability[i], sword[i] - 1.5);
        }
        String[] armors = {"leather", "chainmail", "iron", "golden", "diamond", "netherite", "copper"};
        int[] armorDurability = {5, 15, 15, 7, 33, 37, 11};
        // armour points of helmet, chestplate, leggings, boots per material
        int[][] points = {{1, 3, 2, 1}, {2, 5, 4, 1}, {2, 6, 5, 2}, {2, 5, 3, 1}, {3, 8, 6, 3}, {3, 8, 6, 3}, {2, 4, 3, 1}};
        for (int i = 0; i < armors.length; i++) {
            armor(armors[i] + "_helmet", class_1304.field_6169, 11 * armorDurability[i], points[i][0]);
            armor(armors[i] + "_chestplate", class_1304.field_6174, 16 * armorDurability[i], points[i][1]);
            armor(armors[i] + "_leggings", class_1304.field_6172, 15 * armorDurability[i], points[i][2]);
            armor(armors[i] + "_boots", class_1304.field_6166, 13 * armorDurability[i], points[i][3]);
        }
        food("cooked_beef", 8, 12.8f, "");
        food("cooked_porkchop", 8, 12.8f, "");
        food("cooked_chicken", 6, 7.2f, "");
        food("bread", 5, 6f, "");
        food("baked_potato", 5, 6f, "");
        food("apple", 4, 2.4f, "");
        food("carrot", 3, 3.6f, "");
        food("golden_carrot", 6, 14.4f, "");
        // Drinking clears no effects, unlike the game's milk.
        use("milk_bucket", new class_1792(), 0, 32).maxCount = 1;
        for (String wood : new String[] {"oak", "spruce", "birch"}) {
            simple(wood + "_log", 64);
            simple("stripped_" + wood + "_log", 64);
            simple(wood + "_planks", 64);
            reg(wood + "_boat", new class_1749()).maxCount = 1;
        }
        for (String id : new String[] {"netherrack", "ender_chest", "glass_bottle", "rail"}) simple(id, 64);
        use("flint_and_steel", new class_1792() {
            /** Lights fire in the air above the block it is used on. */
            @Override public class_1269 standinUseOn(class_1937 world, class_1657 user, class_1799 stack, class_2338 pos) {
                if (!world.method_8320(pos.method_10084()).method_26215()) return class_1269.field_5811;
                // Always lights above and takes no durability, unlike the game, which lights
                // beside the clicked face and wears the item.
                world.method_8652(pos.method_10084(), class_2246.standinFire.method_9564(), 3);
                return class_1269.field_5812;
            }
        }, 64, 0);
        simple("black_shulker_box", 1);
        simple("snowball", 16);
        reg("tnt_minecart", new class_1792() {
            /** Sets a TNT cart on a rail. */
            @Override public class_1269 standinUseOn(class_1937 world, class_1657 user, class_1799 stack, class_2338 pos) {
                if (!world.method_8320(pos).method_27852(class_2246.standinRail)) return class_1269.field_5811;
                world.standinSpawn(new StandinTntCart(world, pos.method_10263() + 0.5, pos.method_10264(), pos.method_10260() + 0.5));
                if (!user.method_68878()) stack.method_7934(1);
                return class_1269.field_5812;
            }
        }).maxCount = 1;
        reg("experience_bottle", new class_1792() {
            /** Thrown at the feet: its 7 experience mend the user's worn and held items that have mending, 2 durability a point. */
            @Override public class_1269 method_7836(class_1937 world, class_1657 user, class_1268 hand) {
                class_1661 inv = user.method_31548();
                // A fixed 7 experience (14 durability) goes out in this slot order; the game's
                // bottle gives 3 to 11 at random, and mending picks items at random.
                int repair = 14;
                for (int slot : new int[] {39, 38, 37, 36, inv.field_7545, 40}) {
                    class_1799 s = inv.method_5438(slot);
                    class_9304 ench = s.method_58694(class_9334.field_49633);
                    Integer damage = s.method_58694(class_9334.DAMAGE);
                    if (ench == null || ench.level("mending") == 0 || damage == null) continue;
                    int r = Math.min(damage, repair);
                    s.method_57379(class_9334.DAMAGE, damage - r);
                    repair -= r;
                }
                if (!user.method_68878()) user.method_5998(hand).method_7934(1);
                return class_1269.field_5812;
            }
        });
        field_8833.glider = true;
        reg("firework_rocket", new class_1792() {
            /** While gliding: a boost along the look for 20 ticks. */
            @Override public class_1269 method_7836(class_1937 world, class_1657 user, class_1268 hand) {
                if (!user.method_6128()) return class_1269.field_5811;
                user.boostTicks = 20;
                if (!user.method_68878()) user.method_5998(hand).method_7934(1);
                return class_1269.field_5812;
            }
        });
    }

    /** A weapon whose use lunges the user along its look, half a block a tick per level of lunge (then 20 ticks cooldown). */
    private static void spear(String path, int maxDamage, double attackDamage) {
        weapon(path, use(path, new class_1792() {
            @Override public class_1269 method_7836(class_1937 world, class_1657 user, class_1268 hand) {
                class_1799 stack = user.method_5998(hand);
                class_9304 ench = stack.method_58694(class_9334.field_49633);
                int lunge = ench == null ? 0 : ench.level("lunge");
                if (lunge <= 0) return class_1269.field_5811;
                class_243 look = user.method_5720();
                user.standinAddVelocity(look.field_1352 * lunge * 0.5, look.field_1351 * lunge * 0.5, look.field_1350 * lunge * 0.5);
                user.method_7357().method_62835(stack, 20);
                return class_1269.field_5812;
            }
        }, maxDamage, 0), attackDamage);
    }

    /**
     * Stand-in arrow: it flies along the shooter's look at 3 blocks a tick, falling 0.05 blocks a tick², for up to 40
     * blocks, stopped by solid blocks; passing
     * through fire lights it. The first entity it meets takes the damage and, if the arrow is lit, burns.
     */
    static void standinShoot(class_1309 shooter, float damage, boolean lit) {
        class_1937 world = shooter.world;
        class_243 eye = shooter.method_33571(), look = shooter.method_5720();
        for (double d = 0.5; d <= 40; d += 0.2) {
            class_243 at = eye.method_1031(look.field_1352 * d, look.field_1351 * d - 0.025 * d * d / 9, look.field_1350 * d);
            class_2680 state = world.method_8320(class_2338.method_49638(at));
            if (state.method_26204().solid) return;
            lit |= state.method_27852(class_2246.standinFire);
            for (class_1297 e : world.method_8390(class_1297.class, new class_238(at, at), e -> e != shooter && !(e instanceof class_1542))) {
                if (lit) e.standinSetOnFire(100);
                if (world instanceof class_3218 w) e.method_64397(w, new class_1282("arrow", shooter), damage);
                return;
            }
        }
    }

    /** The first non-air block along the user's look within 5 blocks, and the air cell before it (each may be null). */
    private static class_2338[] lookedAt(class_1937 world, class_1657 user) {
        class_243 eye = user.method_33571(), look = user.method_5720();
        class_2338 before = null;
        for (double d = 0; d <= 5; d += 0.1) {
            class_2338 p = class_2338.method_49637(eye.field_1352 + look.field_1352 * d, eye.field_1351 + look.field_1351 * d, eye.field_1350 + look.field_1350 * d);
            if (!world.method_8320(p).method_26215()) return new class_2338[] {p, before};
            before = p;
        }
        return new class_2338[] {null, before};
    }

    /** One of the stack in hand becomes the other bucket: swapped in place, or added to the inventory. */
    private static void fill(class_1657 user, class_1268 hand, class_1792 result) {
        class_1661 inv = user.method_31548();
        int slot = hand == class_1268.field_5808 ? inv.field_7545 : 40;
        class_1799 stack = inv.method_5438(slot), filled = new class_1799(result);
        if (stack.method_7947() <= 1) inv.method_5447(slot, filled);
        else {
            stack.method_7934(1);
            if (!inv.method_7394(filled)) user.method_7328(filled, false);
        }
    }

    /** Registers an item under minecraft:path and puts it in the tags its id implies. */
    private static <I extends class_1792> I reg(String path, I item) {
        class_2378.of(class_7924.field_41197).register(path, item);
        if (path.endsWith("_sword")) item.tags.add(class_3489.field_42611);
        if (path.endsWith("_axe")) item.tags.add(class_3489.field_42612);
        if (path.endsWith("arrow")) item.tags.add(class_3489.field_18317);
        if (path.endsWith("_log") || path.endsWith("_wood")) item.tags.add(class_3489.field_15539);
        return item;
    }

    private static class_1792 simple(String path, int maxCount) {
        class_1792 item = reg(path, new class_1792());
        item.maxCount = maxCount;
        return item;
    }

    /** A used item (one per stack): registered unless already registered (an item can be both food and used). */
    private static class_1792 use(String path, class_1792 item, int maxDamage, int useTicks) {
        if (class_2378.of(class_7924.field_41197).method_10221(item) == null) reg(path, item);
        item.maxCount = 1;
        item.maxDamage = maxDamage;
        item.useTicks = useTicks;
        return item;
    }

    private static class_1792 weapon(String path, int maxDamage, double attackDamage) {
        return weapon(path, use(path, new class_1792(), maxDamage, 0), attackDamage);
    }

    /** Adds the main-hand attack damage modifier (added to the base of 1). */
    private static class_1792 weapon(String path, class_1792 item, double attackDamage) {
        // Unlike the game's weapons, no attack speed modifier is added.
        item.components.put(class_9334.field_49636,
                new class_9285(List.of(new class_9285.Entry(class_5134.field_23721, attackDamage, class_1304.field_6173))));
        return item;
    }

    /** Worn in slot; adds its armour points while worn there. */
    private static class_1792 armor(String path, class_1304 slot, int maxDamage, int armor) {
        class_1792 item = use(path, new class_1792(), maxDamage, 0);
        item.armorSlot = slot;
        // Armour points only: unlike the game, there is no armour toughness, and netherite gets no
        // knockback resistance.
        if (armor > 0) item.components.put(class_9334.field_49636, new class_9285(List.of(new class_9285.Entry(class_5134.standinArmor, armor, slot))));
        return item;
    }

    private static class_1792 food(String path, int nutrition, float saturation, String effects) {
        class_1792 item = simple(path, 64);
        item.useTicks = 32;
        item.consumeEffects = effects;
        item.components.put(class_9334.field_50075, new class_4174(nutrition, saturation));
        return item;
    }
}
