/*
 * Opens the settings and team menus on a joined player and clicks slots, then checks the team and
 * global settings objects, the item names that show state through colour codes, and the JSON file
 * that SettingsPersistence writes. start() sets up the Fabric loader and a server in the temporary
 * directory, publishes the server as TellaRix.SERVER, and joins Alex and Bea through the console's
 * join. TeamManager keeps teams statically, so they are wiped both before and after every test.
 */
package tellarix.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import net.fabricmc.api.EnvType;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1270;
import net.minecraft.class_1713;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_747;
import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Console;
import tellarix.BotSettings;
import tellarix.SettingsPersistence;
import tellarix.TellaRix;
import tellarix.team.TeamManager;
import tellarix.team.TeamManager.TargetMode;

/** The menus' click rules, clicked on stand-in players through each menu's own click method. */
class MenuClicksTest {
    @TempDir Path dir;
    MinecraftServer server;
    class_3222 alex, bea;

    /** Joins players as the console's `join` line does. */
    static final class Client extends Console {
        Client(MinecraftServer server) { super(server, System.out); }
        /**
         * Lets tests join players directly through the console's own join.
         */
        class_3222 join(String name) { return join(name, false); }
    }

    @BeforeEach
    void start() throws Exception {
        FabricLoader.standinInit(EnvType.SERVER, dir);
        server = new MinecraftServer(dir);
        server.method_3735();
        // Set for code that reads TellaRix.SERVER, and cleared in stop() so no later test sees
        // this server.
        TellaRix.SERVER = server;
        Client client = new Client(server);
        alex = client.join("Alex");
        bea = client.join("Bea");
        TeamManager.teamNames().forEach(TeamManager::delete);
    }

    @AfterEach
    void stop() {
        TellaRix.SERVER = null;
        TeamManager.teamNames().forEach(TeamManager::delete);
    }

    private void open(class_1270 menu) { alex.method_17355(new class_747(menu, class_2561.method_43470("menu"))); }

    /**
     * Every click is a plain PICKUP click with button 0 by Alex on whichever menu is open.
     */
    private void click(int slot) { alex.field_7512.method_7593(slot, 0, class_1713.PICKUP, alex); }

    /**
     * The stack's display name with its colour codes kept, so a test can read state from prefixes
     * such as §a and §c.
     */
    private String name(int slot) { return alex.field_7512.slots.get(slot).stack().method_7964().getString(); }

    /**
     * Reads the file from disk on every call, so it shows what the last click saved. Passing null
     * selects the global object, otherwise the team entry is found by name, and a team that was
     * never saved fails the test.
     */
    private JsonObject saved(String team) throws Exception {
        JsonObject root = JsonParser.parseString(Files.readString(
                dir.resolve("config").resolve(SettingsPersistence.FILE_NAME))).getAsJsonObject();
        if (team == null) return root.getAsJsonObject("global");
        for (JsonElement t : root.getAsJsonArray("teams"))
            if (t.getAsJsonObject().get("name").getAsString().equals(team)) return t.getAsJsonObject();
        throw new AssertionError("team not saved: " + team);
    }

    @Test
    void settingsTogglesFlipRepaintAndSaveAndAutoTargetNeedsACategory() throws Exception {
        TeamManager.BotTeam red = TeamManager.getOrCreate("red");
        boolean before = red.retreat;
        open((id, inv, p) -> new TellaRixSettingsMenu(id, inv, "red"));
        // Slot 3 flips red's retreat setting. The field, the saved file and the name colour must
        // all change, with the name turning §a when on and §c when off.
        click(3);
        assertEquals(!before, red.retreat);
        assertEquals(!before, saved("red").get("retreat").getAsBoolean());
        assertTrue(name(3).startsWith(before ? "§c" : "§a"), name(3));

        // Players is the only category on, so turning it off at slot 9 leaves no category, and
        // auto target goes off with it.
        red.targetPlayers = true;
        red.targetBots = red.targetMobs = false;
        red.autoTarget = true;
        click(9);   // the last category off turns auto target off
        assertFalse(red.targetPlayers || red.autoTarget);
        click(10);  // refused: nothing to target
        assertFalse(red.autoTarget);
        // Slot 12 turns mobs on, after which slot 10 can enable auto target.
        click(12);
        click(10);
        assertTrue(red.targetMobs && red.autoTarget);
        assertTrue(saved("red").get("autoTarget").getAsBoolean());

        boolean global = BotSettings.retreat;
        open((id, inv, p) -> new TellaRixSettingsMenu(id, inv));
        // The global menu's slot 3 flips only the global retreat and leaves red's value alone. The
        // click in finally flips it back, because BotSettings is static and would carry the change
        // into other tests.
        click(3);
        try {
            assertEquals(!global, BotSettings.retreat);
            assertEquals(!global, saved(null).get("retreat").getAsBoolean());
            assertEquals(!before, red.retreat);
        } finally {
            click(3);
        }
    }

