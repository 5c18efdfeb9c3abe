package net.minecraft;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import org.joml.Matrix4f;
import org.joml.Vector3f;

/** Stand-in for the game's game renderer: only what this mod calls; it draws plainly into the main target's pixels. */
public class class_757 {
    private static final int SKY = 0x78A7FF, ARM = 0xC89870;
    /** Vertical field of view, degrees. */
    private static final double FOV = 70;
    private final class_310 client;
    private final Camera camera = new Camera();
    private final class_11246 field_59966 = new class_11246();
    private final class_11228 field_59965 = new class_11228(field_59966);
    private final class_758 field_60793 = new class_758();

    public class_757(class_310 client) { this.client = client; }

    public Camera method_19418() { return camera; }

    /** One frame: the world from the camera entity (when renderLevel), then the HUD: HudRenderCallback draws into the GUI state. */
    public void method_3192(class_9779 counter, boolean renderLevel) {
        if (renderLevel && client.method_1560() != null) {
            camera.method_19321(client.field_1687, client.method_1560(), false, false, counter.method_60637(true));
            method_3188(counter);
        }
        class_310.Window window = client.method_22683();
        field_59966.method_70926();
        HudRenderCallback.EVENT.invoker().onHudRender(new class_332(client, field_59966, window.method_4486(), window.method_4502()), counter);
        field_59965.method_70890(field_60793.method_71109(class_758.class_4596.field_60101));
    }

    /**
     * The world seen from the camera, into the current main target: sky, the floor as a checkerboard fading into fog,
     * players as boxes; then the hand.
     */
    public void method_3188(class_9779 counter) {
        class_276 t = client.method_1522();
        class_758.class_4596 fog = field_60793.method_71109(class_758.class_4596.standinWorld);
        int w = t.field_1482, h = t.field_1481;
        double focal = h / 2.0 / Math.tan(Math.toRadians(FOV / 2));
        Matrix4f view = new Matrix4f().rotationX((float) Math.toRadians(camera.pitch)).rotateY((float) Math.toRadians(camera.yaw + 180));
        Matrix4f toWorld = new Matrix4f(view).transpose();
        Vector3f right = toWorld.transformDirection(new Vector3f(1, 0, 0)), up = toWorld.transformDirection(new Vector3f(0, 1, 0)),
                ahead = toWorld.transformDirection(new Vector3f(0, 0, -1));
        double floor = class_1937.FLOOR_Y + 1;
        for (int py = 0; py < h; py++) {
            double sy = (h / 2.0 - py - 0.5) / focal, dy = ahead.y + up.y * sy; // the camera never rolls: right.y is 0
            Arrays.fill(t.standinPixels, py * w, py * w + w, 0xFF000000 | SKY);
            if (dy >= 0 || camera.y <= floor) continue;
            for (int px = 0; px < w; px++) {
                double sx = (px + 0.5 - w / 2.0) / focal;
                double dx = ahead.x + right.x * sx + up.x * sy, dz = ahead.z + right.z * sx + up.z * sy;
                double k = (floor - camera.y) / dy, dist = k * Math.sqrt(dx * dx + dy * dy + dz * dz);
                if (dist >= fog.end) continue;
                int ground = ((int) Math.floor(camera.x + dx * k) + (int) Math.floor(camera.z + dz * k) & 1) == 0 ? 0x5DA040 : 0x4E8C36;
                t.standinPixels[py * w + px] = 0xFF000000 | mix(ground, SKY, (dist - fog.start) / (fog.end - fog.start));
            }
        }
        List<class_742> players = client.field_1687.method_18456();
        players.sort(Comparator.comparingDouble(p -> -p.method_5707(new class_243(camera.x, camera.y, camera.z))));
        for (class_742 p : players) {
            if (p == camera.entity || p.method_7325()) continue;
            float x0 = Float.MAX_VALUE, y0 = Float.MAX_VALUE, x1 = -Float.MAX_VALUE, y1 = -Float.MAX_VALUE;
            boolean seen = true;
            for (int i = 0; i < 8; i++) {
                Vector3f v = view.transformPosition(new Vector3f(
                        (float) (p.method_23317() + ((i & 1) - 0.5) * p.method_17681() - camera.x),
                        (float) (p.method_23318() + (i >> 1 & 1) * p.method_17682() - camera.y),
                        (float) (p.method_23321() + ((i >> 2) - 0.5) * p.method_17681() - camera.z)));
                seen &= v.z < -0.05f;
                float sx = (float) (w / 2.0 + v.x / -v.z * focal), sy = (float) (h / 2.0 - v.y / -v.z * focal);
                x0 = Math.min(x0, sx); x1 = Math.max(x1, sx); y0 = Math.min(y0, sy); y1 = Math.max(y1, sy);
            }
            if (seen) t.standinFill((int) x0, (int) y0, (int) x1, (int) y1, 0xFF404040 | p.method_5820().hashCode());
        }
        method_3172(counter.method_60637(true), false, view);
    }

    /** The local player's arm at the bottom right, unless the local player spectates. */
    public void method_3172(float tickProgress, boolean renderDetached, Matrix4f view) {
        // Unlike the game, this also draws the hand in third person or with the HUD hidden.
        class_742 me = client.field_1724;
        if (me == null || me.method_7325()) return;
        class_276 t = client.method_1522();
        t.standinFill(t.field_1482 * 70 / 100, t.field_1481 * 72 / 100, t.field_1482 * 82 / 100, t.field_1481, 0xFF000000 | ARM);
    }

    private static int mix(int a, int b, double f) {
        f = Math.max(0, Math.min(1, f));
        int out = 0;
        for (int s = 0; s < 24; s += 8) out |= (int) ((a >> s & 0xFF) * (1 - f) + (b >> s & 0xFF) * f) << s;
        return out;
    }

    /** The camera: the eye position and look of the entity the world is seen through. */
    public static final class Camera {
        double x, y, z;
        float yaw, pitch;
        class_1297 entity;

        /** Moves the camera to the entity's eyes, looking its way (the stand-in draws no third-person view). */
        public void method_19321(class_1937 world, class_1297 focused, boolean thirdPerson, boolean inverseView, float tickProgress) {
            entity = focused;
            // The current position, not interpolated by tickProgress as in the game; thirdPerson
            // and inverseView are ignored.
            x = focused.method_23317();
            y = focused.method_23320();
            z = focused.method_23321();
            yaw = focused.method_36454();
            pitch = focused.method_36455();
        }
    }
}
