/*
 * Reads console lines on a daemon thread into a queue and runs them one at a time on the thread
 * that calls run, with server ticks in between, so each line's effects land before the next tick.
 * With a positive tickMillis, run paces ticks by the wall clock and polls for lines; with 0, it
 * blocks until a line arrives. handle dispatches a line by its first word and returns how many
 * ticks to run after it. Subclasses hook tick and answerLogin, and join runs the login queries
 * before the player list places the new player.
 */
package standin;

import com.mojang.authlib.GameProfile;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.fabricmc.fabric.api.networking.v1.ServerLoginNetworking;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1297;
import net.minecraft.class_1661;
import net.minecraft.class_1799;
import net.minecraft.class_2168;
import net.minecraft.class_2378;
import net.minecraft.class_2535;
import net.minecraft.class_3222;
import net.minecraft.class_7924;
import net.minecraft.class_8792;
import net.minecraft.server.MinecraftServer;

/**
 * Stand-in for the players' game clients: reads console lines and runs each on the server thread between
 * ticks. Plain lines are server console commands; the client lines (join, as, menu, click, give, use, hit, ...)
 * act as a player would. Ticks run every {@code tickMillis} ms; with 0, one tick runs after each line.
 */
public class Console {
    /**
     * A distinct String object, checked by identity in run, so a typed line reading EOF is an
     * equal but different object and does not end the session.
     */
    private static final String EOF = new String("EOF");
    protected final MinecraftServer server;
    protected final PrintStream out;

    public Console(MinecraftServer server, PrintStream out) {
        this.server = server;
        this.out = out;
    }

    public void run(InputStream in, long tickMillis) throws InterruptedException {
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        // lines is unbounded, so put never blocks the reader; a read failure just ends reading.
        Thread reader = new Thread(() -> {
            try (BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
                for (String l; (l = r.readLine()) != null; ) lines.put(l);
            } catch (Exception ignored) {
            }
            // Queued after the stream ends or fails, so a loop blocked in take always wakes up and
            // returns.
            lines.add(EOF);
        }, "console");
        // As a daemon, a reader still blocked on input does not keep the JVM alive once run has
        // returned.
        reader.setDaemon(true);
        reader.start();
        // The scheduled time of the next tick, in nanoseconds; advancing it by a fixed step keeps
        // the pace from drifting with the time each tick takes.
        long next = System.nanoTime();
        while (true) {
            int wait = 0;
            // poll returns null at once when no line is waiting, so paced ticks go on without
            // input.
            String line = tickMillis == 0 ? lines.take() : lines.poll();
            // stop ends the session at once, without a final tick.
            if (line == EOF || "stop".equals(line == null ? null : line.trim())) return;
            if (line != null && !line.isBlank()) {
                try {
                    // A failing line is printed and the loop goes on; wait stays 0.
                    wait = handle(line.trim());
                } catch (RuntimeException e) {
                    server.standinOut("Error: " + e);
                    e.printStackTrace();
                }
            }
            for (int i = 0; i < Math.max(wait, tickMillis == 0 || line == null ? 1 : 0); i++) {
                tick();
                if (tickMillis > 0) {
                    // Sleeps until the tick's slot; if the run is already past it, next restarts
                    // from now, so missed ticks are not run in a burst (50 ms ticks with one
                    // taking 80 ms gives a negative sleep and a reset).
                    next += tickMillis * 1_000_000;
                    long sleep = next - System.nanoTime();
                    if (sleep > 0) Thread.sleep(sleep / 1_000_000, (int) (sleep % 1_000_000));
                    else next = System.nanoTime();
                }
            }
        }
    }

    protected void tick() {
        // The server's due tasks and worlds run first, then the end-of-tick listeners.
        server.standinTick();
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(server);
    }