    @Test
    void builderAddsAndRemovesBotsAndPlayers() throws Exception {
        TeamManager.addBotsToTeam("red", List.of("Bot1"));
        open((id, inv, p) -> new TeamBuilderMenu(id, inv, server, "red", false));
        // A bot on the team is listed green in slot 0. Clicking removes it, but it stays listed in
        // §b so a second click puts it back.
        assertEquals("§aBot1", name(0));
        click(0);
        assertTrue(TeamManager.get("red").getBotNames().isEmpty());
        assertTrue(saved("red").getAsJsonArray("botNames").isEmpty());
        assertEquals("§bBot1", name(0));   // still listed, to be put back
        click(0);
        assertEquals(Set.of("Bot1"), TeamManager.get("red").getBotNames());

        // Humans start at slot 45 with Alex. Bea, at 46, is toggled in and out the same way.
        assertEquals("§bAlex", name(45));
        click(46);
        assertEquals(Set.of("Bea"), TeamManager.get("red").getPlayerNames());
        assertEquals("§aBea", name(46));
        click(46);
        assertTrue(TeamManager.get("red").getPlayerNames().isEmpty());

        TeamManager.addPlayerToTeam("blue", "Bea");
        open((id, inv, p) -> new TeamBuilderMenu(id, inv, server, "red", false));
        click(46);  // on another team: refused, as teamcreate addplayer does
        assertEquals("blue", TeamManager.getTeamForMember("Bea").getName());

        open((id, inv, p) -> new TeamBuilderMenu(id, inv, server, "red", true));
        assertEquals(" ", name(45));   // members only: no human row
    }

    @Test
    void targetsMenuCyclesTheModeAndTogglesTargets() throws Exception {
        TeamManager.addPlayerToTeam("red", "Alex");
        TeamManager.getOrCreate("blue");
        open((id, inv, p) -> new TeamTargetsMenu(id, inv, server, "red"));
        // Player targets start at slot 9 and teams at slot 36, and the §7 prefix marks an entry
        // that is not targeted.
        assertEquals("§7Bea", name(9));   // Alex is on the roster: not a target
        assertEquals("§7Team blue", name(36));
        // Slot 0 cycles the mode: the first click gives ALL_PLAYERS, and the second gives
        // SPECIFIC, which is saved.
        click(0);
        assertEquals(TargetMode.ALL_PLAYERS, TeamManager.get("red").getMode());
        click(0);
        assertEquals("SPECIFIC", saved("red").get("mode").getAsString());
        // In SPECIFIC mode, Bea and team blue are picked and slot 1 flips revenge mode, and all
        // three changes show on the team afterwards.
        click(9);
        click(36);
        boolean revenge = TeamManager.get("red").isRevengeMode();
        click(1);
        TeamManager.BotTeam red = TeamManager.get("red");
        assertEquals(Set.of("Bea"), red.getTargetNames());
        assertEquals(Set.of("blue"), red.getTargetTeamNames());
        assertEquals(!revenge, red.isRevengeMode());
        assertEquals("§cBea", name(9));
        click(0);
        click(0);   // back to none clears both lists
        assertEquals(TargetMode.NONE, red.getMode());
        assertTrue(red.getTargetNames().isEmpty() && red.getTargetTeamNames().isEmpty());

        open((id, inv, p) -> new TeamDeleteConfirmMenu(id, inv, "red"));
        // Slot 11 of the delete confirmation deletes the team and returns Alex to his own
        // inventory menu.
        click(11);
        assertFalse(TeamManager.exists("red"));
        assertSame(alex.standinInventoryMenu, alex.field_7512);
    }

    @Test
    void inventoryViewIsLiveAndRefusesClicks() {
        open((id, inv, p) -> new InventoryViewMenu(id, inv, server, bea));
        // The view is built on Bea. A stack put in her slot 0 shows in the view's slot 27 after
        // one server tick.
        bea.method_31548().method_5447(0, new class_1799(class_1802.field_8634, 3));
        server.standinTick();
        assertEquals(3, alex.field_7512.slots.get(27).stack().method_7947());
        // Neither a plain click nor a shift-click moves anything: the cursor stays empty, Bea
        // keeps 3 and Alex's slot 0 stays empty.
        click(27);
        alex.field_7512.method_7593(27, 0, class_1713.field_7794, alex);
        assertTrue(alex.field_7512.cursor().method_7960());
        assertEquals(3, bea.method_31548().method_5438(0).method_7947());
        assertTrue(alex.method_31548().method_5438(0).method_7960());

        // When Bea leaves, the next tick closes the view and puts Alex back on his own inventory
        // menu.
        server.method_3760().standinRemove(bea);
        server.standinTick();
        assertSame(alex.standinInventoryMenu, alex.field_7512);
    }
}
