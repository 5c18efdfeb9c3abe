package tellarix.bot.loadout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import net.minecraft.class_1263;
import net.minecraft.class_1277;
import net.minecraft.class_1304;
import net.minecraft.class_1661;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_5455;
import net.minecraft.class_7924;
import net.minecraft.class_9288;
import net.minecraft.class_9290;
import net.minecraft.class_9334;

import tellarix.BotSettings;
import tellarix.TellaRix;
import tellarix.team.TeamManager;

/**
 * Random gear within what a {@link RandomGearConfig} allows. Each key names a category ("allowdiamond" the diamond
 * tier with its sword and tools, "allowpearls" ender pearls, ...); "allowenchants" decides whether gear comes
 * enchanted; foods are allowed by name.
 *
 * A player gets one allowed armour tier with its sword, a food, and each allowed extra at even odds. A chest gets
 * a handful of picks from everything allowed. The Random Loot Chest item carries its own rolled loot in its
 * container component, so the chest it places holds that loot.
 */
public final class RandomGearGenerator {

    /** Armour tiers: config key, armour material, sword and tool material. */
    private static final String[][] TIERS = {
        {"allowleather", "leather", "stone"}, {"allowcopper", "copper", "stone"}, {"allowiron", "iron", "iron"},
        {"allowdiamond", "diamond", "diamond"}, {"allownetherite", "netherite", "netherite"}
    };
    private static final String[] PIECES = {"helmet", "chestplate", "leggings", "boots"};
    private static final class_1304[] PIECE_SLOTS = {class_1304.field_6169, class_1304.field_6174, class_1304.field_6172, class_1304.field_6166};

    /** Extras: config key, then the items that come together ("id:least:most"). */
    private static final String[][] EXTRAS = {
        {"allowcrystals", "end_crystal:4:16", "obsidian:4:16"},
        {"allowanchors", "respawn_anchor:2:6", "glowstone:8:24"},
        {"allowcarts", "tnt_minecart", "rail:4:12"},
        {"allowmace", "mace"},
        {"allowtrident", "trident"},
        {"allowelytra", "elytra"},
        {"allowbow", "bow", "arrow:16:64"},
        {"allowcrossbow", "crossbow", "arrow:16:64"},
        {"allowwebs", "cobweb:4:16"},
        {"allowpearls", "ender_pearl:4:16"},
        {"allowtotems", "totem_of_undying"},
        {"allowgapples", "golden_apple:4:16"},
        {"allowegaps", "enchanted_golden_apple:1:2"},
        {"allowshields", "shield"},
        {"allowblocks", "oak_planks:32:64"},
        {"allowwindcharges", "wind_charge:8:24"},
        {"allowsnowballs", "snowball:8:16"},
        {"allowbuckets", "water_bucket"}
    };

    private static final String[] FOODS = {
        "cooked_beef", "cooked_porkchop", "cooked_chicken", "bread", "baked_potato", "golden_carrot", "apple", "carrot"
    };

    private RandomGearGenerator() {}

    /** The food names "allowfood" takes. */
    public static String[] foodNames() {
        // A copy, so callers cannot change the list.
        return FOODS.clone();
    }

    /** Replaces the player's inventory with random gear, within its team's config (the global one otherwise). */
    public static void apply(class_3222 player) {
        TeamManager.BotTeam team = TeamManager.getTeamForMember(player.method_5477().getString());
        RandomGearConfig cfg = team != null ? team.randomGearConfig : BotSettings.randomGearConfig;
        class_5455 reg = player.method_51469().method_30349();
        Random rng = new Random();
        class_1661 inv = player.method_31548();
        // The old inventory is cleared first, so the gear replaces it rather than adding to it.
        inv.method_5448();

        List<String[]> tiers = new ArrayList<>();
        for (String[] t : TIERS) if (cfg.allow(t[0])) tiers.add(t);
        // One tier is drawn evenly from the allowed ones; with none allowed the player gets only a
        // stone sword, no armour and no tools.
        String[] tier = tiers.isEmpty() ? null : tiers.get(rng.nextInt(tiers.size()));
        // The sword always goes to slot 0; later items are inserted around it.
        inv.method_5447(0, stack(reg, (tier == null ? "stone" : tier[2]) + "_sword", cfg, rng));
        if (tier != null) {
            for (int i = 0; i < PIECES.length; i++) player.method_5673(PIECE_SLOTS[i], stack(reg, tier[1] + "_" + PIECES[i], cfg, rng));
            if (cfg.allow("allowtools")) {
                inv.method_7394(stack(reg, tier[2] + "_pickaxe", cfg, rng));
                inv.method_7394(stack(reg, tier[2] + "_axe", cfg, rng));
            }
        }
        for (String[] extra : EXTRAS) {
            // Each allowed extra comes with probability one half, and its items come together or
            // not at all.
            if (!cfg.allow(extra[0]) || !rng.nextBoolean()) continue;
            for (int i = 1; i < extra.length; i++) {
                class_1799 s = stack(reg, extra[i], cfg, rng);
                // The shield goes to the off hand (inventory slot 40).
                if (s.method_31574(class_1802.field_8255) && inv.method_5438(40).method_7960()) inv.method_5447(40, s);
                else inv.method_7394(s);
            }
        }
        List<String> foods = new ArrayList<>();
        for (String f : FOODS) if (cfg.foodAllowed(f)) foods.add(f);
        // Food comes as 8 to 24 of one allowed kind, and not at all when none is allowed.
        if (!foods.isEmpty()) inv.method_7394(stack(reg, foods.get(rng.nextInt(foods.size())) + ":8:24", cfg, rng));
        player.field_7512.method_7623();
    }

