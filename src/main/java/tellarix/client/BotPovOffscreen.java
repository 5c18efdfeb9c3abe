package tellarix.client;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import net.minecraft.class_1011;
import net.minecraft.class_11246;
import net.minecraft.class_1132;
import net.minecraft.class_1297;
import net.minecraft.class_276;
import net.minecraft.class_310;
import net.minecraft.class_318;
import net.minecraft.class_3222;
import net.minecraft.class_332;
import net.minecraft.class_6367;
import net.minecraft.class_742;
import net.minecraft.class_758;
import net.minecraft.class_9779;

import org.jcodec.api.awt.AWTSequenceEncoder;

import tellarix.mixin.GameRendererAccessor;
import tellarix.mixin.MinecraftRenderTargetAccessor;

public final class BotPovOffscreen {

    private static final int FPS = 20;
    private static final int QUEUE_LIMIT = 8;
    /** Max recorded frame dimension; the framebuffer is scaled down to fit. */
    private static final int MAX_DIM = 1280;

    /** True while the POV world render is running. */
    public static volatile boolean rendering = false;

    private static final Map<String, Recording> active = new ConcurrentHashMap<>();

    private BotPovOffscreen() {
    }

    /**
     * Synchronized and keyed by bot name, so a repeat start for a bot that is already recording
     * does nothing. Any failure is only logged, and nothing is registered.
     */
    public static synchronized void startRecording(String botName) {
        if (active.containsKey(botName)) return;
        try {
            class_310 mc = class_310.method_1551();
            File dir = new File(mc.field_1697, "tellarix-pov");
            dir.mkdirs();
            // Characters outside letters, digits, "_" and "-" become "_" so the name is usable in
            // a file name. The millisecond stamp keeps later recordings from overwriting earlier
            // ones.
            String safe = botName.replaceAll("[^a-zA-Z0-9_-]", "_");
            File out = new File(dir, safe + "-" + System.currentTimeMillis() + ".mp4");
            AWTSequenceEncoder enc = AWTSequenceEncoder.createSequenceEncoder(out, FPS);
            active.put(botName, new Recording(botName, out, enc));
            System.out.println("[TellaRix] POV recording → " + out.getName());
        } catch (Throwable t) {
            System.out.println("[TellaRix] POV recording failed to start (" + botName + "): " + t);
        }
    }

    /** Signals a bot's recording to stop; its encoder thread flushes and finalizes the file. */
    public static void stopRecording(String botName) {
        // Removing the entry first stops further captures right away; the worker still drains the
        // frames already queued before it finishes.
        Recording rec = active.remove(botName);
        if (rec == null) return;
        rec.stop = true;
        // The offscreen target is freed on the render thread, after any capture in progress.
        class_310.method_1551().execute(() -> { if (rec.target != null) rec.target.method_1238(); });
    }

    public static void stopAll() {
        // Iterates over a copy, because stopRecording removes keys from the live map.
        for (String name : Set.copyOf(active.keySet())) stopRecording(name);
    }

    public static Set<String> activeBots() {
        return Set.copyOf(active.keySet());
    }

    /** Per-frame capture: renders each active bot's perspective into its offscreen framebuffer,
     *  at most FPS times a second per bot. No-op when nothing is recording. */
    public static void onFrameEnd(class_9779 delta, boolean renderedLevel) {
        if (!renderedLevel) return;
        class_310 mc = class_310.method_1551();
        if (mc.field_1687 == null || mc.field_1773 == null) return;
        if (active.isEmpty()) return;

        long now = System.nanoTime();
        long interval = 1_000_000_000L / FPS;
        for (Recording rec : active.values()) {
            // Throttles each bot to about one capture every 50 ms (20 FPS), whatever the client
            // frame rate. A zero timestamp means no frame yet, so the first frame is taken at
            // once.
            if (rec.lastCaptureNanos != 0 && now - rec.lastCaptureNanos < interval) continue;
            class_1297 bot = findPlayer(mc, rec.bot);
            // A bot that isn't in the client world right now is just skipped this frame.
            if (bot == null) continue;
            rec.lastCaptureNanos = now;
            // The target is resized each capture to follow window size changes.
            rec.target = ensureTarget(rec.target, mc.method_1522());
            renderInto(mc, bot, rec.target, delta);
            captureInto(rec);
        }
    }