    /** Runs one console line; returns how many ticks to wait before the next. */
    protected int handle(String line) {
        String[] a = line.split("\\s+");
        switch (a[0]) {
            case "wait" -> { return Integer.parseInt(a[1]); }
            case "sleep" -> {
                // Real time, for answers from the services outside the server (they arrive as server tasks).
                try { Thread.sleep(Long.parseLong(a[1])); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
                return 1; // then a tick, which runs the answers that came in
            }
            // join NAME [plain]: plain joins without operator level.
            case "join" -> join(a[1], a.length > 2 && a[2].equals("plain"));
            case "leave" -> server.method_3760().standinRemove(player(a[1]));
            // as NAME COMMAND: the text after the name runs as a command from that player's
            // source.
            case "as" -> server.standinCommands().run(class_2168.standinOf(player(a[1])),
                    line.substring(line.indexOf(a[1]) + a[1].length()).trim());
            // give NAME ITEM [COUNT]: the count defaults to 1.
            case "give" -> player(a[1]).method_31548().method_7394(
                    new class_1799(Items.byId(a[2]), a.length > 3 ? Integer.parseInt(a[3]) : 1));
            case "inv" -> {
                class_1661 inv = player(a[1]).method_31548();
                // Lists only the non-empty slots, each with its index.
                for (int i = 0; i < inv.method_5439(); i++) {
                    if (!inv.method_5438(i).method_7960()) server.standinOut(i + " " + Items.describe(inv.method_5438(i)));
                }
            }
            // select NAME SLOT sets the selected slot index straight from the number given.
            case "select" -> player(a[1]).method_31548().field_7545 = Integer.parseInt(a[2]);
            case "tp" -> player(a[1]).method_5859(Double.parseDouble(a[2]), Double.parseDouble(a[3]), Double.parseDouble(a[4]));
            case "use" -> {
                class_3222 p = player(a[1]);
                if (a.length > 4) { // use NAME X Y Z: the held item on the top face of that block (places a block item)
                    int x = Integer.parseInt(a[2]), y = Integer.parseInt(a[3]), z = Integer.parseInt(a[4]);
                    p.field_13974.method_14262(p, p.method_51469(), p.method_5998(class_1268.field_5808), class_1268.field_5808,
                            new net.minecraft.class_3965(new net.minecraft.class_243(x + 0.5, y + 1, z + 0.5),
                                    net.minecraft.class_2350.field_11036, new net.minecraft.class_2338(x, y, z), false));
                } else if (UseItemCallback.EVENT.invoker().interact(p, p.method_51469(), class_1268.field_5808) == class_1269.field_5811) {
                    // Only when the use listeners return field_5811 does the held item's default
                    // use run.
                    p.field_13974.method_14256(p, p.method_51469(), p.method_5998(class_1268.field_5808), class_1268.field_5808);
                }
            }
            case "hit" -> {
                class_3222 p = player(a[1]);
                class_1297 target = player(a[2]);
                // As with use, the default attack runs only when the attack listeners return
                // field_5811.
                if (AttackEntityCallback.EVENT.invoker().interact(p, p.method_51469(), class_1268.field_5808, target, null)
                        == class_1269.field_5811) p.method_7324(target);
            }
            case "release" -> player(a[1]).method_6075();
            case "status" -> {
                class_3222 p = player(a[1]);
                // Locale.ROOT keeps the decimal point a period whatever the default locale is.
                StringBuilder b = new StringBuilder(String.format(Locale.ROOT, "health %.1f pos %.2f %.2f %.2f",
                        p.method_6032(), p.method_23317(), p.method_23318(), p.method_23321()));
                // the name tag with its colour code shown as &x (§ codes are stripped when printing)
                if (p.standinCustomName() != null) b.append(" name \"").append(p.standinCustomName().getString().replace('§', '&')).append('"');
                if (p.method_6115()) b.append(" using ").append(Items.describe(p.method_6030()));
                // the skin a client would draw: the texture URL of the profile's "textures" property
                p.method_7334().properties().get("textures").forEach(t -> b.append(" skin ").append(com.google.gson.JsonParser.parseString(
                        new String(java.util.Base64.getDecoder().decode(t.value()), StandardCharsets.UTF_8)).getAsJsonObject()
                        .getAsJsonObject("textures").getAsJsonObject("SKIN").get("url").getAsString()));
                // One entry per item on cooldown: its registry id, then its ticks left.
                p.method_7357().standinTicksLeft().forEach((item, t) -> b.append(" cooldown ")
                        .append(class_2378.of(class_7924.field_41197).method_10221(item)).append(' ').append(t));
                server.standinOut(b.toString());
            }
            case "menu" -> Menus.print(player(a[1]), server::standinOut);
            // click NAME SLOT [BUTTON] [shift]: "click P 5 shift" gives button 0 with shift,
            // "click P 5 1" gives button 1 without.
            case "click" -> Menus.click(player(a[1]), Integer.parseInt(a[2]), a.length > 3 && !a[3].equals("shift")
                    ? Integer.parseInt(a[3]) : 0, line.endsWith(" shift"));
            case "close" -> player(a[1]).method_7346();
            // Any other line runs as a server console command, at permission level 4.
            default -> server.standinCommands().run(server.standinConsoleSource(), line);
        }
        // 0 forces no tick when paced; with tickMillis 0, run still ticks once.
        return 0;
    }

    protected class_3222 player(String name) {
        class_3222 p = server.method_3760().method_14566(name);
        // Throws for an unknown name, which run prints as an error before going on to the next
        // line.
        if (p == null) throw new IllegalArgumentException("No player named " + name);
        return p;
    }

    /** A player joins through the login queries and the player list's placement; as an operator unless plain. */
    protected class_3222 join(String name, boolean plain) {
        // A second player with a name already online is refused.
        if (server.method_3760().method_14566(name) != null) throw new IllegalArgumentException(name + " is already online");
        // A name-based UUID from a fixed prefix plus the name, so the same name always gets the
        // same id.
        GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name);
        class_2535 connection = new class_2535();
        // The login queries are answered through answerLogin before the player object exists.
        ServerLoginNetworking.standinLogin(server, connection, (channel, buf) -> answerLogin(connection, channel, buf));
        class_3222 player = new class_3222(server, server.method_30002(), profile);
        // Level 4 makes the player an operator, 0 when plain; it is recorded before the player
        // list places the player.
        server.method_3760().standinSetLevel(profile.id(), plain ? 0 : 4);
        server.method_3760().method_14570(connection, player, new class_8792());
        return player;
    }

    /** The joining client's answer to a login query: a console without a game client understands none. */
    protected net.minecraft.class_2540 answerLogin(class_2535 connection, net.minecraft.class_2960 channel,
                                                  net.minecraft.class_2540 buf) {
        // Returning null leaves every login query unanswered; the client console overrides this.
        return null;
    }
}