    /** A chest item named Random Loot Chest that holds its own roll of the chest-loot config. */
    public static class_1799 makeLootChestItem() {
        class_1277 loot = new class_1277(27);
        // The chest rolls with the global chest-loot config whatever team the holder is in; 27 is
        // a chest's size.
        populateFfaChest(loot, TellaRix.SERVER.method_30611(), BotSettings.randomChestLootConfig, new Random());
        List<class_1799> stacks = new ArrayList<>();
        // Every slot is copied, empty ones too, so the loot keeps its positions once placed.
        for (int i = 0; i < loot.method_5439(); i++) stacks.add(loot.method_5438(i));
        class_1799 chest = new class_1799(class_1802.field_8106);
        chest.method_57379(class_9334.field_49631, class_2561.method_43470("\u00a7dRandom Loot Chest"));
        chest.method_57379(class_9334.field_49632, new class_9290(List.of(class_2561.method_43470("\u00a77Place it: it holds random loot"))));
        chest.method_57379(class_9334.field_49622, class_9288.method_57493(stacks));
        return chest;
    }

    /** Puts 4-9 random picks from everything the config allows into empty slots of the container. */
    public static void populateFfaChest(class_1263 container, class_5455 registries, RandomGearConfig config, Random random) {
        List<String[]> pool = new ArrayList<>();
        for (String[] t : TIERS) {
            if (!config.allow(t[0])) continue;
            // Each piece, the sword and the tool pair are separate pool entries, so a tier with
            // tools adds six.
            for (String piece : PIECES) pool.add(new String[] {t[1] + "_" + piece});
            pool.add(new String[] {t[2] + "_sword"});
            if (config.allow("allowtools")) pool.add(new String[] {t[2] + "_pickaxe", t[2] + "_axe"});
        }
        // An extra stays a group: one pick brings all of its items.
        for (String[] extra : EXTRAS) if (config.allow(extra[0])) pool.add(Arrays.copyOfRange(extra, 1, extra.length));
        for (String f : FOODS) if (config.foodAllowed(f)) pool.add(new String[] {f + ":8:24"});
        if (pool.isEmpty()) return;

        List<Integer> free = new ArrayList<>();
        for (int i = 0; i < container.method_5439(); i++) if (container.method_5438(i).method_7960()) free.add(i);
        // Shuffled once, so taking from the end of the list fills random slots.
        Collections.shuffle(free, random);
        // 4 + nextInt(6) makes 4 to 9 picks, and the same entry may come up more than once.
        for (int picks = 4 + random.nextInt(6); picks > 0; picks--) {
            for (String spec : pool.get(random.nextInt(pool.size()))) {
                // Stops when the container is full, even in the middle of a group.
                if (free.isEmpty()) return;
                class_1799 s = stack(registries, spec, config, random);
                // An empty stack from an unknown id takes no slot.
                if (!s.method_7960()) container.method_5447(free.remove(free.size() - 1), s);
            }
        }
    }

    /** The stack for "id" or "id:least:most" (empty for an unknown id), enchanted when the config allows it. */
    private static class_1799 stack(class_5455 reg, String spec, RandomGearConfig cfg, Random rng) {
        String[] p = spec.split(":");
        class_1792 item = reg.method_30530(class_7924.field_41197).method_63535(class_2960.method_60656(p[0]));
        if (item == null || item == class_1802.field_8162) return class_1799.field_8037;
        // "id" and "id:n" give one item; "id:least:most" gives least to most inclusive. Example:
        // "arrow:16:64" is 16 + nextInt(49), so 16 to 64.
        int count = p.length < 3 ? 1 : Integer.parseInt(p[1]) + rng.nextInt(Integer.parseInt(p[2]) - Integer.parseInt(p[1]) + 1);
        class_1799 s = new class_1799(item, count);
        String[] ench = cfg.allow("allowenchants") ? enchantFor(p[0], rng) : null;
        if (ench != null) {
            // The level runs from 1 up to the maximum, e.g. sharpness 1 to 5.
            int level = 1 + rng.nextInt(Integer.parseInt(ench[1]));
            // An enchantment id missing from the registry leaves the stack plain.
            reg.method_30530(class_7924.field_41265).method_10223(class_2960.method_60656(ench[0]))
                    .ifPresent(e -> s.method_7978(e, level));
        }
        return s;
    }

    /** The enchantment and its highest level for an item id, or null. */
    private static String[] enchantFor(String id, Random rng) {
        // Armour is matched before tools; "_pickaxe" also ends in "_axe", so both get efficiency.
        if (id.matches(".*_(helmet|chestplate|leggings|boots)")) return new String[] {"protection", "4"};
        if (id.endsWith("_sword")) return new String[] {"sharpness", "5"};
        if (id.endsWith("_axe") || id.endsWith("_pickaxe")) return new String[] {"efficiency", "5"};
        return switch (id) {
            case "bow" -> new String[] {"power", "5"};
            case "crossbow" -> new String[] {"quick_charge", "3"};
            // A trident gets riptide or loyalty at even odds, never both.
            case "trident" -> new String[] {rng.nextBoolean() ? "riptide" : "loyalty", "3"};
            case "mace" -> new String[] {"density", "5"};
            case "elytra", "shield" -> new String[] {"unbreaking", "3"};
            default -> null;
        };
    }
}
