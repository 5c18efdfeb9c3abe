package tellarix.client;

import net.minecraft.class_310;

/**
 * Records the bot the local player spectates: a recording of the bot starts when spectating it begins or
 * switches to it, and stops when spectating ends. Called from the HUD callback every frame, so both calls
 * do nothing unless the spectated bot changed. A recording that was already running (started with
 * {@code /tellarix recordpov}) is left to its command.
 */
public final class BotPovRecorder {

    private static String current;
    private static boolean startedHere;

    private BotPovRecorder() {
    }

    public static void onSpectatingBot(class_310 mc, String botName) {
        // The same bot as last frame does nothing, which keeps the per-frame call cheap. botName
        // must not be null.
        if (botName.equals(current)) return;
        onNotSpectating();
        current = botName;
        // This is checked before starting, since the bot is listed once its recording runs. Only a
        // recording begun here is stopped here.
        startedHere = !BotPovOffscreen.activeBots().contains(botName);
        if (startedHere) BotPovOffscreen.startRecording(botName);
    }

    public static void onNotSpectating() {
        if (current == null) return;
        if (startedHere) BotPovOffscreen.stopRecording(current);
        current = null;
    }
}
