package net.minecraft;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import net.minecraft.server.MinecraftServer;

/**
 * Stand-in for the game's world (level): only what this mod calls. A flat world: solid stone up to y=63, air above;
 * block changes kept in a map, block entities per chunk, a list of entities.
 */
public class class_1937 {
    public static final class_5321<class_1937> field_25179 = key("overworld"), field_25180 = key("the_nether"),
            field_25181 = key("the_end");
    /** The top of the stone floor. */
    static final int FLOOR_Y = 63;

    protected final MinecraftServer server;
    private final class_5321<class_1937> key;
    private final Map<class_2338, class_2680> blocks = new HashMap<>();
    private final Map<Long, class_2818> chunks = new HashMap<>();
    final List<class_1297> entities = new ArrayList<>();
    private final class_1282.Sources damageSources = new class_1282.Sources();

    private static class_5321<class_1937> key(String path) {
        return class_5321.of(class_5321.ofRegistry("dimension"), class_2960.method_60656(path));
    }

    public class_1937(MinecraftServer server, class_5321<class_1937> key) {
        this.server = server;
        this.key = key;
    }

    public class_5321<class_1937> method_27983() { return key; }
    public MinecraftServer method_8503() { return server; }
    /**
     * Always the server side here; the game returns true on a client world.
     */
    public boolean method_8608() { return false; }
    public class_5455 method_30349() { return class_5455.INSTANCE; }
    public class_1282.Sources method_48963() { return damageSources; }

    public class_2680 method_8320(class_2338 pos) {
        class_2680 s = blocks.get(pos);
        return s != null ? s : (pos.method_10264() <= FLOOR_Y ? class_2246.standinStone : class_2246.field_10124).method_9564();
    }

    /** Sets a block; a chest or trapped chest gets a chest block entity, any other block loses its block entity. */
    public boolean method_8652(class_2338 pos, class_2680 state, int flags) {
        // Flags are ignored and height is unchecked: unlike the game, no neighbour updates, client
        // sync or out-of-world refusal.
        class_2680 old = method_8320(pos);
        if (old.equals(state)) return false;
        blocks.put(pos, state);
        if (old.method_26204() != state.method_26204()) {
            Map<class_2338, class_2586> bes = standinChunk(pos.method_10263() >> 4, pos.method_10260() >> 4).method_12214();
            bes.remove(pos);
            if (state.method_27852(class_2246.field_10034) || state.method_27852(class_2246.field_10380)) bes.put(pos, new class_2595(pos));
            if (state.method_27852(class_2246.standinShulkerBox)) bes.put(pos, new class_2627(pos));
        }
        return true;
    }
    public boolean method_8501(class_2338 pos, class_2680 state) { return method_8652(pos, state, 3); }

    /** Breaks a block to air; with drop, a container's contents fall out as item entities (a shulker box's stay in its item). */
    public boolean method_8651(class_2338 pos, boolean drop, class_1297 breaker) {
        if (method_8320(pos).method_26215()) return false;
        if (drop && method_8321(pos) instanceof class_2627 box) {
            class_1799 item = new class_1799(class_2378.of(class_7924.field_41197).method_63535(class_2378.of(class_7924.BLOCK).method_10221(method_8320(pos).method_26204())));
            List<class_1799> held = new ArrayList<>();
            for (int i = 0; i < box.method_5439(); i++) held.add(box.method_5438(i));
            item.method_57379(class_9334.field_49622, class_9288.method_57493(held));
            standinSpawn(new class_1542(this, pos.method_10263() + 0.5, pos.method_10264(), pos.method_10260() + 0.5, item));
        } else if (drop && method_8321(pos) instanceof class_1263 c) {
            for (int i = 0; i < c.method_5439(); i++) {
                class_1799 s = c.method_5438(i);
                if (!s.method_7960()) standinSpawn(new class_1542(this, pos.method_10263() + 0.5, pos.method_10264(), pos.method_10260() + 0.5, s));
            }
        }
        // Unlike the game, the broken block's own drops never appear; only container contents, or
        // the shulker box item, do.
        return method_8652(pos, class_2246.field_10124.method_9564(), 3);
    }

    public class_2586 method_8321(class_2338 pos) {
        class_2818 c = chunks.get(chunkKey(pos.method_10263() >> 4, pos.method_10260() >> 4));
        return c == null ? null : c.method_12214().get(pos);
    }

