package net.minecraft;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

/** Stand-in for the game's entity: only what this mod calls, plus plain movement against solid blocks. */
public class class_1297 {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    private final int id = NEXT_ID.getAndIncrement();
    protected UUID uuid = UUID.randomUUID();
    private final String typeName;
    private class_2561 customName;
    protected class_1937 world;
    double x, y = 64, z;
    float yaw, pitch;
    protected class_243 velocity = new class_243(0, 0, 0);
    protected boolean onGround, removed, sprinting, sneaking;
    public boolean field_5976;
    public double field_6017;
    protected final float width, height;
    private final Set<String> tags = new HashSet<>();
    private int fireTicks, air = 300;
    private class_1297 vehicle;
    private final List<class_1297> passengers = new ArrayList<>();

    /** An entity of the given kind (its name, e.g. "Item") and size, not yet in a world's entity list. */
    protected class_1297(class_1937 world, String typeName, float width, float height) {
        this.world = world;
        this.typeName = typeName;
        this.width = width;
        this.height = height;
    }

    public int method_5628() { return id; }
    public UUID method_5667() { return uuid; }
    /** The name: the custom name if set, else the kind's name. */
    public class_2561 method_5477() { return customName != null ? customName : class_2561.method_43470(typeName); }
    /** Sets (null clears) the custom name; a player's name stays its profile name (name tags show the custom one). */
    public void method_5665(class_2561 name) { customName = name; }
    /** Stand-in: the custom name (null if none), for the console's status line. */
    public class_2561 standinCustomName() { return customName; }
    public String method_5820() { return method_5477().getString(); }
    public Set<String> method_5752() { return tags; }
    public boolean method_5805() { return !removed; }
    public boolean method_31481() { return removed; }

    public class_243 method_73189() { return new class_243(x, y, z); }
    public double method_23317() { return x; }
    public double method_23318() { return y; }
    public double method_23321() { return z; }
    protected float standinEyeHeight() { return height * 0.85f; }
    public double method_23320() { return y + standinEyeHeight(); }
    public class_243 method_33571() { return new class_243(x, method_23320(), z); }
    public double method_23323(double fraction) { return y + height * fraction; }
    public float method_17681() { return width; }
    public float method_17682() { return height; }
    public class_2338 method_24515() { return class_2338.method_49637(x, y, z); }
    public ChunkPos method_31476() { return new ChunkPos((int) Math.floor(x) >> 4, (int) Math.floor(z) >> 4); }
    public class_238 method_5829() { return new class_238(x - width / 2, y, z - width / 2, x + width / 2, y + height, z + width / 2); }

    public class_243 method_18798() { return velocity; }
    /** Stand-in: a push (knock-back, launch) added to the velocity. */
    public void standinAddVelocity(double dx, double dy, double dz) { velocity = velocity.method_1031(dx, dy, dz); }
    public boolean method_24828() { return onGround; }

    public float method_5739(class_1297 o) { return (float) Math.sqrt(method_5858(o)); }
    public double method_5858(class_1297 o) { return method_5707(o.method_73189()); }
    public double method_5707(class_243 v) { return v.method_1028(x, y, z); }

    public float method_36454() { return yaw; }
    public void method_36456(float yaw) { this.yaw = yaw; }
    public float method_36455() { return pitch; }
    public void method_36457(float pitch) { this.pitch = pitch; }
    /** Unit look vector from yaw (0 = +z, growing clockwise) and pitch (positive = down). */
    public class_243 method_5720() {
        double yr = Math.toRadians(yaw), pr = Math.toRadians(pitch);
        return new class_243(-Math.sin(yr) * Math.cos(pr), -Math.sin(pr), Math.cos(yr) * Math.cos(pr));
    }

    public boolean method_5624() { return sprinting; }
    public void method_5728(boolean sprinting) { this.sprinting = sprinting; }
    public void method_5660(boolean sneaking) { this.sneaking = sneaking; }

    private boolean blockAt(double bx, double by, double bz, class_2248 b) {
        return world != null && world.method_8320(class_2338.method_49637(bx, by, bz)).method_27852(b);
    }
    /**
     * Only the block at the feet counts here; the game tests the whole box against fluid.
     */
    public boolean method_5799() { return blockAt(x, y, z, class_2246.field_10382); }
    public boolean method_5721() { return method_5799(); }
    public boolean method_5869() { return blockAt(x, method_23320(), z, class_2246.field_10382); }
    public boolean method_5771() { return blockAt(x, y, z, class_2246.field_10164); }
    public int method_5669() { return air; }
    public boolean method_5809() { return fireTicks > 0; }
    /** Stand-in: sets it burning for at least that many ticks (a lit arrow, fire). */
    public void standinSetOnFire(int ticks) { fireTicks = Math.max(fireTicks, ticks); }

