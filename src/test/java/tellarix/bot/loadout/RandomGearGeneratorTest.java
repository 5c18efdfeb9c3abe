/*
 * Rolls 300 free-for-all chests with every gear category and bread disabled and collects each item
 * id that appears. Seed 9 makes the rolls repeatable, so the check that iron swords, crossbows and
 * cooked beef do appear is stable and does not depend on luck.
 */
package tellarix.bot.loadout;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.TreeSet;
import net.minecraft.class_1277;
import net.minecraft.class_1799;
import net.minecraft.class_5455;
import net.minecraft.class_7924;
import net.minecraft.class_9334;
import org.junit.jupiter.api.Test;

class RandomGearGeneratorTest {
    @Test
    void randomLootNeverHoldsADisallowedCategory() {
        RandomGearConfig cfg = new RandomGearConfig();
        for (String k : List.of("allowdiamond", "allownetherite", "allowbow", "allowpearls", "allowtotems", "allowenchants")) {
            // Turns off each of the six category switches by key, so nothing from those categories
            // should be rolled.
            cfg.setAllow(k, false);
        }
        cfg.setFood("bread", false);
        Random rng = new Random(9);
        Set<String> seen = new TreeSet<>();
        for (int roll = 0; roll < 300; roll++) {
            class_1277 chest = new class_1277(27);
            RandomGearGenerator.populateFfaChest(chest, class_5455.INSTANCE, cfg, rng);
            for (int i = 0; i < chest.method_5439(); i++) {
                class_1799 s = chest.method_5438(i);
                if (s.method_7960()) continue;
                seen.add(class_5455.INSTANCE.method_30530(class_7924.field_41197).method_10221(s.method_7909()).toString());
                // With enchants disallowed, no stack may carry the enchantment component.
                assertNull(s.method_58694(class_9334.field_49633), s::toString);
            }
        }
        // Ids are full, such as minecraft:bow. The pattern rejects any id that contains a banned
        // word, and minecraft:bow only as an exact match, so minecraft:crossbow passes here and is
        // required below.
        for (String id : seen) assertFalse(id.matches(".*(diamond|netherite|ender_pearl|totem|bread).*|minecraft:bow"), id);
        assertTrue(seen.containsAll(List.of("minecraft:iron_sword", "minecraft:crossbow", "minecraft:cooked_beef")), seen::toString);
    }
}
