package tellarix.command;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;
import net.minecraft.class_1697;
import net.minecraft.class_1918;
import net.minecraft.class_2165;
import net.minecraft.class_2168;
import net.minecraft.class_2170;

/**
 * Bot commands and their fixed presets. All state is static and shared across every command
 * source.
 */
public class TellaRixCommand {
    /**
     * A single shared generator is used for every random name. java.util.Random is thread-safe but
     * contended, so calls from many threads serialize on it.
     */
    private static final Random RNG = new Random();

    /** Active POV sessions, keyed by name */
    private static final Map<String, PovSession> povSessions =
            new ConcurrentHashMap<>();

    /**
     * Holds the bot name and the wall-clock start time in milliseconds for one session. Being a
     * record, it cannot be changed; replacing a session means putting a new instance into the map.
     */
    private record PovSession(String bot, long startMillis) {}

    /**
     * Built once at class load from the permission level constant and shared by every command that
     * needs it.
     */
    private static final Predicate<class_2168> REQUIRES_GAMEMASTER =
            class_2170.method_71774(class_2170.field_31839);

    /**
     * Combines the permission check with the block-source check. The permission test runs first,
     * and the lambda only runs when it passes.
     */
    private static final Predicate<class_2168> REQUIRES_GAMEMASTER_NOT_COMMAND_BLOCK =
            REQUIRES_GAMEMASTER.and(src -> !isCommandBlockSource(src));

    /**
     * A source counts as a command block if its output is of that block output type, or if its
     * entity is of the minecart type. Either check alone lets the other kind through.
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
     * Some words appear in both lists, such as "Dusk", "Iron", "Storm" and "Void", so names like
     * "StormStorm" can come out.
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

    private static String randomBotName() {
        // One roll in [0, 100) picks the branch: 0–1 decorated (2%), 2–84 pool name (83%), 85–99
        // plain (15%). If the pool is empty, rolls 2–84 also fall through to plain, giving 98%
        // plain.
        int roll = RNG.nextInt(100);
        if (roll < 2) {
            // Decorated adjective + noun name (2%), plain if too long
            String base = ADJECTIVES[RNG.nextInt(ADJECTIVES.length)]
                        + NOUNS[RNG.nextInt(NOUNS.length)];
            // Each decoration style is equally likely, about 0.67% of all names each.
            String decorated = switch (RNG.nextInt(3)) {
                case 0 -> "_" + base + "_";
                case 1 -> "x" + base + "x";
                default -> "x_" + base + "_x";
            };
            // Decorating adds 2 to 4 characters, so a long base like "ElectricInferno" (15) would
            // overrun 16; the undecorated base is returned instead. The base itself is not
            // length-checked.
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
     * The skin value and the signature below must stay paired; a changed value is rejected unless
     * its signature is replaced with it.
     */
    private static final String NULL_SKIN_VALUE =
            "ewogICJ0aW1lc3RhbXAiIDogMTYyMTYzNTM3MzI0NywKICAicHJvZmlsZUlkIiA6ICIyMWUzNjdkNzI1Y2Y0ZTNiYjI2OTJjNGEzMDBhNGRlYiIsCiAgInByb2ZpbGVOYW1lIiA6ICJHZXlzZXJNQyIsCiAgInNpZ25hdHVyZVJlcXVpcmVkIiA6IHRydWUsCiAgInRleHR1cmVzIiA6IHsKICAgICJTS0lOIiA6IHsKICAgICAgInVybCIgOiAiaHR0cDovL3RleHR1cmVzLm1pbmVjcmFmdC5uZXQvdGV4dHVyZS8xNDkxZDBiZjhiZWMwNDEzNzc0YjVmOTQyZmYxMjkyY2M5YWRiZjY2ZmRhZmFmZGY0OGI0N2IyZmVmNDMzNGE4IgogICAgfQogIH0KfQ==";
    private static final String NULL_SKIN_SIGNATURE =
            "iVVrEdeTONKlXcAoywO3+6ayRpRH5DP2Bvl5aso6AvfHZyseHcrxskHwmiYRWn+WaN9eRww27eJ3b9d4kVBtjMTKIWucNwd/Jsp3kWxZJ8lgWDB7sHg46e4aKMaoj1dRDKEZ5GwcpcDmM35MrhYpKF4sK33AAncY13Dfz5eCxzd3UssnRiVQQ4f61kW3a85P+fBrl4j3PbCkfbEOH+n1irO7onvJyAgQfl0B4a/3+7SoeaSWNtgR15RW8rOAguYY4RN26gt8a1kGbgS9jai/64hIrz/vqYb756T/fRNEaKMuLur/Wxejc/Arrm8ai9Tr7ODW42fWfpqeUevRet2Mdc0Mb4XRYDA3A4+xh65BTGnb1UVDmiDCG5+CH9uZUS29Yedn12+zQOqGflg76czPF4UVx3DBO2qURe4dQzXqz9PspO5HXHAs6UlRtBoMxD16veLcXcrYeTKxBGAeQraBizlw60ZQTwTC/sMo3DTeJqL52Ovx19mGwTmm4mfyaoj2Xr3785ra2ZqWGFX4SacimGkNEUz34kapoLvUnHCULqQGiLb4d98o8suaMH6TV7vRZxB9YgLspSHQTiHu3RW7uH2lO3/61KoaxbMbd+9K11S7ds7AmQIwcRmgfCU/PD5MzkI4wiMa33SdHtkJOaZgnbVZImNN7Kw47JJ00F09JeI=";