    public class_1297 method_5854() { return vehicle; }
    public List<class_1297> method_5685() { return passengers; }
    public boolean method_5873(class_1297 mount, boolean force, boolean emitEvent) {
        if (mount == this || vehicle != null || !mount.method_5805()) return false;
        vehicle = mount;
        mount.passengers.add(this);
        standinSetPos(mount.x, mount.y, mount.z);
        return true;
    }
    public void method_5848() {
        if (vehicle == null) return;
        vehicle.passengers.remove(this);
        vehicle = null;
    }

    public void method_5859(double x, double y, double z) {
        method_5848();
        standinSetPos(x, y, z);
    }
    /** Stand-in: places the entity without any movement checks. */
    public void standinSetPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** Hurt: the hit is reported to method_64419, then applied. True if it did harm. */
    public boolean method_64397(class_3218 world, class_1282 source, float amount) {
        method_64419(source, amount);
        return standinApplyDamage(world, source, amount);
    }
    /** Called on every hurt before the damage is applied (the mod's hurt hook attaches here). */
    public void method_64419(class_1282 source, float amount) { }
    protected boolean standinApplyDamage(class_3218 world, class_1282 source, float amount) { return false; }

    /** Stand-in: takes the entity out of its world. */
    public void standinDiscard() {
        removed = true;
        method_5848();
        for (class_1297 p : new ArrayList<>(passengers)) p.method_5848();
        if (world != null) world.standinRemove(this);
    }

    /** One server tick of this entity (the world calls it). */
    public void standinTick() {
        if (vehicle != null) standinSetPos(vehicle.x, vehicle.y, vehicle.z);
        if (method_5771()) fireTicks = 300;
        else if (blockAt(x, y, z, class_2246.standinFire)) fireTicks = Math.max(fireTicks, 160);
        else if (method_5799()) fireTicks = 0;
        else if (fireTicks > 0) fireTicks--;
        // Air refills at once here and an entity at 0 takes no harm; the game adds 4 a tick and
        // drowns it at 0.
        air = method_5869() ? Math.max(air - 1, 0) : 300;
    }

    /** Moves by the velocity, stopping at solid blocks axis by axis (y first); sets on-ground and collision. */
    protected void standinMove() {
        double dx = velocity.field_1352, dy = velocity.field_1351, dz = velocity.field_1350;
        double my = clip(1, dy);
        y += my;
        onGround = dy < 0 && my > dy + 1e-9;
        double mx = clip(0, dx);
        x += mx;
        double mz = clip(2, dz);
        z += mz;
        field_5976 = Math.abs(mx - dx) > 1e-9 || Math.abs(mz - dz) > 1e-9;
        if (Math.abs(my - dy) > 1e-9) dy = 0;
        velocity = new class_243(mx, dy, mz);
        if (onGround) field_6017 = 0;
        else if (my < 0) field_6017 -= my;
    }

    /** How far the box may move by d along the axis (0 x, 1 y, 2 z) before touching a solid block. */
    private double clip(int axis, double d) {
        if (d == 0 || world == null) return d;
        double hw = width / 2;
        double[] lo = {x - hw, y, z - hw}, hi = {x + hw, y + height, z + hw};
        double from = lo[axis], to = hi[axis];
        if (d > 0) hi[axis] += d; else lo[axis] += d;
        double allowed = d;
        for (int i = (int) Math.floor(lo[0]); i < Math.ceil(hi[0]); i++)
            for (int j = (int) Math.floor(lo[1]); j < Math.ceil(hi[1]); j++)
                for (int k = (int) Math.floor(lo[2]); k < Math.ceil(hi[2]); k++) {
                    if (!world.method_8320(new class_2338(i, j, k)).method_26204().solid) continue;
                    int c = axis == 0 ? i : axis == 1 ? j : k;
                    if (d > 0 && c >= to - 1e-7) allowed = Math.min(allowed, c - to);
                    else if (d < 0 && c + 1 <= from + 1e-7) allowed = Math.max(allowed, c + 1 - from);
                }
        return allowed;
    }

    /** A chunk position (x, z in chunks). */
    public static final class ChunkPos {
        public final int field_9181, field_9180;

        ChunkPos(int x, int z) { field_9181 = x; field_9180 = z; }
    }
}
