/*
 * Builds the whole /tellarix Brigadier tree inside a CommandRegistrationCallback and routes each
 * leaf either to a private static handler here or to a helper class such as SettingsCli,
 * TechniquesCli, KitCli, TeamCreateCli, TeamTargetsCli, NickCli or ExtensionPuller. Handlers check
 * the source, names, teams and kits first. They then change shared static state in BotManager,
 * TeamManager and BotSettings, and most follow a change with SettingsPersistence.save. The single,
 * positional, kit, grid and portal spawns share computeSpawnPlacement, computeMassSpawnPivot and
 * spawnGrid, and each parks a kit with setPendingKit only after its spawn call succeeds. Player
 * sources get menus; other sources get text.
 */
package tellarix.command;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadLocalRandom;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import net.fabricmc.api.EnvType;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1697;
import net.minecraft.class_1799;
import net.minecraft.class_1918;
import net.minecraft.class_1937;
import net.minecraft.class_2165;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2172;
import net.minecraft.class_2246;
import net.minecraft.class_2277;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_241;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_2741;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3738;
import net.minecraft.class_747;
import net.minecraft.server.MinecraftServer;

import tellarix.BotSettings;
import tellarix.DifficultyParams;
import tellarix.SettingsPersistence;
import tellarix.TellaRix;
import tellarix.bot.BotManager;
import tellarix.bot.ai.FollowFormation;
import tellarix.bot.loadout.LootChestOps;
import tellarix.bot.loadout.RandomGearConfig;
import tellarix.bot.loadout.RandomGearGenerator;
import tellarix.client.BotPovOffscreen;
import tellarix.extensions.ExtensionPuller;
import tellarix.fakeplayer.bot.BotPlayer;
import tellarix.gui.InventoryViewMenu;
import tellarix.gui.KitListMenu;
import tellarix.gui.PlayerMenuHelper;
import tellarix.gui.TeamBuilderMenu;
import tellarix.gui.TeamDeleteConfirmMenu;
import tellarix.gui.TeamTargetsMenu;
import tellarix.gui.TellaRixSettingsMenu;
import tellarix.kit.KitCli;
import tellarix.kit.KitManager;
import tellarix.kit.KitShareCodec;
import tellarix.nick.NickCli;
import tellarix.nick.SkinStorage;
import tellarix.settings.GameplaySettingsScope;
import tellarix.settings.SettingsCli;
import tellarix.settings.TechniquesCli;
import tellarix.team.TeamCreateCli;
import tellarix.team.TeamManager;
import tellarix.team.TeamTargetsCli;
import tellarix.util.BotCommands;

/**
 * Brigadier handlers for the /tellarix command. A handler returns 0 on failure and a positive count
 * or 1 on success. Failures go through method_9213 and successes through method_9226 with false as
 * the second argument.
 *
 * Bot commands and their fixed presets. All state is static and shared across every command
 * source.
 */
public class TellaRixCommand {
    /**
     * Shared generator behind randomBotName, and through it behind every name that spawnGrid
     * draws. nullPortalSpawn builds its own local Random and ffaSet uses ThreadLocalRandom, so
     * neither of them takes values from this one.
     */
    private static final Random RNG = new Random();

    /**
     * One live recording per entry in povSessions, keyed by the resolved bot name. startMillis is
     * wall-clock milliseconds, so recordPovList can subtract it from the current time and pass the
     * difference to formatDuration.
     */
    private record PovSession(String bot, long startMillis) {}

    /**
     * Permission check handed to requires on almost every literal of the tree, so a source that
     * fails it can neither see nor run that branch. teamjoin is the one literal without it: only
     * its targets argument carries the gate, which leaves the bare self-join form open to any
     * source.
     */
    private static final Predicate<class_2168> REQUIRES_GAMEMASTER =
            class_2170.method_71774(class_2170.field_31839);

    /**
     * Gate for viewinv, createkit, updatekit and kiticon, which act on the caller's own inventory
     * or open a screen for the caller. It is the same permission as REQUIRES_GAMEMASTER, joined
     * with and() so that any source for which isCommandBlockSource returns true is refused as
     * well.
     */
    private static final Predicate<class_2168> REQUIRES_GAMEMASTER_NOT_COMMAND_BLOCK =
            REQUIRES_GAMEMASTER.and(src -> !isCommandBlockSource(src));

    /**
     * Two independent tests, and either one is enough. The output field is checked first against
     * class_1918.class_11874, then the entity from method_9228 is checked against class_1697. A
     * source that passes neither test returns false.
     */
    private static boolean isCommandBlockSource(class_2168 stack) {
        class_2165 output = stack.field_9819;
        if (output instanceof class_1918.class_11874) return true;
        return stack.method_9228() instanceof class_1697;
    }

    // ─── Adjective + Noun bot names ──────────────────────────────────────────

    private static final String[] ADJECTIVES = {
        "Angry","Arctic","Atomic","Blazing","Blind","Bold","Brave","Bright","Bronze","Calm",
        "Clever","Cold","Cosmic","Crazy","Crimson","Crystal","Dark","Dead","Deep","Dire",
        "Divine","Dusk","Electric","Epic","Fast","Feral","Fierce","Fiery","Frozen","Grim",
        "Hidden","High","Hollow","Holy","Hyper","Ice","Idle","Iron","Jade","Keen",
        "Last","Lazy","Light","Lone","Lost","Mad","Massive","Mean","Mighty","Mystic",
        "Night","Noble","Odd","Old","Pale","Prime","Quick","Rapid","Raw","Red",
        "Rogue","Royal","Rusty","Sacred","Sharp","Silent","Silver","Sly","Solid","Sonic",
        "Steel","Stone","Storm","Swift","Tidal","Toxic","True","Twin","Ultra","Untamed",
        "Venom","Void","Wild","Wise","Wrath","Zero"
    };

    /**
     * Second half of every generated pair name. With 86 adjectives and 83 nouns there are 86 × 83
     * = 7,138 ordered pairs. Some words, such as Dusk, Iron, Storm and Void, appear in both lists,
     * so doubled names such as IronIron can come up. The longest entries have eight and seven
     * letters, so a plain pair never exceeds 15 characters.
     */
    private static final String[] NOUNS = {
        "Ace","Arrow","Axe","Badger","Bear","Blade","Bolt","Bone","Bow","Bull",
        "Cat","Claw","Cobra","Comet","Crow","Dagger","Dawn","Deer","Dragon","Dusk",
        "Eagle","Eye","Fang","Falcon","Fire","Fish","Fox","Frost","Hawk","Horn",
        "Hunter","Hydra","Inferno","Iron","Jackal","Jaguar","Lance","Leo","Lion","Lynx",
        "Mark","Moon","Ninja","Oak","Panda","Panther","Phantom","Pike","Puma","Raven",
        "Reaper","Rex","Ridge","Rock","Rook","Sage","Scout","Shade","Shadow","Shark",
        "Shield","Shroud","Skull","Slash","Snake","Sniper","Specter","Spider","Spirit",
        "Star","Storm","Strike","Sun","Sword","Talon","Tiger","Titan","Viper","Void",
        "Walker","Wolf","Wraith","Zeus"
    };

    /**
     * A roll on 0..99 picks the style: 0-1 gives a decorated pair (2%), 2-84 gives a pool name
     * when BotNamePool.NAMES is non-empty (83%), and everything else gives a plain pair. With an
     * empty pool the 2-84 band also falls through, so plain pairs then take 98%. Nothing here
     * checks that the name is free; spawnGrid and the spawn handlers do that afterwards.
     */
    private static String randomBotName() {
        int roll = RNG.nextInt(100);
        if (roll < 2) {
            // Decorated adjective + noun name (2%), plain if too long
            String base = ADJECTIVES[RNG.nextInt(ADJECTIVES.length)]
                        + NOUNS[RNG.nextInt(NOUNS.length)];
            // Each of the three decorations is equally likely inside the 2% branch, so each turns
            // up on about 0.67% of all calls. They add two or four characters to the pair.
            String decorated = switch (RNG.nextInt(3)) {
                case 0 -> "_" + base + "_";
                case 1 -> "x" + base + "x";
                default -> "x_" + base + "_x";
            };
            // The undecorated pair is returned when the decoration would push the name past 16
            // characters. For example, ElectricInferno has 15 characters. "_ElectricInferno_"
            // would have 17 and "x_ElectricInferno_x" would have 19, so both come back as
            // ElectricInferno, while "_BoldAxe_" (9 characters) is kept.
            return decorated.length() <= 16 ? decorated : base;
        } else if (roll < 85 && BotNamePool.NAMES.length > 0) {
            // Name from the pool (83%)
            return BotNamePool.NAMES[RNG.nextInt(BotNamePool.NAMES.length)];
        } else {
            // Plain adjective + noun name (otherwise)
            return ADJECTIVES[RNG.nextInt(ADJECTIVES.length)]
                 + NOUNS[RNG.nextInt(NOUNS.length)];
        }
    }

    // ─── Null soldier preset: kit and skin texture ───────────────────────────
    private static final String NULL_SOLDIER_KIT =
            "VBK3:eNrVV9uO2jAQnd0Am-WhZVu6LbTaXra3b-hT_yRynEli4diR7Yjy93VgtRl3Ia2KhMIDUsj42OfMHDueKUAMI8UqhKVqpEyEcqISGXNCq4Rx3hjm8BrGwmFlpwCwmMKo_RPDpchgUQmF3LDc_VDoSjQ-lNi1NlkEY64b5TzkYgpTrqtaK1TORvCqAxmsmTAJ1_Zh4G0XQ8VLply1A910Af8mE6poARG87N7bkplaobU-Mo5g3kUalRpkqx0o2v5GVup2TYBA0Ot9gtgvPJUcQhrzXHDhYZudnmOVXoRK3-5TWgu-6lN7nKKQXI_YgPdlyHv-J2_D-IoQ_kmgUQgl3AstM_QOr2tJ1c4IeHQQvPZ7wiRpw1foaKoIeHzQVraWzJZJrdst1pNosrV2Y72tlGtjMUx2b2BJpnVGq8LvPZG7B2d0bCYnYXPXjZEtl1wYTAxaYR1THANGVydhtHiaH2dQFa4MyMSDKtbzwRVrNqRi3QyqWG8GV6zFkIq1DMmQTyXXeoVZkiLmhMotwb4_5vz9MCiXfBycSz4NySX38PdLZap1e8s4SOdZB3JG-JniqnWJYJJenB7ni-GqZs4PUBSZS72GnjvOv91laqMd8m0C2ltEBLMulrGKFW0p5jQBn8MEvNuXAIlF4Vc7zxxQsV9CsXf7xPISrfNGdHj2cr-Gcpf75JYoq_AoO0up30KpM9qwCJSHe8JruudTppQ_3h8EbJvOOG6RUhsYp9Jf94k-enJVzHew_oQRNVp4hEylKEqXFIZtCI6QS43vegjgyRrhMe9nTzK9VqadtgdFPnZ-7cw3Ny5p6h7Ai6eAntGk3zKlrtKGKliXoQuIWi4Ml9gzMfGHb__lxh-9JkPzX84J7PHdP09ybbx1t9b5Da3nC6M";
    /**
     * Texture value paired with NULL_SKIN_SIGNATURE. Both go unchanged to BotPlayer.setPendingSkin
     * for each random-named portal bot, and only while BotSettings.nullPortalSkin is on. The
     * fixed-name bot that nullPortalSpawn can add never receives them.
     */
    private static final String NULL_SKIN_VALUE =
            "ewogICJ0aW1lc3RhbXAiIDogMTYyMTYzNTM3MzI0NywKICAicHJvZmlsZUlkIiA6ICIyMWUzNjdkNzI1Y2Y0ZTNiYjI2OTJjNGEzMDBhNGRlYiIsCiAgInByb2ZpbGVOYW1lIiA6ICJHZXlzZXJNQyIsCiAgInNpZ25hdHVyZVJlcXVpcmVkIiA6IHRydWUsCiAgInRleHR1cmVzIiA6IHsKICAgICJTS0lOIiA6IHsKICAgICAgInVybCIgOiAiaHR0cDovL3RleHR1cmVzLm1pbmVjcmFmdC5uZXQvdGV4dHVyZS8xNDkxZDBiZjhiZWMwNDEzNzc0YjVmOTQyZmYxMjkyY2M5YWRiZjY2ZmRhZmFmZGY0OGI0N2IyZmVmNDMzNGE4IgogICAgfQogIH0KfQ==";
    /**
     * Signature half of the pair. It is only ever passed together with NULL_SKIN_VALUE, in the
     * same setPendingSkin call.
     */
    private static final String NULL_SKIN_SIGNATURE =
            "iVVrEdeTONKlXcAoywO3+6ayRpRH5DP2Bvl5aso6AvfHZyseHcrxskHwmiYRWn+WaN9eRww27eJ3b9d4kVBtjMTKIWucNwd/Jsp3kWxZJ8lgWDB7sHg46e4aKMaoj1dRDKEZ5GwcpcDmM35MrhYpKF4sK33AAncY13Dfz5eCxzd3UssnRiVQQ4f61kW3a85P+fBrl4j3PbCkfbEOH+n1irO7onvJyAgQfl0B4a/3+7SoeaSWNtgR15RW8rOAguYY4RN26gt8a1kGbgS9jai/64hIrz/vqYb756T/fRNEaKMuLur/Wxejc/Arrm8ai9Tr7ODW42fWfpqeUevRet2Mdc0Mb4XRYDA3A4+xh65BTGnb1UVDmiDCG5+CH9uZUS29Yedn12+zQOqGflg76czPF4UVx3DBO2qURe4dQzXqz9PspO5HXHAs6UlRtBoMxD16veLcXcrYeTKxBGAeQraBizlw60ZQTwTC/sMo3DTeJqL52Ovx19mGwTmm4mfyaoj2Xr3785ra2ZqWGFX4SacimGkNEUz34kapoLvUnHCULqQGiLb4d98o8suaMH6TV7vRZxB9YgLspSHQTiHu3RW7uH2lO3/61KoaxbMbd+9K11S7ds7AmQIwcRmgfCU/PD5MzkI4wiMa33SdHtkJOaZgnbVZImNN7Kw47JJ00F09JeI=";

    // ─── Named bot preset: name and kit ───────────────────────────────────────
    private static final String JAMATOP_NAME = "KitBotAlpha";
    /**
     * Share code decoded with KitShareCodec.decode for the fixed-name bot in nullPortalSpawn,
     * whatever kitId override the command was given. If decoding throws or returns null, that bot
     * still spawns, only without a pending kit.
     */
    private static final String JAMATOP_KIT =
            "VBK3:eNrNWktz2zYQhk1LoRXH9Vt-1XHbpI-DZpyM6zY5dXrsoeOZZnrlQORSxAgCGACs5PzA_qieuqTdIRCbSi22Ng4eW1zu8tuP-y25WvcICcmKoBMgO7_QCTVycDn4teB8cCmVoXyVdJiBie4RQr7rkZXyQ0iWWUIOJkxArGhq3gowGSg0RXoqVRKQTiwLYdBlqUd6sZzkUoAwGGSvdgIRZ1SYSWkIyGZtwCMJE6PSOyC79fGUKYioziEuIy8HZLu26YyqXIDWaOkEZKe2FGKogI6vAwYB6VtOU4AcDREkIyit1c-K5rK8ACFOuv270qUzWCTZhYBbJkhTFjOMeVV6IeaN2pbgTayyObSTWXKTObormZzF4wUTarp7_2E6fTudZTedXRtXAirKgSpuJbJh-QaNVMAsRyYQB0RDaQy3qfjJirDiRtiqI8ihZgmjosGxQ5oUlHImTERFEmkDwB_kHjjV3nWhHdZORuLRSKZRIZIrdJ2DzboPcaGNnERlY8EWAjOjaFjV4dq7Mt7pb4ZqprH1GLRVWrvtnFBDe2TrshhyFv9cjMfM_E55Aeh2HKNswBimb_DpKl6E7YcnpFP9Wib7DWd9WNoIGo0z8qd-G5Lt2lzSEhUF0vLi_CwBeP3D-SCFJBmcp9-fDX58cx4PLl6fXVwME_rm1avz5utekb-Iw_oTl_XTW_cWkmgkeQIionnuFGTXChM2tiqdc6qzKJeGSTHnzlmleH1uFEu8OtpC0r0-Qk7qc7jErln1YwWYmKGoGSex1QdBtP8RIj1lqblppjWW3oNgsc7RRlVojAIxMpkD5mnr7rPWOsIznwhZ9wnMZz6B2VioJVsBNr1rC1setYVtF4v1mMSHJHzAHGTSIKCd1hLcbR1hz6dS7fsEZt8nMAdtRXzonYiPPBLxceMgMGX4Mo3vUGrUpKDPW2vwpDHCkNN4HOms4GMcR4Zy1shG2PDWjEM5TuGr9qxYkkTxkyqH8SNrUl2oxOzp8NEFY892PoEJ_BCfPXw-tvjsedYjLN37fiNgj2ELT2GBHSacDyHOQBvLt-MMTG013PNJNk99ArPmnYafeaSb9Xu-BdvT0mLPT3vEaR1hs3WErbbK2_ap2Hd8ArPrnfL2HETWd6kN_d2plP7iUtlvXaYHrSMcLhjBjvGc3PcZV_ueknuTXzt_4dNQ96VPYL4in17LDaUsVwSNcNatrqcYRgon1KAr5fZaASagKE9C8iSnBs3C9ku5nJJ264lcYceNq9zxPddZ1SWQm6zMn2GV3VogzdlrvHDZOb6LHQ6jEfo-MkG79mISH9WRFpjTrVw_JmnOiu1uyh16Xrr0nNxFT6VprGsD3lfQnCWjy5tDwteNA3RNQgZ8AsZPAqzKwedezhS9SdNdd9P3BY1omjLBzNUnxffv5PXN_7c2DEsHLhVZKYH_syncfJfB6fUKUaan5T8qzGPMaoZ_UMF0Vm7740JpuKWEb_HvbioV3rWqQP4GVOPp6Q";

