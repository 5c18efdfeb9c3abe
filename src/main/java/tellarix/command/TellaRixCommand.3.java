package tellarix.command;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import net.minecraft.class_1799;
import net.minecraft.class_2168;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_2741;
import net.minecraft.class_3218;
import net.minecraft.class_3738;
import net.minecraft.server.MinecraftServer;

import tellarix.BotSettings;
import tellarix.SettingsPersistence;
import tellarix.TellaRix;
import tellarix.bot.BotManager;
import tellarix.fakeplayer.bot.BotPlayer;
import tellarix.kit.KitShareCodec;
import tellarix.team.TeamManager;

public class TellaRixCommand {

    /** Resolved spawn: position, facing and dimension id for BotManager.spawn. */
    private record SpawnPlacement(double x, double y, double z,
                                  float botYaw, float pitch, String dimensionId) {}

    /**
     * Spawns a practice dummy for stun-slamming at the placement computed for the
     * command source. Picks the first free name among "stunslamprac",
     * "stunslamprac2" ... "stunslamprac99".
     */
    private static int spawnStunDummy(class_2168 source) {
        MinecraftServer server = source.method_9211();
        String botName = "stunslamprac";
        // Tries "stunslamprac", then suffixes 2 to 99, stopping at the first name with no block
        // reason. If every name is blocked, the loop ends on "stunslamprac99" and the check below
        // reports that name's reason.
        for (int k = 2; BotManager.peekSpawnStaticBlockReason(server, botName) != null
                && k < 100; k++) {
            botName = "stunslamprac" + k;
        }
        String block = BotManager.peekSpawnStaticBlockReason(server, botName);
        if (block != null) {
            source.method_9213(class_2561.method_43470("[TellaRix] " + block));
            return 0;
        }

        SpawnPlacement place = computeSpawnPlacement(source);

        // Mark as a practice bot before spawning it.
        BotManager.markPracticeBot(botName);
        boolean ok = BotManager.spawn(server, botName,
                place.x(), place.y(), place.z(),
                place.botYaw(), place.pitch(), place.dimensionId());
        if (!ok) {
            source.method_9213(class_2561.method_43470(
                    "[TellaRix] Could not spawn the practice dummy."));
            return 0;
        }
        // A final copy is needed because botName is reassigned in the loop and a lambda can
        // capture only effectively final locals.
        final String fn = botName;
        source.method_9226(() -> class_2561.method_43470(
                "[TellaRix] §aStun-slam practice dummy §f" + fn
                        + "§a spawned — dive at it with a mace or spear and it"
                        + " shields. Remove with §f/tellarix kill " + fn), true);
        return 1;
    }

