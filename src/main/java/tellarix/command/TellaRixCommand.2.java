package tellarix.command;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import java.util.function.Predicate;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2172;
import net.minecraft.class_2277;
import net.minecraft.class_2561;

import tellarix.BotSettings;
import tellarix.bot.ai.FollowFormation;
import tellarix.bot.loadout.RandomGearConfig;
import tellarix.bot.loadout.RandomGearGenerator;
import tellarix.extensions.ExtensionPuller;
import tellarix.kit.KitCli;
import tellarix.kit.KitManager;
import tellarix.nick.NickCli;
import tellarix.nick.SkinStorage;
import tellarix.settings.GameplaySettingsScope;
import tellarix.settings.SettingsCli;
import tellarix.settings.TechniquesCli;
import tellarix.team.TeamCreateCli;
import tellarix.team.TeamManager;
import tellarix.team.TeamTargetsCli;

public class TellaRixCommand {
    private static final Predicate<class_2168> REQUIRES_GAMEMASTER = class_2170.method_71774(class_2170.field_31839);
    /** Same as REQUIRES_GAMEMASTER, but command block sources are refused. */
    private static final Predicate<class_2168> REQUIRES_GAMEMASTER_NOT_COMMAND_BLOCK =
            REQUIRES_GAMEMASTER.and(src -> !isCommandBlockSource(src));

    private static final String[] DIFFICULTY_KNOBS = {
    "misschance", "accuracy", "clutch", "reaction",
    "shielddisablespeed", "shieldcharge", "strafe",
    "crittiming", "anchorspeed", "stunslam", "potspeed",
    "webdrainspeed", "webescapespeed", "elytramace"
};

    private static final String[] LEVEL_NAMES = {
        "easy", "medium", "hard", "expert", "professional"
    };

    private static final String[] DIFFICULTY_PRESETS = {
        "easy", "medium", "hard", "expert", "perfect"
    };