    /** Renders the world + the bot's HUD into {@code target}, then restores the main target. */
    private static void renderInto(class_310 mc, class_1297 bot, class_276 target, class_9779 delta) {
        // The real target is saved before the swap so the finally block can always put it back,
        // even if rendering throws.
        class_276 real = mc.method_1522();
        MinecraftRenderTargetAccessor acc = (MinecraftRenderTargetAccessor) mc;
        try {
            // Redirect rendering into our framebuffer.
            acc.tellarix$setMainRenderTarget(target);

            // Render the level from the bot's point of view; the HUD is drawn separately below.
            acc.tellarix$setCameraEntity(bot);
            // Place the camera at the bot before rendering.
            mc.field_1773.method_19418().method_19321(mc.field_1687, bot, false, false,
                    delta.method_60637(true));
            // The flag is cleared in its own finally block so it can never stay set after a failed
            // world render.
            rendering = true;
            try {
                mc.field_1773.method_3188(delta);      // world render
            } finally {
                rendering = false;
            }
            drawOverlay(mc, bot);                 // bot's HUD from server-side state
        } catch (Throwable t) {
            System.out.println("[TellaRix] POV render failed: " + t);
        } finally {
            acc.tellarix$setMainRenderTarget(real);
            // The camera always goes back to the local player, not to whatever entity it was
            // before.
            acc.tellarix$setCameraEntity(mc.field_1724);
        }
    }

    /**
     * Draws the bot's HUD into the current target: builds a GUI context on the game renderer's GUI
     * state, draws it with {@link BotPovHud#drawForBot} using the server-side bot, then renders the
     * GUI state.
     */
    private static void drawOverlay(class_310 mc, class_1297 clientBot) {
        class_1132 server = mc.method_1576();
        if (server == null) return;
        class_3222 sbot = server.method_3760().method_14602(clientBot.method_5667());
        if (sbot == null) return;
        try {
            GameRendererAccessor gra = (GameRendererAccessor) mc.field_1773;
            class_11246 state = gra.tellarix$guiRenderState();
            // The shared GUI state is cleared first so leftovers from the main HUD are not drawn
            // into the bot frame.
            state.method_70926();                                   // reset the GUI render state
            int sw = mc.method_22683().method_4486();               // GUI (scaled) width/height
            int sh = mc.method_22683().method_4502();
            class_332 g = new class_332(mc, state, sw, sh);
            BotPovHud.drawForBot(g, mc, sbot);
            // Render the collected GUI state into the current target.
            gra.tellarix$guiRenderer().method_70890(gra.tellarix$fogRenderer().method_71109(class_758.class_4596.field_60101));
        } catch (Throwable t) {
            System.out.println("[TellaRix] POV overlay failed: " + t);
        }
    }

    /** Grabs the rendered frame, converts it and queues it for encoding. */
    private static void captureInto(Recording rec) {
        // The counters let the final diagnostic line show whether frames were lost at capture,
        // readback or queueing.
        rec.captures++;
        try {
            class_318.method_1663(rec.target, ni -> {
                // The image is closed here once converted.
                rec.callbacks++;
                try {
                    BufferedImage img = toBufferedImage(ni);
                    // offer does not block. When the encoder falls 8 frames behind, new frames are
                    // dropped instead of stalling the render thread.
                    if (rec.queue.offer(img)) rec.queued++;
                } catch (Throwable t) {
                    rec.lastErr = "img:" + t;
                } finally {
                    // The native image is closed whatever the outcome, including after a failed
                    // conversion.
                    ni.close();
                }
            });
        } catch (Throwable t) {
            rec.lastErr = "grab:" + t;
        }
    }