    // ─── Named bot preset: name and kit ───────────────────────────────────────
    private static final String JAMATOP_NAME = "KitBotAlpha";
    /**
     * Uses the same "VBK3:" prefix as the null soldier kit, so both are read by the same kit
     * format.
     */
    private static final String JAMATOP_KIT =
            "VBK3:eNrNWktz2zYQhk1LoRXH9Vt-1XHbpI-DZpyM6zY5dXrsoeOZZnrlQORSxAgCGACs5PzA_qieuqTdIRCbSi22Ng4eW1zu8tuP-y25WvcICcmKoBMgO7_QCTVycDn4teB8cCmVoXyVdJiBie4RQr7rkZXyQ0iWWUIOJkxArGhq3gowGSg0RXoqVRKQTiwLYdBlqUd6sZzkUoAwGGSvdgIRZ1SYSWkIyGZtwCMJE6PSOyC79fGUKYioziEuIy8HZLu26YyqXIDWaOkEZKe2FGKogI6vAwYB6VtOU4AcDREkIyit1c-K5rK8ACFOuv270qUzWCTZhYBbJkhTFjOMeVV6IeaN2pbgTayyObSTWXKTObormZzF4wUTarp7_2E6fTudZTedXRtXAirKgSpuJbJh-QaNVMAsRyYQB0RDaQy3qfjJirDiRtiqI8ihZgmjosGxQ5oUlHImTERFEmkDwB_kHjjV3nWhHdZORuLRSKZRIZIrdJ2DzboPcaGNnERlY8EWAjOjaFjV4dq7Mt7pb4ZqprH1GLRVWrvtnFBDe2TrshhyFv9cjMfM_E55Aeh2HKNswBimb_DpKl6E7YcnpFP9Wib7DWd9WNoIGo0z8qd-G5Lt2lzSEhUF0vLi_CwBeP3D-SCFJBmcp9-fDX58cx4PLl6fXVwME_rm1avz5utekb-Iw_oTl_XTW_cWkmgkeQIionnuFGTXChM2tiqdc6qzKJeGSTHnzlmleH1uFEu8OtpC0r0-Qk7qc7jErln1YwWYmKGoGSex1QdBtP8RIj1lqblppjWW3oNgsc7RRlVojAIxMpkD5mnr7rPWOsIznwhZ9wnMZz6B2VioJVsBNr1rC1setYVtF4v1mMSHJHzAHGTSIKCd1hLcbR1hz6dS7fsEZt8nMAdtRXzonYiPPBLxceMgMGX4Mo3vUGrUpKDPW2vwpDHCkNN4HOms4GMcR4Zy1shG2PDWjEM5TuGr9qxYkkTxkyqH8SNrUl2oxOzp8NEFY892PoEJ_BCfPXw-tvjsedYjLN37fiNgj2ELT2GBHSacDyHOQBvLt-MMTG013PNJNk99ArPmnYafeaSb9Xu-BdvT0mLPT3vEaR1hs3WErbbK2_ap2Hd8ArPrnfL2HETWd6kN_d2plP7iUtlvXaYHrSMcLhjBjvGc3PcZV_ueknuTXzt_4dNQ96VPYL4in17LDaUsVwSNcNatrqcYRgon1KAr5fZaASagKE9C8iSnBs3C9ku5nJJ264lcYceNq9zxPddZ1SWQm6zMn2GV3VogzdlrvHDZOb6LHQ6jEfo-MkG79mISH9WRFpjTrVw_JmnOiu1uyh16Xrr0nNxFT6VprGsD3lfQnCWjy5tDwteNA3RNQgZ8AsZPAqzKwedezhS9SdNdd9P3BY1omjLBzNUnxffv5PXN_7c2DEsHLhVZKYH_syncfJfB6fUKUaan5T8qzGPMaoZ_UMF0Vm7740JpuKWEb_HvbioV3rWqQP4GVOPp6Q";

}