    /**
     * Registers a callback instead of building the tree on the spot. The lambda runs whenever
     * Fabric fires CommandRegistrationCallback.EVENT, and each run adds the full tree to the
     * dispatcher it receives. Calling register a second time would add a second callback, and that
     * callback would register the same tree again.
     */
    public static void register() {
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) ->
            dispatcher.register(
                /** Builds the /tellarix command tree. */
                class_2170.method_9247("tellarix")
                    .then(class_2170.method_9247("spawn")
                        .requires(REQUIRES_GAMEMASTER)
                        .executes(ctx -> spawnBot(ctx.getSource(), randomBotName()))
                        .then(class_2170.method_9244("pos", class_2277.method_9737())
                            .executes(ctx -> spawnBotAt(ctx.getSource(), randomBotName(),
                                class_2277.method_9736(ctx, "pos"))))
                        .then(class_2170.method_9244("name", StringArgumentType.word())
                            .executes(ctx -> spawnBot(ctx.getSource(), StringArgumentType.getString(ctx, "name")))
                            .then(class_2170.method_9244("pos", class_2277.method_9737())
                                .executes(ctx -> spawnBotAt(ctx.getSource(), StringArgumentType.getString(ctx, "name"),
                                    class_2277.method_9736(ctx, "pos")))
                                .then(class_2170.method_9244("kit", StringArgumentType.word())
                                    .suggests((c, b) -> class_2172.method_9265(KitManager.list(c.getSource().method_9211()), b))
                                    .executes(ctx -> spawnBotAtWithKit(ctx.getSource(),
                                        StringArgumentType.getString(ctx, "name"), class_2277.method_9736(ctx, "pos"),
                                        StringArgumentType.getString(ctx, "kit")))))))
                    .then(class_2170.method_9247("kill")
                        .requires(REQUIRES_GAMEMASTER)
                        .executes(ctx -> killAll(ctx.getSource()))
                        .then(class_2170.method_9244("name", BotTargetArgument.target())
                            .suggests(BotTargetArgument.SUGGEST)
                            .executes(ctx -> BotTargetArgument.runForEach(ctx, "name",
                                name -> killOne(ctx.getSource(), name)))))
                    .then(class_2170.method_9247("version")
                        .requires(REQUIRES_GAMEMASTER)
                        .executes(ctx -> showVersion(ctx.getSource())))
                    .then(class_2170.method_9247("extensions")
                        .requires(REQUIRES_GAMEMASTER)
                        .executes(ctx -> ExtensionPuller.list(ctx.getSource()))
                        .then(class_2170.method_9247("list")
                            .executes(ctx -> ExtensionPuller.list(ctx.getSource())))
                        .then(class_2170.method_9247("pull")
                            .then(class_2170.method_9244("extension", StringArgumentType.word())
                                .suggests((c, b) -> class_2172.method_9253(new String[]{"bounty-sim"}, b))
                                .executes(ctx -> ExtensionPuller.pull(ctx.getSource(),
                                    StringArgumentType.getString(ctx, "extension")))))
                        .then(class_2170.method_9247("unload")
                            .then(class_2170.method_9244("extension", StringArgumentType.word())
                                .suggests((c, b) -> class_2172.method_9253(new String[]{"bounty-sim"}, b))
                                .executes(ctx -> ExtensionPuller.unload(ctx.getSource(),
                                    StringArgumentType.getString(ctx, "extension")))))
                        .then(class_2170.method_9247("update")
                            .executes(ctx -> ExtensionPuller.update(ctx.getSource()))))
                    .then(class_2170.method_9247("list")
                        .requires(REQUIRES_GAMEMASTER)
                        .executes(ctx -> listBots(ctx.getSource())))
                    .then(class_2170.method_9247("viewinv")
                        .requires(REQUIRES_GAMEMASTER_NOT_COMMAND_BLOCK)
                        .then(class_2170.method_9244("name", BotTargetArgument.target())
                            .suggests(BotTargetArgument.SUGGEST)
                            .executes(ctx -> {
                                // viewinv can show only one inventory, so firstName reduces the
                                // target argument to a single name. A null result means the target
                                // matched nothing, and the command fails here before viewInventory
                                // is reached.
                                String who = BotTargetArgument.firstName(ctx.getSource(), BotTargetArgument.get(ctx, "name"));
                                if (who == null) {
                                    ctx.getSource().method_9213(class_2561.method_43470("[TellaRix] No target matched."));
                                    return 0;
                                }
                                // viewInventory does its own lookup by name, first exact and then
                                // ignoring case, so the name only has to identify the player.
                                return viewInventory(ctx.getSource(), who);
                            })))
                    .then(class_2170.method_9247("settings")
                        .requires(REQUIRES_GAMEMASTER)
                        .executes(ctx -> settingsRoot(ctx.getSource()))
                        .then(class_2170.method_9247("list")
                            .executes(ctx -> SettingsCli.listAll(ctx.getSource(), GameplaySettingsScope.global())))
                        .then(class_2170.method_9247("stun")
                            .then(class_2170.method_9247("slam")
                                .then(class_2170.method_9247("chance")
                                    .executes(ctx -> SettingsCli.showOne(ctx.getSource(), GameplaySettingsScope.global(),
                                        "stunslamchance"))
                                    .then(class_2170.method_9244("percent", IntegerArgumentType.integer(0, 100))
                                        .executes(ctx -> SettingsCli.apply(ctx.getSource(), GameplaySettingsScope.global(),
                                            "stunslamchance", String.valueOf(IntegerArgumentType.getInteger(ctx, "percent"))))))))
                        .then(class_2170.method_9244("setting", StringArgumentType.word())
                            .suggests((ctx, builder) -> SettingsCli.suggestSettings(ctx.getSource(), builder))
                            .executes(ctx -> settingsShow(ctx.getSource(), StringArgumentType.getString(ctx, "setting")))
                            .then(class_2170.method_9244("value", StringArgumentType.word())
                                .suggests((ctx, builder) -> SettingsCli.suggestValues(ctx.getSource(), builder,
                                    StringArgumentType.getString(ctx, "setting")))
                                .executes(ctx -> settingsApply(ctx.getSource(),
                                    StringArgumentType.getString(ctx, "setting"), StringArgumentType.getString(ctx, "value"))))))
                    .then(class_2170.method_9247("techniques")
                        .requires(REQUIRES_GAMEMASTER)
                        .executes(ctx -> TechniquesCli.listAll(ctx.getSource(), GameplaySettingsScope.global()))
                        .then(class_2170.method_9247("list")
                            .executes(ctx -> TechniquesCli.listAll(ctx.getSource(), GameplaySettingsScope.global())))
                        .then(class_2170.method_9247("info")
                            .then(class_2170.method_9244("technique", StringArgumentType.word())
                                .suggests((ctx, b) -> TechniquesCli.suggestKeys(b))
                                .executes(ctx -> TechniquesCli.showOne(ctx.getSource(), GameplaySettingsScope.global(),
                                    StringArgumentType.getString(ctx, "technique")))))
                        .then(class_2170.method_9244("technique", StringArgumentType.word())
                            .suggests((ctx, b) -> TechniquesCli.suggestKeys(b))
                            .executes(ctx -> TechniquesCli.showOne(ctx.getSource(), GameplaySettingsScope.global(),
                                StringArgumentType.getString(ctx, "technique")))
                            .then(class_2170.method_9247("variant")
                                .then(class_2170.method_9244("value", StringArgumentType.word())
                                    .suggests((ctx, b) -> TechniquesCli.suggestVariants(StringArgumentType.getString(ctx, "technique"), b))
                                    .executes(ctx -> TechniquesCli.applyVariant(ctx.getSource(),
                                        GameplaySettingsScope.global(), StringArgumentType.getString(ctx, "technique"),
                                        StringArgumentType.getString(ctx, "value")))))
                            .then(class_2170.method_9244("state", StringArgumentType.word())
                                .suggests((ctx, b) -> TechniquesCli.suggestState(StringArgumentType.getString(ctx, "technique"), b))
                                .executes(ctx -> TechniquesCli.apply(ctx.getSource(), GameplaySettingsScope.global(),
                                    StringArgumentType.getString(ctx, "technique"), StringArgumentType.getString(ctx, "state"))))))
                    .then(class_2170.method_9247("teamtechniques")
                        .requires(REQUIRES_GAMEMASTER)
                        .then(class_2170.method_9244("teamName", StringArgumentType.word())
                            .suggests((ctx, b) -> class_2172.method_9265(TeamManager.teamNames(), b))
                            .executes(ctx -> TechniquesCli.listAll(ctx.getSource(),
                                GameplaySettingsScope.forTeam(StringArgumentType.getString(ctx, "teamName"))))
                            .then(class_2170.method_9247("list")
                                .executes(ctx -> TechniquesCli.listAll(ctx.getSource(),
                                    GameplaySettingsScope.forTeam(StringArgumentType.getString(ctx, "teamName")))))
                            .then(class_2170.method_9247("info")
                                .then(class_2170.method_9244("technique", StringArgumentType.word())
                                    .suggests((ctx, b) -> TechniquesCli.suggestKeys(b))
                                    .executes(ctx -> TechniquesCli.showOne(ctx.getSource(),
                                        GameplaySettingsScope.forTeam(StringArgumentType.getString(ctx, "teamName")),
                                        StringArgumentType.getString(ctx, "technique")))))
                            .then(class_2170.method_9244("technique", StringArgumentType.word())
                                .suggests((ctx, b) -> TechniquesCli.suggestKeys(b))
                                .executes(ctx -> TechniquesCli.showOne(ctx.getSource(),
                                    GameplaySettingsScope.forTeam(StringArgumentType.getString(ctx, "teamName")),
                                    StringArgumentType.getString(ctx, "technique")))
                                .then(class_2170.method_9247("variant")
                                    .then(class_2170.method_9244("value", StringArgumentType.word())
                                        .suggests((ctx, b) -> TechniquesCli.suggestVariants(StringArgumentType.getString(ctx, "technique"), b))
                                        .executes(ctx -> TechniquesCli.applyVariant(ctx.getSource(),
                                            GameplaySettingsScope.forTeam(StringArgumentType.getString(ctx, "teamName")),
                                            StringArgumentType.getString(ctx, "technique"), StringArgumentType.getString(ctx, "value")))))
                                .then(class_2170.method_9244("state", StringArgumentType.word())
                                    .suggests((ctx, b) -> TechniquesCli.suggestState(StringArgumentType.getString(ctx, "technique"), b))
                                    .executes(ctx -> TechniquesCli.apply(ctx.getSource(),
                                        GameplaySettingsScope.forTeam(StringArgumentType.getString(ctx, "teamName")),
                                        StringArgumentType.getString(ctx, "technique"), StringArgumentType.getString(ctx, "state")))))))
                    .then(class_2170.method_9247("difficulty")
                        .requires(REQUIRES_GAMEMASTER)
                        .then(class_2170.method_9247("preset")
                            .then(class_2170.method_9244("level", StringArgumentType.word())
                                .suggests((c, b) -> class_2172.method_9253(DIFFICULTY_PRESETS, b))
                                .executes(ctx -> setGlobalDifficultyPreset(ctx.getSource(),
                                    StringArgumentType.getString(ctx, "level")))))
                        .then(class_2170.method_9247("list")
                            .executes(ctx -> difficultyList(ctx.getSource(), BotSettings.difficultyParams, "global")))
                        .then(class_2170.method_9244("knob", StringArgumentType.word())
                            .suggests((c, b) -> class_2172.method_9253(DIFFICULTY_KNOBS, b))
                            .executes(ctx -> difficultyKnobPresets(ctx.getSource(),
                                StringArgumentType.getString(ctx, "knob")))
                            .then(class_2170.method_9244("value", DoubleArgumentType.doubleArg())
                                .executes(ctx -> setDifficultyKnob(ctx.getSource(), BotSettings.difficultyParams, "global",
                                    StringArgumentType.getString(ctx, "knob"), DoubleArgumentType.getDouble(ctx, "value"))))
                            .then(class_2170.method_9244("level", StringArgumentType.word())
                                .suggests((c, b) -> class_2172.method_9253(LEVEL_NAMES, b))
                                .executes(ctx -> setDifficultyKnobNamed(ctx.getSource(), BotSettings.difficultyParams,
                                    "global", StringArgumentType.getString(ctx, "knob"), StringArgumentType.getString(ctx, "level"))))))
                    .then(class_2170.method_9247("teamdifficulty")
                        .requires(REQUIRES_GAMEMASTER)
                        .then(class_2170.method_9244("teamName", StringArgumentType.word())
                            .suggests((c, b) -> class_2172.method_9265(TeamManager.teamNames(), b))
                            .then(class_2170.method_9247("list")
                                .executes(ctx -> difficultyListTeam(ctx.getSource(),
                                    StringArgumentType.getString(ctx, "teamName"))))
                            .then(class_2170.method_9247("preset")
                                .then(class_2170.method_9244("level", StringArgumentType.word())
                                    .suggests((c, b) -> class_2172.method_9253(DIFFICULTY_PRESETS, b))
                                    .executes(ctx -> setTeamDifficultyPreset(ctx.getSource(),
                                        StringArgumentType.getString(ctx, "teamName"), StringArgumentType.getString(ctx, "level")))))
                            .then(class_2170.method_9244("knob", StringArgumentType.word())
                                .suggests((c, b) -> class_2172.method_9253(DIFFICULTY_KNOBS, b))
                                .executes(ctx -> difficultyKnobPresets(ctx.getSource(),
                                    StringArgumentType.getString(ctx, "knob")))
                                .then(class_2170.method_9244("value", DoubleArgumentType.doubleArg())
                                    .executes(ctx -> setDifficultyKnobTeam(ctx.getSource(),
                                        StringArgumentType.getString(ctx, "teamName"), StringArgumentType.getString(ctx, "knob"),
                                        DoubleArgumentType.getDouble(ctx, "value"))))
                                .then(class_2170.method_9244("level", StringArgumentType.word())
                                    .suggests((c, b) -> class_2172.method_9253(LEVEL_NAMES, b))
                                    .executes(ctx -> setDifficultyKnobTeamNamed(ctx.getSource(),
                                        StringArgumentType.getString(ctx, "teamName"), StringArgumentType.getString(ctx, "knob"),
                                        StringArgumentType.getString(ctx, "level")))))))
                    .then(class_2170.method_9247("mass_spawn")
                        .requires(REQUIRES_GAMEMASTER)
                        .then(class_2170.method_9244("count", IntegerArgumentType.integer(1, 1000))
                            .executes(ctx -> massSpawn(ctx.getSource(), IntegerArgumentType.getInteger(ctx, "count")))
                            .then(class_2170.method_9244("pos", class_2277.method_9737())
                                .executes(ctx -> massSpawnAt(ctx.getSource(), IntegerArgumentType.getInteger(ctx, "count"),
                                    class_2277.method_9736(ctx, "pos"))))))
                    .then(class_2170.method_9247("teammass_spawn")
                        .requires(REQUIRES_GAMEMASTER)
                        .then(class_2170.method_9244("teamName", StringArgumentType.word())
                            .suggests((c, b) -> class_2172.method_9265(TeamManager.teamNames(), b))
                            .then(class_2170.method_9244("amount", IntegerArgumentType.integer(1, 1000))
                                .then(class_2170.method_9244("kit", StringArgumentType.word())
                                    .suggests((c, b) -> class_2172.method_9265(KitManager.list(c.getSource().method_9211()), b))
                                    .executes(ctx -> teamMassSpawn(ctx.getSource(),
                                        StringArgumentType.getString(ctx, "teamName"), IntegerArgumentType.getInteger(ctx, "amount"),
                                        StringArgumentType.getString(ctx, "kit")))
                                    .then(class_2170.method_9244("pos", class_2277.method_9737())
                                        .executes(ctx -> teamMassSpawnAt(ctx.getSource(),
                                            StringArgumentType.getString(ctx, "teamName"), IntegerArgumentType.getInteger(ctx, "amount"),
                                            StringArgumentType.getString(ctx, "kit"), class_2277.method_9736(ctx, "pos"))))))))
                    .then(class_2170.method_9247("createkit")
                        .requires(REQUIRES_GAMEMASTER_NOT_COMMAND_BLOCK)
                        .then(class_2170.method_9244("name", StringArgumentType.word())
                            .executes(ctx -> createKit(ctx.getSource(), StringArgumentType.getString(ctx, "name")))))
                    .then(class_2170.method_9247("updatekit")
                        .requires(REQUIRES_GAMEMASTER_NOT_COMMAND_BLOCK)
                        .then(class_2170.method_9244("name", StringArgumentType.word())
                            .suggests((ctx, builder) -> class_2172.method_9265(KitManager.list(ctx.getSource()
                                .method_9211()), builder))
                            .executes(ctx -> KitCli.updateKit(ctx.getSource(),
                                ctx.getSource().method_9211(), StringArgumentType.getString(ctx, "name")))))
                    .then(class_2170.method_9247("deletekit")
                        .requires(REQUIRES_GAMEMASTER)
                        .executes(ctx -> deletekitRoot(ctx.getSource()))
                        .then(class_2170.method_9247("list")
                            .executes(ctx -> KitCli.listKits(ctx.getSource(),
                                ctx.getSource().method_9211())))
                        .then(class_2170.method_9244("kit", StringArgumentType.word())
                            .suggests((ctx, builder) -> class_2172.method_9265(KitManager.list(ctx.getSource()
                                .method_9211()), builder))
                            .executes(ctx -> KitCli.deleteKit(ctx.getSource(),
                                ctx.getSource().method_9211(), StringArgumentType.getString(ctx, "kit")))))
                    .then(class_2170.method_9247("givekit")
                        .requires(REQUIRES_GAMEMASTER)
                        .executes(ctx -> givekitRoot(ctx.getSource()))
                        .then(class_2170.method_9247("list")
                            .executes(ctx -> KitCli.listKits(ctx.getSource(),
                                ctx.getSource().method_9211())))
                        .then(class_2170.method_9244("kit", StringArgumentType.word())
                            .suggests((ctx, builder) -> class_2172.method_9265(KitManager.list(ctx.getSource()
                                .method_9211()), builder))
                            .executes(ctx -> givekitNeedPlayer(ctx.getSource(),
                                StringArgumentType.getString(ctx, "kit")))
                            .then(class_2170.method_9244("player", BotTargetArgument.target())
                                .suggests(BotTargetArgument.SUGGEST)
                                .executes(ctx -> {
                                    /** Gives the kit to every matched target. */
                                    String kit = StringArgumentType.getString(ctx, "kit");
                                    // The kit name is read once, outside the per-target lambda, so
                                    // every matched player receives the same kit.
                                    // KitCli.giveToPlayer is called once for each resolved name,
                                    // and runForEach builds the command result from those calls.
                                    return BotTargetArgument.runForEach(ctx, "player",
                                        name -> KitCli.giveToPlayer(ctx.getSource(),
                                            ctx.getSource().method_9211(), kit, name));
                                }))))
                    .then(class_2170.method_9247("givekitall")
                        .requires(REQUIRES_GAMEMASTER)
                        .executes(ctx -> givekitallRoot(ctx.getSource()))
                        .then(class_2170.method_9244("kit", StringArgumentType.word())
                            .suggests((ctx, builder) -> class_2172.method_9265(KitManager.list(ctx.getSource()
                                .method_9211()), builder))
                            .executes(ctx -> KitCli.giveToAll(ctx.getSource(),
                                ctx.getSource().method_9211(), StringArgumentType.getString(ctx, "kit")))))
                    .then(class_2170.method_9247("kiticon")
                        .requires(REQUIRES_GAMEMASTER_NOT_COMMAND_BLOCK)
                        .executes(ctx -> openKitIconMenu(ctx.getSource())))
                    .then(class_2170.method_9247("getkitid")
                        .requires(REQUIRES_GAMEMASTER)
                        .executes(ctx -> getkitidRoot(ctx.getSource()))
                        .then(class_2170.method_9244("kit", StringArgumentType.word())
                            .suggests((ctx, builder) -> class_2172.method_9265(KitManager.list(ctx.getSource()
                                .method_9211()), builder))
                            .executes(ctx -> KitCli.getKitId(ctx.getSource(),
                                ctx.getSource().method_9211(), StringArgumentType.getString(ctx, "kit")))))
                    .then(class_2170.method_9247("givekitid")
                        .requires(REQUIRES_GAMEMASTER)
                        .then(class_2170.method_9244("target", BotTargetArgument.target())
                            .suggests(BotTargetArgument.SUGGEST)
                            .then(class_2170.method_9244("kitId", StringArgumentType.greedyString())
                                .executes(ctx -> {
                                    class_2168 src = ctx.getSource();
                                    // kitId is a greedy string, so everything after the target,
                                    // spaces included, is taken as the share code. The code is
                                    // imported once, before any target is visited, and the kit
                                    // name that importKitId returns is then reused for every
                                    // target.
                                    String saved = KitCli.importKitId(src, src.method_9211(), StringArgumentType.getString(ctx, "kitId"));
                                    // A null from importKitId ends the command with 0 before any
                                    // target is touched, so a bad code never leaves some players
                                    // with the kit and others without it.
                                    if (saved == null) return 0;
                                    return BotTargetArgument.runForEach(ctx, "target",
                                        name -> KitCli.giveToPlayer(src, src.method_9211(), saved, name));
                                })))
                        .then(class_2170.method_9244("kitId", StringArgumentType.greedyString())
                            .executes(ctx -> KitCli.giveKitId(ctx.getSource(),
                                ctx.getSource().method_9211(), StringArgumentType.getString(ctx, "kitId")))))
                    .then(class_2170.method_9247("teamgivekitid")
                        .requires(REQUIRES_GAMEMASTER)
                        .then(class_2170.method_9244("teamName", StringArgumentType.word())
                            .suggests((ctx, builder) -> class_2172.method_9265(TeamManager.teamNames(), builder))
                            .then(class_2170.method_9244("kitId", StringArgumentType.greedyString())
                                .executes(ctx -> KitCli.giveTeamKitId(ctx.getSource(),
                                    ctx.getSource().method_9211(), StringArgumentType.getString(ctx, "teamName"),
                                    StringArgumentType.getString(ctx, "kitId"))))))
                    .then(class_2170.method_9247("givekitallid")
                        .requires(REQUIRES_GAMEMASTER)
                        .then(class_2170.method_9244("kitId", StringArgumentType.greedyString())
                            .executes(ctx -> KitCli.giveAllKitId(ctx.getSource(),
                                ctx.getSource().method_9211(), StringArgumentType.getString(ctx, "kitId")))))
                    .then(class_2170.method_9247("teamcreate")
                        .requires(REQUIRES_GAMEMASTER)
                        .then(class_2170.method_9244("teamName", StringArgumentType.word())
                            .executes(ctx -> teamcreateRoot(ctx.getSource(),
                                StringArgumentType.getString(ctx, "teamName")))
                            .then(class_2170.method_9247("list")
                                .executes(ctx -> TeamCreateCli.show(ctx.getSource(),
                                    StringArgumentType.getString(ctx, "teamName"))))
                            .then(class_2170.method_9247("addbot")
                                .then(class_2170.method_9244("bot", BotTargetArgument.target())
                                    .suggests(BotTargetArgument.SUGGEST)
                                    .executes(ctx -> {
                                        // teamName is read once. Each bot matched by the target
                                        // argument is passed on its own to TeamCreateCli.addBot,
                                        // and runForEach returns the command result built from
                                        // those calls.
                                        String team = StringArgumentType.getString(ctx, "teamName");
                                        return BotTargetArgument.runForEach(ctx, "bot",
                                            name -> TeamCreateCli.addBot(ctx.getSource(), team, name));
                                    })))
                            .then(class_2170.method_9247("removebot")
                                .then(class_2170.method_9244("bot", BotTargetArgument.target())
                                    .suggests(BotTargetArgument.SUGGEST)
                                    .executes(ctx -> {
                                        // Same pattern as addbot: one TeamCreateCli.removeBot call
                                        // for each matched name, all against the team read before
                                        // the lambda.
                                        String team = StringArgumentType.getString(ctx, "teamName");
                                        return BotTargetArgument.runForEach(ctx, "bot",
                                            name -> TeamCreateCli.removeBot(ctx.getSource(), team, name));
                                    })))
                            .then(class_2170.method_9247("addplayer")
                                .then(class_2170.method_9244("player", BotTargetArgument.target())
                                    .suggests(BotTargetArgument.SUGGEST)
                                    .executes(ctx -> {
                                        // Players go through TeamCreateCli.addPlayer instead of
                                        // addBot. Whether a matched name belongs to a human or a
                                        // bot is left for that method to decide.
                                        String team = StringArgumentType.getString(ctx, "teamName");
                                        return BotTargetArgument.runForEach(ctx, "player",
                                            name -> TeamCreateCli.addPlayer(ctx.getSource(), team, name));
                                    })))
                            .then(class_2170.method_9247("removeplayer")
                                .then(class_2170.method_9244("player", BotTargetArgument.target())
                                    .suggests(BotTargetArgument.SUGGEST)
                                    .executes(ctx -> {
                                        // Counterpart of addplayer: one removePlayer call for each
                                        // matched name, all against the same team.
                                        String team = StringArgumentType.getString(ctx, "teamName");
                                        return BotTargetArgument.runForEach(ctx, "player",
                                            name -> TeamCreateCli.removePlayer(ctx.getSource(), team, name));
                                    })))
                            .then(class_2170.method_9247("clearbots")
                                .executes(ctx -> TeamCreateCli.clearBots(ctx.getSource(),
                                    StringArgumentType.getString(ctx, "teamName"))))
                            .then(class_2170.method_9247("clearplayers")
                                .executes(ctx -> TeamCreateCli.clearPlayers(ctx.getSource(),
                                    StringArgumentType.getString(ctx, "teamName"))))
                            .then(class_2170.method_9247("clear")
                                .executes(ctx -> TeamCreateCli.clearRoster(ctx.getSource(),
                                    StringArgumentType.getString(ctx, "teamName"))))))
                    .then(class_2170.method_9247("teammembers")
                        .requires(REQUIRES_GAMEMASTER)
                        .then(class_2170.method_9244("teamName", StringArgumentType.word())
                            .suggests((ctx, builder) -> class_2172.method_9265(TeamManager.teamNames(), builder))
                            .executes(ctx -> openTeamBuilderGui(ctx.getSource(),
                                StringArgumentType.getString(ctx, "teamName"), true))
                            .then(class_2170.method_9247("add")
                                .then(class_2170.method_9244("targets", BotTargetArgument.target())
                                    .suggests(BotTargetArgument.SUGGEST)
                                    .executes(ctx -> teamMembersAdd(ctx, StringArgumentType.getString(ctx, "teamName")))))
                            .then(class_2170.method_9247("addall")
                                .executes(ctx -> teamMembersAddAll(ctx.getSource(),
                                    StringArgumentType.getString(ctx, "teamName"))))
                            .then(class_2170.method_9247("addnear")
                                .then(class_2170.method_9244("radius", DoubleArgumentType.doubleArg(0.0))
                                    .executes(ctx -> teamMembersAddNear(ctx.getSource(),
                                        StringArgumentType.getString(ctx, "teamName"), DoubleArgumentType.getDouble(ctx, "radius")))))
                            .then(class_2170.method_9247("remove")
                                .then(class_2170.method_9244("targets", BotTargetArgument.target())
                                    .suggests(BotTargetArgument.SUGGEST)
                                    .executes(ctx -> teamMembersRemove(ctx, StringArgumentType.getString(ctx, "teamName")))))
                            .then(class_2170.method_9247("clear")
                                .executes(ctx -> TeamCreateCli.clearBots(ctx.getSource(),
                                    StringArgumentType.getString(ctx, "teamName"))))
                            .then(class_2170.method_9247("list")
                                .executes(ctx -> TeamCreateCli.show(ctx.getSource(),
                                    StringArgumentType.getString(ctx, "teamName"))))))
                    .then(class_2170.method_9247("teamsettings")
                        .requires(REQUIRES_GAMEMASTER)
                        .then(class_2170.method_9244("teamName", StringArgumentType.word())
                            .suggests((ctx, builder) -> class_2172.method_9265(TeamManager.teamNames(), builder))
                            .executes(ctx -> teamSettingsRoot(ctx.getSource(),
                                StringArgumentType.getString(ctx, "teamName")))
                            .then(class_2170.method_9247("list")
                                .executes(ctx -> SettingsCli.listAll(ctx.getSource(),
                                    GameplaySettingsScope.forTeam(StringArgumentType.getString(ctx, "teamName")))))
                            .then(class_2170.method_9247("stun")
                                .then(class_2170.method_9247("slam")
                                    .then(class_2170.method_9247("chance")
                                        .executes(ctx -> SettingsCli.showOne(ctx.getSource(),
                                            GameplaySettingsScope.forTeam(StringArgumentType.getString(ctx, "teamName")), "stunslamchance"))
                                        .then(class_2170.method_9244("percent", IntegerArgumentType.integer(0, 100))
                                            .executes(ctx -> SettingsCli.apply(ctx.getSource(),
                                                GameplaySettingsScope.forTeam(StringArgumentType.getString(ctx, "teamName")), "stunslamchance",
                                                String.valueOf(IntegerArgumentType.getInteger(ctx, "percent"))))))))
                            .then(class_2170.method_9244("setting", StringArgumentType.word())
                                .suggests((ctx, builder) -> SettingsCli.suggestSettings(ctx.getSource(), builder))
                                .executes(ctx -> teamSettingsShow(ctx.getSource(),
                                    StringArgumentType.getString(ctx, "teamName"), StringArgumentType.getString(ctx, "setting")))
                                .then(class_2170.method_9244("value", StringArgumentType.word())
                                    .suggests((ctx, builder) -> SettingsCli.suggestValues(ctx.getSource(), builder,
                                        StringArgumentType.getString(ctx, "setting")))
                                    .executes(ctx -> teamSettingsApply(ctx.getSource(),
                                        StringArgumentType.getString(ctx, "teamName"), StringArgumentType.getString(ctx, "setting"),
                                        StringArgumentType.getString(ctx, "value")))))))
                    .then(class_2170.method_9247("teamtargets")
                        .requires(REQUIRES_GAMEMASTER)
                        .then(class_2170.method_9244("teamName", StringArgumentType.word())
                            .suggests((ctx, builder) -> class_2172.method_9265(TeamManager.teamNames(), builder))
                            .executes(ctx -> teamtargetsRoot(ctx.getSource(),
                                StringArgumentType.getString(ctx, "teamName")))
                            .then(class_2170.method_9247("list")
                                .executes(ctx -> TeamTargetsCli.show(ctx.getSource(),
                                    StringArgumentType.getString(ctx, "teamName"))))
                            .then(class_2170.method_9247("mode")
                                .then(class_2170.method_9244("mode", StringArgumentType.word())
                                    .suggests((ctx, builder) -> TeamTargetsCli.suggestModes(ctx.getSource(), builder))
                                    .executes(ctx -> TeamTargetsCli.setMode(ctx.getSource(),
                                        StringArgumentType.getString(ctx, "teamName"), StringArgumentType.getString(ctx, "mode")))))
                            .then(class_2170.method_9247("add")
                                .then(class_2170.method_9244("player", BotTargetArgument.target())
                                    .suggests(BotTargetArgument.SUGGEST)
                                    .executes(ctx -> {
                                        // Each matched player or bot becomes a separate target
                                        // entry through TeamTargetsCli.addTarget. The team is not
                                        // checked here, so that method decides what happens when
                                        // the team does not exist.
                                        String team = StringArgumentType.getString(ctx, "teamName");
                                        return BotTargetArgument.runForEach(ctx, "player",
                                            name -> TeamTargetsCli.addTarget(ctx.getSource(), team, name));
                                    })))
                            .then(class_2170.method_9247("remove")
                                .then(class_2170.method_9244("player", BotTargetArgument.target())
                                    .suggests(BotTargetArgument.SUGGEST)
                                    .executes(ctx -> {
                                        // One removeTarget call for each matched name, all against
                                        // the same team.
                                        String team = StringArgumentType.getString(ctx, "teamName");
                                        return BotTargetArgument.runForEach(ctx, "player",
                                            name -> TeamTargetsCli.removeTarget(ctx.getSource(), team, name));
                                    })))
                            .then(class_2170.method_9247("clear")
                                .executes(ctx -> TeamTargetsCli.clearTargets(ctx.getSource(),
                                    StringArgumentType.getString(ctx, "teamName"))))
                            .then(class_2170.method_9247("addteam")
                                .then(class_2170.method_9244("otherTeam", StringArgumentType.word())
                                    .suggests((ctx, builder) -> TeamTargetsCli.suggestOtherTeams(ctx.getSource(), builder,
                                        StringArgumentType.getString(ctx, "teamName")))
                                    .executes(ctx -> TeamTargetsCli.addTargetTeam(ctx.getSource(),
                                        StringArgumentType.getString(ctx, "teamName"), StringArgumentType.getString(ctx, "otherTeam")))))
                            .then(class_2170.method_9247("removeteam")
                                .then(class_2170.method_9244("otherTeam", StringArgumentType.word())
                                    .suggests((ctx, builder) -> TeamTargetsCli.suggestOtherTeams(ctx.getSource(), builder,
                                        StringArgumentType.getString(ctx, "teamName")))
                                    .executes(ctx -> TeamTargetsCli.removeTargetTeam(ctx.getSource(),
                                        StringArgumentType.getString(ctx, "teamName"), StringArgumentType.getString(ctx, "otherTeam")))))
                            .then(class_2170.method_9247("clearteams")
                                .executes(ctx -> TeamTargetsCli.clearTargetTeams(ctx.getSource(),
                                    StringArgumentType.getString(ctx, "teamName"))))
                            .then(class_2170.method_9247("revenge")
                                .then(class_2170.method_9244("value", StringArgumentType.word())
                                    .suggests((ctx, builder) -> class_2172.method_9253(new String[]{"on", "off", "toggle"}, builder))
                                    .executes(ctx -> {
                                        // The suggestions offer on, off and toggle, but word()
                                        // accepts any token. setRevenge signals a token it does
                                        // not recognise with IllegalArgumentException. This catch
                                        // turns that exception into a failure result of 0 instead
                                        // of letting it escape the command.
                                        try {
                                            return TeamTargetsCli.setRevenge(ctx.getSource(),
                                                StringArgumentType.getString(ctx, "teamName"), StringArgumentType.getString(ctx, "value"));
                                        } catch (IllegalArgumentException e) {
                                            // e.getMessage() is shown unchanged, so the wording of
                                            // the failure comes from setRevenge.
                                            ctx.getSource().method_9213(class_2561.method_43470("[TellaRix] " + e.getMessage()));
                                            return 0;
                                        }
                                    })))))
                    .then(class_2170.method_9247("teamdelete")
                        .requires(REQUIRES_GAMEMASTER)
                        .then(class_2170.method_9244("teamName", StringArgumentType.word())
                            .suggests((ctx, builder) -> class_2172.method_9265(TeamManager.teamNames(), builder))
                            .executes(ctx -> openTeamDeleteConfirm(ctx.getSource(),
                                StringArgumentType.getString(ctx, "teamName")))
                            .then(class_2170.method_9247("confirm")
                                .executes(ctx -> teamDeleteNow(ctx.getSource(),
                                    StringArgumentType.getString(ctx, "teamName"))))))
                    .then(class_2170.method_9247("teamalliance")
                        .requires(REQUIRES_GAMEMASTER)
                        .then(class_2170.method_9244("teamName", StringArgumentType.word())
                            .suggests((c, b) -> class_2172.method_9265(TeamManager.teamNames(), b))
                            .then(class_2170.method_9247("list")
                                .executes(ctx -> teamAllianceList(ctx.getSource(),
                                    StringArgumentType.getString(ctx, "teamName"))))
                            .then(class_2170.method_9247("clear")
                                .executes(ctx -> teamAllianceClear(ctx.getSource(),
                                    StringArgumentType.getString(ctx, "teamName"))))
                            .then(class_2170.method_9247("add")
                                .then(class_2170.method_9244("teamName2", StringArgumentType.word())
                                    .suggests((c, b) -> class_2172.method_9265(TeamManager.teamNames(), b))
                                    .executes(ctx -> teamAlliance(ctx.getSource(),
                                        StringArgumentType.getString(ctx, "teamName"), StringArgumentType.getString(ctx, "teamName2"), true))))
                            .then(class_2170.method_9247("remove")
                                .then(class_2170.method_9244("teamName2", StringArgumentType.word())
                                    .suggests((c, b) -> class_2172.method_9265(TeamManager.teamNames(), b))
                                    .executes(ctx -> teamAlliance(ctx.getSource(),
                                        StringArgumentType.getString(ctx, "teamName"), StringArgumentType.getString(ctx, "teamName2"), false))))))
                    .then(class_2170.method_9247("teamgivekit")
                        .requires(REQUIRES_GAMEMASTER)
                        .then(class_2170.method_9244("teamName", StringArgumentType.word())
                            .suggests((ctx, builder) -> class_2172.method_9265(TeamManager.teamNames(), builder))
                            .executes(ctx -> teamgivekitRoot(ctx.getSource(),
                                StringArgumentType.getString(ctx, "teamName")))
                            .then(class_2170.method_9244("kit", StringArgumentType.word())
                                .suggests((ctx, builder) -> class_2172.method_9265(KitManager.list(ctx.getSource()
                                    .method_9211()), builder))
                                .executes(ctx -> KitCli.giveToTeam(ctx.getSource(),
                                    ctx.getSource().method_9211(), StringArgumentType.getString(ctx, "teamName"),
                                    StringArgumentType.getString(ctx, "kit"))))))
                    .then(class_2170.method_9247("attack")
                        .requires(REQUIRES_GAMEMASTER)
                        .then(class_2170.method_9247("stop")
                            .then(class_2170.method_9244("botName", BotTargetArgument.target())
                                .suggests(BotTargetArgument.SUGGEST)
                                .executes(ctx -> BotTargetArgument.runForEach(ctx, "botName",
                                    name -> stopAttack(ctx.getSource(), name)))))
                        .then(class_2170.method_9244("playerName", BotTargetArgument.target())
                            .suggests(BotTargetArgument.SUGGEST)
                            .then(class_2170.method_9244("botName", BotTargetArgument.target())
                                .suggests(BotTargetArgument.SUGGEST)
                                .executes(ctx -> {
                                    // Only one name is taken from playerName, even when it matches
                                    // several, and every bot matched by botName is sent after that
                                    // same player. Note the argument order: startAttack takes the
                                    // player before the bot, while startFollow takes the bot
                                    // first.
                                    String player = BotTargetArgument.firstName(ctx.getSource(),
                                        BotTargetArgument.get(ctx, "playerName"));
                                    if (player == null) {
                                        ctx.getSource().method_9213(class_2561.method_43470("[TellaRix] No target matched."));
                                        return 0;
                                    }
                                    return BotTargetArgument.runForEach(ctx, "botName",
                                        name -> startAttack(ctx.getSource(), player, name));
                                }))))
                    .then(class_2170.method_9247("follow")
                        .requires(REQUIRES_GAMEMASTER)
                        .then(class_2170.method_9244("botName", BotTargetArgument.target())
                            .suggests(BotTargetArgument.SUGGEST)
                            .then(class_2170.method_9247("stop")
                                .executes(ctx -> BotTargetArgument.runForEach(ctx, "botName",
                                    name -> stopFollow(ctx.getSource(), name))))
                            .then(class_2170.method_9244("playerName", BotTargetArgument.target())
                                .suggests(BotTargetArgument.SUGGEST)
                                .executes(ctx -> {
                                    // The player argument is reduced to one name. Once that name
                                    // is known to be non-null, each bot matched by botName is set
                                    // to follow it through startFollow, whose parameters are the
                                    // bot and then the player.
                                    String player = BotTargetArgument.firstName(ctx.getSource(),
                                        BotTargetArgument.get(ctx, "playerName"));
                                    if (player == null) {
                                        ctx.getSource().method_9213(class_2561.method_43470("[TellaRix] No player matched."));
                                        return 0;
                                    }
                                    return BotTargetArgument.runForEach(ctx, "botName",
                                        name -> startFollow(ctx.getSource(), name, player));
                                }))))
                    .then(class_2170.method_9247("teamfollow")
                        .requires(REQUIRES_GAMEMASTER)
                        .then(class_2170.method_9244("teamName", StringArgumentType.word())
                            .suggests((ctx, builder) -> class_2172.method_9265(TeamManager.teamNames(), builder))
                            .then(class_2170.method_9247("stop")
                                .executes(ctx -> teamFollowStop(ctx.getSource(),
                                    StringArgumentType.getString(ctx, "teamName"))))
                            .then(class_2170.method_9244("targetName", StringArgumentType.word())
                                .suggests((ctx, builder) -> class_2172.method_9265(teamFollowTargetNames(ctx.getSource()
                                    .method_9211()), builder))
                                .executes(ctx -> teamFollowStart(ctx.getSource(),
                                    StringArgumentType.getString(ctx, "teamName"), StringArgumentType.getString(ctx, "targetName"), null, 0,
                                    false, 0))
                                .then(class_2170.method_9244("formation", StringArgumentType.word())
                                    .suggests((ctx, builder) -> class_2172.method_9253(FollowFormation.names(), builder))
                                    .executes(ctx -> teamFollowStart(ctx.getSource(),
                                        StringArgumentType.getString(ctx, "teamName"), StringArgumentType.getString(ctx, "targetName"),
                                        StringArgumentType.getString(ctx, "formation"), 0, false, 0))
                                    .then(class_2170.method_9247("elytra")
                                        .executes(ctx -> teamFollowStart(ctx.getSource(),
                                            StringArgumentType.getString(ctx, "teamName"), StringArgumentType.getString(ctx, "targetName"),
                                            StringArgumentType.getString(ctx, "formation"), 0, true, 0))
                                        .then(class_2170.method_9244("flyCount", IntegerArgumentType.integer(1, 200))
                                            .executes(ctx -> teamFollowStart(ctx.getSource(),
                                                StringArgumentType.getString(ctx, "teamName"), StringArgumentType.getString(ctx, "targetName"),
                                                StringArgumentType.getString(ctx, "formation"), 0, true,
                                                IntegerArgumentType.getInteger(ctx, "flyCount")))))
                                    .then(class_2170.method_9244("perRow", IntegerArgumentType.integer(1, 50))
                                        .executes(ctx -> teamFollowStart(ctx.getSource(),
                                            StringArgumentType.getString(ctx, "teamName"), StringArgumentType.getString(ctx, "targetName"),
                                            StringArgumentType.getString(ctx, "formation"), IntegerArgumentType.getInteger(ctx, "perRow"), false, 0))
                                        .then(class_2170.method_9247("elytra")
                                            .executes(ctx -> teamFollowStart(ctx.getSource(),
                                                StringArgumentType.getString(ctx, "teamName"), StringArgumentType.getString(ctx, "targetName"),
                                                StringArgumentType.getString(ctx, "formation"), IntegerArgumentType.getInteger(ctx, "perRow"), true, 0))
                                            .then(class_2170.method_9244("flyCount", IntegerArgumentType.integer(1, 200))
                                                .executes(ctx -> teamFollowStart(ctx.getSource(),
                                                    StringArgumentType.getString(ctx, "teamName"), StringArgumentType.getString(ctx, "targetName"),
                                                    StringArgumentType.getString(ctx, "formation"), IntegerArgumentType.getInteger(ctx, "perRow"), true,
                                                    IntegerArgumentType.getInteger(ctx, "flyCount"))))))))))
                    .then(class_2170.method_9247("recordpov")
                        .requires(REQUIRES_GAMEMASTER)
                        .then(class_2170.method_9244("bot", BotTargetArgument.target())
                            .suggests(BotTargetArgument.SUGGEST)
                            .executes(ctx -> BotTargetArgument.runForEach(ctx, "bot",
                                name -> recordPovStart(ctx.getSource(), name)))))
                    .then(class_2170.method_9247("recordpovstop")
                        .requires(REQUIRES_GAMEMASTER)
                        .executes(ctx -> recordPovStop(ctx.getSource())))
                    .then(class_2170.method_9247("recordpovlist")
                        .requires(REQUIRES_GAMEMASTER)
                        .executes(ctx -> recordPovList(ctx.getSource())))
                    .then(class_2170.method_9247("ffa")
                        .requires(REQUIRES_GAMEMASTER)
                        .then(class_2170.method_9247("start")
                            .executes(ctx -> ffaSet(ctx.getSource(), true)))
                        .then(class_2170.method_9247("stop")
                            .executes(ctx -> ffaSet(ctx.getSource(), false)))
                        .then(class_2170.method_9247("config")
                            .executes(ctx -> ffaConfigList(ctx.getSource()))
                            .then(class_2170.method_9247("randomdifficulties")
                                .executes(ctx -> ffaRandomDiffSet(ctx.getSource(), !BotSettings.ffaRandomDifficulties))
                                .then(class_2170.method_9244("value", BoolArgumentType.bool())
                                    .executes(ctx -> ffaRandomDiffSet(ctx.getSource(), BoolArgumentType.getBool(ctx, "value")))))
                            .then(class_2170.method_9247("randompresets")
                                .executes(ctx -> ffaRandomDiffSet(ctx.getSource(), !BotSettings.ffaRandomDifficulties))
                                .then(class_2170.method_9244("value", BoolArgumentType.bool())
                                    .executes(ctx -> ffaRandomDiffSet(ctx.getSource(), BoolArgumentType.getBool(ctx, "value")))))))
                    .then(class_2170.method_9247("stunslampractice")
                        .requires(REQUIRES_GAMEMASTER)
                        .executes(ctx -> spawnStunDummy(ctx.getSource())))
                    .then(class_2170.method_9247("nick")
                        .requires(REQUIRES_GAMEMASTER)
                        .then(class_2170.method_9244("player", BotTargetArgument.target())
                            .suggests(BotTargetArgument.SUGGEST)
                            .then(class_2170.method_9247("stop")
                                .executes(ctx -> BotTargetArgument.runForEach(ctx, "player",
                                    name -> NickCli.stop(ctx.getSource(), name))))
                            .then(class_2170.method_9244("nickname", StringArgumentType.word())
                                .executes(ctx -> BotTargetArgument.runForEach(ctx, "player",
                                    name -> NickCli.nick(ctx.getSource(), name, StringArgumentType.getString(ctx, "nickname"),
                                        null)))
                                .then(class_2170.method_9244("skin", StringArgumentType.word())
                                    .suggests((c, b) -> class_2172.method_9265(SkinStorage.list(c.getSource().method_9211()), b))
                                    .executes(ctx -> BotTargetArgument.runForEach(ctx, "player",
                                        name -> NickCli.nick(ctx.getSource(), name, StringArgumentType.getString(ctx, "nickname"),
                                            StringArgumentType.getString(ctx, "skin"))))))))
                    .then(class_2170.method_9247("nullportalconfig")
                        .requires(REQUIRES_GAMEMASTER)
                        .executes(ctx -> nullPortalConfigList(ctx.getSource()))
                        .then(class_2170.method_9247("list")
                            .executes(ctx -> nullPortalConfigList(ctx.getSource())))
                        .then(class_2170.method_9247("jointeam")
                            .then(class_2170.method_9244("value", BoolArgumentType.bool()).executes(ctx -> {
                                // The parsed boolean is written to the live BotSettings field
                                // before the save. The next nullportalspawn therefore reads the
                                // new value even if the save call throws.
                                BotSettings.nullPortalJoinTeam = BoolArgumentType.getBool(ctx, "value");
                                return nullPortalConfigSaved(ctx.getSource(), "jointeam",
                                    onOffStr(BotSettings.nullPortalJoinTeam));
                            })))
                        .then(class_2170.method_9247("team")
                            .then(class_2170.method_9244("name", StringArgumentType.word())
                                .suggests((c, b) -> class_2172.method_9265(TeamManager.teamNames(), b)).executes(ctx -> {
                                    // strip trims surrounding whitespace from the word. The team
                                    // is only recorded here; nullPortalSpawn creates it with
                                    // getOrCreate the first time soldiers are put on it.
                                    BotSettings.nullPortalTeam = StringArgumentType.getString(ctx, "name").strip();
                                    return nullPortalConfigSaved(ctx.getSource(), "team", BotSettings.nullPortalTeam);
                                })))
                        .then(class_2170.method_9247("breakportal")
                            .then(class_2170.method_9244("value", BoolArgumentType.bool()).executes(ctx -> {
                                // Read after all spawns are done: when this is on, nullPortalSpawn
                                // schedules the polling that later clears the frame.
                                BotSettings.nullPortalBreakAfterSpawn = BoolArgumentType.getBool(ctx, "value");
                                return nullPortalConfigSaved(ctx.getSource(), "breakportal",
                                    onOffStr(BotSettings.nullPortalBreakAfterSpawn));
                            })))
                        .then(class_2170.method_9247("skin")
                            .then(class_2170.method_9244("value", BoolArgumentType.bool()).executes(ctx -> {
                                // Checked once per candidate name during spawning, so only the
                                // random-named soldiers get the fixed skin.
                                BotSettings.nullPortalSkin = BoolArgumentType.getBool(ctx, "value");
                                return nullPortalConfigSaved(ctx.getSource(), "skin", onOffStr(BotSettings.nullPortalSkin));
                            }))))
                    .then(class_2170.method_9247("nullportalspawn")
                        .requires(REQUIRES_GAMEMASTER)
                        .then(class_2170.method_9244("pos", class_2277.method_9737())
                            .then(class_2170.method_9244("count", IntegerArgumentType.integer(1, 50))
                                .executes(ctx -> nullPortalSpawn(ctx.getSource(), class_2277.method_9736(ctx, "pos"),
                                    IntegerArgumentType.getInteger(ctx, "count"), null))
                                .then(class_2170.method_9244("kitId", StringArgumentType.greedyString())
                                    .executes(ctx -> nullPortalSpawn(ctx.getSource(), class_2277.method_9736(ctx, "pos"),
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
                            .executes(ctx -> teamRandomGear(ctx.getSource(),
                                StringArgumentType.getString(ctx, "teamName")))))
                    .then(class_2170.method_9247("randomchestloot")
                        .requires(REQUIRES_GAMEMASTER)
                        .executes(ctx -> randomChestLootSelf(ctx.getSource()))
                        .then(class_2170.method_9247("replace")
                            .executes(ctx -> lootChestReplace(ctx.getSource(), 16))
                            .then(class_2170.method_9244("radius", IntegerArgumentType.integer(1, 128))
                                .executes(ctx -> lootChestReplace(ctx.getSource(),
                                    IntegerArgumentType.getInteger(ctx, "radius")))))
                        .then(class_2170.method_9244("targets", BotTargetArgument.target())
                            .suggests(BotTargetArgument.SUGGEST)
                            .executes(ctx -> randomChestLootTargets(ctx))))
                    .then(class_2170.method_9247("randomchestlootconfig")
                        .requires(REQUIRES_GAMEMASTER)
                        .then(class_2170.method_9247("list")
                            .executes(ctx -> rgcList(ctx.getSource(), BotSettings.randomChestLootConfig, "chestloot")))
                        .then(class_2170.method_9247("allowfood")
                            .then(class_2170.method_9244("food", StringArgumentType.word())
                                .suggests((c, b) -> class_2172.method_9253(RandomGearGenerator.foodNames(), b))
                                .then(class_2170.method_9244("value", BoolArgumentType.bool())
                                    .executes(ctx -> rgcSetFood(ctx.getSource(), BotSettings.randomChestLootConfig,
                                        "chestloot", StringArgumentType.getString(ctx, "food"), BoolArgumentType.getBool(ctx, "value"))))))
                        .then(class_2170.method_9244("key", StringArgumentType.word())
                            .suggests((c, b) -> class_2172.method_9253(RandomGearConfig.KEYS, b))
                            .then(class_2170.method_9244("value", BoolArgumentType.bool())
                                .executes(ctx -> rgcSet(ctx.getSource(), BotSettings.randomChestLootConfig, "chestloot",
                                    StringArgumentType.getString(ctx, "key"), BoolArgumentType.getBool(ctx, "value"))))))
                    .then(class_2170.method_9247("randomgearconfig")
                        .requires(REQUIRES_GAMEMASTER)
                        .then(class_2170.method_9247("list")
                            .executes(ctx -> rgcList(ctx.getSource(), BotSettings.randomGearConfig, "global")))
                        .then(class_2170.method_9247("allowfood")
                            .then(class_2170.method_9244("food", StringArgumentType.word())
                                .suggests((c, b) -> class_2172.method_9253(RandomGearGenerator.foodNames(), b))
                                .then(class_2170.method_9244("value", BoolArgumentType.bool())
                                    .executes(ctx -> rgcSetFood(ctx.getSource(), BotSettings.randomGearConfig, "global",
                                        StringArgumentType.getString(ctx, "food"), BoolArgumentType.getBool(ctx, "value"))))))
                        .then(class_2170.method_9244("key", StringArgumentType.word())
                            .suggests((c, b) -> class_2172.method_9253(RandomGearConfig.KEYS, b))
                            .then(class_2170.method_9244("value", BoolArgumentType.bool())
                                .executes(ctx -> rgcSet(ctx.getSource(), BotSettings.randomGearConfig, "global",
                                    StringArgumentType.getString(ctx, "key"), BoolArgumentType.getBool(ctx, "value"))))))
                    .then(class_2170.method_9247("teamrandomgearconfig")
                        .requires(REQUIRES_GAMEMASTER)
                        .then(class_2170.method_9244("teamName", StringArgumentType.word())
                            .suggests((c, b) -> class_2172.method_9265(TeamManager.teamNames(), b))
                            .then(class_2170.method_9247("list")
                                .executes(ctx -> rgcListTeam(ctx.getSource(),
                                    StringArgumentType.getString(ctx, "teamName"))))
                            .then(class_2170.method_9247("allowfood")
                                .then(class_2170.method_9244("food", StringArgumentType.word())
                                    .suggests((c, b) -> class_2172.method_9253(RandomGearGenerator.foodNames(), b))
                                    .then(class_2170.method_9244("value", BoolArgumentType.bool())
                                        .executes(ctx -> rgcSetFoodTeam(ctx.getSource(),
                                            StringArgumentType.getString(ctx, "teamName"), StringArgumentType.getString(ctx, "food"),
                                            BoolArgumentType.getBool(ctx, "value"))))))
                            .then(class_2170.method_9244("key", StringArgumentType.word())
                                .suggests((c, b) -> class_2172.method_9253(RandomGearConfig.KEYS, b))
                                .then(class_2170.method_9244("value", BoolArgumentType.bool())
                                    .executes(ctx -> rgcSetTeam(ctx.getSource(), StringArgumentType.getString(ctx, "teamName"),
                                        StringArgumentType.getString(ctx, "key"), BoolArgumentType.getBool(ctx, "value")))))))
                    .then(class_2170.method_9247("playstyle")
                        .requires(REQUIRES_GAMEMASTER)
                        .then(class_2170.method_9247("list")
                            .executes(ctx -> playStyleList(ctx.getSource())))
                        .then(class_2170.method_9244("style", StringArgumentType.word())
                            .suggests((c, b) -> class_2172.method_9253(new String[]{"default", "safe", "defensive", "balanced",
                                "aggressive", "adaptive"}, b))
                            .then(class_2170.method_9247("all")
                                .executes(ctx -> playStyleAll(ctx.getSource(), StringArgumentType.getString(ctx, "style"))))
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
                                .executes(ctx -> teamPlayStyle(ctx.getSource(),
                                    StringArgumentType.getString(ctx, "teamName"), StringArgumentType.getString(ctx, "style"))))))
                    .then(class_2170.method_9247("lookat")
                        .requires(REQUIRES_GAMEMASTER)
                        .then(class_2170.method_9244("botName", BotTargetArgument.target())
                            .suggests(BotTargetArgument.SUGGEST)
                            .then(class_2170.method_9244("targetName", BotTargetArgument.target())
                                .suggests(BotTargetArgument.SUGGEST)
                                .executes(ctx -> {
                                    // A plain name goes to the handler as typed: it resolves names itself and owns the stop words.
                                    String tgt = BotTargetArgument.get(ctx, "targetName") instanceof BotTargetArgument.Named n ? n.name()
                                        : BotTargetArgument.firstName(ctx.getSource(), BotTargetArgument.get(ctx, "targetName"));
                                    // The Named branch passes a typed name through even when no
                                    // such player exists, so stop words such as stop or off reach
                                    // startLookAt. Only the selector branch can yield null, and
                                    // only when it matched nothing.
                                    if (tgt == null) {
                                        ctx.getSource()
                                            .method_9213(class_2561.method_43470("[TellaRix] No look-at target matched."));
                                        return 0;
                                    }
                                    // Every bot matched by botName stares at the same target.
                                    // startLookAt refuses a bot whose target is itself and handles
                                    // the stop words for each bot.
                                    return BotTargetArgument.runForEach(ctx, "botName",
                                        name -> startLookAt(ctx.getSource(), name, tgt));
                                }))))
                    .then(class_2170.method_9247("teamlookat")
                        .requires(REQUIRES_GAMEMASTER)
                        .then(class_2170.method_9244("teamName", StringArgumentType.word())
                            .suggests((ctx, builder) -> class_2172.method_9265(TeamManager.teamNames(), builder))
                            .then(class_2170.method_9244("targetName", BotTargetArgument.target())
                                .suggests(BotTargetArgument.SUGGEST)
                                .executes(ctx -> {
                                    // A plain name goes to the handler as typed: it resolves names itself and owns the stop words.
                                    String tgt = BotTargetArgument.get(ctx, "targetName") instanceof BotTargetArgument.Named n ? n.name()
                                        : BotTargetArgument.firstName(ctx.getSource(), BotTargetArgument.get(ctx, "targetName"));
                                    // As with lookat, a plain name passes through unresolved; null
                                    // comes only from a selector that matched no one.
                                    if (tgt == null) {
                                        ctx.getSource()
                                            .method_9213(class_2561.method_43470("[TellaRix] No look-at target matched."));
                                        return 0;
                                    }
                                    // The team name is passed as typed. teamLookAt finds it with
                                    // TeamManager.get, which needs an exact match, unlike
                                    // teamfollow, which also accepts a different case.
                                    return teamLookAt(ctx.getSource(), StringArgumentType.getString(ctx, "teamName"), tgt);
                                }))))
                    .then(class_2170.method_9247("teamtp")
                        .requires(REQUIRES_GAMEMASTER)
                        .then(class_2170.method_9244("teamName", StringArgumentType.word())
                            .suggests((ctx, builder) -> class_2172.method_9265(TeamManager.teamNames(), builder))
                            .then(class_2170.method_9244("pos", class_2277.method_9737())
                                .executes(ctx -> teamTp(ctx.getSource(), StringArgumentType.getString(ctx, "teamName"),
                                    class_2277.method_9736(ctx, "pos"))))))
                    .then(class_2170.method_9247("movement")
                        .requires(REQUIRES_GAMEMASTER)
                        .then(class_2170.method_9247("freeze")
                            .executes(ctx -> movementFreeze(ctx.getSource())))
                        .then(class_2170.method_9247("unfreeze")
                            .executes(ctx -> movementUnfreeze(ctx.getSource()))))
                    .then(class_2170.method_9247("teamjoin")
                        .then(class_2170.method_9244("teamName", StringArgumentType.word())
                            .suggests((ctx, builder) -> class_2172.method_9265(TeamManager.teamNames(), builder))
                            .executes(ctx -> teamJoin(ctx.getSource(), StringArgumentType.getString(ctx, "teamName")))
                            .then(class_2170.method_9244("targets", BotTargetArgument.target())
                                .suggests(BotTargetArgument.SUGGEST)
                                .requires(REQUIRES_GAMEMASTER)
                                .executes(ctx -> teamJoinTargets(ctx, StringArgumentType.getString(ctx, "teamName"))))))
                    .then(class_2170.method_9247("teamleave")
                        .requires(REQUIRES_GAMEMASTER)
                        .executes(ctx -> teamLeave(ctx.getSource()))
                        .then(class_2170.method_9244("targets", BotTargetArgument.target())
                            .suggests(BotTargetArgument.SUGGEST)
                            .executes(ctx -> teamLeaveTargets(ctx))))
            ));
    }

    /**
     * Spawns a practice dummy for stun-slamming at the placement computed for the
     * command source. Picks the first free name among "stunslamprac",
     * "stunslamprac2" ... "stunslamprac99".
     */
    private static int spawnStunDummy(class_2168 source) {
        MinecraftServer server = source.method_9211();
        String botName = "stunslamprac";
        // The name probe starts at stunslamprac and tries stunslamprac2 up to stunslamprac99. The
        // block test runs before k < 100, so when k reaches 100 the loop exits holding
        // stunslamprac99 without having accepted it. For example, with stunslamprac and
        // stunslamprac2 taken, the loop stops at stunslamprac3.
        for (int k = 2; BotManager.peekSpawnStaticBlockReason(server, botName) != null
                && k < 100; k++) {
            botName = "stunslamprac" + k;
        }
        // The reason is asked for again because the loop can end on a name that is still blocked.
        // That name's reason is what the caller sees.
        String block = BotManager.peekSpawnStaticBlockReason(server, botName);
        if (block != null) {
            source.method_9213(class_2561.method_43470("[TellaRix] " + block));
            return 0;
        }

        // Computed after the name is settled. A player source uses the player's own position, yaw
        // and level; any other source uses the source's position, rotation and level.
        SpawnPlacement place = computeSpawnPlacement(source);

        // Mark as a practice bot before spawning it.
        BotManager.markPracticeBot(botName);
        // markPracticeBot has already run at this point, so the practice mark is in place for the
        // name when the bot is created. Position, facing and dimension all come from the placement
        // record.
        boolean ok = BotManager.spawn(server, botName,
                place.x(), place.y(), place.z(),
                place.botYaw(), place.pitch(), place.dimensionId());
        if (!ok) {
            source.method_9213(class_2561.method_43470(
                    "[TellaRix] Could not spawn the practice dummy."));
            return 0;
        }
        // botName is reassigned inside the probe loop, so it is not effectively final and cannot
        // be captured by the message lambda; fn is a final copy of it.
        final String fn = botName;
        // The reply gives the caller the exact /tellarix kill command that removes the dummy by
        // name.
        source.method_9226(() -> class_2561.method_43470(
                "[TellaRix] §aStun-slam practice dummy §f" + fn
                        + "§a spawned — dive at it with a mace or spear and it"
                        + " shields. Remove with §f/tellarix kill " + fn), true);
        return 1;
    }

    /**
     * Spawns the bot at the spot computeSpawnPlacement returns, one block in front of the caller
     * and facing back. Unlike spawnBotAt, it reports the exception's class name as well as its
     * message. Because it catches Throwable, no error escapes the command.
     */
    private static int spawnBot(class_2168 source, String name) {
        try {
            // strip removes surrounding whitespace first, so a name made only of spaces fails as
            // invalid. Names typed with word() and names from randomBotName both go through this
            // check.
            String botName = name.strip();
            if (botName.isEmpty()) {
                source.method_9213(class_2561.method_43470("[TellaRix] Invalid bot name."));
                return 0;
            }

            MinecraftServer server = source.method_9211();
            // Report why the name is blocked before trying to spawn.
            String block = BotManager.peekSpawnStaticBlockReason(server, botName);
            if (block != null) {
                source.method_9213(class_2561.method_43470("[TellaRix] " + block));
                return 0;
            }
            SpawnPlacement place = computeSpawnPlacement(source);

            // spawn returns only a boolean, so the cause of a failure has to be inferred
            // afterwards from the tracked names.
            boolean ok = BotManager.spawn(server, botName,
                    place.x(), place.y(), place.z(),
                    place.botYaw(), place.pitch(), place.dimensionId());

            if (ok) {
                source.method_9226(() -> class_2561.method_43470("[TellaRix] Spawning " + botName + "…"), false);
                return 1;
            } else {
                // Verify whether it failed because the name is already taken
                if (BotManager.getBotNames().stream().noneMatch(n -> n.equalsIgnoreCase(botName))) {
                    // No tracked bot has this name in any case, so the failure is put down to the
                    // profile lookup. If one does, for example an existing Alex when alex was
                    // asked for, the duplicate message is shown instead.
                    source.method_9213(class_2561.method_43470("[TellaRix] Could not spawn '" + botName + "'. Online mode or profile lookup may be required."));
                } else {
                    source.method_9213(class_2561.method_43470("[TellaRix] A bot named '" + botName + "' already exists."));
                }
                return 0;
            }
        } catch (Throwable t) {
            // Report any error to the sender instead of letting it propagate.
            TellaRix.LOGGER.error("[TellaRix] spawnBot crashed", t);
            // The catch takes Throwable, not just Exception, so an Error also ends as a failure
            // message. The full stack trace goes to the log, and the sender sees the exception's
            // simple class name and its message.
            source.method_9213(class_2561.method_43470("[TellaRix] Internal error: " + t.getClass().getSimpleName() + ": " + t.getMessage()));
            return 0;
        }
    }

    /** Positional form: spawn {@code name} at an explicit world position. */
    private static int spawnBotAt(class_2168 source, String name, class_243 pos) {
        try {
            String botName = name.strip();
            if (botName.isEmpty()) {
                source.method_9213(class_2561.method_43470("[TellaRix] Invalid bot name."));
                return 0;
            }
            MinecraftServer server = source.method_9211();
            // Same name, block and duplicate checks as spawnBot, but the bot is placed at pos
            // itself rather than in front of the caller.
            String blockReason = BotManager.peekSpawnStaticBlockReason(server, botName);
            if (blockReason != null) {
                source.method_9213(class_2561.method_43470("[TellaRix] " + blockReason));
                return 0;
            }
            // The dimension comes from the source's level, so the coordinates are read in the
            // world the command runs in. Yaw and pitch are both 0, so unlike spawnBot the bot does
            // not turn toward the caller.
            String dim = source.method_9225().method_27983().method_29177().toString();
            // Yaw 0 / pitch 0 in the source's current dimension.
            boolean ok = BotManager.spawn(server, botName, pos.field_1352, pos.field_1351, pos.field_1350, 0f, 0f, dim);
            if (ok) {
                // Locale.ROOT keeps a period as the decimal separator whatever the server's
                // locale. %.1f rounds each coordinate to one place, so 10.25 64 -3 prints as 10.3
                // 64.0 -3.0.
                source.method_9226(() -> class_2561.method_43470(String.format(
                        Locale.ROOT,
                        "[TellaRix] Spawning %s at %.1f %.1f %.1f…", botName, pos.field_1352, pos.field_1351, pos.field_1350)), false);
                return 1;
            }
            // Same inference as in spawnBot: an existing tracked name in any case means a
            // duplicate; otherwise the profile-lookup message is shown.
            if (BotManager.getBotNames().stream().noneMatch(n -> n.equalsIgnoreCase(botName))) {
                source.method_9213(class_2561.method_43470("[TellaRix] Could not spawn '" + botName + "'. Online mode or profile lookup may be required."));
            } else {
                source.method_9213(class_2561.method_43470("[TellaRix] A bot named '" + botName + "' already exists."));
            }
            return 0;
        } catch (Throwable t) {
            TellaRix.LOGGER.error("[TellaRix] spawnBotAt crashed", t);
            // Only the exception's message is shown here, not its class name, so an exception
            // without a message appears as "Internal error: null".
            source.method_9213(class_2561.method_43470("[TellaRix] Internal error: " + t.getMessage()));
            return 0;
        }
    }

    /**
     * /tellarix nullportalspawn — build a nether portal (4 wide × 5 tall obsidian
     * frame) at {@code pos} and spawn {@code count} bots next to it. Each slot has
     * a 9-in-1000 chance to be the single vantorP bot (with its own fixed kit);
     * the rest get random null names and the override or default kit. Optionally
     * puts them on a team and breaks the portal afterwards. Returns the number of
     * bots spawned.
     */
    private static int nullPortalSpawn(class_2168 source, class_243 pos,
                                       int count, String kitOverride) {
        // Everything, the portal build included, runs inside this try. An exception at any stage
        // is logged and the command returns 0, while blocks already placed and bots already
        // spawned stay in the world.
        try {
        MinecraftServer server = source.method_9211();
        class_3218 level = source.method_9225();
        // method_49638 turns the command's double position into the block position used as the
        // frame's lowest, least-X corner. The frame grows from that block toward +X and upward,
        // always at the same Z.
        class_2338 base = class_2338.method_49638(pos);
        // The portal is placed before any kit is decoded or any bot is spawned, so it remains even
        // when no bot manages to spawn.
        buildNetherPortal(level, base);
        // Kit override, or the bundled default kit.
        String kitId = (kitOverride != null && !kitOverride.isBlank())
                ? kitOverride.strip()
                : NULL_SOLDIER_KIT;
        // Stays null when decoding throws or returns null. The random-named bots still spawn in
        // that case; only setPendingKit is skipped for them.
        class_1799[] kitStacks = null;
        // A bad override code is caught here and only logged as a warning. The command does not
        // fall back to the bundled kit in that case, so the soldiers spawn without a kit.
        try {
            KitShareCodec.SharedKit soldierKit = KitShareCodec.decode(server, kitId);
            if (soldierKit != null) kitStacks = soldierKit.stacks();
        } catch (Throwable t) {
            TellaRix.LOGGER.warn("[TellaRix] nullportalspawn: kit decode failed: {}", t.getMessage());
        }
        // Id of the level the portal was built in. Every bot in the batch is spawned in this same
        // dimension.
        String dim = level.method_27983().method_29177().toString();

        // All bots share one spawn point. For base (100, 64, 200) it is (101.5, 65, 201.5):
        // centred on the block in the first inner column and first inner row, but one block over
        // in +Z, so just beside the portal plane rather than inside it.
        double sx = base.method_10263() + 1.5, sy = base.method_10264() + 1, sz = base.method_10260() + 1.5;
        // A fresh Random for each call, separate from the shared RNG, drives both the fixed-name
        // roll and randomNullName.
        Random rng = new Random();
        // The vantorP bot always gets its own fixed kit, regardless of the override.
        class_1799[] jamatoPKit = null;
        // The fixed-name bot's kit is decoded before the loop, so it is ready whichever slot wins
        // the roll. A failure here leaves jamatoPKit null, and that bot then spawns without a kit.
        try {
            KitShareCodec.SharedKit sk =
                    KitShareCodec.decode(server,
                            JAMATOP_KIT);
            if (sk != null) jamatoPKit = sk.stacks();
        } catch (Throwable ignored) { /* spawn without this kit */ }
        // Names in spawn order. This list drives team joining, the scheduling of the portal break
        // and the return value.
        List<String> spawnedNames = new ArrayList<>();
        boolean jamatoPDone = false;
        // Each pass spawns at most one bot. A slot whose attempts all fail adds nothing, so the
        // result can be smaller than count.
        for (int i = 0; i < count; i++) {
            // At most one vantorP bot; each slot has a 9-in-1000 chance while it is not yet spawned.
            if (!jamatoPDone && rng.nextInt(1000) < 9) {
                // The 9-in-1000 roll is repeated on every slot until one succeeds, so over 50
                // slots the chance of at least one success is 1 - 0.991^50, about 36%. If the roll
                // wins but this spawn fails, the slot falls through to a random name and later
                // slots can roll again.
                if (BotManager.spawn(server, "vantorP", sx, sy, sz, 0f, 0f, dim)) {
                    spawnedNames.add("vantorP");
                    // This bot gets its own decoded kit, never kitStacks, so a kitId override does
                    // not reach it. It also gets no pending skin.
                    if (jamatoPKit != null) BotManager.setPendingKit("vantorP", jamatoPKit);
                    jamatoPDone = true;
                    // continue skips the random-name attempts, so this slot holds only the
                    // fixed-name bot.
                    continue;
                }
            }
            // Random null name — retry to dodge the rare duplicate.
            for (int t = 0; t < 8; t++) {
                // Up to eight attempts per slot, each drawing a new candidate from randomNullName.
                String nm = randomNullName(rng);
                // Fixed null skin (texture value and signature) when enabled.
                if (BotSettings.nullPortalSkin) {
                    // The skin is keyed by the candidate name and set before spawn, so it is
                    // already waiting when the bot with that name is created.
                    BotPlayer.setPendingSkin(nm,
                            NULL_SKIN_VALUE,
                    NULL_SKIN_SIGNATURE);
                }
                // On success the kit is parked under the same name and the inner loop ends; on
                // failure the next candidate is tried.
                if (BotManager.spawn(server, nm, sx, sy, sz, 0f, 0f, dim)) {
                    spawnedNames.add(nm);
                    if (kitStacks != null) BotManager.setPendingKit(nm, kitStacks);
                    break;
                }
            }
        }

        // Put the spawned bots on the configured team and persist the settings.
        String teamName = BotSettings.nullPortalTeam;
        // All four conditions must hold: the join flag is on, a team name is configured, that name
        // is not blank, and at least one bot actually spawned. Otherwise no team is created and
        // nothing is saved here.
        if (BotSettings.nullPortalJoinTeam && teamName != null && !teamName.isBlank()
                && !spawnedNames.isEmpty()) {
            teamName = teamName.strip();
            // getOrCreate runs before addBotsToTeam, so a configured team that does not exist yet
            // is created the first time soldiers join it.
            TeamManager.getOrCreate(teamName);
            TeamManager.addBotsToTeam(teamName, spawnedNames);
            // Only this branch saves, so a spawn that puts no bot on a team persists nothing from
            // this method.
            SettingsPersistence.save(server);
        }

        // Break the portal once every spawned bot resolves to a live player
        // (or the wait cap is reached), after a short hold.
        if (BotSettings.nullPortalBreakAfterSpawn && !spawnedNames.isEmpty()) {
            // A copy of the list is handed over, so the scheduled polls work on a fixed set of
            // names. Polling starts with zero ticks waited.
            scheduleNullPortalBreak(server, level, base,
                    new ArrayList<>(spawnedNames), 0);
        }
        // The command result is the number of bots spawned. No success message is sent, and a
        // batch in which nothing spawned returns 0.
        return spawnedNames.size();
        } catch (Throwable t) {
            TellaRix.LOGGER.error("[TellaRix] nullPortalSpawn crashed", t);
            source.method_9213(class_2561.method_43470("[TellaRix] Internal error: " + t.getMessage()));
            return 0;
        }
    }

    /**
     * Turns a boolean into the on/off words used in the nullportalconfig and ffa messages.
     */
    private static String onOffStr(boolean v) {
        return v ? "on" : "off";
    }

    /**
     * Prints the four settings with their current BotSettings values. It only reads them, so
     * nothing is saved.
     */
    private static int nullPortalConfigList(class_2168 source) {
        source.method_9226(() -> class_2561.method_43470(
                "[TellaRix] §bNull-portal config §7(/tellarix nullportalconfig)§r:\n"
                        + "  §ejointeam§r = §f" + onOffStr(BotSettings.nullPortalJoinTeam)
                        + " §8— put soldiers on a team\n"
                        + "  §eteam§r = §f" + BotSettings.nullPortalTeam
                        + " §8— which team (auto-created)\n"
                        + "  §ebreakportal§r = §f" + onOffStr(BotSettings.nullPortalBreakAfterSpawn)
                        + " §8— destroy the portal after they emerge\n"
                        + "  §eskin§r = §f" + onOffStr(BotSettings.nullPortalSkin)
                        + " §8— soldiers wear the null skin (vantorP excluded)\n"
                        + "§8Set: §e/tellarix nullportalconfig <jointeam|team|breakportal|skin> <value>§8."), false);
        return 1;
    }

    /** Persist a nullportalconfig change and confirm it. */
    private static int nullPortalConfigSaved(class_2168 source, String key, String val) {
        // Saves every setting through SettingsPersistence, not just the one key. Callers have
        // already stored the new value in BotSettings, and val is used only for the echo.
        SettingsPersistence.save(source.method_9211());
        source.method_9226(() -> class_2561.method_43470(
                "[TellaRix] §anullportalconfig §e" + key + "§a set to §e" + val + "§a."), false);
        return 1;
    }

    /** Reschedule-until-all-spawned (or ~10s cap), then a short hold, then break. */
    private static void scheduleNullPortalBreak(MinecraftServer server,
                                                class_3218 level,
                                                class_2338 base,
                                                List<String> names, int waited) {
        // Poll period in ticks; at 20 ticks per second the names are checked every quarter second.
        final int POLL = 5;      // ticks between materialization checks
        // waited grows by POLL each round (5, 10, ... 200), so at most 40 polls run before the
        // break goes ahead regardless.
        final int MAX_WAIT = 200; // ~10s cap if a soldier never resolves
        // The break lands HOLD ticks after the deciding poll, so in the worst case it comes 200 +
        // 60 = 260 ticks after the first schedule.
        final int HOLD = 60;     // ~3s clearance after they're out
        // Each round queues one task for method_3780() + POLL. The decision runs inside that task,
        // later, not during this call.
        server.method_63588(new class_3738(
                server.method_3780() + POLL, () -> {
            // A bot counts as out once resolveTrackedBotPlayer finds it. The list is never empty
            // here, because nullPortalSpawn only schedules when something spawned.
            boolean allOut = names.stream()
                    .allMatch(n -> BotManager.resolveTrackedBotPlayer(server, n) != null);
            // waited is the number of ticks already spent before this poll; now adds this poll's
            // delay to it.
            int now = waited + POLL;
            // Either every name resolved or the 200-tick cap was reached. Past the cap, bots that
            // never resolved are no longer waited for.
            if (allOut || now >= MAX_WAIT) {
                // The break is scheduled HOLD ticks after this poll and captures the same level
                // and base that the build used.
                server.method_63588(new class_3738(
                        server.method_3780() + HOLD,
                        () -> destroyNetherPortal(level, base)));
            } else {
                // Not real recursion: this call only queues the next task and returns, so the call
                // stack does not grow with the number of polls.
                scheduleNullPortalBreak(server, level, base, names, now);
            }
        }));
    }

    /** Set the whole 4-wide × 5-tall portal area back to air. */
    private static void destroyNetherPortal(class_3218 level,
                                             class_2338 base) {
        // Clears the full 4 × 5 rectangle, frame and opening alike, through method_8501. Anything
        // placed in that rectangle since the build is replaced with air as well.
        class_2680 air =
                class_2246.field_10124.method_9564();
        for (int dy = 0; dy < 5; dy++) {
            for (int dx = 0; dx < 4; dx++) {
                level.method_8501(base.method_10069(dx, dy, 0), air);
            }
        }
    }

    /** Nether portal: 4-wide × 5-tall obsidian frame along X starting at
     *  {@code base}, inner 2×3 filled with X-axis portal blocks. */
    private static void buildNetherPortal(class_3218 level,
                                          class_2338 base) {
        // The frame is set with method_8501 and the opening with method_8652 and flag 2. The frame
        // goes in first, so the obsidian is already around the opening when the portal blocks are
        // placed.
        class_2680 obsidian =
                class_2246.field_10540.method_9564();
        // The portal state gets the axis value class_2350.class_2351.field_11048 through the
        // class_2741.field_12529 property before any block is placed, so all six opening blocks
        // share one state.
        class_2680 portal =
                class_2246.field_10316.method_9564()
                        .method_11657(class_2741.field_12529,
                                class_2350.class_2351.field_11048);
        for (int dy = 0; dy < 5; dy++) {
            for (int dx = 0; dx < 4; dx++) {
                // Frame cells are those on the outer columns (dx 0 and 3) or the outer rows (dy 0
                // and 4): 4 + 4 + 3 + 3 = 14 obsidian blocks. The 2 × 3 interior is left for the
                // portal loop.
                if (dx == 0 || dx == 3 || dy == 0 || dy == 4) {
                    level.method_8501(base.method_10069(dx, dy, 0), obsidian);
                }
            }
        }
        // The opening spans dx 1-2 and dy 1-3, six blocks in all, at the same Z as the frame.
        for (int dy = 1; dy <= 3; dy++) {
            for (int dx = 1; dx <= 2; dx++) {
                level.method_8652(base.method_10069(dx, dy, 0), portal, 2);
            }
        }
    }

    /**
     * Feeds the suggestions and the unknown-knob hints. The setter and knobPresetValue also accept
     * aliases that are not listed here: shieldreaction, webdrain, webescape and elytramacelevel.
     */
    private static final String[] DIFFICULTY_KNOBS = {
            "misschance", "accuracy", "clutch", "reaction",
            "shielddisablespeed", "shieldcharge", "strafe",
            "crittiming", "anchorspeed", "stunslam",
            "potspeed", "webdrainspeed", "webescapespeed",
            "elytramace"};

    /**
     * Words suggested for level knobs and quoted in the unknown-level hint. levelFromName also
     * accepts normal, pro and perfect besides these five.
     */
    private static final String[] LEVEL_NAMES = {"easy", "medium", "hard", "expert", "professional"};

    /** Preset names listed in the unknown-preset hint (uppercase = Difficulty enum names). */
    private static final String[] DIFFICULTY_PRESETS = {"easy", "medium", "hard", "expert", "perfect"};

    /**
     * Two shapes, both drawn from a 36-symbol alphabet of lowercase letters and digits: 15% of
     * calls give underscore-joined segments, and the rest a plain run of 7 to 9 symbols.
     */
    private static String randomNullName(Random rng) {
        String alphabet = "abcdefghijklmnopqrstuvwxyz0123456789";
        if (rng.nextInt(100) < 15) {
            // 15%: 2-3 short segments joined by underscores, capped at 16 chars
            StringBuilder sb = new StringBuilder();
            // Two or three segments of one to four symbols each, so lengths run from 3 (as in a_b)
            // to 14 (as in abcd_efgh_ijkl).
            int segs = 2 + rng.nextInt(2);
            for (int s = 0; s < segs; s++) {
                if (s > 0) sb.append('_');
                int segLen = 1 + rng.nextInt(4);
                for (int i = 0; i < segLen; i++) sb.append(alphabet.charAt(rng.nextInt(alphabet.length())));
            }
            return sb.length() > 16 ? sb.substring(0, 16) : sb.toString();
        }
        // Otherwise 7-9 plain chars
        int len = 7 + rng.nextInt(3);
        // Length 7, 8 or 9 with equal chance, and each symbol is drawn independently, giving for
        // example k3x9q0ab.
        StringBuilder sb = new StringBuilder(len);
        for (int i = 0; i < len; i++) sb.append(alphabet.charAt(rng.nextInt(alphabet.length())));
        return sb.toString();
    }

    // --- Settings CLI (console-accessible mirror of the in-game GUI) ---

    private static int settingsRoot(class_2168 source) {
        // A non-null method_44023 result is a player to open the menu for; the console or a
        // command block gets the text list of global settings.
        if (source.method_44023() != null) return openSettingsGui(source, null);
        return SettingsCli.listAll(source, GameplaySettingsScope.global());
    }

    private static int settingsShow(class_2168 source, String setting) {
        // A setting word equal to list in any case, such as LIST, is treated like the list
        // subcommand instead of being looked up as a setting named list.
        if ("list".equalsIgnoreCase(setting)) return SettingsCli.listAll(source, GameplaySettingsScope.global());
        return SettingsCli.showOne(source, GameplaySettingsScope.global(), setting);
    }

    /**
     * Thin wrapper: checking the value and replying are both done by SettingsCli.apply for the
     * global scope.
     */
    private static int settingsApply(class_2168 source, String setting, String value) {
        return SettingsCli.apply(source, GameplaySettingsScope.global(), setting, value);
    }

    private static int teamSettingsRoot(class_2168 source, String teamName) {
        // Team variant of settingsRoot. The menu path creates the team if it does not exist, while
        // the text path only lists that team's scope.
        if (source.method_44023() != null) return openSettingsGui(source, teamName);
        return SettingsCli.listAll(source, GameplaySettingsScope.forTeam(teamName));
    }

    private static int teamSettingsShow(class_2168 source, String teamName, String setting) {
        // Same list shortcut as settingsShow, within the team scope.
        if ("list".equalsIgnoreCase(setting)) return SettingsCli.listAll(source, GameplaySettingsScope.forTeam(teamName));
        return SettingsCli.showOne(source, GameplaySettingsScope.forTeam(teamName), setting);
    }

    /**
     * Team-scoped wrapper around SettingsCli.apply.
     */
    private static int teamSettingsApply(class_2168 source, String teamName, String setting, String value) {
        return SettingsCli.apply(source, GameplaySettingsScope.forTeam(teamName), setting, value);
    }

    private static int openSettingsGui(class_2168 source, String teamName) {
        try {
            class_3222 player = source.method_44023();
            // Callers only come here with a player, but the method still replies with the text
            // alternatives when there is none.
            if (player == null) {
                source.method_9213(class_2561.method_43470("[TellaRix] Settings GUI requires a player. Use §e/tellarix settings list§r or §e/tellarix settings <setting> <value>§r."));
                return 0;
            }
            // Opening the team settings menu creates the team as a side effect, even if the player
            // then closes the menu without changing anything.
            if (teamName != null) TeamManager.getOrCreate(teamName);
            String title = teamName != null
                    ? ("Team settings: " + teamName)
                    : "TellaRix Settings";
            // The class_747 lambda builds the menu when the screen opens: the team constructor for
            // a team scope, the no-team constructor for the global one. teamName is captured, so
            // it must stay effectively final.
            player.method_17355(new class_747((containerId, inventory, owner) -> teamName != null
                    ? new TellaRixSettingsMenu(containerId, inventory, teamName)
                    : new TellaRixSettingsMenu(containerId, inventory), class_2561.method_43470(title)));
            return 1;
        } catch (Throwable t) {
            TellaRix.LOGGER.error("[TellaRix] openSettingsGui crashed", t);
            source.method_9213(class_2561.method_43470("[TellaRix] Error: " + t.getMessage()));
            return 0;
        }
    }

    // --- Difficulty command helpers ---

    /** Parse an easy/medium/hard/expert/professional word to a 1-5 level; -1 if unknown. */
    private static int levelFromName(String raw) {
        // Matching ignores case through Locale.ROOT. normal maps to 2, and pro or perfect to 5,
        // besides the five listed words. Anything else, digits included, returns -1.
        return switch (raw.toLowerCase(Locale.ROOT)) {
            case "easy" -> 1;
            case "medium", "normal" -> 2;
            case "hard" -> 3;
            case "expert" -> 4;
            case "professional", "pro", "perfect" -> 5;
            default -> -1;
        };
    }

    private static String levelName(int lvl) {
        // The level is clamped to 1-5 before it is named, so 0 or a negative gives easy and 9
        // gives professional.
        return switch (Math.max(1, Math.min(5, lvl))) {
            case 1 -> "easy";
            case 2 -> "medium";
            case 3 -> "hard";
            case 4 -> "expert";
            default -> "professional";
        };
    }

    private static boolean isLevelKnob(String knob) {
        // Only the elytra-mace knob, under either spelling, takes a level word; the test ignores
        // case.
        String k = knob.toLowerCase(Locale.ROOT);
        return k.equals("elytramace") || k.equals("elytramacelevel");
    }

    /**
     * The knob is checked before the word, so a number knob given a valid level word still fails
     * with the takes-a-number message.
     */
    private static int setDifficultyKnobNamed(class_2168 source, DifficultyParams p, String scope, String knob, String levelWord) {
        if (!isLevelKnob(knob)) {
            source.method_9213(class_2561.method_43470(
                    "[TellaRix] '§e" + knob + "§r' takes a number, not a level name. Only §eelytramace§r uses easy/medium/hard/expert/professional."));
            return 0;
        }
        int lvl = levelFromName(levelWord);
        if (lvl < 0) {
            source.method_9213(class_2561.method_43470(
                    "[TellaRix] Unknown level '§e" + levelWord + "§r'. Use: §e" + String.join(", ", LEVEL_NAMES) + "§r (or 1-5)."));
            return 0;
        }
        // The level reaches the numeric setter as a double, so hard becomes 3.0, which that setter
        // rounds and clamps again.
        return setDifficultyKnob(source, p, scope, knob, lvl);
    }

    /**
     * Team variant. The team's existence is only checked later, in setDifficultyKnobTeam, so a bad
     * knob or word is reported first even for a team that does not exist.
     */
    private static int setDifficultyKnobTeamNamed(class_2168 source, String teamName, String knob, String levelWord) {
        if (!isLevelKnob(knob)) {
            source.method_9213(class_2561.method_43470(
                    "[TellaRix] '§e" + knob + "§r' takes a number, not a level name. Only §eelytramace§r uses easy/medium/hard/expert/professional."));
            return 0;
        }
        int lvl = levelFromName(levelWord);
        if (lvl < 0) {
            source.method_9213(class_2561.method_43470(
                    "[TellaRix] Unknown level '§e" + levelWord + "§r'. Use: §e" + String.join(", ", LEVEL_NAMES) + "§r (or 1-5)."));
            return 0;
        }
        // Same hand-off as the global form, with the team's bundle looked up by
        // setDifficultyKnobTeam.
        return setDifficultyKnobTeam(source, teamName, knob, lvl);
    }

    /**
     * Accepts the name of any Difficulty constant, in any case, not only the words in
     * DIFFICULTY_PRESETS. The enum's IllegalArgumentException is turned into null, which the
     * callers report.
     */
    private static BotSettings.Difficulty parseDifficulty(String raw) {
        try { return BotSettings.Difficulty.valueOf(raw.toUpperCase(Locale.ROOT)); }
        catch (IllegalArgumentException e) { return null; }
    }

    /** Set the global preset AND bundle every global difficulty knob in one go. */
    private static int setGlobalDifficultyPreset(class_2168 source, String raw) {
        BotSettings.Difficulty d = parseDifficulty(raw);
        if (d == null) {
            source.method_9213(class_2561.method_43470(
                    "[TellaRix] Unknown preset '§e" + raw + "§r'. Use: §e" + String.join(", ", DIFFICULTY_PRESETS)));
            return 0;
        }
        // The preset and a fresh bundle from DifficultyParams.forPreset replace the global values
        // together, so any earlier per-knob changes at global scope are dropped.
        BotSettings.difficulty = d;
        BotSettings.difficultyParams = DifficultyParams.forPreset(d);
        // Saved before replying, so the success message only appears once the save call has
        // returned.
        SettingsPersistence.save(source.method_9211());
        String name = d.name().toLowerCase(Locale.ROOT);
        source.method_9226(() -> class_2561.method_43470(
                "[TellaRix] §aGlobal difficulty preset set to §e" + name + "§a — all knobs bundled. §7/tellarix difficulty list§r to see them."), false);
        return 1;
    }

    /** Set a team's preset AND bundle every difficulty knob for that team in one go. */
    private static int setTeamDifficultyPreset(class_2168 source, String team, String raw) {
        // The team is checked before the preset is parsed, so an unknown team is reported ahead of
        // an unknown preset.
        if (!TeamManager.exists(team)) {
            source.method_9213(class_2561.method_43470(
                    "[TellaRix] §cTeam '" + team + "' does not exist."));
            return 0;
        }
        BotSettings.Difficulty d = parseDifficulty(raw);
        if (d == null) {
            source.method_9213(class_2561.method_43470(
                    "[TellaRix] Unknown preset '§e" + raw + "§r'. Use: §e" + String.join(", ", DIFFICULTY_PRESETS)));
            return 0;
        }
        // The team object from TeamManager.get is changed in place, with the same bundle
        // replacement, so knob changes made earlier for that team are lost.
        TeamManager.BotTeam t = TeamManager.get(team);
        t.difficulty = d;
        t.difficultyParams = DifficultyParams.forPreset(d);
        SettingsPersistence.save(source.method_9211());
        String name = d.name().toLowerCase(Locale.ROOT);
        source.method_9226(() -> class_2561.method_43470(
                "[TellaRix] §aTeam §e" + team + "§a difficulty preset set to §e" + name + "§a — all knobs bundled."), false);
        return 1;
    }

    /**
     * Reads p without changing it. Fractions are shown as rounded percentages: a missChance of
     * 0.125 prints as 13%, because Math.round rounds halves up.
     */
    private static int difficultyList(class_2168 source, DifficultyParams p, String scope) {
        StringBuilder sb = new StringBuilder("[TellaRix] §bDifficulty knobs §7(" + scope + ")§r:");
        sb.append("\n  §emisschance§r ").append(Math.round(p.missChance * 100)).append("§7%  (aim off-head)");
        sb.append("\n  §eaccuracy§r ").append(Math.round(p.accuracy * 100)).append("§7%  (advanced tech)");
        sb.append("\n  §eclutch§r ").append(Math.round(p.clutchAccuracy * 100)).append("§7%  (water-bucket)");
        // The reaction range is shown in raw ticks here, while difficultyKnobPresets converts
        // ticks to seconds.
        sb.append("\n  §ereaction§r ").append(p.reactionMinTicks).append("§7-§e").append(p.reactionMaxTicks).append("§7 ticks  (general)");
        // Shield reaction shows the base milliseconds plus or minus the jitter, for example 250±50
        // ms.
        sb.append("\n  §eshielddisablespeed§r ").append(p.shieldReactionMs).append("§7±").append(p.shieldReactionJitterMs).append(" ms  (react + disable your shield)");
        sb.append("\n  §eshieldcharge§r ").append(Math.round(p.shieldDisableCharge * 100)).append("§7%  (axe charge to pop shield)");
        sb.append("\n  §estrafe§r ").append(Math.round(p.strafeAngle)).append("§7°  (strafe width)");
        // crittiming is shown through critTimingPct rather than as the stored threshold.
        sb.append("\n  §ecrittiming§r ").append(critTimingPct(p.critThreshold)).append("§7%  (100 = optimal)");
        sb.append("\n  §eanchorspeed§r ").append(p.anchorIntervalTicks).append("§7 ticks  (anchor place interval)");
        sb.append("\n  §estunslam§r ").append(p.stunSlamChance).append("§7%  (axe-disable → mace smash)");
        sb.append("\n  §epotspeed§r ").append(p.potIntervalSeconds).append("§7 s  (between potion throws)");
        sb.append("\n  §ewebdrainspeed§r ").append(p.webDrainDelaySeconds).append("§7 s  (react to escape water)");
        sb.append("\n  §ewebescapespeed§r ").append(p.webEscapeDelaySeconds).append("§7 s  (delay before escaping a web)");
        // Both the level name and its number are shown, for example hard (3/5).
        sb.append("\n  §eelytramace§r ").append(levelName(p.elytraMaceLevel)).append("§7 (")
          .append(p.elytraMaceLevel).append("/5, professional = full strength)");
        String out = sb.toString();
        source.method_9226(() -> class_2561.method_43470(out), false);
        return 1;
    }

    /** crittiming is stored as a threshold (0 optimal .. -0.15 or lower worst); show as a 0-100% "timing". */
    private static long critTimingPct(double threshold) {
        // A linear map from threshold to percentage: 0 gives 100, -0.075 gives 50 and -0.15 gives
        // 0. Values outside that band are clamped, so -0.3 also shows as 0.
        return Math.max(0, Math.min(100, Math.round((1.0 + threshold / 0.15) * 100)));
    }

    /** Show one difficulty knob's value across every preset, using the preset names. */
    private static int difficultyKnobPresets(class_2168 source, String knobRaw) {
        // The knob is lowercased once, so it matches the lowercase keys in knobPresetValue
        // whatever case was typed.
        String knob = knobRaw.toLowerCase(Locale.ROOT);
        StringBuilder sb = new StringBuilder("[TellaRix] §b" + knob + "§r by preset:");
        // One row per Difficulty constant, in declaration order. Each row comes from a fresh
        // DifficultyParams.forPreset bundle, not from the live settings.
        for (BotSettings.Difficulty d : BotSettings.Difficulty.values()) {
            String v = knobPresetValue(DifficultyParams.forPreset(d), knob);
            // An unknown knob is caught on the first preset, so the command fails before any row
            // is printed.
            if (v == null) {
                source.method_9213(class_2561.method_43470(
                        "[TellaRix] Unknown knob '§e" + knobRaw + "§r'. Try: §e" + String.join(", ", DIFFICULTY_KNOBS)));
                return 0;
            }
            sb.append("\n  §e").append(d.name().toLowerCase(Locale.ROOT)).append("§r ").append(v);
        }
        String out = sb.toString();
        source.method_9226(() -> class_2561.method_43470(out), false);
        return 1;
    }

    /** Human-readable value for one knob in a given preset's bundle (null = unknown knob). */
    private static String knobPresetValue(DifficultyParams p, String knob) {
        // Returns null for a knob it does not know, which the caller reports as unknown. Ticks are
        // turned into seconds at 0.05 s each, so reaction ticks 2 to 5 show as 0.1-0.25 s.
        return switch (knob) {
            case "misschance" -> String.valueOf(Math.round(p.missChance * 100));
            case "accuracy" -> String.valueOf(Math.round(p.accuracy * 100));
            case "clutch" -> String.valueOf(Math.round(p.clutchAccuracy * 100));
            // When min and max are equal, a single value is shown; for example, 4 ticks gives 0.2
            // s.
            case "reaction" -> p.reactionMinTicks == p.reactionMaxTicks
                    ? secs(p.reactionMinTicks * 0.05) + " s"
                    : secs(p.reactionMinTicks * 0.05) + "-" + secs(p.reactionMaxTicks * 0.05) + " s";
            // Milliseconds become seconds, and the jitter part is dropped when it is zero: 250 ms
            // with 50 ms of jitter reads 0.25 ±0.05 s, and 300 ms with none reads 0.3 s.
            case "shielddisablespeed", "shieldreaction" ->
                    secs(p.shieldReactionMs / 1000.0) + (p.shieldReactionJitterMs > 0 ? " ±" + secs(p.shieldReactionJitterMs / 1000.0) : "") + " s";
            case "shieldcharge" -> String.valueOf(Math.round(p.shieldDisableCharge * 100));
            case "strafe" -> String.valueOf(Math.round(p.strafeAngle));
            case "crittiming" -> String.valueOf(critTimingPct(p.critThreshold));
            // Ticks again become seconds, so an interval of 10 ticks reads 0.5 s.
            case "anchorspeed" -> secs(p.anchorIntervalTicks * 0.05) + " s";
            case "stunslam" -> String.valueOf(p.stunSlamChance);
            case "potspeed" -> secs(p.potIntervalSeconds) + " s";
            case "webdrainspeed", "webdrain" -> secs(p.webDrainDelaySeconds) + " s";
            case "webescapespeed", "webescape" -> secs(p.webEscapeDelaySeconds) + " s";
            // Uses the same level text as difficultyList, for example expert (4/5).
            case "elytramace", "elytramacelevel" -> levelName(p.elytraMaceLevel) + " (" + p.elytraMaceLevel + "/5)";
            default -> null;
        };
    }

    /** Format seconds without a pointless trailing ".0"/float artifacts. */
    private static String secs(double s) {
        // Whole numbers print without a fraction, so 3.0 prints as 3. Other values are rounded to
        // two decimal places, so 0.3333 prints as 0.33.
        return s == Math.floor(s) ? String.valueOf((long) s) : String.valueOf(Math.round(s * 100) / 100.0);
    }

    /**
     * Changes p in place. p is BotSettings.difficultyParams or a team's bundle, so the new value
     * takes effect at once and is then saved. The stored preset next to the bundle is left as it
     * was.
     */
    private static int setDifficultyKnob(class_2168 source, DifficultyParams p, String scope, String knob, double v) {
        String shown;
        switch (knob.toLowerCase(Locale.ROOT)) {
            // The value comes in as a percentage and is stored as a 0-1 fraction. The echoed text
            // shows the stored value, so 150 is reported as "100%".
            case "misschance" -> { p.missChance = clamp01(v / 100.0); shown = Math.round(p.missChance * 100) + "% off-head"; }
            case "accuracy" -> { p.accuracy = clamp01(v / 100.0); shown = Math.round(p.accuracy * 100) + "% advanced tech"; }
            case "clutch" -> { p.clutchAccuracy = clamp01(v / 100.0); shown = Math.round(p.clutchAccuracy * 100) + "% water-bucket"; }
            case "reaction" -> {
                // Milliseconds are converted at 50 ms per tick and rounded, and both ends of the
                // range get the same value: 120 ms gives 2 ticks, 130 ms gives 3, and a negative
                // input gives 0.
                int t = Math.max(0, (int) Math.round(v / 50.0));
                p.reactionMinTicks = t; p.reactionMaxTicks = t;
                shown = Math.round(v) + " ms (" + t + " ticks)";
            }
            // Only the base reaction changes; shieldReactionJitterMs keeps its value. A negative
            // input is stored as 0.
            case "shielddisablespeed", "shieldreaction" -> { p.shieldReactionMs = Math.max(0, (int) Math.round(v)); shown = p.shieldReactionMs + " ms to react + disable your shield"; }
            case "shieldcharge" -> { p.shieldDisableCharge = clamp01(v / 100.0); shown = Math.round(p.shieldDisableCharge * 100) + "% axe charge to pop shield"; }
            // Strafe width is kept within 0-90 degrees, so 120 is stored as 90.
            case "strafe" -> { p.strafeAngle = Math.max(0.0, Math.min(90.0, v)); shown = Math.round(p.strafeAngle) + "° strafe width"; }
            case "crittiming" -> {
                double pct = Math.max(0, Math.min(100, v));
                // Inverse of critTimingPct, applied after the input is clamped to 0-100: 100
                // stores 0, 50 stores -0.075, and 0 stores -0.15.
                p.critThreshold = -(1.0 - pct / 100.0) * 0.15;
                shown = Math.round(pct) + "% crit timing";
            }
            // At least one tick between anchor placements, so 0 or a negative is stored as 1.
            case "anchorspeed" -> { p.anchorIntervalTicks = Math.max(1, (int) Math.round(v)); shown = p.anchorIntervalTicks + " ticks anchor interval"; }
            // Rounded to a whole percent and clamped to 0-100, so 33.6 becomes 34.
            case "stunslam" -> { p.stunSlamChance = Math.max(0, Math.min(100, (int) Math.round(v))); shown = p.stunSlamChance + "% stun-slam chance"; }
            // Kept within 0.05-5.0 seconds, so 0 becomes 0.05 and 10 becomes 5.0.
            case "potspeed" -> { p.potIntervalSeconds = Math.max(0.05, Math.min(5.0, v)); shown = p.potIntervalSeconds + " s between potion throws"; }
            case "webdrainspeed", "webdrain" -> { p.webDrainDelaySeconds = Math.max(0.0, Math.min(5.0, v)); shown = p.webDrainDelaySeconds + " s to react + scoop escape water"; }
            case "webescapespeed", "webescape" -> { p.webEscapeDelaySeconds = Math.max(0.0, Math.min(5.0, v)); shown = p.webEscapeDelaySeconds + " s to start escaping a web"; }
            // The value is rounded and clamped to 1-5: 2.6 gives 3 (hard), and 7 gives 5 along
            // with the full-strength note.
            case "elytramace", "elytramacelevel" -> {
                // A level, not a number: clamp to the 1-5 ladder.
                p.elytraMaceLevel = Math.max(1, Math.min(5, (int) Math.round(v)));
                shown = "elytra-mace " + levelName(p.elytraMaceLevel) + " (" + p.elytraMaceLevel + "/5)"
                        + (p.elytraMaceLevel == 5 ? " — full strength" : "");
            }
            // An unknown knob returns before the save, so nothing is persisted and p is not
            // changed.
            default -> {
                source.method_9213(class_2561.method_43470(
                        "[TellaRix] Unknown knob '§e" + knob + "§r'. Try: §e" + String.join(", ", DIFFICULTY_KNOBS)));
                return 0;
            }
        }
        // Saves only after a recognised knob has been written.
        SettingsPersistence.save(source.method_9211());
        // The knob is echoed lowercased but otherwise as typed, so an alias such as webdrain
        // appears under that alias.
        String msg = "[TellaRix] §aDifficulty §e" + knob.toLowerCase(Locale.ROOT) + "§a (" + scope + ") set to §e" + shown + "§r.";
        source.method_9226(() -> class_2561.method_43470(msg), false);
        return 1;
    }

    /**
     * The team check comes first; difficultyList then shows that team's own bundle, with "team
     * <name>" as the scope label.
     */
    private static int difficultyListTeam(class_2168 source, String team) {
        if (!TeamManager.exists(team)) {
            source.method_9213(class_2561.method_43470(
                    "[TellaRix] §cTeam '" + team + "' does not exist."));
            return 0;
        }
        return difficultyList(source, TeamManager.get(team).difficultyParams, "team " + team);
    }

    /**
     * Passes the team's live bundle, so the change applies to that team only, and the save in
     * setDifficultyKnob covers it.
     */
    private static int setDifficultyKnobTeam(class_2168 source, String team, String knob, double v) {
        if (!TeamManager.exists(team)) {
            source.method_9213(class_2561.method_43470(
                    "[TellaRix] §cTeam '" + team + "' does not exist."));
            return 0;
        }
        return setDifficultyKnob(source, TeamManager.get(team).difficultyParams, "team " + team, knob, v);
    }


    /* ======================================================================
     *  Mass spawn
     *
     *  Every spawn is queued through queueSpawn, staggered one per server
     *  tick.
     * ====================================================================== */

    private static double clamp01(double v) {
        // Clamps to 0-1: -0.2 gives 0.0, 1.5 gives 1.0, and values in between are returned
        // unchanged.
        return v < 0.0 ? 0.0 : (v > 1.0 ? 1.0 : v);
    }

    /**
     * The pivot is the caller's own position and facing, taken from computeMassSpawnPivot.
     */
    private static int massSpawn(class_2168 source, int count) {
        return massSpawnWithPivot(source, count, computeMassSpawnPivot(source));
    }

    /** massSpawn around a given position, facing the source's yaw. */
    private static int massSpawnAt(class_2168 source, int count, class_243 pos) {
        // Yaw comes from the source's rotation and the dimension from the source's level, while
        // the typed position becomes the centre of the grid.
        double yawRad = Math.toRadians(source.method_9210().field_1342);
        String dim = source.method_9225().method_27983().method_29177().toString();
        // Builds the pivot record by hand so the rest follows the same path as the unpositioned
        // form.
        return massSpawnWithPivot(source, count, new MassSpawnPivot(pos.field_1352, pos.field_1351, pos.field_1350, yawRad, dim));
    }

    /** Shared body: queue a centred grid of `count` spawns from a pivot. */
    private static int massSpawnWithPivot(class_2168 source, int count, MassSpawnPivot pivot) {
        // spawnGrid never throws, so any failure shows up only as an empty or shorter list.
        List<String> spawned = spawnGrid(source, count, pivot);
        if (spawned.isEmpty()) {
            source.method_9213(class_2561.method_43470("[TellaRix] Could not spawn any bots."));
            return 0;
        }
        final int n = spawned.size();
        // The bots are queued, not yet in the world, and n is the number of names that were
        // queued.
        source.method_9226(() -> class_2561.method_43470(
                "[TellaRix] Queuing " + n + " bot(s) — staggered, one per server tick."), false);
        return n;
    }

    /**
     * Shared grid spawner for massspawn and team massspawn. Returns the names
     * successfully queued for spawn, in grid order. Never throws — a failure
     * to queue any spawn is skipped, not fatal, so partial grids still return
     * whatever landed.
     */
    private static List<String> spawnGrid(class_2168 source, int count, MassSpawnPivot pivot) {
        // Filled in grid order. It is returned even when an exception ends the loop early, so
        // callers get whatever was queued before the error.
        List<String> spawned = new ArrayList<>();
        try {
            final double cx = pivot.cx();
            final double cy = pivot.cy();
            final double cz = pivot.cz();
            final double yawRad = pivot.yawRad();
            final String dim = pivot.dimensionId();

            MinecraftServer server = source.method_9211();
            // The column count is the ceiling of the square root of count: 10 bots give 4 columns
            // and rows 0-2, with two bots in the last row.
            int gridCols = (int) Math.ceil(Math.sqrt(count));
            // 1.5 blocks between neighbouring bots, along both X and Z.
            double spacing = 1.5;
            // The yaw only sets which way the bots face; the grid itself always runs along world X
            // and Z.
            float faceYaw = (float) Math.toDegrees(yawRad);

            for (int i = 0; i < count; i++) {
                int col = i % gridCols;
                int row = i / gridCols;
                // Columns are centred on the pivot; with 4 columns the X offsets are -2.25, -0.75,
                // 0.75 and 2.25.
                double bx = cx + (col - (gridCols - 1) / 2.0) * spacing;
                // Rows are also centred using the column count, so when there are fewer rows than
                // columns the block sits toward -Z: for 10 bots the rows land at -2.25, -0.75 and
                // 0.75.
                double bz = cz + (row - (gridCols - 1) / 2.0) * spacing;

                // Draw random names (up to 200 tries) until one is not blocked
                // and not already used in this grid.
                String name = null;
                // Up to 200 draws per slot. A candidate is accepted when BotManager reports no
                // block reason for it and no name already queued in this grid matches it, ignoring
                // case.
                for (int attempt = 0; attempt < 200; attempt++) {
                    String candidate = randomBotName();
                    if (BotManager.peekSpawnStaticBlockReason(server, candidate) == null
                            && !spawned.stream().anyMatch(s -> s.equalsIgnoreCase(candidate))) {
                        name = candidate;
                        break;
                    }
                }
                // A slot that finds no free name in 200 draws is skipped, leaving a gap in the
                // grid and one bot fewer.
                if (name == null) continue;

                // Every bot gets the pivot's Y and a pitch of 0. Only names that queueSpawn
                // accepts are recorded.
                if (BotManager.queueSpawn(server, name, bx, cy, bz, faceYaw, 0f, dim)) {
                    spawned.add(name);
                }
            }
        } catch (Throwable t) {
            // The error is only logged; no message reaches the sender from here.
            TellaRix.LOGGER.error("[TellaRix] massSpawn crashed", t);
        }
        return spawned;
    }

    /* ======================================================================
     *  Spawn ONE bot at a chosen pos, equipped with a kit's loadout.
     * ====================================================================== */

    private static int spawnBotAtWithKit(class_2168 source, String name, class_243 pos, String kitName) {
        // Requires, in this order, BotSettings.advancedSpawn, an existing kit, a non-blank name
        // and no block reason. The first check that fails decides the message.
        try {
            // advancedSpawn gates only kit spawns; spawnBot and spawnBotAt do not check it.
            if (!BotSettings.advancedSpawn) {
                source.method_9213(class_2561.method_43470("[TellaRix] Kit spawn is off. Enable it with §e/tellarix settings advancedspawn true§r."));
                return 0;
            }
            MinecraftServer server = source.method_9211();
            // The kit is checked before the name, so an unknown kit is reported even when the name
            // is also bad.
            if (!KitManager.exists(server, kitName)) {
                source.method_9213(class_2561.method_43470("[TellaRix] Kit '§e" + kitName + "§r' not found. Run §e/tellarix givekit list§r."));
                return 0;
            }
            String botName = name.strip();
            if (botName.isEmpty()) {
                source.method_9213(class_2561.method_43470("[TellaRix] Invalid bot name."));
                return 0;
            }
            String blockReason = BotManager.peekSpawnStaticBlockReason(server, botName);
            if (blockReason != null) {
                source.method_9213(class_2561.method_43470("[TellaRix] " + blockReason));
                return 0;
            }
            // Load the kit now; the stacks are parked as the bot's pending kit
            // once the spawn succeeds.
            class_1799[] stacks = KitManager.load(server, kitName);

            String dim = source.method_9225().method_27983().method_29177().toString();
            // The kit has already been loaded, but it is parked only after spawn returns true; the
            // bot gets yaw and pitch 0.
            boolean ok = BotManager.spawn(server, botName, pos.field_1352, pos.field_1351, pos.field_1350, 0f, 0f, dim);
            if (!ok) {
                source.method_9213(class_2561.method_43470("[TellaRix] Could not spawn '" + botName + "' (name taken or profile lookup failed)."));
                return 0;
            }
            // A null load result does not fail the command: the bot spawns without a pending kit,
            // and the reply still names the kit.
            if (stacks != null) BotManager.setPendingKit(botName, stacks);

            source.method_9226(() -> class_2561.method_43470(String.format(Locale.ROOT,
                    "[TellaRix] Spawning %s at %.1f %.1f %.1f with kit §e%s§r…",
                    botName, pos.field_1352, pos.field_1351, pos.field_1350, kitName)), false);
            return 1;
        } catch (Throwable t) {
            TellaRix.LOGGER.error("[TellaRix] spawnBotAtWithKit crashed", t);
            source.method_9213(class_2561.method_43470("[TellaRix] Internal error: " + t.getMessage()));
            return 0;
        }
    }

    /* ======================================================================
     *  Team mass spawn
     *
     *  Spawn N bots in a grid (same grid as massspawn), each equipped with
     *  <kit>, then add them all to <team>.
     * ====================================================================== */

    private static int teamMassSpawn(class_2168 source, String teamName, int amount, String kitName) {
        // Grid around the caller; the five-argument overload does the work.
        return teamMassSpawn(source, teamName, amount, kitName, computeMassSpawnPivot(source));
    }

    /** teamMassSpawn around a given position, facing the source's yaw. */
    private static int teamMassSpawnAt(class_2168 source, String teamName, int amount, String kitName, class_243 pos) {
        // Positional form: the pivot is built from the typed position, with the source's yaw and
        // dimension.
        double yawRad = Math.toRadians(source.method_9210().field_1342);
        String dim = source.method_9225().method_27983().method_29177().toString();
        return teamMassSpawn(source, teamName, amount, kitName, new MassSpawnPivot(pos.field_1352, pos.field_1351, pos.field_1350, yawRad, dim));
    }

    /** Shared body: queue a grid of bots onto a team equipped with a kit. */
    private static int teamMassSpawn(class_2168 source, String teamName, int amount, String kitName, MassSpawnPivot pivot) {
        // Checks run in the order advancedSpawn, team, kit, and all of them finish before any
        // spawn is queued.
        try {
            if (!BotSettings.advancedSpawn) {
                source.method_9213(class_2561.method_43470("[TellaRix] Team mass-spawn is off. Enable it with §e/tellarix settings advancedspawn true§r."));
                return 0;
            }
            if (!TeamManager.exists(teamName)) {
                source.method_9213(class_2561.method_43470("[TellaRix] §cTeam '" + teamName + "' does not exist.§r Create it first with §e/tellarix teamcreate " + teamName + "§r."));
                return 0;
            }
            MinecraftServer server = source.method_9211();
            if (!KitManager.exists(server, kitName)) {
                source.method_9213(class_2561.method_43470("[TellaRix] Kit '§e" + kitName + "§r' not found. Run §e/tellarix givekit list§r."));
                return 0;
            }
            // Load the kit once; every spawned bot in the grid gets the same
            // stacks.
            class_1799[] stacks = KitManager.load(server, kitName);

            // Same grid layout and name drawing as mass_spawn.
            List<String> spawned = spawnGrid(source, amount, pivot);
            if (spawned.isEmpty()) {
                source.method_9213(class_2561.method_43470("[TellaRix] Could not spawn any bots."));
                return 0;
            }
            // Bots join the team by name right after being queued, before they exist in the world;
            // their pending kits are keyed the same way.
            TeamManager.addBotsToTeam(teamName, spawned);
            // Park the kit for every spawned bot.
            if (stacks != null) for (String n : spawned) BotManager.setPendingKit(n, stacks);
            // Flush the team assignment to disk.
            SettingsPersistence.save(server);

            // The result is the number of names queued onto the team.
            final int n = spawned.size();
            source.method_9226(() -> class_2561.method_43470(
                    "[TellaRix] Queuing §e" + n + "§r bot(s) onto team §e" + teamName + "§r with kit §e" + kitName + "§r — staggered, one per server tick."),
                    false);
            return n;
        } catch (Throwable t) {
            TellaRix.LOGGER.error("[TellaRix] teamMassSpawn crashed", t);
            source.method_9213(class_2561.method_43470("[TellaRix] Internal error: " + t.getMessage()));
            return 0;
        }
    }

    /* ======================================================================
     *  Team alliances — add/remove, list and clear
     * ====================================================================== */

    private static int teamAlliance(class_2168 source, String teamA, String teamB, boolean add) {
        // Both teams must exist before the self-check, so an unknown name is reported first.
        if (!TeamManager.exists(teamA)) {
            source.method_9213(class_2561.method_43470("[TellaRix] §cTeam '" + teamA + "' does not exist."));
            return 0;
        }
        if (!TeamManager.exists(teamB)) {
            source.method_9213(class_2561.method_43470("[TellaRix] §cTeam '" + teamB + "' does not exist."));
            return 0;
        }
        // A team cannot be paired with itself, compared without case, so Red and red are refused.
        if (teamA.equalsIgnoreCase(teamB)) {
            source.method_9213(class_2561.method_43470("[TellaRix] A team can't ally itself."));
            return 0;
        }
        // changed is false when the call made no difference, for example when an existing alliance
        // is added again.
        boolean changed = add ? TeamManager.addAlliance(teamA, teamB) : TeamManager.removeAlliance(teamA, teamB);
        // No change counts as a failure, and nothing is saved.
        if (!changed) {
            source.method_9213(class_2561.method_43470("[TellaRix] §7No change — §e" + teamA + "§7 and §e" + teamB + "§7 are already " + (add ? "allied" : "not allied") + "."));
            return 0;
        }
        // Saved only after a real change, before the reply.
        SettingsPersistence.save(source.method_9211());
        source.method_9226(() -> class_2561.method_43470(add
                ? "[TellaRix] §aAllied §e" + teamA + "§a and §e" + teamB + "§a — their bots won't attack each other."
                : "[TellaRix] §aBroke the alliance between §e" + teamA + "§a and §e" + teamB + "§a."), false);
        return 1;
    }

    private static int teamAllianceList(class_2168 source, String teamName) {
        if (!TeamManager.exists(teamName)) {
            source.method_9213(class_2561.method_43470("[TellaRix] §cTeam '" + teamName + "' does not exist."));
            return 0;
        }
        // Allies are listed in the order getAllies returns them, joined with colour codes between
        // the names.
        Set<String> allies = TeamManager.get(teamName).getAllies();
        String out = allies.isEmpty()
                ? "[TellaRix] Team §e" + teamName + "§r has no alliances."
                : "[TellaRix] Team §e" + teamName + "§r is allied with: §a" + String.join("§r, §a", allies);
        source.method_9226(() -> class_2561.method_43470(out), false);
        return 1;
    }

    private static int teamAllianceClear(class_2168 source, String teamName) {
        if (!TeamManager.exists(teamName)) {
            source.method_9213(class_2561.method_43470("[TellaRix] §cTeam '" + teamName + "' does not exist."));
            return 0;
        }
        // A team with no alliances still gets a save and the "Cleared 0" message, but the result
        // is 0 instead of 1.
        int n = TeamManager.clearAlliances(teamName);
        SettingsPersistence.save(source.method_9211());
        source.method_9226(() -> class_2561.method_43470("[TellaRix] §aCleared §e" + n + "§a alliance(s) for team §e" + teamName + "§a."), false);
        return n > 0 ? 1 : 0;
    }

    /* ======================================================================
     *  Killing bots
     * ====================================================================== */

    private static int killOne(class_2168 source, String name) {
        // BotManager.kill decides by name. The result is 1 for a kill and 0 otherwise; a selector
        // matching several bots gets one call per name from runForEach.
        boolean ok = BotManager.kill(source.method_9211(), name);
        if (ok) {
            source.method_9226(() -> class_2561.method_43470("[TellaRix] Killed " + name + "."), false);
        } else {
            source.method_9213(class_2561.method_43470("[TellaRix] No bot named '" + name + "' found."));
        }
        return ok ? 1 : 0;
    }

    private static int killAll(class_2168 source) {
        // The result is the number killed, so the command returns 0 when no bots exist, even
        // though the reply is sent as a success.
        int n = BotManager.killAll(source.method_9211());
        source.method_9226(() -> class_2561.method_43470("[TellaRix] Killed " + n + " bot(s)."), false);
        return n;
    }

    /* ======================================================================
     *  /tellarix movement — toggle every bot's general movement only
     * ====================================================================== */

    private static int movementFreeze(class_2168 source) {
        // The flag is set first, then stopMoving is called for each bot tracked at this moment.
        BotSettings.movementFrozen = true;
        MinecraftServer server = source.method_9211();
        for (String name : BotManager.getBotNames()) {
            BotCommands.stopMoving(server, name);
        }
        source.method_9226(() -> class_2561.method_43470("[TellaRix] Bot movement frozen (they still fight). Use /tellarix movement unfreeze to resume."), false);
        return 1;
    }

    private static int movementUnfreeze(class_2168 source) {
        // Unfreezing only clears the flag; no per-bot call is made.
        BotSettings.movementFrozen = false;
        source.method_9226(() -> class_2561.method_43470("[TellaRix] Bot movement unfrozen."), false);
        return 1;
    }

    /** Delete-kit GUI for players, kit list otherwise. */
    private static int deletekitRoot(class_2168 source) {
        // Players get the delete menu; other sources get the same kit list that deletekit list
        // prints.
        if (source.method_44023() != null) return openDeleteKitGui(source);
        return KitCli.listKits(source, source.method_9211());
    }

    /** Team builder GUI for players, text output otherwise. */
    private static int teamcreateRoot(class_2168 source, String teamName) {
        // Players get the builder menu with members-only off; other sources get
        // TeamCreateCli.show.
        if (source.method_44023() != null) return openTeamBuilderGui(source, teamName, false);
        return TeamCreateCli.show(source, teamName);
    }

    /* ---- adding team members ---- */

    private static int teamMembersAdd(CommandContext<class_2168> ctx, String teamName) {
        class_2168 source = ctx.getSource();
        // A null list ends the command with 0; this method adds no message of its own in that
        // case.
        List<String> names = BotTargetArgument.resolveNamesGated(ctx, "targets");
        if (names == null) return 0;

        MinecraftServer server = source.method_9211();
        // Teams are for AI bots only — real players can't be members.
        List<String> bots = new ArrayList<>();
        // Only names that resolveTrackedBotPlayer finds are kept, so humans and bots it cannot
        // resolve are dropped from the selection without a message.
        for (String n : names) {
            if (BotManager.resolveTrackedBotPlayer(server, n) != null) bots.add(n);
        }
        if (bots.isEmpty()) {
            source.method_9213(class_2561.method_43470("[TellaRix] No spawned bots matched."));
            return 0;
        }
        // addBotsToTeam returns how many names were new: 5 matched with 2 already on the team
        // gives 3 and the note "(2 already in)".
        int added = TeamManager.addBotsToTeam(teamName, bots);
        SettingsPersistence.save(server);
        final int a = added, m = bots.size();
        source.method_9226(() -> class_2561.method_43470(
                "[TellaRix] §aAdded §e" + a + "§a bot(s)§r to team §e" + teamName + "§r"
                + (m > a ? " §7(" + (m - a) + " already in)" : "") + "."), false);
        return 1;
    }

    private static int teamMembersAddAll(class_2168 source, String teamName) {
        // A copy of the tracked names, so the list handed to addBotsToTeam is fixed for this call.
        List<String> all = new ArrayList<>(BotManager.getBotNames());
        if (all.isEmpty()) {
            source.method_9213(class_2561.method_43470("[TellaRix] No bots are spawned to add."));
            return 0;
        }
        // Every tracked name is offered, and the reply shows how many were new out of the total,
        // for example 3/5.
        int added = TeamManager.addBotsToTeam(teamName, all);
        SettingsPersistence.save(source.method_9211()); // always flush to disk
        final int a = added, total = all.size();
        source.method_9226(() -> class_2561.method_43470(
                "[TellaRix] §aAdded all §e" + a + "§a/" + total + " bot(s)§r to team §e" + teamName + "§r."), false);
        return 1;
    }

    /**
     * Distance is measured from the source's position, which need not be a player's.
     */
    private static int teamMembersAddNear(class_2168 source, String teamName, double radius) {
        MinecraftServer server = source.method_9211();
        class_243 origin = source.method_9222();
        class_1937 level = source.method_9225();
        // The squared radius is compared with squared distances, so no square root is taken; a
        // radius of 10 becomes 100.
        double r2 = radius * radius;
        List<String> near = new ArrayList<>();
        for (String name : BotManager.getBotNames()) {
            class_3222 bot = BotManager.resolveTrackedBotPlayer(server, name);
            // Bots in another level are skipped, as are names that no longer resolve.
            if (bot == null || bot.method_51469() != level) continue;
            // method_1025 is compared against the squared radius, so a bot exactly at the radius
            // is included.
            if (bot.method_73189().method_1025(origin) <= r2) near.add(name);
        }
        if (near.isEmpty()) {
            source.method_9213(class_2561.method_43470("[TellaRix] No spawned bots within §e" + radius + "§r blocks."));
            return 0;
        }
        int added = TeamManager.addBotsToTeam(teamName, near);
        SettingsPersistence.save(server); // always flush to disk
        final int a = added, m = near.size(); final double rr = radius;
        source.method_9226(() -> class_2561.method_43470(
                "[TellaRix] §aAdded §e" + a + "§a bot(s)§r within §e" + rr + "§r blocks to team §e" + teamName + "§r"
                + (m > a ? " §7(" + (m - a) + " already in)" : "") + "."), false);
        return 1;
    }

    /* ---- random gear for 1+ targets ---- */

    private static int randomGearTargets(CommandContext<class_2168> ctx) {
        class_2168 source = ctx.getSource();
        List<String> names = BotTargetArgument.resolveNamesGated(ctx, "targets");
        if (names == null) return 0;
        MinecraftServer server = source.method_9211();
        int n = 0;
        for (String name : names) {
            class_3222 who = BotManager.resolveTrackedBotPlayer(server, name);
            // A name that is not a tracked bot is looked up among online players by exact name, so
            // real players matched by a selector such as @a also get gear.
            if (who == null) who = server.method_3760().method_14566(name); // @a / a logged-in player
            if (who != null) { RandomGearGenerator.apply(who); n++; }
        }
        if (n == 0) {
            source.method_9213(class_2561.method_43470("[TellaRix] No bots or players matched."));
            return 0;
        }
        final int c = n;
        source.method_9226(() -> class_2561.method_43470("[TellaRix] §aRolled random gear for §e" + c + "§a target(s)§r."), false);
        // Returns the number of targets geared, for example 3 for three matched players.
        return n;
    }

    // ---- random loot chest ----

    private static int randomChestLootSelf(class_2168 source) {
        // Only a player entity as the source gets a chest directly; any other source is told to
        // name a target.
        if (source.method_9228() instanceof class_3222 player) {
            giveLootChest(player);
            source.method_9226(() -> class_2561.method_43470(
                    "[TellaRix] §aGave you a §dRandom Loot Chest§a — place it and it fills with random loot (a different table each time)."), false);
            return 1;
        }
        source.method_9213(class_2561.method_43470(
                "[TellaRix] From a command block, name a target: §e/tellarix randomchestloot <player/@a>§r."));
        return 0;
    }

    private static int randomChestLootTargets(CommandContext<class_2168> ctx) {
        class_2168 source = ctx.getSource();
        List<String> names = BotTargetArgument.resolveNamesGated(ctx, "targets");
        if (names == null) return 0;
        MinecraftServer server = source.method_9211();
        int n = 0;
        for (String name : names) {
            // Bots first, then online players by exact name, as in randomGearTargets.
            class_3222 who = BotManager.resolveTrackedBotPlayer(server, name);
            if (who == null) who = server.method_3760().method_14566(name); // @a / a logged-in player
            if (who != null) { giveLootChest(who); n++; }
        }
        if (n == 0) {
            source.method_9213(class_2561.method_43470("[TellaRix] No bots or players matched."));
            return 0;
        }
        final int c = n;
        source.method_9226(() -> class_2561.method_43470(
                "[TellaRix] §aGave §e" + c + "§a target(s) a §dRandom Loot Chest§a."), false);
        return n;
    }

    /** Turn the chests near the source's position into random-loot chests. */
    private static int lootChestReplace(class_2168 source, int radius) {
        class_3218 level = source.method_9225();
        // The block containing the source's position is the centre; the radius is the argument or
        // the tree's default of 16.
        class_2338 centre = class_2338.method_49638(source.method_9222());
        // replaceNearby returns the number of chests converted; 0 is reported as no chests found
        // and fails the command.
        int n = LootChestOps.replaceNearby(level, centre, radius);
        if (n == 0) {
            source.method_9213(class_2561.method_43470("[TellaRix] No chests found within §e" + radius + "§r blocks."));
            return 0;
        }
        source.method_9226(() -> class_2561.method_43470(
                "[TellaRix] §aTurned §e" + n + "§a chest(s) within §e" + radius + "§a blocks into §dRandom Loot Chests§a — each rolled separately."), true);
        return n;
    }

    /** Give a player one Random Loot Chest item. */
    private static void giveLootChest(class_3222 who) {
        // method_7623 on field_7512 runs right after the item is added through method_31548.
        who.method_31548().method_7394(RandomGearGenerator.makeLootChestItem());
        who.field_7512.method_7623();
    }


    // ── team random-gear ────────────────────────────────────────────────────

    private static int teamRandomGear(class_2168 source, String teamName) {
        if (!TeamManager.exists(teamName)) {
            source.method_9213(class_2561.method_43470("[TellaRix] \u00a7cTeam '" + teamName + "' does not exist."));
            return 0;
        }
        MinecraftServer server = source.method_9211();
        int n = 0;
        // Only team members that resolve as tracked bots get gear, so unresolved members are
        // skipped and not counted.
        for (String name : TeamManager.get(teamName).getBotNames()) {
            class_3222 bot = BotManager.resolveTrackedBotPlayer(server, name);
            if (bot != null) { RandomGearGenerator.apply(bot); n++; }
        }
        if (n == 0) {
            source.method_9213(class_2561.method_43470("[TellaRix] No spawned bots on team \u00a7e" + teamName + "\u00a7r."));
            return 0;
        }
        final int c = n;
        source.method_9226(() -> class_2561.method_43470(
                "[TellaRix] \u00a7aRolled random gear for \u00a7e" + c + "\u00a7a bot(s)\u00a7r on team \u00a7e" + teamName + "\u00a7r."),
                false);
        // Returns the number of bots geared, not the size of the roster.
        return n;
    }

    // ── shared random-gear config logic (operates on a RandomGearConfig) ─────

    private static int rgcSet(class_2168 source, RandomGearConfig cfg, String scope, String key, boolean v) {
        // Keys are lowercased and checked against RandomGearConfig; an unknown key fails before
        // anything is changed or saved.
        String k = key.toLowerCase(Locale.ROOT);
        if (!RandomGearConfig.isValidKey(k)) {
            source.method_9213(class_2561.method_43470("[TellaRix] Unknown key '\u00a7e" + key
                    + "\u00a7r'. Try: \u00a7e" + String.join(", ", RandomGearConfig.KEYS) + "\u00a7r, or \u00a7eallowfood <food>\u00a7r."));
            return 0;
        }
        // The config object passed in is changed in place, whether it is the global, chest-loot or
        // team config.
        cfg.setAllow(k, v);
        SettingsPersistence.save(source.method_9211());
        source.method_9226(() -> class_2561.method_43470("[TellaRix] \u00a7a" + k + "\u00a7r (" + scope + ") = "
                + (v ? "\u00a7atrue" : "\u00a7cfalse")), false);
        return 1;
    }

    /**
     * Unlike rgcSet, the food name is not checked here: the suggestions come from
     * RandomGearGenerator.foodNames, but any word reaches setFood.
     */
    private static int rgcSetFood(class_2168 source, RandomGearConfig cfg, String scope, String food, boolean v) {
        String f = food.toLowerCase(Locale.ROOT);
        cfg.setFood(f, v);
        SettingsPersistence.save(source.method_9211());
        source.method_9226(() -> class_2561.method_43470("[TellaRix] \u00a7afood " + f + "\u00a7r (" + scope + ") = "
                + (v ? "\u00a7atrue" : "\u00a7cfalse")), false);
        return 1;
    }

    /**
     * Lists only the entries set to false; the header says that anything not listed is allowed.
     */
    private static int rgcList(class_2168 source, RandomGearConfig cfg, String scope) {
        StringBuilder sb = new StringBuilder("[TellaRix] \u00a7bRandom-gear config \u00a77(" + scope + ")\u00a7r \u2014 anything not listed is allowed:");
        boolean any = false;
        for (Map.Entry<String, Boolean> e : cfg.categories().entrySet()) {
            if (!e.getValue()) { sb.append("\n  \u00a7c").append(e.getKey()).append(" \u00a77= off"); any = true; }
        }
        for (Map.Entry<String, Boolean> e : cfg.foods().entrySet()) {
            if (!e.getValue()) { sb.append("\n  \u00a7cfood ").append(e.getKey()).append(" \u00a77= off"); any = true; }
        }
        // When no entry is off, a single "everything allowed" line is added instead.
        if (!any) sb.append("\n  \u00a7a(everything allowed)");
        String out = sb.toString();
        source.method_9226(() -> class_2561.method_43470(out), false);
        return 1;
    }

    // ── team random-gear config wrappers ─────────────────────────────────────

    private static RandomGearConfig teamRgc(class_2168 source, String team) {
        // Returns null after reporting an unknown team, so the three wrappers below stop with 0.
        if (!TeamManager.exists(team)) {
            source.method_9213(class_2561.method_43470("[TellaRix] \u00a7cTeam '" + team + "' does not exist."));
            return null;
        }
        return TeamManager.get(team).randomGearConfig;
    }

    private static int rgcSetTeam(class_2168 source, String team, String key, boolean v) {
        RandomGearConfig cfg = teamRgc(source, team);
        return cfg == null ? 0 : rgcSet(source, cfg, "team " + team, key, v);
    }

    private static int rgcSetFoodTeam(class_2168 source, String team, String food, boolean v) {
        RandomGearConfig cfg = teamRgc(source, team);
        return cfg == null ? 0 : rgcSetFood(source, cfg, "team " + team, food, v);
    }

    private static int rgcListTeam(class_2168 source, String team) {
        RandomGearConfig cfg = teamRgc(source, team);
        return cfg == null ? 0 : rgcList(source, cfg, "team " + team);
    }

    // ── target-based team membership ─────────────────────────────────────────

    private static int teamMembersRemove(CommandContext<class_2168> ctx, String teamName) {
        class_2168 source = ctx.getSource();
        List<String> names = BotTargetArgument.resolveNamesGated(ctx, "targets");
        if (names == null) return 0;
        // Names are removed as resolved, without the tracked-bot filter used when adding. The
        // result stays 1 even when nothing was removed.
        int removed = TeamManager.removeBotsFromTeam(teamName, names);
        SettingsPersistence.save(source.method_9211());
        final int r = removed;
        source.method_9226(() -> class_2561.method_43470("[TellaRix] \u00a7eRemoved \u00a76" + r
                + "\u00a7e bot(s)\u00a7r from team \u00a7e" + teamName + "\u00a7r."), false);
        return 1;
    }

    // ── team-builder GUI ─────────────────────────────────────────────────────

    private static int openTeamBuilderGui(class_2168 source, String teamName, boolean membersOnly) {
        // Creates the team if needed, then opens the builder; membersOnly chooses the members-only
        // title and menu mode.
        try {
            class_3222 player = source.method_44023();
            if (player == null) {
                source.method_9213(class_2561.method_43470(
                        "[TellaRix] Team-builder GUI requires a player. Use \u00a7e/tellarix teamcreate "
                                + teamName + " list\u00a7r or subcommands like \u00a7eaddbot\u00a7r."));
                return 0;
            }

            // Create the team if it doesn't exist yet.
            TeamManager.getOrCreate(teamName);

            MinecraftServer server = source.method_9211();
            String title = membersOnly ? "Team members: " + teamName : "Build Team: " + teamName;
            // The server is captured for the menu's constructor, which runs when the screen opens.
            player.method_17355(new class_747(
                    (id, inv, p) -> new TeamBuilderMenu(id, inv, server, teamName, membersOnly),
                    class_2561.method_43470(title)));
            // Sent after the menu opens, with a summary from PlayerMenuHelper about the online
            // human players for this team.
            source.method_9226(() -> class_2561.method_43470(
                    "[TellaRix] Bottom row = online real players (friends / LAN). "
                            + PlayerMenuHelper.formatOnlineHumanSummary(server, teamName)), false);
            return 1;
        } catch (Throwable t) {
            TellaRix.LOGGER.error("[TellaRix] openTeamBuilderGui crashed", t);
            source.method_9213(class_2561.method_43470("[TellaRix] Error: " + t.getMessage()));
            return 0;
        }
    }

    // ── team targets, deletion, join and leave ───────────────────────────────

    private static int teamtargetsRoot(class_2168 source, String teamName) {
        if (source.method_44023() != null) return openTeamTargetsGui(source, teamName);
        return TeamTargetsCli.show(source, teamName);
    }

    /**
     * Unlike the builder, the targets menu needs an existing team and never creates one.
     */
    private static int openTeamTargetsGui(class_2168 source, String teamName) {
        try {
            class_3222 player = source.method_44023();
            if (player == null) {
                source.method_9213(class_2561.method_43470("[TellaRix] Team-targets GUI requires a player. "
                        + "Use \u00a7e/tellarix teamtargets " + teamName + " list\u00a7r or subcommands like \u00a7emode\u00a7r, \u00a7eadd\u00a7r."));
                return 0;
            }
            // The team check comes after the player check, so console users see the text-command
            // hint first.
            if (!TeamManager.exists(teamName)) {
                source.method_9213(class_2561.method_43470("[TellaRix] No team named '\u00a7e" + teamName + "\u00a7r' exists."));
                return 0;
            }
            MinecraftServer server = source.method_9211();
            player.method_17355(new class_747(
                    (id, inv, p) -> new TeamTargetsMenu(id, inv, server, teamName),
                    class_2561.method_43470("Team targets: " + teamName)));
            return 1;
        } catch (Throwable t) {
            TellaRix.LOGGER.error("[TellaRix] openTeamTargetsGui crashed", t);
            source.method_9213(class_2561.method_43470("[TellaRix] Error: " + t.getMessage()));
            return 0;
        }
    }

    /**
     * Only the team record is deleted; the reply notes that the bots stay in the world.
     */
    private static int teamDeleteNow(class_2168 source, String teamName) {
        if (!TeamManager.exists(teamName)) {
            source.method_9213(class_2561.method_43470("[TellaRix] No team named '\u00a7e" + teamName + "\u00a7r' exists."));
            return 0;
        }
        // Deleted before saving, so the saved settings no longer contain the team.
        TeamManager.delete(teamName);
        SettingsPersistence.save(source.method_9211());
        source.method_9226(() -> class_2561.method_43470(
                "[TellaRix] \u00a7aDeleted team \u00a7e" + teamName + "\u00a7a. (Bots themselves are not removed.)"),
                false);
        return 1;
    }

    /**
     * Players get a confirmation menu; other sources are pointed at the confirm subcommand, which
     * deletes at once.
     */
    private static int openTeamDeleteConfirm(class_2168 source, String teamName) {
        try {
            class_3222 player = source.method_44023();
            if (player == null) {
                source.method_9213(class_2561.method_43470("[TellaRix] From a command block/console use \u00a7e/tellarix teamdelete "
                        + teamName + " confirm\u00a7r."));
                return 0;
            }
            if (!TeamManager.exists(teamName)) {
                source.method_9213(class_2561.method_43470("[TellaRix] No team named '\u00a7e" + teamName + "\u00a7r' exists."));
                return 0;
            }
            player.method_17355(new class_747(
                    (id, inv, p) -> new TeamDeleteConfirmMenu(id, inv, teamName),
                    class_2561.method_43470("Delete Team: " + teamName)));
            return 1;
        } catch (Throwable t) {
            TellaRix.LOGGER.error("[TellaRix] openTeamDeleteConfirm crashed", t);
            source.method_9213(class_2561.method_43470("[TellaRix] Error: " + t.getMessage()));
            return 0;
        }
    }

    private static int teamJoin(class_2168 source, String teamName) {
        try {
            // method_9207 is used here rather than method_44023; anything it throws for a
            // non-player source is caught below and shown as an error.
            class_3222 player = source.method_9207();
            // A player for whom method_7325 is true is refused with the spectator message.
            if (player.method_7325()) {
                source.method_9213(class_2561.method_43470("[TellaRix] Spectators cannot join a team."));
                return 0;
            }
            if (!TeamManager.exists(teamName)) {
                source.method_9213(class_2561.method_43470("[TellaRix] No team named '\u00a7e" + teamName
                        + "\u00a7r'. Ask an admin to run \u00a7e/tellarix teamcreate " + teamName + "\u00a7r first."));
                return 0;
            }
            String name = player.method_5477().getString();
            // The caller's own name is added to the roster as a player entry, then saved.
            TeamManager.addPlayerToTeam(teamName, name);
            SettingsPersistence.save(source.method_9211());
            source.method_9226(() -> class_2561.method_43470(
                    "[TellaRix] You joined team \u00a7e" + teamName + "\u00a7r."), false);
            return 1;
        } catch (Throwable t) {
            TellaRix.LOGGER.error("[TellaRix] teamJoin crashed", t);
            source.method_9213(class_2561.method_43470("[TellaRix] Error: " + t.getMessage()));
            return 0;
        }
    }

    /**
     * The team must exist first. Unlike teamjoin with no target, this branch is gated by
     * REQUIRES_GAMEMASTER.
     */
    private static int teamJoinTargets(CommandContext<class_2168> ctx, String teamName) {
        class_2168 source = ctx.getSource();
        if (!TeamManager.exists(teamName)) {
            source.method_9213(class_2561.method_43470("[TellaRix] No team named '\u00a7e" + teamName
                    + "\u00a7r'. Create it with \u00a7e/tellarix teamcreate " + teamName + "\u00a7r first."));
            return 0;
        }
        // resolve returns the matched player objects, bots and humans together.
        List<class_3222> matched = BotTargetArgument.resolve(
                source, BotTargetArgument.get(ctx, "targets"));
        if (matched.isEmpty()) {
            source.method_9213(class_2561.method_43470("[TellaRix] No players or bots matched."));
            return 0;
        }
        MinecraftServer server = source.method_9211();
        List<String> botNames = new ArrayList<>();
        int players = 0;
        for (class_3222 p : matched) {
            String n = p.method_5477().getString();
            // Tracked bots are collected for one addBotsToTeam call; everyone else is added one by
            // one as a player.
            if (BotManager.resolveTrackedBotPlayer(server, n) != null) {
                botNames.add(n);
            } else if (!p.method_7325()) {
                TeamManager.addPlayerToTeam(teamName, n);
                players++;
            }
        }
        // bots is the number newly added, so bots already on the team add nothing to the total.
        int bots = botNames.isEmpty() ? 0 : TeamManager.addBotsToTeam(teamName, botNames);
        // Saved even when nothing ends up added.
        SettingsPersistence.save(server);
        final int pl = players, bo = bots;
        if (pl + bo == 0) {
            source.method_9213(class_2561.method_43470("[TellaRix] Nothing added (spectators skipped)."));
            return 0;
        }
        source.method_9226(() -> class_2561.method_43470("[TellaRix] \u00a7aAdded \u00a7e"
                + (pl + bo) + "\u00a7r to team \u00a7e" + teamName
                + "\u00a7r \u00a77(" + pl + " player(s), " + bo + " bot(s))."), false);
        // The result sums both kinds, so two players and three new bots give 5.
        return pl + bo;
    }

    private static int teamLeaveTargets(CommandContext<class_2168> ctx) {
        class_2168 source = ctx.getSource();
        List<class_3222> matched = BotTargetArgument.resolve(
                source, BotTargetArgument.get(ctx, "targets"));
        if (matched.isEmpty()) {
            source.method_9213(class_2561.method_43470("[TellaRix] No players or bots matched."));
            return 0;
        }
        MinecraftServer server = source.method_9211();
        int removed = 0;
        for (class_3222 p : matched) {
            String n = p.method_5477().getString();
            // The team is found from the member's name, so each target leaves whatever team it is
            // on without the team being named.
            TeamManager.BotTeam team = TeamManager.getTeamForMember(n);
            if (team == null) continue;
            // Tracked bots leave through removeBotsFromTeam, and everyone else through
            // removePlayerFromTeam.
            if (BotManager.resolveTrackedBotPlayer(server, n) != null) {
                TeamManager.removeBotsFromTeam(team.getName(), List.of(n));
            } else {
                TeamManager.removePlayerFromTeam(team.getName(), n);
            }
            // Counted for each target found on a team, whether or not the removal call changed
            // anything.
            removed++;
        }
        if (removed == 0) {
            source.method_9213(class_2561.method_43470("[TellaRix] None of the matched targets were on a team."));
            return 0;
        }
        // Saved only when at least one target was on a team.
        SettingsPersistence.save(server);
        final int r = removed;
        source.method_9226(() -> class_2561.method_43470(
                "[TellaRix] \u00a7aRemoved \u00a7e" + r + "\u00a7a from their team(s)."), false);
        return r;
    }

    private static int teamLeave(class_2168 source) {
        try {
            class_3222 player = source.method_44023();
            if (player == null) {
                source.method_9213(class_2561.method_43470(
                        "[TellaRix] From a command block, use \u00a7e/tellarix teamleave <player/@a/@b>\u00a7r to remove specific members."));
                return 0;
            }

            String name = player.method_5477().getString();
            // getTeamForMember finds the caller's team by name, and the caller is then removed as
            // a player entry.
            TeamManager.BotTeam team = TeamManager.getTeamForMember(name);
            if (team == null) {
                source.method_9213(class_2561.method_43470("[TellaRix] You are not on any team roster."));
                return 0;
            }

            TeamManager.removePlayerFromTeam(team.getName(), name);
            SettingsPersistence.save(source.method_9211());
            source.method_9226(() -> class_2561.method_43470(
                    "[TellaRix] Removed you from team \u00a7e" + team.getName() + "\u00a7r."),
                    false);
            return 1;
        } catch (Throwable t) {
            TellaRix.LOGGER.error("[TellaRix] teamLeave crashed", t);
            source.method_9213(class_2561.method_43470("[TellaRix] Error: " + t.getMessage()));
            return 0;
        }
    }

    private static int listBots(class_2168 source) {
        Set<String> names = BotManager.getBotNames();
        if (names.isEmpty()) {
            source.method_9226(() -> class_2561.method_43470("[TellaRix] No bots active."), false);
        } else {
            source.method_9226(() -> class_2561.method_43470("[TellaRix] Active: " + String.join(", ", names)), false);
        }
        // The result is the number of bots, so an empty list returns 0 even though the reply is
        // sent as a success.
        return names.size();
    }

    /**
     * Always returns 1, including when the metadata lookup falls back to unknown.
     */
    private static int showVersion(class_2168 source) {
        // Reads the version from the Fabric mod metadata for the id "tellarix" and falls back to
        // "unknown" if no container has that id.
        String version = FabricLoader.getInstance()
                .getModContainer("tellarix")
                .map(c -> c.getMetadata().getVersion().getFriendlyString())
                .orElse("unknown");
        source.method_9226(() -> class_2561.method_43470("[TellaRix] Version: " + version), false);
        return 1;
    }

    // ── kits ─────────────────────────────────────────────────────────────────

    private static int createKit(class_2168 source, String name) {
        try {
            var player = source.method_44023();
            if (player == null) {
                source.method_9213(class_2561.method_43470("Must be run as a player."));
                return 0;
            }
            // Existing names are refused here; overwriting a kit is left to updatekit.
            if (KitManager.exists(source.method_9211(), name)) {
                source.method_9213(class_2561.method_43470("[TellaRix] A kit named '\u00a7e" + name + "\u00a7c' already exists. Delete it first or choose a different name."));
                return 0;
            }
            // KitManager.save is given the player, so the kit is built from that player's
            // inventory.
            KitManager.save(source.method_9211(), player, name);
            source.method_9226(() -> class_2561.method_43470("[TellaRix] Saved kit '\u00a7e" + name + "\u00a7r' from your inventory."), false);
            return 1;
        } catch (Throwable t) {
            TellaRix.LOGGER.error("[TellaRix] createKit crashed", t);
            source.method_9213(class_2561.method_43470("[TellaRix] Error: " + t.getMessage()));
            return 0;
        }
    }

    private static int openDeleteKitGui(class_2168 source) {
        try {
            var player = source.method_44023();
            if (player == null) {
                source.method_9213(class_2561.method_43470("[TellaRix] Delete-kit GUI requires a player. Use \u00a7e/tellarix deletekit <kit>\u00a7r."));
                return 0;
            }
            // With no kits saved, the menu is not opened.
            if (KitManager.list(source.method_9211()).isEmpty()) {
                source.method_9213(class_2561.method_43470("[TellaRix] No kits saved yet."));
                return 0;
            }
            MinecraftServer server = source.method_9211();
            player.method_17355(new class_747(
                    (id, inv, p) -> new KitListMenu(id, inv, server, KitListMenu.Mode.DELETE),
                    class_2561.method_43470("Delete a Kit")));
            return 1;
        } catch (Throwable t) {
            TellaRix.LOGGER.error("[TellaRix] openDeleteKitGui crashed", t);
            source.method_9213(class_2561.method_43470("[TellaRix] Error: " + t.getMessage()));
            return 0;
        }
    }

    // ── attack ────────────────────────────────────────────────────────────────

    private static int startAttack(class_2168 source, String playerName, String botName) {
        // Bot existence is tested with contains on getBotNames, so the name must match exactly,
        // case included, unlike the handlers that use resolveCanonicalBotName.
        if (!BotManager.getBotNames().contains(botName)) {
            source.method_9213(class_2561.method_43470("[TellaRix] No bot named '" + botName + "'."));
            return 0;
        }
        MinecraftServer server = source.method_9211();
        // The target is resolved with resolveNonBotPlayerByName, and the resolved name, not the
        // typed one, is what gets stored.
        var target = BotManager.resolveNonBotPlayerByName(server, playerName);
        if (target == null) {
            source.method_9213(class_2561.method_43470("[TellaRix] No online player named '\u00a7e" + playerName + "\u00a7r'."));
            return 0;
        }
        String resolved = target.method_5477().getString();
        // A target allied with the bot, as isAlliedWithBot reports for the resolved name, is
        // refused.
        if (TeamManager.isAlliedWithBot(botName, resolved)) {
            source.method_9213(class_2561.method_43470("[TellaRix] \u00a7e" + resolved + "\u00a7r is on the same team as \u00a7e"
                    + botName + "\u00a7r."));
            return 0;
        }
        // Stored by the bot name as typed, which has already passed the exact-match check.
        BotManager.setAttackTarget(botName, resolved);
        source.method_9226(() -> class_2561.method_43470("[TellaRix] \u00a7e" + botName
                + "\u00a7r is now attacking \u00a7e" + resolved + "\u00a7r."), false);
        return 1;
    }

    private static int stopAttack(class_2168 source, String botName) {
        // Exact-case check, as in startAttack.
        if (!BotManager.getBotNames().contains(botName)) {
            source.method_9213(class_2561.method_43470("[TellaRix] No bot named '" + botName + "'."));
            return 0;
        }
        BotManager.clearAttackTarget(botName);
        source.method_9226(() -> class_2561.method_43470("[TellaRix] \u00a7e" + botName
                + "\u00a7r stopped attacking."), false);
        return 1;
    }

    // Online players whose command tags don't mark them as bots.
    private static List<String> onlineHumanNames(MinecraftServer server) {
        // Bots are recognised by the "tellarix" command tag. distinct() drops repeated names, and
        // sorted() gives a stable alphabetical order for display.
        return server.method_3760().method_14571().stream()
                .filter(p -> !p.method_5752().contains("tellarix"))
                .map(p -> p.method_5477().getString())
                .distinct()
                .sorted()
                .collect(Collectors.toList());
    }

    // =========================================================
    //  Playstyles and look-at targets
    // =========================================================
    /** Every name a bot's look-at target can resolve to: tracked bots + online humans. */
    private static List<String> lookAtTargetNames(MinecraftServer server) {
        // A LinkedHashSet merges tracked bots with online humans, dropping names found in both.
        // The result is sorted in natural String order, so uppercase names come before lowercase
        // ones: Zed sorts before alex.
        LinkedHashSet<String> names = new LinkedHashSet<>();
        names.addAll(BotManager.getBotNames());
        names.addAll(onlineHumanNames(server));
        return names.stream().sorted().collect(Collectors.toList());
    }

    /** Parses a playstyle name (flexible aliases) or throws IllegalArgumentException. */
    private static BotSettings.PlayStyle parsePlayStyle(String raw) {
        // A null raw becomes an empty string, falls to the default branch, and the message then
        // shows 'null'. Each case maps several aliases to one style, matched after strip and
        // lowercasing, so " Aggro " gives AGGRESSIVE.
        return switch (raw == null ? "" : raw.strip().toLowerCase(Locale.ROOT)) {
            case "default", "normal", "standard", "reset", "none" -> BotSettings.PlayStyle.DEFAULT;
            case "safe", "safety", "careful", "passive"           -> BotSettings.PlayStyle.SAFE;
            case "defensive", "defense", "defence", "guard"       -> BotSettings.PlayStyle.DEFENSIVE;
            case "balanced", "balance", "neutral"                 -> BotSettings.PlayStyle.BALANCED;
            case "aggressive", "aggro", "offensive"               -> BotSettings.PlayStyle.AGGRESSIVE;
            case "adaptive", "adapt", "auto", "match"             -> BotSettings.PlayStyle.ADAPTIVE;
            default -> throw new IllegalArgumentException("Unknown playstyle '§e" + raw + "§r'. "
                    + "Use: §edefault§r, §esafe§r, §edefensive§r, §ebalanced§r, §eaggressive§r, or §eadaptive§r.");
        };
    }

    private static int playStyleSet(CommandContext<class_2168> ctx) {
        class_2168 source = ctx.getSource();
        BotSettings.PlayStyle style;
        try {
            // The style is parsed before targets are resolved, so a bad style fails without the
            // selection being looked at.
            style = parsePlayStyle(StringArgumentType.getString(ctx, "style"));
        } catch (IllegalArgumentException e) {
            source.method_9213(class_2561.method_43470("[TellaRix] " + e.getMessage()));
            return 0;
        }
        // A null list ends the command with 0 after the style has been accepted.
        List<String> names = BotTargetArgument.resolveNamesGated(ctx, "targets");
        if (names == null) return 0;
        int n = 0;
        for (String name : names) {
            // Names that are not bots resolve to null and are skipped; the canonical spelling is
            // used as the key.
            String canonical = BotManager.resolveCanonicalBotName(name);
            if (canonical == null) continue;
            BotSettings.setPlayStyle(canonical, style);
            n++;
        }
        if (n == 0) {
            source.method_9213(class_2561.method_43470("[TellaRix] No bots matched."));
            return 0;
        }
        // One save after the loop, and only when at least one bot changed.
        SettingsPersistence.save(source.method_9211());
        final int c = n;
        source.method_9226(() -> class_2561.method_43470("[TellaRix] §aSet §e" + c + "§a bot(s) to playstyle §e"
                + style.name().toLowerCase(Locale.ROOT) + "§a."), false);
        return n;
    }

    /** Sets the playstyle on EVERY bot currently online. */
    private static int playStyleAll(class_2168 source, String styleRaw) {
        BotSettings.PlayStyle style;
        try {
            style = parsePlayStyle(styleRaw);
        } catch (IllegalArgumentException e) {
            source.method_9213(class_2561.method_43470("[TellaRix] " + e.getMessage()));
            return 0;
        }
        int n = 0;
        // Names are used as tracked, with no canonical lookup.
        for (String name : BotManager.getBotNames()) {
            BotSettings.setPlayStyle(name, style);
            n++;
        }
        if (n == 0) {
            source.method_9213(class_2561.method_43470("[TellaRix] No bots are online."));
            return 0;
        }
        SettingsPersistence.save(source.method_9211());
        final int c = n;
        source.method_9226(() -> class_2561.method_43470("[TellaRix] §aSet ALL §e" + c
                + "§a bot(s) to playstyle §e" + style.name().toLowerCase(Locale.ROOT) + "§a."), false);
        return n;
    }

    /** Sets the playstyle on every bot of one team. */
    private static int teamPlayStyle(class_2168 source, String teamName, String styleRaw) {
        if (!TeamManager.exists(teamName)) {
            source.method_9213(class_2561.method_43470("[TellaRix] §cTeam '" + teamName + "' does not exist."));
            return 0;
        }
        BotSettings.PlayStyle style;
        try {
            style = parsePlayStyle(styleRaw);
        } catch (IllegalArgumentException e) {
            source.method_9213(class_2561.method_43470("[TellaRix] " + e.getMessage()));
            return 0;
        }
        int n = 0;
        // Every roster name counts, whether or not that bot resolves right now.
        for (String name : TeamManager.get(teamName).getBotNames()) {
            BotSettings.setPlayStyle(name, style);
            n++;
        }
        if (n == 0) {
            source.method_9213(class_2561.method_43470("[TellaRix] Team §e" + teamName + "§r has no bots."));
            return 0;
        }
        SettingsPersistence.save(source.method_9211());
        final int c = n;
        source.method_9226(() -> class_2561.method_43470("[TellaRix] §aTeam §e" + teamName + "§a (§e" + c
                + "§a bot(s)) set to playstyle §e" + style.name().toLowerCase(Locale.ROOT) + "§a."), false);
        return n;
    }

    private static int playStyleList(class_2168 source) {
        if (BotSettings.playStyles.isEmpty()) {
            source.method_9226(() -> class_2561.method_43470("[TellaRix] No playstyles set — every bot plays §edefault§r."), false);
            return 1;
        }
        StringBuilder sb = new StringBuilder("[TellaRix] §bPlaystyles§r (unlisted bots = default):");
        // Sorted ignoring case, so alex lists before Bob.
        BotSettings.playStyles.entrySet().stream()
                .sorted(Map.Entry.comparingByKey(String.CASE_INSENSITIVE_ORDER))
                .forEach(e -> sb.append("\n  §e").append(e.getKey()).append("§r = §f")
                        .append(e.getValue().name().toLowerCase(Locale.ROOT)));
        String out = sb.toString();
        source.method_9226(() -> class_2561.method_43470(out), false);
        // Returns the number of stored entries.
        return BotSettings.playStyles.size();
    }

    // =========================================================
    //  Look-at  — bot stares at a player or other bot
    // =========================================================
    private static int startLookAt(class_2168 source, String botName, String targetName) {
        // The bot name is resolved first; the stop words are only checked after that.
        String resolvedBot = BotManager.resolveCanonicalBotName(botName);
        if (resolvedBot == null) {
            source.method_9213(class_2561.method_43470("[TellaRix] No bot named '" + botName + "'."));
            return 0;
        }
        // stop, clear, none and off, in any case and with surrounding spaces ignored, clear the
        // target instead of looking up a player.
        String tn = (targetName == null) ? "" : targetName.strip().toLowerCase(Locale.ROOT);
        if (tn.equals("stop") || tn.equals("clear") || tn.equals("none") || tn.equals("off")) {
            BotManager.clearLookAtTarget(resolvedBot);
            source.method_9226(() -> class_2561.method_43470("[TellaRix] §e" + resolvedBot
                    + "§r stopped staring — back to normal AI."), false);
            return 1;
        }
        MinecraftServer server = source.method_9211();
        // Looks up a player or bot by the name as passed. A match for which method_5805 is false
        // is refused with the same message as no match.
        class_3222 target = BotManager.resolvePlayerOrBotByName(server, targetName);
        if (target == null || !target.method_5805()) {
            source.method_9213(class_2561.method_43470("[TellaRix] No online player or bot named '§e" + targetName + "§r'."));
            return 0;
        }
        String resolvedTarget = target.method_5477().getString();
        // Compared ignoring case after both names are resolved.
        if (resolvedBot.equalsIgnoreCase(resolvedTarget)) {
            source.method_9213(class_2561.method_43470("[TellaRix] A bot cannot look at itself."));
            return 0;
        }
        BotManager.setLookAtTarget(resolvedBot, resolvedTarget);
        source.method_9226(() -> class_2561.method_43470("[TellaRix] §e" + resolvedBot
                + "§r is now looking at §e" + resolvedTarget + "§r."), false);
        return 1;
    }

    // =========================================================
    //  Team tp / team look-at  — group actions for a whole team
    // =========================================================

    /**
     * Teleports every online bot of {@code teamName} into a golden-angle spiral cluster
     * around {@code pos}.
     */
    private static int teamTp(class_2168 source, String teamName, class_243 pos) {
        // TeamManager.get is used as is, so the team name must match exactly.
        TeamManager.BotTeam team = TeamManager.get(teamName);
        if (team == null) {
            source.method_9213(class_2561.method_43470("[TellaRix] No team named '" + teamName + "'."));
            return 0;
        }
        List<String> names = new ArrayList<>(team.getBotNames());
        if (names.isEmpty()) {
            source.method_9213(class_2561.method_43470("[TellaRix] Team '§e" + teamName + "§r' has no bots."));
            return 0;
        }
        // The golden angle in radians, about 137.5 degrees; each bot is turned by it from the
        // previous one.
        final double GOLDEN_ANGLE = 2.399963229728653;
        // The radius grows with the square root of the placed count: 0 puts a bot at the centre, 1
        // at 0.9 blocks and 4 at 1.8 blocks, which keeps the spacing roughly even.
        final double SPACING = 0.9;
        MinecraftServer server = source.method_9211();
        int placed = 0;
        for (int i = 0; i < names.size(); i++) {
            // Looked up among online players by exact name; members not online are skipped.
            class_3222 bot = server.method_3760().method_14566(names.get(i));
            if (bot == null) continue;
            // placed, not i, drives the spiral, so skipped members leave no gaps in it.
            double radius = SPACING * Math.sqrt(placed);
            double angle = placed * GOLDEN_ANGLE;
            double bx = pos.field_1352 + radius * Math.cos(angle);
            double bz = pos.field_1350 + radius * Math.sin(angle);
            // Every bot gets pos's Y; only X and Z follow the spiral.
            bot.method_5859(bx, pos.field_1351, bz);
            placed++;
        }
        if (placed == 0) {
            source.method_9213(class_2561.method_43470("[TellaRix] Team '§e" + teamName + "§r' has no bots currently in the world."));
            return 0;
        }
        final int count = placed;
        source.method_9226(() -> class_2561.method_43470("[TellaRix] §aTeleported §e" + count + "§a bot(s) of team §e"
                + teamName + "§a to §e" + (int) pos.field_1352 + " " + (int) pos.field_1351 + " " + (int) pos.field_1350 + "§a."), true);
        // Returns 1, not the number of bots teleported.
        return 1;
    }

    /** Points every online bot of {@code teamName} at a single target (player/bot). */
    private static int teamLookAt(class_2168 source, String teamName, String targetName) {
        TeamManager.BotTeam team = TeamManager.get(teamName);
        if (team == null) {
            source.method_9213(class_2561.method_43470("[TellaRix] No team named '" + teamName + "'."));
            return 0;
        }
        if (team.getBotNames().isEmpty()) {
            source.method_9213(class_2561.method_43470("[TellaRix] Team '§e" + teamName + "§r' has no bots."));
            return 0;
        }
        // The stop words clear the target for every bot on the roster, whether or not it is
        // online.
        String tn = (targetName == null) ? "" : targetName.strip().toLowerCase(Locale.ROOT);
        if (tn.equals("stop") || tn.equals("clear") || tn.equals("none") || tn.equals("off")) {
            for (String botName : team.getBotNames()) BotManager.clearLookAtTarget(botName);
            source.method_9226(() -> class_2561.method_43470("[TellaRix] Team §e" + teamName
                    + "§r stopped staring — back to normal AI."), false);
            return 1;
        }
        MinecraftServer server = source.method_9211();
        class_3222 target = BotManager.resolvePlayerOrBotByName(server, targetName);
        if (target == null || !target.method_5805()) {
            source.method_9213(class_2561.method_43470("[TellaRix] No online player or bot named '§e" + targetName + "§r'."));
            return 0;
        }
        String resolvedTarget = target.method_5477().getString();
        int assigned = 0;
        for (String botName : team.getBotNames()) {
            // The member that is itself the target is skipped rather than failing the whole
            // command.
            if (botName.equalsIgnoreCase(resolvedTarget)) continue; // a bot can't stare at itself
            // Members whose name does not resolve are treated as offline and skipped.
            if (BotManager.resolveCanonicalBotName(botName) == null) continue; // offline
            BotManager.setLookAtTarget(botName, resolvedTarget);
            assigned++;
        }
        if (assigned == 0) {
            source.method_9213(class_2561.method_43470("[TellaRix] No online bots on team '§e" + teamName + "§r' could look at that target."));
            return 0;
        }
        final int finalAssigned = assigned;
        source.method_9226(() -> class_2561.method_43470("[TellaRix] §e" + finalAssigned + "§r bot(s) on team §e"
                + teamName + "§r are now looking at §e" + resolvedTarget + "§r."), false);
        return 1;
    }

    // =========================================================
    //  Follow  — single bot escorts a player
    // =========================================================
    private static int startFollow(class_2168 source, String botName, String playerName) {
        // The bot is resolved to its canonical name before any other check.
        String resolvedBot = BotManager.resolveCanonicalBotName(botName);
        if (resolvedBot == null) {
            source.method_9213(class_2561.method_43470("[TellaRix] No bot named '" + botName + "'."));
            return 0;
        }
        // Bots on a team are refused; teamfollow covers them.
        if (TeamManager.getTeamForBot(resolvedBot) != null) {
            source.method_9213(class_2561.method_43470("[TellaRix] §e" + resolvedBot + "§r is on a team. Remove it from the team first, or use a bot with no team."));
            return 0;
        }
        MinecraftServer server = source.method_9211();
        // The follow target is resolved with resolveNonBotPlayerByName, and the resolved name is
        // the one stored.
        class_3222 target = BotManager.resolveNonBotPlayerByName(server, playerName);
        if (target == null) {
            source.method_9213(class_2561.method_43470("[TellaRix] No online player named '§e" + playerName + "§r'."));
            return 0;
        }
        String resolvedPlayer = target.method_5477().getString();
        BotManager.setFollowTarget(resolvedBot, resolvedPlayer);
        source.method_9226(() -> class_2561.method_43470("[TellaRix] §e" + resolvedBot + "§r is now following §e"
                + resolvedPlayer + "§r."), false);
        return 1;
    }

    private static int stopFollow(class_2168 source, String botName) {
        // There is no team check here, unlike startFollow, so any bot's follow can be cleared.
        String resolvedBot = BotManager.resolveCanonicalBotName(botName);
        if (resolvedBot == null) {
            source.method_9213(class_2561.method_43470("[TellaRix] No bot named '" + botName + "'."));
            return 0;
        }
        BotManager.clearFollowTarget(resolvedBot);
        source.method_9226(() -> class_2561.method_43470("[TellaRix] §e" + resolvedBot + "§r stopped following."), false);
        return 1;
    }

    /** Resolves a team by name: exact match first, then case-insensitive. */
    private static TeamManager.BotTeam resolveTeamByName(String name) {
        // Exact lookup first; otherwise the first name in teamNames order that matches ignoring
        // case is used.
        if (name == null) return null;
        TeamManager.BotTeam t = TeamManager.get(name);
        if (t != null) return t;
        for (String tn : TeamManager.teamNames()) {
            if (tn.equalsIgnoreCase(name)) return TeamManager.get(tn);
        }
        return null;
    }

    /**
     * Every name a follow target can resolve to: online humans, tracked bots, and team names.
     */
    private static List<String> teamFollowTargetNames(MinecraftServer server) {
        // Suggestion list for teamfollow. The LinkedHashSet drops repeats across the three
        // sources, and the result is sorted in natural String order.
        LinkedHashSet<String> names = new LinkedHashSet<>();
        names.addAll(onlineHumanNames(server));
        names.addAll(BotManager.getBotNames());
        names.addAll(TeamManager.teamNames());
        return names.stream().sorted().collect(Collectors.toList());
    }

    /**
     * Makes every bot of {@code teamName} follow a human, bot or team, optionally in a
     * formation. With {@code elytra}, the first {@code flyCount} bots (all when
     * {@code flyCount <= 0}) fly and the rest follow on the ground.
     */
    private static int teamFollowStart(class_2168 source, String teamName,
                                       String targetName, String formationName, int rowWidth, boolean elytra, int flyCount) {
        MinecraftServer server = source.method_9211();
        // formationName is null when no formation was given; whatever fromString returns for it is
        // passed to every bot.
        FollowFormation.Type formation = FollowFormation.fromString(formationName);
        TeamManager.BotTeam team = resolveTeamByName(teamName);
        if (team == null) {
            source.method_9213(class_2561.method_43470("[TellaRix] No team named '§e" + teamName + "§r'."));
            return 0;
        }

        // Resolve the target: human > bot > team.
        class_3222 human = BotManager.resolveNonBotPlayerByName(server, targetName);
        // All three lookups run before one is chosen, with the precedence human, bot, team: if a
        // player and a team are both named Red, the player is followed.
        String botMatch = BotManager.resolveCanonicalBotName(targetName);
        TeamManager.BotTeam targetTeam = resolveTeamByName(targetName);
        String resolvedTarget;
        if (human != null) {
            resolvedTarget = human.method_5477().getString();
        } else if (botMatch != null) {
            resolvedTarget = botMatch;
        } else if (targetTeam != null) {
            resolvedTarget = targetTeam.getName();
        } else {
            source.method_9213(class_2561.method_43470("[TellaRix] No online player, bot, or team named '§e" + targetName + "§r'."));
            return 0;
        }
        // Checked after the target, so an unknown target is reported before an empty team.
        if (team.getBotNames().isEmpty()) {
            source.method_9213(class_2561.method_43470("[TellaRix] Team §e" + team.getName() + "§r has no bots to follow with."));
            return 0;
        }
        // Stable, sorted order so the first `flyCount` guards fly and the rest stay grounded.
        List<String> botList = new ArrayList<>(team.getBotNames());
        // Sorted ignoring case so the choice of fliers repeats: for Alice, bob and carl with
        // flyCount 2, Alice and bob fly.
        botList.sort(String.CASE_INSENSITIVE_ORDER);
        int n = 0, flown = 0;
        for (int i = 0; i < botList.size(); i++) {
            // elytra=false → everyone grounded. elytra=true & flyCount omitted/0 → all fly;
            // otherwise only the first flyCount guards fly, the rest escort on the ground.
            boolean fly = elytra && (flyCount <= 0 || i < flyCount);
            // rowWidth is 0 when perRow was not given.
            BotManager.setFollowTarget(botList.get(i), resolvedTarget, formation, rowWidth, fly);
            if (fly) flown++;
            n++;
        }
        final String ft = resolvedTarget;
        final int count = n, air = flown, ground = n - flown;
        // The per-row note appears only for GRID or ROWS with a positive rowWidth; the
        // flying/ground split appears only when elytra was requested.
        boolean gridLike = formation == FollowFormation.Type.GRID || formation == FollowFormation.Type.ROWS;
        String formLabel = (formation == FollowFormation.Type.NONE ? "" :
                " in §e" + formation.name().toLowerCase() + "§r formation"
                        + (gridLike && rowWidth > 0 ? " (§e" + rowWidth + "§r per row)" : ""))
                + (elytra ? " §b(" + air + " flying / " + ground + " on ground)§r" : "");
        source.method_9226(() -> class_2561.method_43470("[TellaRix] §e" + count + "§r bot(s) on team §e" + team.getName()
                + "§r are now escorting §e" + ft + "§r" + formLabel + "."), false);
        return 1;
    }

    private static int teamFollowStop(class_2168 source, String teamName) {
        TeamManager.BotTeam team = resolveTeamByName(teamName);
        if (team == null) {
            source.method_9213(class_2561.method_43470("[TellaRix] No team named '§e" + teamName + "§r'."));
            return 0;
        }
        int n = 0;
        for (String botName : team.getBotNames()) {
            BotManager.clearFollowTarget(botName);
            n++;
        }
        final int count = n;
        source.method_9226(() -> class_2561.method_43470("[TellaRix] §e" + count + "§r bot(s) on team §e" + team.getName()
                + "§r stopped following."), false);
        // Returns 1 even when the team has no bots.
        return 1;
    }

    // =========================================================
    //  POV recording — record a tracked bot's first-person view (background)
    // =========================================================

    /** Starts a silent first-person video of {@code botName} in the background. */
    private static int recordPovStart(class_2168 source, String botName) {
        MinecraftServer server = source.method_9211();
        class_3222 bot = BotManager.resolveTrackedBotPlayer(server, botName);
        if (bot == null) {
            source.method_9213(class_2561.method_43470("[TellaRix] No bot named '§e" + botName + "§r'."));
            return 0;
        }
        String resolved = bot.method_5477().getString();
        // The bot is resolved before the environment check, so an unknown bot is reported first.
        if (FabricLoader.getInstance().getEnvironmentType() != EnvType.CLIENT) {
            source.method_9213(class_2561.method_43470("[TellaRix] POV recording only works on the integrated/host client (no renderer on a dedicated server)."));
            return 0;
        }
        // Capture starts before the session is recorded.
        BotPovOffscreen.startRecording(resolved);
        // Keyed by the resolved name, so starting the same bot again replaces its entry and resets
        // its start time.
        povSessions.put(resolved, new PovSession(resolved, System.currentTimeMillis()));
        TeamManager.BotTeam povTeam = TeamManager.getTeamForBot(resolved);
        String label = resolved + (povTeam != null ? " §7(team " + povTeam.getName() + ")" : "");
        source.method_9226(() -> class_2561.method_43470("[TellaRix] §c● REC §aPOV of §e" + label
                + "§r in the background → silent .mp4 in §etellarix-pov/§r. "
                + "§e/tellarix recordpovstop§r to finish. §7(bot must be in your render distance)"), false);
        return 1;
    }


    /**
     * ConcurrentHashMap; recordPovStart adds entries and recordPovStop clears them all.
     */
    private static final Map<String, PovSession> povSessions = new ConcurrentHashMap<>();

    private static int recordPovStop(class_2168 source) {
        // POV capture runs on the client: stop every capture there.
        if (FabricLoader.getInstance().getEnvironmentType() == EnvType.CLIENT)
            BotPovOffscreen.stopAll();
        // Counted before clearing, and every session is stopped at once; there is no per-bot stop.
        int n = povSessions.size();
        povSessions.clear();
        String msg = n == 0 ? "[TellaRix] No POV recordings were active."
                : "[TellaRix] §a⏹ Stopped §e" + n + "§r POV recording(s) — saved to §etellarix-pov/§r.";
        source.method_9226(() -> class_2561.method_43470(msg), false);
        return 1;
    }

    private static int recordPovList(class_2168 source) {
        if (povSessions.isEmpty()) {
            source.method_9226(() -> class_2561.method_43470("[TellaRix] No POV recordings active."), false);
            return 1;
        }
        long now = System.currentTimeMillis();
        StringBuilder sb = new StringBuilder("[TellaRix] §c● §rRecording POV (" + povSessions.size() + "):");
        // Listed in map iteration order, each with the elapsed time from formatDuration.
        for (PovSession s : povSessions.values()) {
            sb.append("\n  §e").append(s.bot()).append(" §7(").append(formatDuration(now - s.startMillis())).append(")");
        }
        String out = sb.toString();
        source.method_9226(() -> class_2561.method_43470(out), false);
        return 1;
    }

    /* ── FFA loot mode ────────────────────────────────────────────── */

    /** Flag every online bot for FFA loot mode (gear up from chests first). */
    private static int ffaSet(class_2168 source, boolean on) {
        MinecraftServer server = source.method_9211();
        ThreadLocalRandom rng = ThreadLocalRandom.current();
        BotSettings.Difficulty[] presets = BotSettings.Difficulty.values();
        int n = 0;
        // Walks the online players and keeps the BotPlayer instances, rather than using the names
        // tracked by BotManager.
        for (class_3222 p : server.method_3760().method_14571()) {
            if (!(p instanceof BotPlayer)) continue;
            String name = p.method_5477().getString();
            BotManager.setFfaLootMode(name, on);
            // When enabled, deal every bot a random difficulty preset for this round.
            if (on && BotSettings.ffaRandomDifficulties) {
                // Each bot gets a uniform pick over all Difficulty constants, independent of the
                // other bots.
                BotSettings.Difficulty deal = presets[rng.nextInt(presets.length)];
                // Stored per bot name in botDifficulties; the global and team bundles are left
                // alone.
                BotSettings.botDifficulties.put(name, DifficultyParams.forPreset(deal));
            }
            n++;
        }
        // Stopping clears the whole per-bot map, including entries that ffa start did not deal.
        // Starting with random presets off leaves existing entries in place.
        if (!on) BotSettings.botDifficulties.clear();
        int count = n;
        boolean dealt = on && BotSettings.ffaRandomDifficulties;
        source.method_9226(() -> class_2561.method_43470(on
                ? "[TellaRix] §aFFA loot mode ON§r for §e" + count + "§r bot(s) — they'll gear up from chests, then fight."
                        + (dealt ? " §7Random difficulty presets dealt.§r" : "")
                : "[TellaRix] §eFFA loot mode OFF§r — §e" + count + "§r bot(s) back to normal combat."), false);
        return 1;
    }

    private static int ffaConfigList(class_2168 source) {
        source.method_9226(() -> class_2561.method_43470("[TellaRix] FFA config:\n"
                + " §erandomdifficulties§r (alias §erandompresets§r): " + onOffStr(BotSettings.ffaRandomDifficulties)
                + " §7— each bot gets a random difficulty preset (EASY..PERFECT) at ffa start§r"), false);
        return 1;
    }

    /**
     * Both randomdifficulties and randompresets land here. Without a value, the tree passes the
     * negation of the current flag, so each such call toggles it.
     */
    private static int ffaRandomDiffSet(class_2168 source, boolean on) {
        BotSettings.ffaRandomDifficulties = on;
        SettingsPersistence.save(source.method_9211());
        source.method_9226(() -> class_2561.method_43470("[TellaRix] FFA §erandomdifficulties§r = " + onOffStr(on)
                + (on ? " §7— presets are dealt at the next /tellarix ffa start§r" : "")), false);
        return 1;
    }

    /** Elapsed time as m:ss, or h:mm:ss from one hour up. */
    private static String formatDuration(long millis) {
        // Negative input is clamped to 0. For example, 75,500 ms gives 1:15, and 3,725,000 ms
        // gives 1:02:05.
        long s = Math.max(0L, millis / 1000L);
        long h = s / 3600L;
        long m = s % 3600L / 60L;
        long sec = s % 60L;
        return h > 0L ? String.format("%d:%02d:%02d", h, m, sec)
                : String.format("%d:%02d", m, sec);
    }

    // ── Kit commands ─────────────────────────────────────────────

    /** /tellarix givekit — GUI if you're a player, otherwise a name list. */
    private static int givekitRoot(class_2168 source) {
        if (source.method_44023() != null) return openGiveKitGui(source);
        return KitCli.listKits(source, source.method_9211());
    }

    /** /tellarix getkitid — GUI if you're a player, otherwise a usage tip. */
    private static int getkitidRoot(class_2168 source) {
        if (source.method_44023() != null) return openGetKitIdGui(source);
        source.method_9213(class_2561.method_43470(
                "[TellaRix] Usage: §e/tellarix getkitid <kit>§r — run §e/tellarix givekit list§r for kit names."));
        return 0;
    }

    /** givekit <kit> with no player — the missing-argument hint. */
    private static int givekitNeedPlayer(class_2168 source, String kit) {
        // The kit is checked first, so a bad name gets the not-found message and a good one the
        // usage line; both return 0.
        if (!KitManager.exists(source.method_9211(), kit)) {
            source.method_9213(class_2561.method_43470("[TellaRix] Kit '§e" + kit + "§r' not found. Run §e/tellarix givekit list§r."));
            return 0;
        }
        source.method_9213(class_2561.method_43470("[TellaRix] Usage: §e/tellarix givekit " + kit + " <player>§r"));
        return 0;
    }

    /** /tellarix givekitall — GUI if you're a player, otherwise a usage hint. */
    private static int givekitallRoot(class_2168 source) {
        if (source.method_44023() != null) return openGiveKitAllGui(source);
        source.method_9213(class_2561.method_43470(
                "[TellaRix] Usage: §e/tellarix givekitall <kit>§r — run §e/tellarix givekit list§r for kit names."));
        return 0;
    }

    /** /tellarix teamgivekit — GUI if you're a player, otherwise a usage hint. */
    private static int teamgivekitRoot(class_2168 source, String teamName) {
        if (source.method_44023() != null) return openGiveKitToTeamGui(source, teamName);
        source.method_9213(class_2561.method_43470(
                "[TellaRix] Usage: §e/tellarix teamgivekit " + teamName + " <kit>§r"));
        return 0;
    }

    /**
     * Names of all online players (bots and real players alike),
     * de-duplicated and sorted alphabetically.
     */
    private static List<String> onlineRecipientNames(MinecraftServer server) {
        return server.method_3760().method_14571().stream()
                .map(p -> p.method_5477().getString())
                .distinct()
                .sorted()
                .collect(Collectors.toList());
    }

    /**
     * /tellarix viewinv &lt;player&gt; — open a window into another online
     * player's or bot's inventory.
     */
    private static int viewInventory(class_2168 source, String name) {
        try {
            class_3222 viewer = source.method_44023();
            if (viewer == null) {
                source.method_9213(class_2561.method_43470(
                        "[TellaRix] viewinv requires a player. Use §e/tellarix viewinv <name>§r in-game."));
                return 0;
            }
            MinecraftServer server = source.method_9211();
            // Looks the name up exactly first, then ignoring case.
            class_3222 target = findOnlinePlayer(server, name);
            if (target == null) {
                source.method_9213(class_2561.method_43470(
                        "[TellaRix] No online player or bot named '§e" + name + "§r'."));
                return 0;
            }
            // Viewing one's own inventory is refused.
            if (target.equals(viewer)) {
                source.method_9213(class_2561.method_43470(
                        "[TellaRix] Use your normal inventory screen to view your own items."));
                return 0;
            }
            String title = "Inventory: " + target.method_5477().getString();
            // The menu holds the player object found now, captured by the lambda.
            viewer.method_17355(new class_747((syncId, playerInv, p) ->
                    new InventoryViewMenu(syncId, playerInv, server, target),
                    class_2561.method_43470(title)));
            return 1;
        } catch (Throwable t) {
            TellaRix.LOGGER.error("[TellaRix] viewInventory crashed", t);
            source.method_9213(class_2561.method_43470("[TellaRix] Error: " + t.getMessage()));
            return 0;
        }
    }

    /** Online player (real or bot), exact name first, then case-insensitive. */
    private static class_3222 findOnlinePlayer(MinecraftServer server, String name) {
        // method_14566 is tried first; then a linear scan returns the first match ignoring case,
        // in player-list order.
        class_3222 exact = server.method_3760().method_14566(name);
        if (exact != null) return exact;
        for (class_3222 p : server.method_3760().method_14571())
            if (p.method_5477().getString().equalsIgnoreCase(name)) return p;
        return null;
    }

    /** Kit list in GIVE mode. */
    private static int openGiveKitGui(class_2168 source) {
        try {
            class_3222 player = source.method_44023();
            if (player == null) {
                source.method_9213(class_2561.method_43470(
                        "[TellaRix] Give-kit GUI requires a player. Use §e/tellarix givekit <kit> <player>§r."));
                return 0;
            }
            // An empty kit list is refused before the menu opens.
            if (KitManager.list(source.method_9211()).isEmpty()) {
                source.method_9213(class_2561.method_43470("[TellaRix] No kits saved yet."));
                return 0;
            }
            MinecraftServer server = source.method_9211();
            player.method_17355(new class_747((syncId, playerInv, p) ->
                    new KitListMenu(syncId, playerInv, server, KitListMenu.Mode.GIVE),
                    class_2561.method_43470("Give a Kit")));
            return 1;
        } catch (Throwable t) {
            TellaRix.LOGGER.error("[TellaRix] openGiveKitGui crashed", t);
            source.method_9213(class_2561.method_43470("[TellaRix] Error: " + t.getMessage()));
            return 0;
        }
    }

    /** Kit list in GIVE_ALL mode — give to everyone. */
    private static int openGiveKitAllGui(class_2168 source) {
        try {
            class_3222 player = source.method_44023();
            if (player == null) {
                source.method_9213(class_2561.method_43470(
                        "[TellaRix] Give-kit GUI requires a player. Use §e/tellarix givekitall <kit>§r."));
                return 0;
            }
            if (KitManager.list(source.method_9211()).isEmpty()) {
                source.method_9213(class_2561.method_43470("[TellaRix] No kits saved yet."));
                return 0;
            }
            MinecraftServer server = source.method_9211();
            player.method_17355(new class_747((syncId, playerInv, p) ->
                    new KitListMenu(syncId, playerInv, server, KitListMenu.Mode.GIVE_ALL),
                    class_2561.method_43470("§aGive Kit to Everyone")));
            return 1;
        } catch (Throwable t) {
            TellaRix.LOGGER.error("[TellaRix] openGiveKitAllGui crashed", t);
            source.method_9213(class_2561.method_43470("[TellaRix] Error: " + t.getMessage()));
            return 0;
        }
    }

    /** Kit list in ICON mode — the kit icon editor. */
    private static int openKitIconMenu(class_2168 source) {
        try {
            class_3222 player = source.method_44023();
            if (player == null) { source.method_9213(class_2561.method_43470("Must be run as a player.")); return 0; }
            if (KitManager.list(source.method_9211()).isEmpty()) {
                source.method_9213(class_2561.method_43470("[TellaRix] No kits saved yet."));
                return 0;
            }
            MinecraftServer server = source.method_9211();
            player.method_17355(new class_747(
                    (syncId, playerInv, p) -> new KitListMenu(syncId, playerInv, server,
                            KitListMenu.Mode.ICON),
                    class_2561.method_43470("§6Kit Icons")));
            return 1;
        } catch (Throwable t) {
            TellaRix.LOGGER.error("[TellaRix] openKitIconMenu crashed", t);
            source.method_9213(class_2561.method_43470("[TellaRix] Error: " + t.getMessage()));
            return 0;
        }
    }

    /** Kit list in GET_ID mode. */
    private static int openGetKitIdGui(class_2168 source) {
        try {
            class_3222 player = source.method_44023();
            if (player == null) { source.method_9213(class_2561.method_43470("Must be run as a player.")); return 0; }
            if (KitManager.list(source.method_9211()).isEmpty()) {
                source.method_9213(class_2561.method_43470("[TellaRix] No kits saved yet."));
                return 0;
            }
            MinecraftServer server = source.method_9211();
            player.method_17355(new class_747(
                    (syncId, playerInv, p) -> new KitListMenu(syncId, playerInv, server,
                            KitListMenu.Mode.GET_ID),
                    class_2561.method_43470("§bGet Kit ID")));
            return 1;
        } catch (Throwable t) {
            TellaRix.LOGGER.error("[TellaRix] openGetKitIdGui crashed", t);
            source.method_9213(class_2561.method_43470("[TellaRix] Error: " + t.getMessage()));
            return 0;
        }
    }

    /** Kit list that gives the picked kit to a team. */
    private static int openGiveKitToTeamGui(class_2168 source, String teamName) {
        try {
            class_3222 player = source.method_44023();
            if (player == null) {
                source.method_9213(class_2561.method_43470(
                        "[TellaRix] Give-kit GUI requires a player. Use §e/tellarix teamgivekit "
                        + teamName + " <kit>§r."));
                return 0;
            }
            // The team is checked before the kits, so an unknown team is reported first.
            if (!TeamManager.exists(teamName)) {
                source.method_9213(class_2561.method_43470("[TellaRix] No team named '§e" + teamName + "§r' exists."));
                return 0;
            }
            if (KitManager.list(source.method_9211()).isEmpty()) {
                source.method_9213(class_2561.method_43470("[TellaRix] No kits saved yet."));
                return 0;
            }
            MinecraftServer server = source.method_9211();
            player.method_17355(new class_747((syncId, playerInv, p) ->
                    new KitListMenu(syncId, playerInv, server, teamName),
                    class_2561.method_43470("§aGive Kit to Team: §e" + teamName)));
            return 1;
        } catch (Throwable t) {
            TellaRix.LOGGER.error("[TellaRix] openGiveKitToTeamGui crashed", t);
            source.method_9213(class_2561.method_43470("[TellaRix] Error: " + t.getMessage()));
            return 0;
        }
    }

    /* ── Helpers ───────────────────────────────────────────────── */

    /**
     * Where "spawn at me" puts a bot: one block in front of the caller,
     * facing back at the caller.
     */
    private record SpawnPlacement(
            double x, double y, double z,
            float botYaw, float pitch, String dimensionId
    ) {}

    private static SpawnPlacement computeSpawnPlacement(class_2168 source) {
        class_3222 player = source.method_44023();
        if (player != null) {
            // The yaw is converted to radians for sin and cos.
            double yawRad = Math.toRadians(player.method_36454());
            // One block ahead along the facing direction: yaw 0 puts the bot at z + 1, and yaw 90
            // puts it at x - 1.
            double bx = player.method_23317() - Math.sin(yawRad);
            double bz = player.method_23321() + Math.cos(yawRad);
            // The bot's yaw points from the bot back to the caller: for caller yaw 0 the bot sits
            // at z + 1 and gets about ±180.
            float botYaw = (float) Math.toDegrees(
                    Math.atan2(-(player.method_23317() - bx), player.method_23321() - bz));
            return new SpawnPlacement(
                    bx, player.method_23318(), bz, botYaw, 0f,
                    player.method_51469().method_27983().method_29177().toString());
        }
        // Non-player sources use the source's own position, rotation and level; unlike the player
        // branch, the pitch is copied from the source's rotation.
        class_3218 level = source.method_9225();
        class_243 pos = source.method_9222();
        class_241 rot = source.method_9210();
        double yawRad = Math.toRadians(rot.field_1342);
        double bx = pos.field_1352 - Math.sin(yawRad);
        double bz = pos.field_1350 + Math.cos(yawRad);
        float botYaw = (float) Math.toDegrees(
                Math.atan2(-(pos.field_1352 - bx), pos.field_1350 - bz));
        return new SpawnPlacement(
                bx, pos.field_1351, bz, botYaw, rot.field_1343,
                level.method_27983().method_29177().toString());
    }

    /** The caller's position and facing, the pivot positioned mass spawns fan out from. */
    private record MassSpawnPivot(double cx, double cy, double cz, double yawRad, String dimensionId) {}

    private static MassSpawnPivot computeMassSpawnPivot(class_2168 source) {
        class_3222 player = source.method_44023();
        if (player != null) {
            return new MassSpawnPivot(
                    player.method_23317(), player.method_23318(), player.method_23321(),
                    Math.toRadians(player.method_36454()),
                    player.method_51469().method_27983().method_29177().toString());
        }
        // Non-player branch: position, yaw and level all come from the source.
        class_3218 level = source.method_9225();
        class_243 pos = source.method_9222();
        class_241 rot = source.method_9210();
        return new MassSpawnPivot(
                pos.field_1352, pos.field_1351, pos.field_1350, Math.toRadians(rot.field_1342),
                level.method_27983().method_29177().toString());
    }

}