    /** Lazily (re)creates the offscreen framebuffer (with depth) at the real screen's aspect,
     *  scaled to fit under MAX_DIM, with even dimensions. */
    private static class_276 ensureTarget(class_276 t, class_276 real) {
        // Scales the larger side down to 1280 and never up. Example: 1920x1080 at scale 2/3 gives
        // 1280x720.
        double scale = Math.min(1.0, (double) MAX_DIM / Math.max(real.field_1482, real.field_1481));
        // Sizes are rounded down to even numbers with a minimum of 2, since the video encoder
        // expects even dimensions.
        int w = Math.max(2, ((int) Math.round(real.field_1482 * scale)) & ~1);
        int h = Math.max(2, ((int) Math.round(real.field_1481 * scale)) & ~1);
        if (t == null) {
            return new class_6367("tellarix_pov", w, h, true);
        }
        if (t.field_1482 != w || t.field_1481 != h) t.method_1234(w, h);
        return t;
    }

    private static class_1297 findPlayer(class_310 mc, String name) {
        for (class_742 p : mc.field_1687.method_18456()) {
            if (p.method_5477().getString().equals(name)) return p;
        }
        return null;
    }

    private static BufferedImage toBufferedImage(class_1011 ni) {
        int w = ni.method_4307(), h = ni.method_4323();
        int[] abgr = ni.method_48463(); // native ABGR order (A<<24 | B<<16 | G<<8 | R)
        int[] rgb = new int[w * h];
        for (int i = 0; i < rgb.length; i++) {
            int v = abgr[i];
            // -> 0xRRGGBB for TYPE_INT_RGB
            rgb[i] = ((v & 0xFF) << 16) | (((v >> 8) & 0xFF) << 8) | ((v >> 16) & 0xFF);
        }
        BufferedImage bi = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        bi.setRGB(0, 0, w, h, rgb, 0, w);
        return bi;
    }

    /** Per-bot recording state: the offscreen target, the frame queue, and its encoder thread. */
    private static final class Recording {
        final String bot;
        final File outFile;
        final AWTSequenceEncoder encoder;
        final BlockingQueue<BufferedImage> queue = new ArrayBlockingQueue<>(QUEUE_LIMIT);
        final Thread worker;
        volatile boolean stop = false;
        long lastCaptureNanos = 0;
        class_276 target;
        // Diagnostics: count each stage so a stop shows where the pipeline broke.
        volatile int captures = 0;   // captures requested
        volatile int callbacks = 0;  // readback callback fired
        volatile int queued = 0;     // frame converted + offered to the queue
        volatile String lastErr = null;

        Recording(String bot, File outFile, AWTSequenceEncoder encoder) {
            this.bot = bot;
            this.outFile = outFile;
            this.encoder = encoder;
            // One daemon encoder thread per recording, so it never keeps the JVM alive on exit.
            this.worker = new Thread(this::drain, "tellarix-pov-" + bot);
            this.worker.setDaemon(true);
            this.worker.start();
        }

        private void drain() {
            int frames = 0;
            try {
                while (true) {
                    // The loop ends only once stop is set and the queue is empty. The 200 ms poll
                    // lets it notice the stop flag while idle.
                    if (stop && queue.isEmpty()) break;
                    BufferedImage img = queue.poll(200, TimeUnit.MILLISECONDS);
                    if (img == null) continue;
                    encoder.encodeImage(img);
                    frames++;
                }
            } catch (Throwable t) {
                System.out.println("[TellaRix] POV encode error (" + bot + "): " + t);
            } finally {
                // Finishing runs on every exit path, so a file that has frames is finalized even
                // after an encode error.
                try { encoder.finish(); } catch (Throwable ignored) {}
                String diag = "captures=" + captures + " callbacks=" + callbacks
                        + " queued=" + queued + " encoded=" + frames
                        + (lastErr != null ? " err=" + lastErr : "");
                if (frames == 0) {
                    // A zero-frame MP4 is useless — delete it.
                    try { outFile.delete(); } catch (Throwable ignored) {}
                    System.out.println("[TellaRix] POV '" + bot + "' captured NO frames — discarded. diag: " + diag);
                } else {
                    System.out.println("[TellaRix] POV recording saved: " + outFile.getAbsolutePath() + "  diag: " + diag);
                }
            }
        }
    }
}
