package net.minecraft;

import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import net.minecraft.server.MinecraftServer;

/** Stand-in for the game's player list: the online players, joining and leaving. */
public class class_3324 {
    private final MinecraftServer field_14360;
    private final List<class_3222> players = new CopyOnWriteArrayList<>();
    private final Map<UUID, Integer> levels = new ConcurrentHashMap<>();
    /** Stand-in: what other mods run for every player placed (they add to it when they initialise). */
    public static final List<Consumer<class_3222>> standinJoinHooks = new CopyOnWriteArrayList<>();

    public class_3324(MinecraftServer server) { this.field_14360 = server; }

    public List<class_3222> method_14571() { return players; }

    public class_3222 method_14566(String name) {
        for (class_3222 p : players) if (p.method_7334().name().equalsIgnoreCase(name)) return p;
        return null;
    }

    public class_3222 method_14602(UUID id) {
        for (class_3222 p : players) if (p.method_5667().equals(id)) return p;
        return null;
    }

    /** Places a joining player: play handler, list, world, join message, command tree. */
    public void method_14570(class_2535 connection, class_3222 player, class_8792 cookie) {
        class_3218 world = player.method_51469();
        player.field_13987 = new class_3244(field_14360, connection, player, cookie);
        players.add(player);
        world.standinAddPlayer(player);
        // A literal English line, unlike the game, which broadcasts a translatable join message.
        standinBroadcast(class_2561.method_43470(player.method_5477().getString() + " joined the game"));
        // The commands packet carries one serializer template per argument node the player may use;
        // there is no client to send it to, but an argument type without a serializer fails here as in the game.
        standinSerialize(field_14360.standinCommands().standinDispatcher().getRoot(), class_2168.standinOf(player));
        for (Consumer<class_3222> hook : standinJoinHooks) hook.accept(player);
    }

    private void standinSerialize(CommandNode<class_2168> node, class_2168 src) {
        for (CommandNode<class_2168> child : node.getChildren()) {
            if (!child.canUse(src)) continue;
            if (child instanceof ArgumentCommandNode<class_2168, ?> arg) class_2316.method_41985(arg.getType());
            standinSerialize(child, src);
        }
    }

    /** Stand-in: a player leaves (removed from the list and its world). */
    public void standinRemove(class_3222 player) {
        if (!players.remove(player)) return;
        player.method_51469().standinRemovePlayer(player);
        standinBroadcast(class_2561.method_43470(player.method_5477().getString() + " left the game"));
    }

    /** Sends a packet to every online player. */
    public void method_14581(class_2596 packet) {
        for (class_3222 p : players) p.field_13987.standinSend(packet);
    }

    /** Stand-in: a system message to every online player. */
    public void standinBroadcast(class_2561 text) {
        for (class_3222 p : players) p.method_64398(text);
    }

    /** Stand-in: permission level by profile id (set before joining; 0 unless set). */
    public void standinSetLevel(UUID id, int level) { levels.put(id, level); }
    public int standinLevel(UUID id) { return levels.getOrDefault(id, 0); }
}