    private static int spawnBot(class_2168 source, String name) {
        try {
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

            boolean ok = BotManager.spawn(server, botName,
                    place.x(), place.y(), place.z(),
                    place.botYaw(), place.pitch(), place.dimensionId());

            if (ok) {
                source.method_9226(() -> class_2561.method_43470("[TellaRix] Spawning " + botName + "…"), false);
                return 1;
            } else {
                // Verify whether it failed because the name is already taken
                if (BotManager.getBotNames().stream().noneMatch(n -> n.equalsIgnoreCase(botName))) {
                    source.method_9213(class_2561.method_43470("[TellaRix] Could not spawn '" + botName + "'. Online mode or profile lookup may be required."));
                } else {
                    source.method_9213(class_2561.method_43470("[TellaRix] A bot named '" + botName + "' already exists."));
                }
                return 0;
            }
        } catch (Throwable t) {
            // Report any error to the sender instead of letting it propagate.
            TellaRix.LOGGER.error("[TellaRix] spawnBot crashed", t);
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
            String blockReason = BotManager.peekSpawnStaticBlockReason(server, botName);
            if (blockReason != null) {
                source.method_9213(class_2561.method_43470("[TellaRix] " + blockReason));
                return 0;
            }
            // The bot uses the dimension of the command source, not one taken from pos.
            String dim = source.method_9225().method_27983().method_29177().toString();
            // Yaw 0 / pitch 0 in the source's current dimension.
            boolean ok = BotManager.spawn(server, botName, pos.field_1352, pos.field_1351, pos.field_1350, 0f, 0f, dim);
            if (ok) {
                // Locale.ROOT keeps the decimal separator a dot whatever the server's default
                // locale is.
                source.method_9226(() -> class_2561.method_43470(String.format(
                        Locale.ROOT,
                        "[TellaRix] Spawning %s at %.1f %.1f %.1f…", botName, pos.field_1352, pos.field_1351, pos.field_1350)), false);
                return 1;
            }
            if (BotManager.getBotNames().stream().noneMatch(n -> n.equalsIgnoreCase(botName))) {
                source.method_9213(class_2561.method_43470("[TellaRix] Could not spawn '" + botName + "'. Online mode or profile lookup may be required."));
            } else {
                source.method_9213(class_2561.method_43470("[TellaRix] A bot named '" + botName + "' already exists."));
            }
            return 0;
        } catch (Throwable t) {
            TellaRix.LOGGER.error("[TellaRix] spawnBotAt crashed", t);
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
        try {
        MinecraftServer server = source.method_9211();
        class_3218 level = source.method_9225();
        class_2338 base = class_2338.method_49638(pos);
        buildNetherPortal(level, base);
        // Kit override, or the bundled default kit.
        String kitId = (kitOverride != null && !kitOverride.isBlank())
                ? kitOverride.strip()
                : "VBK3:eNrVV9uO2jAQnd0Am-WhZVu6LbTaXra3b-hT_yRynEli4diR7Yjy93VgtRl3Ia2KhMIDUsj42OfMHDueKUAMI8UqhKVqpEyEcqISGXNCq4Rx3hjm8BrGwmFlpwCwmMKo_RPDpchgUQmF3LDc_VDoSjQ-lNi1NlkEY64b5TzkYgpTrqtaK1TORvCqAxmsmTAJ1_Zh4G0XQ8VLply1A910Af8mE6poARG87N7bkplaobU-Mo5g3kUalRpkqx0o2v5GVup2TYBA0Ot9gtgvPJUcQhrzXHDhYZudnmOVXoRK3-5TWgu-6lN7nKKQXI_YgPdlyHv-J2_D-IoQ_kmgUQgl3AstM_QOr2tJ1c4IeHQQvPZ7wiRpw1foaKoIeHzQVraWzJZJrdst1pNosrV2Y72tlGtjMUx2b2BJpnVGq8LvPZG7B2d0bCYnYXPXjZEtl1wYTAxaYR1THANGVydhtHiaH2dQFa4MyMSDKtbzwRVrNqRi3QyqWG8GV6zFkIq1DMmQTyXXeoVZkiLmhMotwb4_5vz9MCiXfBycSz4NySX38PdLZap1e8s4SOdZB3JG-JniqnWJYJJenB7ni-GqZs4PUBSZS72GnjvOv91laqMd8m0C2ltEBLMulrGKFW0p5jQBn8MEvNuXAIlF4Vc7zxxQsV9CsXf7xPISrfNGdHj2cr-Gcpf75JYoq_AoO0up30KpM9qwCJSHe8JruudTppQ_3h8EbJvOOG6RUhsYp9Jf94k-enJVzHew_oQRNVp4hEylKEqXFIZtCI6QS43vegjgyRrhMe9nTzK9VqadtgdFPnZ-7cw3Ny5p6h7Ai6eAntGk3zKlrtKGKliXoQuIWi4Ml9gzMfGHb__lxh-9JkPzX84J7PHdP09ybbx1t9b5Da3nC6M";
        class_1799[] kitStacks = null;
        // A decode failure or a null result leaves kitStacks null, and the null-named bots then
        // spawn with no pending kit.
        try {
            KitShareCodec.SharedKit spareKit = KitShareCodec.decode(server, kitId);
            if (spareKit != null) kitStacks = spareKit.stacks();
        } catch (Throwable t) {
            TellaRix.LOGGER.warn("[TellaRix] nullportalspawn: kit decode failed: {}", t.getMessage());
        }
        String dim = level.method_27983().method_29177().toString();

        // Standing point for every bot: +1 on X is the first inner portal column, +1 on Y is the
        // top of the bottom obsidian row, and +1 on Z is the block just in front of the portal
        // plane; +0.5 centers on the block. For base (10, 64, -3) this gives (11.5, 65, -2.5).
        double sx = base.method_10263() + 1.5, sy = base.method_10264() + 1, sz = base.method_10260() + 1.5;
        Random rng = new Random();
        // The vantorP bot always gets its own fixed kit, regardless of the override.
        class_1799[] jamatoPKit = null;
        try {
            KitShareCodec.SharedKit sk =
                    KitShareCodec.decode(server,
                            "VBK3:eNrNWktz2zYQhk1LoRXH9Vt-1XHbpI-DZpyM6zY5dXrsoeOZZnrlQORSxAgCGACs5PzA_qieuqTdIRCbSi22Ng4eW1zu8tuP-y25WvcICcmKoBMgO7_QCTVycDn4teB8cCmVoXyVdJiBie4RQr7rkZXyQ0iWWUIOJkxArGhq3gowGSg0RXoqVRKQTiwLYdBlqUd6sZzkUoAwGGSvdgIRZ1SYSWkIyGZtwCMJE6PSOyC79fGUKYioziEuIy8HZLu26YyqXIDWaOkEZKe2FGKogI6vAwYB6VtOU4AcDREkIyit1c-K5rK8ACFOuv270qUzWCTZhYBbJkhTFjOMeVV6IeaN2pbgTayyObSTWXKTObormZzF4wUTarp7_2E6fTudZTedXRtXAirKgSpuJbJh-QaNVMAsRyYQB0RDaQy3qfjJirDiRtiqI8ihZgmjosGxQ5oUlHImTERFEmkDwB_kHjjV3nWhHdZORuLRSKZRIZIrdJ2DzboPcaGNnERlY8EWAjOjaFjV4dq7Mt7pb4ZqprH1GLRVWrvtnFBDe2TrshhyFv9cjMfM_E55Aeh2HKNswBimb_DpKl6E7YcnpFP9Wib7DWd9WNoIGo0z8qd-G5Lt2lzSEhUF0vLi_CwBeP3D-SCFJBmcp9-fDX58cx4PLl6fXVwME_rm1avz5utekb-Iw_oTl_XTW_cWkmgkeQIionnuFGTXChM2tiqdc6qzKJeGSTHnzlmleH1uFEu8OtpC0r0-Qk7qc7jErln1YwWYmKGoGSex1QdBtP8RIj1lqblppjWW3oNgsc7RRlVojAIxMpkD5mnr7rPWOsIznwhZ9wnMZz6B2VioJVsBNr1rC1setYVtF4v1mMSHJHzAHGTSIKCd1hLcbR1hz6dS7fsEZt8nMAdtRXzonYiPPBLxceMgMGX4Mo3vUGrUpKDPW2vwpDHCkNN4HOms4GMcR4Zy1shG2PDWjEM5TuGr9qxYkkTxkyqH8SNrUl2oxOzp8NEFY892PoEJ_BCfPXw-tvjsedYjLN37fiNgj2ELT2GBHSacDyHOQBvLt-MMTG013PNJNk99ArPmnYafeaSb9Xu-BdvT0mLPT3vEaR1hs3WErbbK2_ap2Hd8ArPrnfL2HETWd6kN_d2plP7iUtlvXaYHrSMcLhjBjvGc3PcZV_ueknuTXzt_4dNQ96VPYL4in17LDaUsVwSNcNatrqcYRgon1KAr5fZaASagKE9C8iSnBs3C9ku5nJJ264lcYceNq9zxPddZ1SWQm6zMn2GV3VogzdlrvHDZOb6LHQ6jEfo-MkG79mISH9WRFpjTrVw_JmnOiu1uyh16Xrr0nNxFT6VprGsD3lfQnCWjy5tDwteNA3RNQgZ8AsZPAqzKwedezhS9SdNdd9P3BY1omjLBzNUnxffv5PXN_7c2DEsHLhVZKYH_syncfJfB6fUKUaan5T8qzGPMaoZ_UMF0Vm7740JpuKWEb_HvbioV3rWqQP4GVOPp6Q");
            if (sk != null) jamatoPKit = sk.stacks();
        } catch (Throwable ignored) { /* spawn without this kit */ }
        List<String> spawnedNames = new ArrayList<>();
        boolean jamatoPDone = false;
        for (int i = 0; i < count; i++) {
            // At most one vantorP bot; each slot has a 9-in-1000 chance while it is not yet spawned.
            if (!jamatoPDone && rng.nextInt(1000) < 9) {
                if (BotManager.spawn(server, "vantorP", sx, sy, sz, 0f, 0f, dim)) {
                    spawnedNames.add("vantorP");
                    // The kit is queued by name after a successful spawn; a null kit from a failed
                    // decode means vantorP spawns without it.
                    if (jamatoPKit != null) BotManager.setPendingKit("vantorP", jamatoPKit);
                    jamatoPDone = true;
                    continue;
                }
            }
            // Random null name — retry to dodge the rare duplicate.
            for (int t = 0; t < 8; t++) {
                String nm = randomNullName(rng);
                // Fixed null skin (texture value and signature) when enabled.
                if (BotSettings.nullPortalSkin) {
                    BotPlayer.setPendingSkin(nm,
                            "ewogICJ0aW1lc3RhbXAiIDogMTYyMTYzNTM3MzI0NywKICAicHJvZmlsZUlkIiA6ICIyMWUzNjdkNzI1Y2Y0ZTNiYjI2OTJjNGEzMDBhNGRlYiIsCiAgInByb2ZpbGVOYW1lIiA6ICJHZXlzZXJNQyIsCiAgInNpZ25hdHVyZVJlcXVpcmVkIiA6IHRydWUsCiAgInRleHR1cmVzIiA6IHsKICAgICJTS0lOIiA6IHsKICAgICAgInVybCIgOiAiaHR0cDovL3RleHR1cmVzLm1pbmVjcmFmdC5uZXQvdGV4dHVyZS8xNDkxZDBiZjhiZWMwNDEzNzc0YjVmOTQyZmYxMjkyY2M5YWRiZjY2ZmRhZmFmZGY0OGI0N2IyZmVmNDMzNGE4IgogICAgfQogIH0KfQ==",
                    "iVVrEdeTONKlXcAoywO3+6ayRpRH5DP2Bvl5aso6AvfHZyseHcrxskHwmiYRWn+WaN9eRww27eJ3b9d4kVBtjMTKIWucNwd/Jsp3kWxZJ8lgWDB7sHg46e4aKMaoj1dRDKEZ5GwcpcDmM35MrhYpKF4sK33AAncY13Dfz5eCxzd3UssnRiVQQ4f61kW3a85P+fBrl4j3PbCkfbEOH+n1irO7onvJyAgQfl0B4a/3+7SoeaSWNtgR15RW8rOAguYY4RN26gt8a1kGbgS9jai/64hIrz/vqYb756T/fRNEaKMuLur/Wxejc/Arrm8ai9Tr7ODW42fWfpqeUevRet2Mdc0Mb4XRYDA3A4+xh65BTGnb1UVDmiDCG5+CH9uZUS29Yedn12+zQOqGflg76czPF4UVx3DBO2qURe4dQzXqz9PspO5HXHAs6UlRtBoMxD16veLcXcrYeTKxBGAeQraBizlw60ZQTwTC/sMo3DTeJqL52Ovx19mGwTmm4mfyaoj2Xr3785ra2ZqWGFX4SacimGkNEUz34kapoLvUnHCULqQGiLb4d98o8suaMH6TV7vRZxB9YgLspSHQTiHu3RW7uH2lO3/61KoaxbMbd+9K11S7ds7AmQIwcRmgfCU/PD5MzkI4wiMa33SdHtkJOaZgnbVZImNN7Kw47JJ00F09JeI=");
                }
                if (BotManager.spawn(server, nm, sx, sy, sz, 0f, 0f, dim)) {
                    spawnedNames.add(nm);
                    if (kitStacks != null) BotManager.setPendingKit(nm, kitStacks);
                    break;
                }
            }
        }

        // Put the spawned bots on the configured team and persist the settings.
        String teamName = BotSettings.nullPortalTeam;
        // All four conditions must hold: the setting is on, a non-blank team name is set, and at
        // least one bot spawned. Otherwise no team is created and nothing is saved.
        if (BotSettings.nullPortalJoinTeam && teamName != null && !teamName.isBlank()
                && !spawnedNames.isEmpty()) {
            teamName = teamName.strip();
            // Creates the team if needed before adding the bots, so a team name that does not
            // exist yet still works.
            TeamManager.getOrCreate(teamName);
            TeamManager.addBotsToTeam(teamName, spawnedNames);
            SettingsPersistence.save(server);
        }

        // Break the portal once every spawned bot resolves to a live player
        // (or the wait cap is reached), after a short hold.
        if (BotSettings.nullPortalBreakAfterSpawn && !spawnedNames.isEmpty()) {
            // A copy is passed so the scheduled checks keep their own list of names.
            scheduleNullPortalBreak(server, level, base,
                    new ArrayList<>(spawnedNames), 0);
        }
        return spawnedNames.size();
        } catch (Throwable t) {
            TellaRix.LOGGER.error("[TellaRix] nullPortalSpawn crashed", t);
            source.method_9213(class_2561.method_43470("[TellaRix] Internal error: " + t.getMessage()));
            return 0;
        }
    }

    private static String onOffStr(boolean v) {
        return v ? "on" : "off";
    }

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
        // This saves the current settings as they stand, so the caller must assign the new value
        // before calling.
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
        final int POLL = 5;      // ticks between materialization checks
        final int MAX_WAIT = 200; // ~10s cap if a soldier never resolves
        final int HOLD = 60;     // ~3s clearance after they're out
        // The wait is re-armed as a new scheduled task rather than a loop, so the server tick is
        // never blocked. Each round adds POLL to waited, so the cap is reached after 40 polls (40
        // × 5 = 200 ticks), and the portal breaks HOLD ticks after that, about 13 s at the
        // standard 20 ticks per second.
        server.method_63588(new class_3738(
                server.method_3780() + POLL, () -> {
            // A bot counts as out only once its name resolves to a live tracked player; one
            // unresolved name keeps the whole batch waiting until the cap.
            boolean allOut = names.stream()
                    .allMatch(n -> BotManager.resolveTrackedBotPlayer(server, n) != null);
            int now = waited + POLL;
            if (allOut || now >= MAX_WAIT) {
                server.method_63588(new class_3738(
                        server.method_3780() + HOLD,
                        () -> destroyNetherPortal(level, base)));
            } else {
                scheduleNullPortalBreak(server, level, base, names, now);
            }
        }));
    }