    public static void register() {
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) ->
            dispatcher.register(
                /** Builds the /tellarix command tree. */
                (LiteralArgumentBuilder) class_2170.method_9247("tellarix")
                    .then(class_2170.method_9247("spawn")
                        .requires(REQUIRES_GAMEMASTER)
                        .executes(ctx -> spawnBot((class_2168) ctx.getSource(), randomBotName()))
                        .then(class_2170.method_9244("pos", class_2277.method_9737())
                            .executes(ctx -> spawnBotAt((class_2168) ctx.getSource(), randomBotName(),
                                class_2277.method_9736(ctx, "pos"))))
                        .then(class_2170.method_9244("name", StringArgumentType.word())
                            .executes(ctx -> spawnBot((class_2168) ctx.getSource(), StringArgumentType.getString(ctx, "name")))
                            .then(class_2170.method_9244("pos", class_2277.method_9737())
                                .executes(ctx -> spawnBotAt((class_2168) ctx.getSource(), StringArgumentType.getString(ctx, "name"),
                                    class_2277.method_9736(ctx, "pos")))
                                .then(class_2170.method_9244("kit", StringArgumentType.word())
                                    .suggests((c, b) -> class_2172.method_9265(KitManager.list(((class_2168) c.getSource()).method_9211()), b))
                                    .executes(ctx -> spawnBotAtWithKit((class_2168) ctx.getSource(),
                                        StringArgumentType.getString(ctx, "name"), class_2277.method_9736(ctx, "pos"),
                                        StringArgumentType.getString(ctx, "kit")))))))
                    .then(class_2170.method_9247("kill")
                        .requires(REQUIRES_GAMEMASTER)
                        .executes(ctx -> killAll((class_2168) ctx.getSource()))
                        .then(class_2170.method_9244("name", BotTargetArgument.target())
                            .suggests(BotTargetArgument.SUGGEST)
                            .executes(ctx -> BotTargetArgument.runForEach(ctx, "name",
                                name -> killOne((class_2168) ctx.getSource(), name)))))
                    .then(class_2170.method_9247("version")
                        .requires(REQUIRES_GAMEMASTER)
                        .executes(ctx -> showVersion((class_2168) ctx.getSource())))
                    .then(class_2170.method_9247("extensions")
                        .requires(REQUIRES_GAMEMASTER)
                        .executes(ctx -> ExtensionPuller.list((class_2168) ctx.getSource()))
                        .then(class_2170.method_9247("list")
                            .executes(ctx -> ExtensionPuller.list((class_2168) ctx.getSource())))
                        .then(class_2170.method_9247("pull")
                            .then(class_2170.method_9244("extension", StringArgumentType.word())
                                .suggests((c, b) -> class_2172.method_9253(new String[]{"bounty-sim"}, b))
                                .executes(ctx -> ExtensionPuller.pull((class_2168) ctx.getSource(),
                                    StringArgumentType.getString(ctx, "extension")))))
                        .then(class_2170.method_9247("unload")
                            .then(class_2170.method_9244("extension", StringArgumentType.word())
                                .suggests((c, b) -> class_2172.method_9253(new String[]{"bounty-sim"}, b))
                                .executes(ctx -> ExtensionPuller.unload((class_2168) ctx.getSource(),
                                    StringArgumentType.getString(ctx, "extension")))))
                        .then(class_2170.method_9247("update")
                            .executes(ctx -> ExtensionPuller.update((class_2168) ctx.getSource()))))
                    .then(class_2170.method_9247("list")
                        .requires(REQUIRES_GAMEMASTER)
                        .executes(ctx -> listBots((class_2168) ctx.getSource())))
                    .then(class_2170.method_9247("viewinv")
                        .requires(REQUIRES_GAMEMASTER_NOT_COMMAND_BLOCK)
                        .then(class_2170.method_9244("name", BotTargetArgument.target())
                            .suggests(BotTargetArgument.SUGGEST)
                            .executes(ctx -> {
                                String who = BotTargetArgument.firstName((class_2168) ctx.getSource(), BotTargetArgument.get(ctx, "name"));
                                if (who == null) {
                                    ((class_2168) ctx.getSource()).method_9213(class_2561.method_43470("[TellaRix] No target matched."));
                                    return 0;
                                }
                                return viewInventory((class_2168) ctx.getSource(), who);
                            })))
                    .then(class_2170.method_9247("settings")
                        .requires(REQUIRES_GAMEMASTER)
                        .executes(ctx -> settingsRoot((class_2168) ctx.getSource()))
                        .then(class_2170.method_9247("list")
                            .executes(ctx -> SettingsCli.listAll((class_2168) ctx.getSource(), GameplaySettingsScope.global())))
                        .then(class_2170.method_9247("stun")
                            .then(class_2170.method_9247("slam")
                                .then(class_2170.method_9247("chance")
                                    .executes(ctx -> SettingsCli.showOne((class_2168) ctx.getSource(), GameplaySettingsScope.global(),
                                        "stunslamchance"))
                                    .then(class_2170.method_9244("percent", IntegerArgumentType.integer(0, 100))
                                        .executes(ctx -> SettingsCli.apply((class_2168) ctx.getSource(), GameplaySettingsScope.global(),
                                            "stunslamchance", String.valueOf(IntegerArgumentType.getInteger(ctx, "percent"))))))))
                        .then(class_2170.method_9244("setting", StringArgumentType.word())
                            .suggests((ctx, builder) -> SettingsCli.suggestSettings((class_2168) ctx.getSource(), builder))
                            .executes(ctx -> settingsShow((class_2168) ctx.getSource(), StringArgumentType.getString(ctx, "setting")))
                            .then(class_2170.method_9244("value", StringArgumentType.word())
                                .suggests((ctx, builder) -> SettingsCli.suggestValues((class_2168) ctx.getSource(), builder,
                                    StringArgumentType.getString(ctx, "setting")))
                                .executes(ctx -> settingsApply((class_2168) ctx.getSource(),
                                    StringArgumentType.getString(ctx, "setting"), StringArgumentType.getString(ctx, "value"))))))
                    .then(class_2170.method_9247("techniques")
                        .requires(REQUIRES_GAMEMASTER)
                        .executes(ctx -> TechniquesCli.listAll((class_2168) ctx.getSource(), GameplaySettingsScope.global()))
                        .then(class_2170.method_9247("list")
                            .executes(ctx -> TechniquesCli.listAll((class_2168) ctx.getSource(), GameplaySettingsScope.global())))
                        .then(class_2170.method_9247("info")
                            .then(class_2170.method_9244("technique", StringArgumentType.word())
                                .suggests((ctx, b) -> TechniquesCli.suggestKeys(b))
                                .executes(ctx -> TechniquesCli.showOne((class_2168) ctx.getSource(), GameplaySettingsScope.global(),
                                    StringArgumentType.getString(ctx, "technique")))))
                        .then(class_2170.method_9244("technique", StringArgumentType.word())
                            .suggests((ctx, b) -> TechniquesCli.suggestKeys(b))
                            .executes(ctx -> TechniquesCli.showOne((class_2168) ctx.getSource(), GameplaySettingsScope.global(),
                                StringArgumentType.getString(ctx, "technique")))
                            .then(class_2170.method_9247("variant")
                                .then(class_2170.method_9244("value", StringArgumentType.word())
                                    .suggests((ctx, b) -> TechniquesCli.suggestVariants(StringArgumentType.getString(ctx, "technique"), b))
                                    .executes(ctx -> TechniquesCli.applyVariant((class_2168) ctx.getSource(),
                                        GameplaySettingsScope.global(), StringArgumentType.getString(ctx, "technique"),
                                        StringArgumentType.getString(ctx, "value")))))
                            .then(class_2170.method_9244("state", StringArgumentType.word())
                                .suggests((ctx, b) -> TechniquesCli.suggestState(StringArgumentType.getString(ctx, "technique"), b))
                                .executes(ctx -> TechniquesCli.apply((class_2168) ctx.getSource(), GameplaySettingsScope.global(),
                                    StringArgumentType.getString(ctx, "technique"), StringArgumentType.getString(ctx, "state"))))))
                    .then(class_2170.method_9247("teamtechniques")
                        .requires(REQUIRES_GAMEMASTER)
                        .then(class_2170.method_9244("teamName", StringArgumentType.word())
                            .suggests((ctx, b) -> class_2172.method_9265(TeamManager.teamNames(), b))
                            .executes(ctx -> TechniquesCli.listAll((class_2168) ctx.getSource(),
                                GameplaySettingsScope.forTeam(StringArgumentType.getString(ctx, "teamName"))))
                            .then(class_2170.method_9247("list")
                                .executes(ctx -> TechniquesCli.listAll((class_2168) ctx.getSource(),
                                    GameplaySettingsScope.forTeam(StringArgumentType.getString(ctx, "teamName")))))
                            .then(class_2170.method_9247("info")
                                .then(class_2170.method_9244("technique", StringArgumentType.word())
                                    .suggests((ctx, b) -> TechniquesCli.suggestKeys(b))
                                    .executes(ctx -> TechniquesCli.showOne((class_2168) ctx.getSource(),
                                        GameplaySettingsScope.forTeam(StringArgumentType.getString(ctx, "teamName")),
                                        StringArgumentType.getString(ctx, "technique")))))
                            .then(class_2170.method_9244("technique", StringArgumentType.word())
                                .suggests((ctx, b) -> TechniquesCli.suggestKeys(b))
                                .executes(ctx -> TechniquesCli.showOne((class_2168) ctx.getSource(),
                                    GameplaySettingsScope.forTeam(StringArgumentType.getString(ctx, "teamName")),
                                    StringArgumentType.getString(ctx, "technique")))
                                .then(class_2170.method_9247("variant")
                                    .then(class_2170.method_9244("value", StringArgumentType.word())
                                        .suggests((ctx, b) -> TechniquesCli.suggestVariants(StringArgumentType.getString(ctx, "technique"), b))
                                        .executes(ctx -> TechniquesCli.applyVariant((class_2168) ctx.getSource(),
                                            GameplaySettingsScope.forTeam(StringArgumentType.getString(ctx, "teamName")),
                                            StringArgumentType.getString(ctx, "technique"), StringArgumentType.getString(ctx, "value")))))
                                .then(class_2170.method_9244("state", StringArgumentType.word())
                                    .suggests((ctx, b) -> TechniquesCli.suggestState(StringArgumentType.getString(ctx, "technique"), b))
                                    .executes(ctx -> TechniquesCli.apply((class_2168) ctx.getSource(),
                                        GameplaySettingsScope.forTeam(StringArgumentType.getString(ctx, "teamName")),
                                        StringArgumentType.getString(ctx, "technique"), StringArgumentType.getString(ctx, "state")))))))
                    .then(class_2170.method_9247("difficulty")
                        .requires(REQUIRES_GAMEMASTER)
                        .then(class_2170.method_9247("preset")
                            .then(class_2170.method_9244("level", StringArgumentType.word())
                                .suggests((c, b) -> class_2172.method_9253(DIFFICULTY_PRESETS, b))
                                .executes(ctx -> setGlobalDifficultyPreset((class_2168) ctx.getSource(),
                                    StringArgumentType.getString(ctx, "level")))))
                        .then(class_2170.method_9247("list")
                            .executes(ctx -> difficultyList((class_2168) ctx.getSource(), BotSettings.difficultyParams, "global")))
                        .then(class_2170.method_9244("knob", StringArgumentType.word())
                            .suggests((c, b) -> class_2172.method_9253(DIFFICULTY_KNOBS, b))
                            .executes(ctx -> difficultyKnobPresets((class_2168) ctx.getSource(),
                                StringArgumentType.getString(ctx, "knob")))
                            .then(class_2170.method_9244("value", DoubleArgumentType.doubleArg())
                                .executes(ctx -> setDifficultyKnob((class_2168) ctx.getSource(), BotSettings.difficultyParams, "global",
                                    StringArgumentType.getString(ctx, "knob"), DoubleArgumentType.getDouble(ctx, "value"))))
                            .then(class_2170.method_9244("level", StringArgumentType.word())
                                .suggests((c, b) -> class_2172.method_9253(LEVEL_NAMES, b))
                                .executes(ctx -> setDifficultyKnobNamed((class_2168) ctx.getSource(), BotSettings.difficultyParams,
                                    "global", StringArgumentType.getString(ctx, "knob"), StringArgumentType.getString(ctx, "level"))))))
                    .then(class_2170.method_9247("teamdifficulty")
                        .requires(REQUIRES_GAMEMASTER)
                        .then(class_2170.method_9244("teamName", StringArgumentType.word())
                            .suggests((c, b) -> class_2172.method_9265(TeamManager.teamNames(), b))
                            .then(class_2170.method_9247("list")
                                .executes(ctx -> difficultyListTeam((class_2168) ctx.getSource(),
                                    StringArgumentType.getString(ctx, "teamName"))))
                            .then(class_2170.method_9247("preset")
                                .then(class_2170.method_9244("level", StringArgumentType.word())
                                    .suggests((c, b) -> class_2172.method_9253(DIFFICULTY_PRESETS, b))
                                    .executes(ctx -> setTeamDifficultyPreset((class_2168) ctx.getSource(),
                                        StringArgumentType.getString(ctx, "teamName"), StringArgumentType.getString(ctx, "level")))))
                            .then(class_2170.method_9244("knob", StringArgumentType.word())
                                .suggests((c, b) -> class_2172.method_9253(DIFFICULTY_KNOBS, b))
                                .executes(ctx -> difficultyKnobPresets((class_2168) ctx.getSource(),
                                    StringArgumentType.getString(ctx, "knob")))
                                .then(class_2170.method_9244("value", DoubleArgumentType.doubleArg())
                                    .executes(ctx -> setDifficultyKnobTeam((class_2168) ctx.getSource(),
                                        StringArgumentType.getString(ctx, "teamName"), StringArgumentType.getString(ctx, "knob"),
                                        DoubleArgumentType.getDouble(ctx, "value"))))
                                .then(class_2170.method_9244("level", StringArgumentType.word())
                                    .suggests((c, b) -> class_2172.method_9253(LEVEL_NAMES, b))
                                    .executes(ctx -> setDifficultyKnobTeamNamed((class_2168) ctx.getSource(),
                                        StringArgumentType.getString(ctx, "teamName"), StringArgumentType.getString(ctx, "knob"),
                                        StringArgumentType.getString(ctx, "level")))))))
                    .then(class_2170.method_9247("mass_spawn")
                        .requires(REQUIRES_GAMEMASTER)
                        .then(class_2170.method_9244("count", IntegerArgumentType.integer(1, 1000))
                            .executes(ctx -> massSpawn((class_2168) ctx.getSource(), IntegerArgumentType.getInteger(ctx, "count")))
                            .then(class_2170.method_9244("pos", class_2277.method_9737())
                                .executes(ctx -> massSpawnAt((class_2168) ctx.getSource(), IntegerArgumentType.getInteger(ctx, "count"),
                                    class_2277.method_9736(ctx, "pos"))))))
                    .then(class_2170.method_9247("teammass_spawn")
                        .requires(REQUIRES_GAMEMASTER)
                        .then(class_2170.method_9244("teamName", StringArgumentType.word())
                            .suggests((c, b) -> class_2172.method_9265(TeamManager.teamNames(), b))
                            .then(class_2170.method_9244("amount", IntegerArgumentType.integer(1, 1000))
                                .then(class_2170.method_9244("kit", StringArgumentType.word())
                                    .suggests((c, b) -> class_2172.method_9265(KitManager.list(((class_2168) c.getSource()).method_9211()), b))
                                    .executes(ctx -> teamMassSpawn((class_2168) ctx.getSource(),
                                        StringArgumentType.getString(ctx, "teamName"), IntegerArgumentType.getInteger(ctx, "amount"),
                                        StringArgumentType.getString(ctx, "kit")))
                                    .then(class_2170.method_9244("pos", class_2277.method_9737())
                                        .executes(ctx -> teamMassSpawnAt((class_2168) ctx.getSource(),
                                            StringArgumentType.getString(ctx, "teamName"), IntegerArgumentType.getInteger(ctx, "amount"),
                                            StringArgumentType.getString(ctx, "kit"), class_2277.method_9736(ctx, "pos"))))))))
                    .then(class_2170.method_9247("createkit")
                        .requires(REQUIRES_GAMEMASTER_NOT_COMMAND_BLOCK)
                        .then(class_2170.method_9244("name", StringArgumentType.word())
                            .executes(ctx -> createKit((class_2168) ctx.getSource(), StringArgumentType.getString(ctx, "name")))))
                    .then(class_2170.method_9247("updatekit")
                        .requires(REQUIRES_GAMEMASTER_NOT_COMMAND_BLOCK)
                        .then(class_2170.method_9244("name", StringArgumentType.word())
                            .suggests((ctx, builder) -> class_2172.method_9265(KitManager.list(((class_2168) ctx.getSource())
                                .method_9211()), builder))
                            .executes(ctx -> KitCli.updateKit((class_2168) ctx.getSource(),
                                ((class_2168) ctx.getSource()).method_9211(), StringArgumentType.getString(ctx, "name")))))
                    .then(class_2170.method_9247("deletekit")
                        .requires(REQUIRES_GAMEMASTER)
                        .executes(ctx -> deletekitRoot((class_2168) ctx.getSource()))
                        .then(class_2170.method_9247("list")
                            .executes(ctx -> KitCli.listKits((class_2168) ctx.getSource(),
                                ((class_2168) ctx.getSource()).method_9211())))
                        .then(class_2170.method_9244("kit", StringArgumentType.word())
                            .suggests((ctx, builder) -> class_2172.method_9265(KitManager.list(((class_2168) ctx.getSource())
                                .method_9211()), builder))
                            .executes(ctx -> KitCli.deleteKit((class_2168) ctx.getSource(),
                                ((class_2168) ctx.getSource()).method_9211(), StringArgumentType.getString(ctx, "kit")))))
                    .then(class_2170.method_9247("givekit")
                        .requires(REQUIRES_GAMEMASTER)
                        .executes(ctx -> givekitRoot((class_2168) ctx.getSource()))
                        .then(class_2170.method_9247("list")
                            .executes(ctx -> KitCli.listKits((class_2168) ctx.getSource(),
                                ((class_2168) ctx.getSource()).method_9211())))
                        .then(class_2170.method_9244("kit", StringArgumentType.word())
                            .suggests((ctx, builder) -> class_2172.method_9265(KitManager.list(((class_2168) ctx.getSource())
                                .method_9211()), builder))
                            .executes(ctx -> givekitNeedPlayer((class_2168) ctx.getSource(),
                                StringArgumentType.getString(ctx, "kit")))
                            .then(class_2170.method_9244("player", BotTargetArgument.target())
                                .suggests(BotTargetArgument.SUGGEST)
                                .executes(ctx -> {
                                    /** Gives the kit to every matched target. */
                                    String kit = StringArgumentType.getString(ctx, "kit");
                                    return BotTargetArgument.runForEach(ctx, "player",
                                        name -> KitCli.giveToPlayer((class_2168) ctx.getSource(),
                                            ((class_2168) ctx.getSource()).method_9211(), kit, name));
                                }))))
                    .then(class_2170.method_9247("givekitall")
                        .requires(REQUIRES_GAMEMASTER)
                        .executes(ctx -> givekitallRoot((class_2168) ctx.getSource()))
                        .then(class_2170.method_9244("kit", StringArgumentType.word())
                            .suggests((ctx, builder) -> class_2172.method_9265(KitManager.list(((class_2168) ctx.getSource())
                                .method_9211()), builder))
                            .executes(ctx -> KitCli.giveToAll((class_2168) ctx.getSource(),
                                ((class_2168) ctx.getSource()).method_9211(), StringArgumentType.getString(ctx, "kit")))))
                    .then(class_2170.method_9247("kiticon")
                        .requires(REQUIRES_GAMEMASTER_NOT_COMMAND_BLOCK)
                        .executes(ctx -> openKitIconMenu((class_2168) ctx.getSource())))
                    .then(class_2170.method_9247("getkitid")
                        .requires(REQUIRES_GAMEMASTER)
                        .executes(ctx -> getkitidRoot((class_2168) ctx.getSource()))
                        .then(class_2170.method_9244("kit", StringArgumentType.word())
                            .suggests((ctx, builder) -> class_2172.method_9265(KitManager.list(((class_2168) ctx.getSource())
                                .method_9211()), builder))
                            .executes(ctx -> KitCli.getKitId((class_2168) ctx.getSource(),
                                ((class_2168) ctx.getSource()).method_9211(), StringArgumentType.getString(ctx, "kit")))))
                    .then(class_2170.method_9247("givekitid")
                        .requires(REQUIRES_GAMEMASTER)
                        .then(class_2170.method_9244("target", BotTargetArgument.target())
                            .suggests(BotTargetArgument.SUGGEST)
                            .then(class_2170.method_9244("kitId", StringArgumentType.greedyString())
                                .executes(ctx -> {
                                    class_2168 src = (class_2168) ctx.getSource();
                                    String saved = KitCli.importKitId(src, src.method_9211(), StringArgumentType.getString(ctx, "kitId"));
                                    if (saved == null) return 0;
                                    return BotTargetArgument.runForEach(ctx, "target",
                                        name -> KitCli.giveToPlayer(src, src.method_9211(), saved, name));
                                })))
                        .then(class_2170.method_9244("kitId", StringArgumentType.greedyString())
                            .executes(ctx -> KitCli.giveKitId((class_2168) ctx.getSource(),
                                ((class_2168) ctx.getSource()).method_9211(), StringArgumentType.getString(ctx, "kitId")))))
                    .then(class_2170.method_9247("teamgivekitid")
                        .requires(REQUIRES_GAMEMASTER)
                        .then(class_2170.method_9244("teamName", StringArgumentType.word())
                            .suggests((ctx, builder) -> class_2172.method_9265(TeamManager.teamNames(), builder))
                            .then(class_2170.method_9244("kitId", StringArgumentType.greedyString())
                                .executes(ctx -> KitCli.giveTeamKitId((class_2168) ctx.getSource(),
                                    ((class_2168) ctx.getSource()).method_9211(), StringArgumentType.getString(ctx, "teamName"),
                                    StringArgumentType.getString(ctx, "kitId"))))))
                    .then(class_2170.method_9247("givekitallid")
                        .requires(REQUIRES_GAMEMASTER)
                        .then(class_2170.method_9244("kitId", StringArgumentType.greedyString())
                            .executes(ctx -> KitCli.giveAllKitId((class_2168) ctx.getSource(),
                                ((class_2168) ctx.getSource()).method_9211(), StringArgumentType.getString(ctx, "kitId")))))
                    .then(class_2170.method_9247("teamcreate")
                        .requires(REQUIRES_GAMEMASTER)
                        .then(class_2170.method_9244("teamName", StringArgumentType.word())
                            .executes(ctx -> teamcreateRoot((class_2168) ctx.getSource(),
                                StringArgumentType.getString(ctx, "teamName")))
                            .then(class_2170.method_9247("list")
                                .executes(ctx -> TeamCreateCli.show((class_2168) ctx.getSource(),
                                    StringArgumentType.getString(ctx, "teamName"))))
                            .then(class_2170.method_9247("addbot")
                                .then(class_2170.method_9244("bot", BotTargetArgument.target())
                                    .suggests(BotTargetArgument.SUGGEST)
                                    .executes(ctx -> {
                                        String team = StringArgumentType.getString(ctx, "teamName");
                                        return BotTargetArgument.runForEach(ctx, "bot",
                                            name -> TeamCreateCli.addBot((class_2168) ctx.getSource(), team, name));
                                    })))
                            .then(class_2170.method_9247("removebot")
                                .then(class_2170.method_9244("bot", BotTargetArgument.target())
                                    .suggests(BotTargetArgument.SUGGEST)
                                    .executes(ctx -> {
                                        String team = StringArgumentType.getString(ctx, "teamName");
                                        return BotTargetArgument.runForEach(ctx, "bot",
                                            name -> TeamCreateCli.removeBot((class_2168) ctx.getSource(), team, name));
                                    })))
                            .then(class_2170.method_9247("addplayer")
                                .then(class_2170.method_9244("player", BotTargetArgument.target())
                                    .suggests(BotTargetArgument.SUGGEST)
                                    .executes(ctx -> {
                                        String team = StringArgumentType.getString(ctx, "teamName");
                                        return BotTargetArgument.runForEach(ctx, "player",
                                            name -> TeamCreateCli.addPlayer((class_2168) ctx.getSource(), team, name));
                                    })))
                            .then(class_2170.method_9247("removeplayer")
                                .then(class_2170.method_9244("player", BotTargetArgument.target())
                                    .suggests(BotTargetArgument.SUGGEST)
                                    .executes(ctx -> {
                                        String team = StringArgumentType.getString(ctx, "teamName");
                                        return BotTargetArgument.runForEach(ctx, "player",
                                            name -> TeamCreateCli.removePlayer((class_2168) ctx.getSource(), team, name));
                                    })))
                            .then(class_2170.method_9247("clearbots")
                                .executes(ctx -> TeamCreateCli.clearBots((class_2168) ctx.getSource(),
                                    StringArgumentType.getString(ctx, "teamName"))))
                            .then(class_2170.method_9247("clearplayers")
                                .executes(ctx -> TeamCreateCli.clearPlayers((class_2168) ctx.getSource(),
                                    StringArgumentType.getString(ctx, "teamName"))))
                            .then(class_2170.method_9247("clear")
                                .executes(ctx -> TeamCreateCli.clearRoster((class_2168) ctx.getSource(),
                                    StringArgumentType.getString(ctx, "teamName"))))))
                    .then(class_2170.method_9247("teammembers")
                        .requires(REQUIRES_GAMEMASTER)
                        .then(class_2170.method_9244("teamName", StringArgumentType.word())
                            .suggests((ctx, builder) -> class_2172.method_9265(TeamManager.teamNames(), builder))
                            .executes(ctx -> openTeamBuilderGui((class_2168) ctx.getSource(),
                                StringArgumentType.getString(ctx, "teamName"), true))
                            .then(class_2170.method_9247("add")
                                .then(class_2170.method_9244("targets", BotTargetArgument.target())
                                    .suggests(BotTargetArgument.SUGGEST)
                                    .executes(ctx -> teamMembersAdd(ctx, StringArgumentType.getString(ctx, "teamName")))))
                            .then(class_2170.method_9247("addall")
                                .executes(ctx -> teamMembersAddAll((class_2168) ctx.getSource(),
                                    StringArgumentType.getString(ctx, "teamName"))))
                            .then(class_2170.method_9247("addnear")
                                .then(class_2170.method_9244("radius", DoubleArgumentType.doubleArg(0.0))
                                    .executes(ctx -> teamMembersAddNear((class_2168) ctx.getSource(),
                                        StringArgumentType.getString(ctx, "teamName"), DoubleArgumentType.getDouble(ctx, "radius")))))
                            .then(class_2170.method_9247("remove")
                                .then(class_2170.method_9244("targets", BotTargetArgument.target())
                                    .suggests(BotTargetArgument.SUGGEST)
                                    .executes(ctx -> teamMembersRemove(ctx, StringArgumentType.getString(ctx, "teamName")))))
                            .then(class_2170.method_9247("clear")
                                .executes(ctx -> TeamCreateCli.clearBots((class_2168) ctx.getSource(),
                                    StringArgumentType.getString(ctx, "teamName"))))
                            .then(class_2170.method_9247("list")
                                .executes(ctx -> TeamCreateCli.show((class_2168) ctx.getSource(),
                                    StringArgumentType.getString(ctx, "teamName"))))))
                    .then(class_2170.method_9247("teamsettings")
                        .requires(REQUIRES_GAMEMASTER)
                        .then(class_2170.method_9244("teamName", StringArgumentType.word())
                            .suggests((ctx, builder) -> class_2172.method_9265(TeamManager.teamNames(), builder))
                            .executes(ctx -> teamSettingsRoot((class_2168) ctx.getSource(),
                                StringArgumentType.getString(ctx, "teamName")))
                            .then(class_2170.method_9247("list")
                                .executes(ctx -> SettingsCli.listAll((class_2168) ctx.getSource(),
                                    GameplaySettingsScope.forTeam(StringArgumentType.getString(ctx, "teamName")))))
                            .then(class_2170.method_9247("stun")
                                .then(class_2170.method_9247("slam")
                                    .then(class_2170.method_9247("chance")
                                        .executes(ctx -> SettingsCli.showOne((class_2168) ctx.getSource(),
                                            GameplaySettingsScope.forTeam(StringArgumentType.getString(ctx, "teamName")), "stunslamchance"))
                                        .then(class_2170.method_9244("percent", IntegerArgumentType.integer(0, 100))
                                            .executes(ctx -> SettingsCli.apply((class_2168) ctx.getSource(),
                                                GameplaySettingsScope.forTeam(StringArgumentType.getString(ctx, "teamName")), "stunslamchance",
                                                String.valueOf(IntegerArgumentType.getInteger(ctx, "percent"))))))))
                            .then(class_2170.method_9244("setting", StringArgumentType.word())
                                .suggests((ctx, builder) -> SettingsCli.suggestSettings((class_2168) ctx.getSource(), builder))
                                .executes(ctx -> teamSettingsShow((class_2168) ctx.getSource(),
                                    StringArgumentType.getString(ctx, "teamName"), StringArgumentType.getString(ctx, "setting")))
                                .then(class_2170.method_9244("value", StringArgumentType.word())
                                    .suggests((ctx, builder) -> SettingsCli.suggestValues((class_2168) ctx.getSource(), builder,
                                        StringArgumentType.getString(ctx, "setting")))
                                    .executes(ctx -> teamSettingsApply((class_2168) ctx.getSource(),
                                        StringArgumentType.getString(ctx, "teamName"), StringArgumentType.getString(ctx, "setting"),
                                        StringArgumentType.getString(ctx, "value")))))))
                    .then(class_2170.method_9247("teamtargets")
                        .requires(REQUIRES_GAMEMASTER)
                        .then(class_2170.method_9244("teamName", StringArgumentType.word())
                            .suggests((ctx, builder) -> class_2172.method_9265(TeamManager.teamNames(), builder))
                            .executes(ctx -> teamtargetsRoot((class_2168) ctx.getSource(),
                                StringArgumentType.getString(ctx, "teamName")))
                            .then(class_2170.method_9247("list")
                                .executes(ctx -> TeamTargetsCli.show((class_2168) ctx.getSource(),
                                    StringArgumentType.getString(ctx, "teamName"))))
                            .then(class_2170.method_9247("mode")
                                .then(class_2170.method_9244("mode", StringArgumentType.word())
                                    .suggests((ctx, builder) -> TeamTargetsCli.suggestModes((class_2168) ctx.getSource(), builder))
                                    .executes(ctx -> TeamTargetsCli.setMode((class_2168) ctx.getSource(),
                                        StringArgumentType.getString(ctx, "teamName"), StringArgumentType.getString(ctx, "mode")))))
                            .then(class_2170.method_9247("add")
                                .then(class_2170.method_9244("player", BotTargetArgument.target())
                                    .suggests(BotTargetArgument.SUGGEST)
                                    .executes(ctx -> {
                                        String team = StringArgumentType.getString(ctx, "teamName");
                                        return BotTargetArgument.runForEach(ctx, "player",
                                            name -> TeamTargetsCli.addTarget((class_2168) ctx.getSource(), team, name));
                                    })))
                            .then(class_2170.method_9247("remove")
                                .then(class_2170.method_9244("player", BotTargetArgument.target())
                                    .suggests(BotTargetArgument.SUGGEST)
                                    .executes(ctx -> {
                                        String team = StringArgumentType.getString(ctx, "teamName");
                                        return BotTargetArgument.runForEach(ctx, "player",
                                            name -> TeamTargetsCli.removeTarget((class_2168) ctx.getSource(), team, name));
                                    })))
                            .then(class_2170.method_9247("clear")
                                .executes(ctx -> TeamTargetsCli.clearTargets((class_2168) ctx.getSource(),
                                    StringArgumentType.getString(ctx, "teamName"))))
                            .then(class_2170.method_9247("addteam")
                                .then(class_2170.method_9244("otherTeam", StringArgumentType.word())
                                    .suggests((ctx, builder) -> TeamTargetsCli.suggestOtherTeams((class_2168) ctx.getSource(), builder,
                                        StringArgumentType.getString(ctx, "teamName")))
                                    .executes(ctx -> TeamTargetsCli.addTargetTeam((class_2168) ctx.getSource(),
                                        StringArgumentType.getString(ctx, "teamName"), StringArgumentType.getString(ctx, "otherTeam")))))
                            .then(class_2170.method_9247("removeteam")
                                .then(class_2170.method_9244("otherTeam", StringArgumentType.word())
                                    .suggests((ctx, builder) -> TeamTargetsCli.suggestOtherTeams((class_2168) ctx.getSource(), builder,
                                        StringArgumentType.getString(ctx, "teamName")))
                                    .executes(ctx -> TeamTargetsCli.removeTargetTeam((class_2168) ctx.getSource(),
                                        StringArgumentType.getString(ctx, "teamName"), StringArgumentType.getString(ctx, "otherTeam")))))
                            .then(class_2170.method_9247("clearteams")
                                .executes(ctx -> TeamTargetsCli.clearTargetTeams((class_2168) ctx.getSource(),
                                    StringArgumentType.getString(ctx, "teamName"))))
                            .then(class_2170.method_9247("revenge")
                                .then(class_2170.method_9244("value", StringArgumentType.word())
                                    .suggests((ctx, builder) -> class_2172.method_9253(new String[]{"on", "off", "toggle"}, builder))
                                    .executes(ctx -> {
                                        try {
                                            return TeamTargetsCli.setRevenge((class_2168) ctx.getSource(),
                                                StringArgumentType.getString(ctx, "teamName"), StringArgumentType.getString(ctx, "value"));
                                        } catch (IllegalArgumentException e) {
                                            ((class_2168) ctx.getSource()).method_9213(class_2561.method_43470("[TellaRix] " + e.getMessage()));
                                            return 0;
                                        }
                                    })))))
                    .then(class_2170.method_9247("teamdelete")
                        .requires(REQUIRES_GAMEMASTER)
                        .then(class_2170.method_9244("teamName", StringArgumentType.word())
                            .suggests((ctx, builder) -> class_2172.method_9265(TeamManager.teamNames(), builder))
                            .executes(ctx -> openTeamDeleteConfirm((class_2168) ctx.getSource(),
                                StringArgumentType.getString(ctx, "teamName")))
                            .then(class_2170.method_9247("confirm")
                                .executes(ctx -> teamDeleteNow((class_2168) ctx.getSource(),
                                    StringArgumentType.getString(ctx, "teamName"))))))
                    .then(class_2170.method_9247("teamalliance")
                        .requires(REQUIRES_GAMEMASTER)
                        .then(class_2170.method_9244("teamName", StringArgumentType.word())
                            .suggests((c, b) -> class_2172.method_9265(TeamManager.teamNames(), b))
                            .then(class_2170.method_9247("list")
                                .executes(ctx -> teamAllianceList((class_2168) ctx.getSource(),
                                    StringArgumentType.getString(ctx, "teamName"))))
                            .then(class_2170.method_9247("clear")
                                .executes(ctx -> teamAllianceClear((class_2168) ctx.getSource(),
                                    StringArgumentType.getString(ctx, "teamName"))))
                            .then(class_2170.method_9247("add")
                                .then(class_2170.method_9244("teamName2", StringArgumentType.word())
                                    .suggests((c, b) -> class_2172.method_9265(TeamManager.teamNames(), b))
                                    .executes(ctx -> teamAlliance((class_2168) ctx.getSource(),
                                        StringArgumentType.getString(ctx, "teamName"), StringArgumentType.getString(ctx, "teamName2"), true))))
                            .then(class_2170.method_9247("remove")
                                .then(class_2170.method_9244("teamName2", StringArgumentType.word())
                                    .suggests((c, b) -> class_2172.method_9265(TeamManager.teamNames(), b))
                                    .executes(ctx -> teamAlliance((class_2168) ctx.getSource(),
                                        StringArgumentType.getString(ctx, "teamName"), StringArgumentType.getString(ctx, "teamName2"), false))))))
                    .then(class_2170.method_9247("teamgivekit")
                        .requires(REQUIRES_GAMEMASTER)
                        .then(class_2170.method_9244("teamName", StringArgumentType.word())
                            .suggests((ctx, builder) -> class_2172.method_9265(TeamManager.teamNames(), builder))
                            .executes(ctx -> teamgivekitRoot((class_2168) ctx.getSource(),
                                StringArgumentType.getString(ctx, "teamName")))
                            .then(class_2170.method_9244("kit", StringArgumentType.word())
                                .suggests((ctx, builder) -> class_2172.method_9265(KitManager.list(((class_2168) ctx.getSource())
                                    .method_9211()), builder))
                                .executes(ctx -> KitCli.giveToTeam((class_2168) ctx.getSource(),
                                    ((class_2168) ctx.getSource()).method_9211(), StringArgumentType.getString(ctx, "teamName"),
                                    StringArgumentType.getString(ctx, "kit"))))))
                    .then(class_2170.method_9247("attack")
                        .requires(REQUIRES_GAMEMASTER)
                        .then(class_2170.method_9247("stop")
                            .then(class_2170.method_9244("botName", BotTargetArgument.target())
                                .suggests(BotTargetArgument.SUGGEST)
                                .executes(ctx -> BotTargetArgument.runForEach(ctx, "botName",
                                    name -> stopAttack((class_2168) ctx.getSource(), name)))))
                        .then(class_2170.method_9244("playerName", BotTargetArgument.target())
                            .suggests(BotTargetArgument.SUGGEST)
                            .then(class_2170.method_9244("botName", BotTargetArgument.target())
                                .suggests(BotTargetArgument.SUGGEST)
                                .executes(ctx -> {
                                    String player = BotTargetArgument.firstName((class_2168) ctx.getSource(),
                                        BotTargetArgument.get(ctx, "playerName"));
                                    if (player == null) {
                                        ((class_2168) ctx.getSource()).method_9213(class_2561.method_43470("[TellaRix] No target matched."));
                                        return 0;
                                    }
                                    return BotTargetArgument.runForEach(ctx, "botName",
                                        name -> startAttack((class_2168) ctx.getSource(), player, name));
                                }))))
                    .then(class_2170.method_9247("follow")
                        .requires(REQUIRES_GAMEMASTER)
                        .then(class_2170.method_9244("botName", BotTargetArgument.target())
                            .suggests(BotTargetArgument.SUGGEST)
                            .then(class_2170.method_9247("stop")
                                .executes(ctx -> BotTargetArgument.runForEach(ctx, "botName",
                                    name -> stopFollow((class_2168) ctx.getSource(), name))))
                            .then(class_2170.method_9244("playerName", BotTargetArgument.target())
                                .suggests(BotTargetArgument.SUGGEST)
                                .executes(ctx -> {
                                    String player = BotTargetArgument.firstName((class_2168) ctx.getSource(),
                                        BotTargetArgument.get(ctx, "playerName"));
                                    if (player == null) {
                                        ((class_2168) ctx.getSource()).method_9213(class_2561.method_43470("[TellaRix] No player matched."));
                                        return 0;
                                    }
                                    return BotTargetArgument.runForEach(ctx, "botName",
                                        name -> startFollow((class_2168) ctx.getSource(), name, player));
                                }))))
                    .then(class_2170.method_9247("teamfollow")
                        .requires(REQUIRES_GAMEMASTER)
                        .then(class_2170.method_9244("teamName", StringArgumentType.word())
                            .suggests((ctx, builder) -> class_2172.method_9265(TeamManager.teamNames(), builder))
                            .then(class_2170.method_9247("stop")
                                .executes(ctx -> teamFollowStop((class_2168) ctx.getSource(),
                                    StringArgumentType.getString(ctx, "teamName"))))
                            .then(class_2170.method_9244("targetName", StringArgumentType.word())
                                .suggests((ctx, builder) -> class_2172.method_9265(teamFollowTargetNames(((class_2168) ctx.getSource())
                                    .method_9211()), builder))
                                .executes(ctx -> teamFollowStart((class_2168) ctx.getSource(),
                                    StringArgumentType.getString(ctx, "teamName"), StringArgumentType.getString(ctx, "targetName"), null, 0,
                                    false, 0))
                                .then(class_2170.method_9244("formation", StringArgumentType.word())
                                    .suggests((ctx, builder) -> class_2172.method_9253(FollowFormation.names(), builder))
                                    .executes(ctx -> teamFollowStart((class_2168) ctx.getSource(),
                                        StringArgumentType.getString(ctx, "teamName"), StringArgumentType.getString(ctx, "targetName"),
                                        StringArgumentType.getString(ctx, "formation"), 0, false, 0))
                                    .then(class_2170.method_9247("elytra")
                                        .executes(ctx -> teamFollowStart((class_2168) ctx.getSource(),
                                            StringArgumentType.getString(ctx, "teamName"), StringArgumentType.getString(ctx, "targetName"),
                                            StringArgumentType.getString(ctx, "formation"), 0, true, 0))
                                        .then(class_2170.method_9244("flyCount", IntegerArgumentType.integer(1, 200))
                                            .executes(ctx -> teamFollowStart((class_2168) ctx.getSource(),
                                                StringArgumentType.getString(ctx, "teamName"), StringArgumentType.getString(ctx, "targetName"),
                                                StringArgumentType.getString(ctx, "formation"), 0, true,
                                                IntegerArgumentType.getInteger(ctx, "flyCount")))))
                                    .then(class_2170.method_9244("perRow", IntegerArgumentType.integer(1, 50))
                                        .executes(ctx -> teamFollowStart((class_2168) ctx.getSource(),
                                            StringArgumentType.getString(ctx, "teamName"), StringArgumentType.getString(ctx, "targetName"),
                                            StringArgumentType.getString(ctx, "formation"), IntegerArgumentType.getInteger(ctx, "perRow"), false, 0))
                                        .then(class_2170.method_9247("elytra")
                                            .executes(ctx -> teamFollowStart((class_2168) ctx.getSource(),
                                                StringArgumentType.getString(ctx, "teamName"), StringArgumentType.getString(ctx, "targetName"),
                                                StringArgumentType.getString(ctx, "formation"), IntegerArgumentType.getInteger(ctx, "perRow"), true, 0))
                                            .then(class_2170.method_9244("flyCount", IntegerArgumentType.integer(1, 200))
                                                .executes(ctx -> teamFollowStart((class_2168) ctx.getSource(),
                                                    StringArgumentType.getString(ctx, "teamName"), StringArgumentType.getString(ctx, "targetName"),
                                                    StringArgumentType.getString(ctx, "formation"), IntegerArgumentType.getInteger(ctx, "perRow"), true,
                                                    IntegerArgumentType.getInteger(ctx, "flyCount"))))))))))
                    .then(class_2170.method_9247("recordpov")
                        .requires(REQUIRES_GAMEMASTER)
                        .then(class_2170.method_9244("bot", BotTargetArgument.target())
                            .suggests(BotTargetArgument.SUGGEST)
                            .executes(ctx -> BotTargetArgument.runForEach(ctx, "bot",
                                name -> recordPovStart((class_2168) ctx.getSource(), name)))))
                    .then(class_2170.method_9247("recordpovstop")
                        .requires(REQUIRES_GAMEMASTER)
                        .executes(ctx -> recordPovStop((class_2168) ctx.getSource())))
                    .then(class_2170.method_9247("recordpovlist")
                        .requires(REQUIRES_GAMEMASTER)
                        .executes(ctx -> recordPovList((class_2168) ctx.getSource())))
                    .then(class_2170.method_9247("ffa")
                        .requires(REQUIRES_GAMEMASTER)
                        .then(class_2170.method_9247("start")
                            .executes(ctx -> ffaSet((class_2168) ctx.getSource(), true)))
                        .then(class_2170.method_9247("stop")
                            .executes(ctx -> ffaSet((class_2168) ctx.getSource(), false)))
                        .then(class_2170.method_9247("config")
                            .executes(ctx -> ffaConfigList((class_2168) ctx.getSource()))
                            .then(class_2170.method_9247("randomdifficulties")
                                .executes(ctx -> ffaRandomDiffSet((class_2168) ctx.getSource(), !BotSettings.ffaRandomDifficulties))
                                .then(class_2170.method_9244("value", BoolArgumentType.bool())
                                    .executes(ctx -> ffaRandomDiffSet((class_2168) ctx.getSource(), BoolArgumentType.getBool(ctx, "value")))))
                            .then(class_2170.method_9247("randompresets")
                                .executes(ctx -> ffaRandomDiffSet((class_2168) ctx.getSource(), !BotSettings.ffaRandomDifficulties))
                                .then(class_2170.method_9244("value", BoolArgumentType.bool())
                                    .executes(ctx -> ffaRandomDiffSet((class_2168) ctx.getSource(), BoolArgumentType.getBool(ctx, "value")))))))
                    .then(class_2170.method_9247("stunslampractice")
                        .requires(REQUIRES_GAMEMASTER)
                        .executes(ctx -> spawnStunDummy((class_2168) ctx.getSource())))
                    .then(class_2170.method_9247("nick")
                        .requires(REQUIRES_GAMEMASTER)
                        .then(class_2170.method_9244("player", BotTargetArgument.target())
                            .suggests(BotTargetArgument.SUGGEST)
                            .then(class_2170.method_9247("stop")
                                .executes(ctx -> BotTargetArgument.runForEach(ctx, "player",
                                    name -> NickCli.stop((class_2168) ctx.getSource(), name))))
                            .then(class_2170.method_9244("nickname", StringArgumentType.word())
                                .executes(ctx -> BotTargetArgument.runForEach(ctx, "player",
                                    name -> NickCli.nick((class_2168) ctx.getSource(), name, StringArgumentType.getString(ctx, "nickname"),
                                        null)))
                                .then(class_2170.method_9244("skin", StringArgumentType.word())
                                    .suggests((c, b) -> class_2172.method_9265(SkinStorage.list(((class_2168) c.getSource()).method_9211()), b))
                                    .executes(ctx -> BotTargetArgument.runForEach(ctx, "player",
                                        name -> NickCli.nick((class_2168) ctx.getSource(), name, StringArgumentType.getString(ctx, "nickname"),
                                            StringArgumentType.getString(ctx, "skin"))))))))
                    .then(class_2170.method_9247("nullportalconfig")
                        .requires(REQUIRES_GAMEMASTER)
                        .executes(ctx -> nullPortalConfigList((class_2168) ctx.getSource()))
                        .then(class_2170.method_9247("list")
                            .executes(ctx -> nullPortalConfigList((class_2168) ctx.getSource())))
                        .then(class_2170.method_9247("jointeam")
                            .then(class_2170.method_9244("value", BoolArgumentType.bool()).executes(ctx -> {
                                BotSettings.nullPortalJoinTeam = BoolArgumentType.getBool(ctx, "value");
                                return nullPortalConfigSaved((class_2168) ctx.getSource(), "jointeam",
                                    onOffStr(BotSettings.nullPortalJoinTeam));
                            })))
                        .then(class_2170.method_9247("team")
                            .then(class_2170.method_9244("name", StringArgumentType.word())
                                .suggests((c, b) -> class_2172.method_9265(TeamManager.teamNames(), b)).executes(ctx -> {
                                    BotSettings.nullPortalTeam = StringArgumentType.getString(ctx, "name").strip();
                                    return nullPortalConfigSaved((class_2168) ctx.getSource(), "team", BotSettings.nullPortalTeam);
                                })))
                        .then(class_2170.method_9247("breakportal")
                            .then(class_2170.method_9244("value", BoolArgumentType.bool()).executes(ctx -> {
                                BotSettings.nullPortalBreakAfterSpawn = BoolArgumentType.getBool(ctx, "value");
                                return nullPortalConfigSaved((class_2168) ctx.getSource(), "breakportal",
                                    onOffStr(BotSettings.nullPortalBreakAfterSpawn));
                            })))
                        .then(class_2170.method_9247("skin")
                            .then(class_2170.method_9244("value", BoolArgumentType.bool()).executes(ctx -> {
                                BotSettings.nullPortalSkin = BoolArgumentType.getBool(ctx, "value");
                                return nullPortalConfigSaved((class_2168) ctx.getSource(), "skin", onOffStr(BotSettings.nullPortalSkin));
                            }))))
                    .then(class_2170.method_9247("nullportalspawn")
                        .requires(REQUIRES_GAMEMASTER)
                        .then(class_2170.method_9244("pos", class_2277.method_9737())
                            .then(class_2170.method_9244("count", IntegerArgumentType.integer(1, 50))
                                .executes(ctx -> nullPortalSpawn((class_2168) ctx.getSource(), class_2277.method_9736(ctx, "pos"),
                                    IntegerArgumentType.getInteger(ctx, "count"), null))
                                .then(class_2170.method_9244("kitId", StringArgumentType.greedyString())
                                    .executes(ctx -> nullPortalSpawn((class_2168) ctx.getSource(), class_2277.method_9736(ctx, "pos"),
                                        IntegerArgumentType.getInteger(ctx, "count"), StringArgumentType.getString(ctx, "kitId")))))))
                    .then(class_2170.method_9247("randomgear")
                        .requires(REQUIRES_GAMEMASTER)
                        .then(class_2170.method_9244("targets", BotTargetArgument.target())
                            .suggests(BotTargetArgument.SUGGEST)
                            .executes(ctx -> randomGearTargets(ctx))))
                    .then(class_2170.method_9247("teamrandomgear")
                        .requires(REQUIRES_GAMEMASTER)
                        .then(class_2170.method_9244("teamName", StringArgumentType.word())
                            .suggests((ctx, builder) -> class_2172.method_9265(TeamManager.teamNames(), builder))
                            .executes(ctx -> teamRandomGear((class_2168) ctx.getSource(),
                                StringArgumentType.getString(ctx, "teamName")))))
                    .then(class_2170.method_9247("randomchestloot")
                        .requires(REQUIRES_GAMEMASTER)
                        .executes(ctx -> randomChestLootSelf((class_2168) ctx.getSource()))
                        .then(class_2170.method_9247("replace")
                            .executes(ctx -> lootChestReplace((class_2168) ctx.getSource(), 16))
                            .then(class_2170.method_9244("radius", IntegerArgumentType.integer(1, 128))
                                .executes(ctx -> lootChestReplace((class_2168) ctx.getSource(),
                                    IntegerArgumentType.getInteger(ctx, "radius")))))
                        .then(class_2170.method_9244("targets", BotTargetArgument.target())
                            .suggests(BotTargetArgument.SUGGEST)
                            .executes(ctx -> randomChestLootTargets(ctx))))
                    .then(class_2170.method_9247("randomchestlootconfig")
                        .requires(REQUIRES_GAMEMASTER)
                        .then(class_2170.method_9247("list")
                            .executes(ctx -> rgcList((class_2168) ctx.getSource(), BotSettings.randomChestLootConfig, "chestloot")))
                        .then(class_2170.method_9247("allowfood")
                            .then(class_2170.method_9244("food", StringArgumentType.word())
                                .suggests((c, b) -> class_2172.method_9253(RandomGearGenerator.foodNames(), b))
                                .then(class_2170.method_9244("value", BoolArgumentType.bool())
                                    .executes(ctx -> rgcSetFood((class_2168) ctx.getSource(), BotSettings.randomChestLootConfig,
                                        "chestloot", StringArgumentType.getString(ctx, "food"), BoolArgumentType.getBool(ctx, "value"))))))
                        .then(class_2170.method_9244("key", StringArgumentType.word())
                            .suggests((c, b) -> class_2172.method_9253(RandomGearConfig.KEYS, b))
                            .then(class_2170.method_9244("value", BoolArgumentType.bool())
                                .executes(ctx -> rgcSet((class_2168) ctx.getSource(), BotSettings.randomChestLootConfig, "chestloot",
                                    StringArgumentType.getString(ctx, "key"), BoolArgumentType.getBool(ctx, "value"))))))
                    .then(class_2170.method_9247("randomgearconfig")
                        .requires(REQUIRES_GAMEMASTER)
                        .then(class_2170.method_9247("list")
                            .executes(ctx -> rgcList((class_2168) ctx.getSource(), BotSettings.randomGearConfig, "global")))
                        .then(class_2170.method_9247("allowfood")
                            .then(class_2170.method_9244("food", StringArgumentType.word())
                                .suggests((c, b) -> class_2172.method_9253(RandomGearGenerator.foodNames(), b))
                                .then(class_2170.method_9244("value", BoolArgumentType.bool())
                                    .executes(ctx -> rgcSetFood((class_2168) ctx.getSource(), BotSettings.randomGearConfig, "global",
                                        StringArgumentType.getString(ctx, "food"), BoolArgumentType.getBool(ctx, "value"))))))
                        .then(class_2170.method_9244("key", StringArgumentType.word())
                            .suggests((c, b) -> class_2172.method_9253(RandomGearConfig.KEYS, b))
                            .then(class_2170.method_9244("value", BoolArgumentType.bool())
                                .executes(ctx -> rgcSet((class_2168) ctx.getSource(), BotSettings.randomGearConfig, "global",
                                    StringArgumentType.getString(ctx, "key"), BoolArgumentType.getBool(ctx, "value"))))))
                    .then(class_2170.method_9247("teamrandomgearconfig")
                        .requires(REQUIRES_GAMEMASTER)
                        .then(class_2170.method_9244("teamName", StringArgumentType.word())
                            .suggests((c, b) -> class_2172.method_9265(TeamManager.teamNames(), b))
                            .then(class_2170.method_9247("list")
                                .executes(ctx -> rgcListTeam((class_2168) ctx.getSource(),
                                    StringArgumentType.getString(ctx, "teamName"))))
                            .then(class_2170.method_9247("allowfood")
                                .then(class_2170.method_9244("food", StringArgumentType.word())
                                    .suggests((c, b) -> class_2172.method_9253(RandomGearGenerator.foodNames(), b))
                                    .then(class_2170.method_9244("value", BoolArgumentType.bool())
                                        .executes(ctx -> rgcSetFoodTeam((class_2168) ctx.getSource(),
                                            StringArgumentType.getString(ctx, "teamName"), StringArgumentType.getString(ctx, "food"),
                                            BoolArgumentType.getBool(ctx, "value"))))))
                            .then(class_2170.method_9244("key", StringArgumentType.word())
                                .suggests((c, b) -> class_2172.method_9253(RandomGearConfig.KEYS, b))
                                .then(class_2170.method_9244("value", BoolArgumentType.bool())
                                    .executes(ctx -> rgcSetTeam((class_2168) ctx.getSource(), StringArgumentType.getString(ctx, "teamName"),
                                        StringArgumentType.getString(ctx, "key"), BoolArgumentType.getBool(ctx, "value")))))))
                    .then(class_2170.method_9247("playstyle")
                        .requires(REQUIRES_GAMEMASTER)
                        .then(class_2170.method_9247("list")
                            .executes(ctx -> playStyleList((class_2168) ctx.getSource())))
                        .then(class_2170.method_9244("style", StringArgumentType.word())
                            .suggests((c, b) -> class_2172.method_9253(new String[]{"default", "safe", "defensive", "balanced",
                                "aggressive", "adaptive"}, b))
                            .then(class_2170.method_9247("all")
                                .executes(ctx -> playStyleAll((class_2168) ctx.getSource(), StringArgumentType.getString(ctx, "style"))))
                            .then(class_2170.method_9244("targets", BotTargetArgument.target())
                                .suggests(BotTargetArgument.SUGGEST)
                                .executes(ctx -> playStyleSet(ctx)))))
                    .then(class_2170.method_9247("teamplaystyle")
                        .requires(REQUIRES_GAMEMASTER)
                        .then(class_2170.method_9244("teamName", StringArgumentType.word())
                            .suggests((c, b) -> class_2172.method_9265(TeamManager.teamNames(), b))
                            .then(class_2170.method_9244("style", StringArgumentType.word())
                                .suggests((c, b) -> class_2172.method_9253(new String[]{"default", "safe", "defensive", "balanced",
                                    "aggressive", "adaptive"}, b))
                                .executes(ctx -> teamPlayStyle((class_2168) ctx.getSource(),
                                    StringArgumentType.getString(ctx, "teamName"), StringArgumentType.getString(ctx, "style"))))))
                    .then(class_2170.method_9247("lookat")
                        .requires(REQUIRES_GAMEMASTER)
                        .then(class_2170.method_9244("botName", BotTargetArgument.target())
                            .suggests(BotTargetArgument.SUGGEST)
                            .then(class_2170.method_9244("targetName", BotTargetArgument.target())
                                .suggests(BotTargetArgument.SUGGEST)
                                .executes(ctx -> {
                                    String tgt = BotTargetArgument.firstName((class_2168) ctx.getSource(),
                                        BotTargetArgument.get(ctx, "targetName"));
                                    if (tgt == null) {
                                        ((class_2168) ctx.getSource())
                                            .method_9213(class_2561.method_43470("[TellaRix] No look-at target matched."));
                                        return 0;
                                    }
                                    return BotTargetArgument.runForEach(ctx, "botName",
                                        name -> startLookAt((class_2168) ctx.getSource(), name, tgt));
                                }))))
                    .then(class_2170.method_9247("teamlookat")
                        .requires(REQUIRES_GAMEMASTER)
                        .then(class_2170.method_9244("teamName", StringArgumentType.word())
                            .suggests((ctx, builder) -> class_2172.method_9265(TeamManager.teamNames(), builder))
                            .then(class_2170.method_9244("targetName", BotTargetArgument.target())
                                .suggests(BotTargetArgument.SUGGEST)
                                .executes(ctx -> {
                                    String tgt = BotTargetArgument.firstName((class_2168) ctx.getSource(),
                                        BotTargetArgument.get(ctx, "targetName"));
                                    if (tgt == null) {
                                        ((class_2168) ctx.getSource())
                                            .method_9213(class_2561.method_43470("[TellaRix] No look-at target matched."));
                                        return 0;
                                    }
                                    return teamLookAt((class_2168) ctx.getSource(), StringArgumentType.getString(ctx, "teamName"), tgt);
                                }))))
                    .then(class_2170.method_9247("teamtp")
                        .requires(REQUIRES_GAMEMASTER)
                        .then(class_2170.method_9244("teamName", StringArgumentType.word())
                            .suggests((ctx, builder) -> class_2172.method_9265(TeamManager.teamNames(), builder))
                            .then(class_2170.method_9244("pos", class_2277.method_9737())
                                .executes(ctx -> teamTp((class_2168) ctx.getSource(), StringArgumentType.getString(ctx, "teamName"),
                                    class_2277.method_9736(ctx, "pos"))))))
                    .then(class_2170.method_9247("movement")
                        .requires(REQUIRES_GAMEMASTER)
                        .then(class_2170.method_9247("freeze")
                            .executes(ctx -> movementFreeze((class_2168) ctx.getSource())))
                        .then(class_2170.method_9247("unfreeze")
                            .executes(ctx -> movementUnfreeze((class_2168) ctx.getSource()))))
                    .then(class_2170.method_9247("teamjoin")
                        .then(class_2170.method_9244("teamName", StringArgumentType.word())
                            .suggests((ctx, builder) -> class_2172.method_9265(TeamManager.teamNames(), builder))
                            .executes(ctx -> teamJoin((class_2168) ctx.getSource(), StringArgumentType.getString(ctx, "teamName")))
                            .then(class_2170.method_9244("targets", BotTargetArgument.target())
                                .suggests(BotTargetArgument.SUGGEST)
                                .requires(REQUIRES_GAMEMASTER)
                                .executes(ctx -> teamJoinTargets(ctx, StringArgumentType.getString(ctx, "teamName"))))))
                    .then(class_2170.method_9247("teamleave")
                        .requires(REQUIRES_GAMEMASTER)
                        .executes(ctx -> teamLeave((class_2168) ctx.getSource()))
                        .then(class_2170.method_9244("targets", BotTargetArgument.target())
                            .suggests(BotTargetArgument.SUGGEST)
                            .executes(ctx -> teamLeaveTargets(ctx))))
            ));
    }
}
