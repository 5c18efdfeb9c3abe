/*
 * Command handlers that find an online player by name, check the input, and hand the work to
 * NickManager, returning 1 on success and 0 after sending an error. A nick with a skin first asks
 * SkinStorage for the texture asynchronously. It then moves back onto the server thread through
 * server.execute and looks the target up again before applying.
 */
package tellarix.nick;

import net.minecraft.class_2168;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/** Command backend for nicking players and bots and undoing it. */
public final class NickCli {

    private NickCli() {}

    /**
     * Nick {@code targetName} as {@code newName}, optionally wearing the
     * skin named {@code skinName}. The skin texture is fetched
     * asynchronously, so the actual apply happens on the server thread a
     * moment later.
     */
    public static int nick(class_2168 src, String targetName, String newName, String skinName) {
        class_3222 target = findPlayer(src.method_9211(), targetName);
        if (target == null) {
            src.method_9213(class_2561.method_43470("\u00a7cNo online player or bot named '" + targetName + "'"));
            return 0;
        }
        // For example, "Steve_99" passes, while "a-b" or a 17-character name is rejected.
        if (!newName.matches("[A-Za-z0-9_]{1,16}")) {
            src.method_9213(class_2561.method_43470("\u00a7cNick must be 1-16 letters/digits/underscores"));
            return 0;
        }

        if (skinName == null) {
            NickManager.apply(target, newName, null);
            src.method_9226(() -> class_2561.method_43470("\u00a7a" + targetName + " is now nicked as \u00a7f" + newName), true);
            return 1;
        }

        src.method_9226(() -> class_2561.method_43470(
                "\u00a77Applying skin '" + skinName + "'\u2026 (first use uploads to MineSkin)"), false);
        MinecraftServer server = src.method_9211();
        // The completion callback may run off the server thread, so all player changes are queued
        // with server.execute.
        SkinStorage.getTexture(server, skinName).whenComplete((tex, err) ->
                server.execute(() -> {
                    // The target is looked up again because it may have left during the fetch; if
                    // so, the result is silently dropped.
                    class_3222 t = findPlayer(server, targetName);
                    if (t == null) return;
                    if (err != null) {
                        // The cause's message is preferred because the failure may arrive wrapped
                        // in another exception.
                        String msg = err.getCause() != null ? err.getCause().getMessage() : err.getMessage();
                        src.method_9213(class_2561.method_43470("\u00a7c" + msg + " \u00a77\u2014 nicking name only"));
                        NickManager.apply(t, newName, null);
                        return;
                    }
                    NickManager.apply(t, newName, tex);
                    src.method_9226(() -> class_2561.method_43470("\u00a7a" + targetName + " is now nicked as \u00a7f"
                            + newName + "\u00a7a with skin \u00a7f" + skinName), true);
                }));
        // This returns 1 at once, before the skin outcome is known, so success here does not mean
        // the skin was applied.
        return 1;
    }

    public static int stop(class_2168 src, String targetName) {
        class_3222 target = findPlayer(src.method_9211(), targetName);
        if (target == null) {
            src.method_9213(class_2561.method_43470("\u00a7cNo online player or bot named '" + targetName + "'"));
            return 0;
        }
        if (!NickManager.stop(target)) {
            src.method_9213(class_2561.method_43470("\u00a7c" + targetName + " isn't nicked"));
            return 0;
        }
        src.method_9226(() -> class_2561.method_43470("\u00a7a" + targetName + " is back to their real identity"), true);
        return 1;
    }

    /** Look up by current name OR by original (pre-nick) name. */
    private static class_3222 findPlayer(MinecraftServer server, String name) {
        // The first match in list order wins, and a name is compared against the profile name, the
        // entity name and the stored pre-nick name, all ignoring case.
        for (class_3222 p : server.method_3760().method_14571()) {
            if (p.method_7334().name().equalsIgnoreCase(name)) return p;
            if (p.method_5820().equalsIgnoreCase(name)) return p;
            String was = NickManager.originalName(p.method_5667());
            if (was != null && was.equalsIgnoreCase(name)) return p;
        }
        return null;
    }
}
