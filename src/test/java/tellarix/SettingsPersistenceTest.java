/*
 * Checks that SettingsPersistence.save writes a settings file and that load brings back global bot
 * settings and team state after both have been overwritten, while runtime-only state stays
 * unsaved. BotSettings and TeamManager hold static state shared with other tests in the same JVM.
 * For that reason the current settings are first saved into a separate "before" directory and
 * reloaded in the finally block. The file location follows the directory last given to
 * FabricLoader.standinInit, so the order init, save, init is what keeps that snapshot from being
 * overwritten.
 */
package tellarix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import net.fabricmc.api.EnvType;
import net.fabricmc.loader.api.FabricLoader;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import tellarix.bot.loadout.RandomGearConfig;
import tellarix.settings.TechniqueConfig;
import tellarix.team.TeamManager;

class SettingsPersistenceTest {

    @Test
    void settingsAndTeamsSurviveSaveThenLoad(@TempDir Path dir) throws Exception {
        ClassLoader cl = getClass().getClassLoader();
        // Snapshot the settings as they are, to put them back at the end.
        FabricLoader.standinInit(EnvType.SERVER, dir.resolve("before"));
        SettingsPersistence.save(null);
        // From here on, save and load use the temporary directory itself, so nothing below touches
        // the snapshot in "before".
        FabricLoader.standinInit(EnvType.SERVER, dir);
        try {
            BotSettings.difficulty = BotSettings.Difficulty.HARD;
            // A fresh preset object is installed before its fields are changed, so the strafeAngle
            // of 33 and the per-field edits are what has to round-trip, not just the preset name.
            BotSettings.difficultyParams = DifficultyParams.forPreset(BotSettings.Difficulty.HARD);
            BotSettings.difficultyParams.strafeAngle = 33;
            BotSettings.techniques.stunSlamVariant = TechniqueConfig.StunSlamVariant.LEGACY_1TICK;
            BotSettings.randomGearConfig.setAllow("allowmace", false);
            BotSettings.advancedSpawn = true;
            BotSettings.setPlayStyle("Bot1", BotSettings.PlayStyle.AGGRESSIVE);
            // movementFrozen and botDifficulties are set here only to prove they are left out of
            // the file: after load they are expected back at false and empty.
            BotSettings.movementFrozen = true;
            BotSettings.botDifficulties.put("Bot1", DifficultyParams.forPreset(BotSettings.Difficulty.EASY));
            TeamManager.addBotsToTeam("red", List.of("Bot1"));
            TeamManager.addPlayerToTeam("red", "Alice");
            TeamManager.getOrCreate("blue");
            TeamManager.addAlliance("red", "blue");
            TeamManager.setMode("red", TeamManager.TargetMode.SPECIFIC);
            TeamManager.setTargets("red", List.of("Bob"));
            TeamManager.BotTeam red = TeamManager.get("red");
            red.cartMode = BotSettings.CartMode.XBOW_CART;
            red.nameTagColour = "gold";
            red.difficultyParams.stunSlamChance = 7;
            red.techniques.pearlCatch = false;
            red.randomGearConfig.setFood("bread", false);
            // The target assignment Bot1 to Bob is also runtime state; getAssignedTarget must
            // return null once everything is reloaded.
            red.setTargetAssignment("Bot1", "Bob");
            SettingsPersistence.save(null);
            assertTrue(Files.isRegularFile(dir.resolve("config").resolve(SettingsPersistence.FILE_NAME)));

            // Every value saved above is reset to something different, and every team is deleted,
            // so the asserts after load can only pass if load really read the file.
            BotSettings.difficulty = BotSettings.Difficulty.EASY;
            BotSettings.difficultyParams = DifficultyParams.forPreset(BotSettings.Difficulty.EASY);
            BotSettings.techniques = new TechniqueConfig();
            BotSettings.randomGearConfig = new RandomGearConfig();
            BotSettings.advancedSpawn = false;
            BotSettings.playStyles.clear();
            BotSettings.movementFrozen = false;
            BotSettings.botDifficulties.clear();
            TeamManager.teamNames().forEach(TeamManager::delete);
            SettingsPersistence.load(null);

            assertEquals(BotSettings.Difficulty.HARD, BotSettings.difficulty);
            assertEquals(33, BotSettings.difficultyParams.strafeAngle);
            assertEquals(TechniqueConfig.StunSlamVariant.LEGACY_1TICK, BotSettings.techniques.stunSlamVariant);
            assertFalse(BotSettings.randomGearConfig.allow("allowmace"));
            assertTrue(BotSettings.advancedSpawn);
            assertEquals(BotSettings.PlayStyle.AGGRESSIVE, BotSettings.playStyleFor("Bot1"));
            // Runtime state is not saved.
            assertFalse(BotSettings.movementFrozen);
            assertTrue(BotSettings.botDifficulties.isEmpty());
            assertNull(TeamManager.getAssignedTarget("Bot1"));

            red = TeamManager.get("red");
            // Set.of comparisons ignore order, so only membership of the saved names is checked.
            assertEquals(Set.of("Bot1"), red.getBotNames());
            assertEquals(Set.of("Alice"), red.getPlayerNames());
            // The alliance was added from red's side, yet blue lists red as an ally after load, so
            // the link is stored for both teams.
            assertEquals(Set.of("red"), TeamManager.get("blue").getAllies());
            assertEquals(TeamManager.TargetMode.SPECIFIC, red.getMode());
            assertEquals(Set.of("Bob"), red.getTargetNames());
            assertEquals(BotSettings.CartMode.XBOW_CART, red.cartMode);
            assertEquals("gold", red.nameTagColour);
            assertEquals(7, red.difficultyParams.stunSlamChance);
            assertFalse(red.techniques.pearlCatch);
            assertFalse(red.randomGearConfig.foodAllowed("bread"));
        } finally {
            // standinInit must point back at "before" before load runs, otherwise load would read
            // the file this test just wrote.
            FabricLoader.standinInit(EnvType.SERVER, dir.resolve("before"));
            SettingsPersistence.load(null);
            // Reloading the snapshot does not reset runtime-only fields, so these two are cleared
            // by hand.
            BotSettings.movementFrozen = false;
            BotSettings.botDifficulties.clear();
        }
    }
}