    /** Set the whole 4-wide × 5-tall portal area back to air. */
    private static void destroyNetherPortal(class_3218 level,
                                             class_2338 base) {
        class_2680 air =
                class_2246.field_10124.method_9564();
        // Covers the same 4 × 5 footprint that buildNetherPortal fills, so both the frame and the
        // portal blocks become air.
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
        class_2680 obsidian =
                class_2246.field_10540.method_9564();
        class_2680 portal =
                class_2246.field_10316.method_9564()
                        .method_11657(class_2741.field_12529,
                                class_2350.class_2351.field_11048);
        for (int dy = 0; dy < 5; dy++) {
            for (int dx = 0; dx < 4; dx++) {
                if (dx == 0 || dx == 3 || dy == 0 || dy == 4) {
                    level.method_8501(base.method_10069(dx, dy, 0), obsidian);
                }
            }
        }
        // Runs after the frame is complete, so the portal blocks are placed inside a closed
        // obsidian ring. Flag 2 omits the neighbor-update flag, so the portal blocks are not
        // rechecked against their surroundings as each one goes in.
        for (int dy = 1; dy <= 3; dy++) {
            for (int dx = 1; dx <= 2; dx++) {
                level.method_8652(base.method_10069(dx, dy, 0), portal, 2);
            }
        }
    }
}
