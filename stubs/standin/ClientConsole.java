package standin;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.util.Set;
import java.util.concurrent.ForkJoinWorkerThread;
import javax.imageio.ImageIO;
import net.fabricmc.fabric.api.client.networking.v1.ClientLoginNetworking;
import net.minecraft.class_1132;
import net.minecraft.class_1934;
import net.minecraft.class_2535;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_318;
import net.minecraft.class_3222;
import net.minecraft.class_4008;
import net.minecraft.class_408;

/**
 * Stand-in for the game client's user: the local player joins the integrated server through the login path
 * (the client's login receivers answer the queries); then each console line is what the player types into chat
 * (commands go through the chat screen), or {@code spectate [NAME]}, {@code screenshot FILE.png}, {@code splash},
 * {@code wait FRAMES}. A frame is rendered after every tick, and at least one after every line.
 */
final class ClientConsole extends Console {
    private static final String NAME = "Player";
    private final class_310 client;
    private final class_3222 player;

    ClientConsole(class_310 client, class_1132 server, PrintStream out) {
        super(server, out);
        this.client = client;
        player = join(NAME, false);
        client.standinJoin(server, player);
    }

    @Override public void run(InputStream in, long tickMillis) throws InterruptedException {
        Set<Thread> before = Set.copyOf(Thread.getAllStackTraces().keySet());
        super.run(in, tickMillis);
        // Leaving the world: one more frame without it; then the threads the session started (the mod's background
        // work; not the JDK's pools) get 10 s to end.
        server.method_3760().standinRemove(player);
        client.standinJoin(null, null);
        client.standinFrame();
        long end = System.currentTimeMillis() + 10_000;
        for (Thread t : Thread.getAllStackTraces().keySet())
            if (!before.contains(t) && t.getThreadGroup() == Thread.currentThread().getThreadGroup()
                    && !(t instanceof ForkJoinWorkerThread) && !t.getName().equals("console")) t.join(Math.max(1, end - System.currentTimeMillis()));
    }

    @Override protected void tick() {
        super.tick();
        client.standinFrame();
    }

    @Override protected int handle(String line) {
        String[] a = line.split("\\s+");
        switch (a[0]) {
            case "wait" -> { return Integer.parseInt(a[1]); }
            case "spectate" -> {
                player.standinCamera = a.length > 1 ? player(a[1]) : null;
                player.field_13974.gameMode = a.length > 1 ? class_1934.SPECTATOR : class_1934.SURVIVAL;
            }
            case "screenshot" -> class_318.method_1663(client.method_1522(), image -> {
                int w = image.method_4307(), h = image.method_4323();
                int[] px = image.method_48463();
                BufferedImage png = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
                for (int i = 0; i < px.length; i++) png.setRGB(i % w, i / w, (px[i] & 0xFF) << 16 | px[i] & 0xFF00 | px[i] >> 16 & 0xFF);
                try {
                    ImageIO.write(png, "png", server.method_3831().resolve(a[1]).toFile());
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                } finally {
                    image.close();
                }
                out.println("Saved screenshot as " + a[1]);
            });
            case "splash" -> out.println(new class_4008().method_18174().standinText().getString());
            default -> {
                class_408 chat = new class_408();
                chat.method_25426();
                chat.standinTypeAndSend(line);
            }
        }
        return 1;
    }

    /** The client's login receivers answer the server's queries; the answer is printed. */
    @Override protected class_2540 answerLogin(class_2535 connection, class_2960 channel, class_2540 buf) {
        class_2540 reply = ClientLoginNetworking.standinAnswer(client, connection, channel, buf);
        out.println("Login query " + channel + " answered: " + (reply == null ? "(not understood)" : reply.standinCopy().method_19772()));
        return reply;
    }
}