    private static long chunkKey(int cx, int cz) { return (long) cx << 32 | cz & 0xFFFFFFFFL; }
    /** Stand-in: the chunk at chunk coordinates (every chunk of the flat world exists). */
    class_2818 standinChunk(int cx, int cz) { return chunks.computeIfAbsent(chunkKey(cx, cz), k -> new class_2818()); }

    /**
     * A waterlogged block gives no water here, unlike the game.
     */
    public FluidState method_8316(class_2338 pos) { return new FluidState(method_8320(pos).method_27852(class_2246.field_10382)); }

    /** Entities of that class whose box meets the given box and that pass the predicate. */
    public <T extends class_1297> List<T> method_8390(Class<T> type, class_238 box, Predicate<? super T> predicate) {
        List<T> out = new ArrayList<>();
        for (class_1297 e : entities)
            if (type.isInstance(e) && !e.method_31481() && e.method_5829().intersects(box) && predicate.test(type.cast(e))) out.add(type.cast(e));
        return out;
    }
    public <T extends class_1297> List<T> method_18467(Class<T> type, class_238 box) { return method_8390(type, box, e -> true); }
    public List<? extends class_1657> method_18456() {
        List<class_1657> out = new ArrayList<>();
        for (class_1297 e : entities) if (e instanceof class_1657 p) out.add(p);
        return out;
    }

    /** Plays a sound: nothing is heard in the stand-in. */
    public void method_8396(class_1657 except, class_2338 pos, class_3417 sound, class_3419 category, float volume, float pitch) { }
    /** Emits a game event: nothing listens in the stand-in. */
    public void method_33596(class_1297 entity, class_5712 event, class_2338 pos) { }

    /** An explosion that only knocks back: entities within 2 x power are pushed away from the centre (harder when closer). */
    public void method_8454(class_1297 source, class_1282 damage, class_5362 behaviour, double x, double y, double z, float power,
                            boolean fire, class_7867 interaction, class_2394 particle, class_2394 emitterParticle,
                            class_6012 blockParticles, class_6880<class_3417> sound) {
        double r = power * 2;
        class_243 centre = new class_243(x, y, z);
        for (class_1297 e : method_8390(class_1297.class, new class_238(x - r, y - r, z - r, x + r, y + r, z + r), e -> e != source)) {
            double dist = Math.sqrt(e.method_5707(centre));
            if (dist > r) continue;
            class_243 push = e.method_33571().method_1020(centre).method_1029();
            double f = (1 - dist / r) * power;
            e.standinAddVelocity(push.field_1352 * f, push.field_1351 * f, push.field_1350 * f);
        }
    }

    /**
     * Stand-in: a plain blast (crystals, anchors): living entities within power blocks are hurt, 2 x power at the
     * centre falling off with the square of the distance, and pushed away.
     */
    public void standinExplode(class_1297 attacker, double x, double y, double z, float power) {
        class_243 centre = new class_243(x, y, z);
        class_1282 source = new class_1282("explosion", attacker);
        for (class_1309 e : method_18467(class_1309.class, new class_238(x - power, y - power, z - power, x + power, y + power, z + power))) {
            double f = 1 - Math.sqrt(e.method_5707(centre)) / power;
            if (f <= 0) continue;
            class_243 push = e.method_73189().method_1020(centre).method_1029();
            e.standinAddVelocity(push.field_1352 * f, push.field_1351 * f, push.field_1350 * f);
            e.method_64397((class_3218) this, source, (float) (2 * power * f * f));
        }
    }

    /** Stand-in: adds an entity to this world. */
    public void standinSpawn(class_1297 e) {
        e.world = this;
        if (!entities.contains(e)) entities.add(e);
    }
    /** Stand-in: takes an entity out of this world (class_1297.standinDiscard calls it). */
    void standinRemove(class_1297 e) { entities.remove(e); }

    /** Stand-in: one tick of every entity in this world. */
    public void standinTick() {
        for (class_1297 e : new ArrayList<>(entities)) if (!e.method_31481()) e.standinTick();
    }

    /** A fluid state: water where a water block is. */
    public record FluidState(boolean water) {
        public boolean method_15767(class_6862<?> tag) { return water && tag == class_3486.field_15517; }
    }

    /** How an explosion treats blocks. */
    public enum class_7867 {
        TRIGGER // sets off what it touches (the wind charge's kind)
    }
}
