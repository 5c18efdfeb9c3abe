package net.minecraft;

import com.mojang.authlib.GameProfile;
import net.minecraft.server.MinecraftServer;

/** Stand-in for the game's server player: only what this mod calls. */
public class class_3222 extends class_1657 {
    public final MinecraftServer field_13995;
    /** Play handler, set by the player list when the player joins. */
    public class_3244 field_13987;
    public final InteractionManager field_13974 = new InteractionManager();
    /** Stand-in: the entity this player spectates through (null: its own eyes); the client's camera follows it. */
    public class_1297 standinCamera;

    public class_3222(MinecraftServer server, class_3218 world, GameProfile profile) {
        super(world, profile);
        this.field_13995 = server;
    }

    public class_3218 method_51469() { return (class_3218) world; }

    /** A message to this player: printed as "[to NAME] text". */
    public void method_64398(class_2561 text) { field_13995.standinOut("[to " + method_5820() + "] " + text.getString()); }
    /** This player's own command source. */
    public class_2168 method_64396() { return class_2168.standinOf(this); }
    /** Death: the plain death message goes to every player. */
    @Override protected void standinDie() {
        super.standinDie();
        String msg = method_5820() + (method_6065() == null ? " died" : " was slain by " + method_6065().method_5820());
        for (class_3222 p : field_13995.method_3760().method_14571()) p.method_64398(class_2561.method_43470(msg));
    }

    @Override public boolean method_7325() { return field_13974.gameMode == class_1934.SPECTATOR; }
    @Override public boolean method_68878() { return field_13974.gameMode == class_1934.field_9220; }

    /** Right-click handling: using items, using blocks, placing blocks; holds the game mode. */
    public class InteractionManager {
        /** The player's game mode (stand-in: settable directly). */
        public class_1934 gameMode = class_1934.SURVIVAL;

        public class_1934 method_14257() { return gameMode; }

        /** Uses the stack (its item's use), unless spectating or the item is on cooldown. */
        public class_1269 method_14256(class_3222 player, class_1937 world, class_1799 stack, class_1268 hand) {
            if (gameMode == class_1934.SPECTATOR || stack.method_7960() || player.method_7357().method_7904(stack)) return class_1269.field_5811;
            return stack.method_7913(world, player, hand);
        }

        /**
         * Uses a block: the item's own use there first (a crystal, glowstone); a button, door or anchor is used by hand
         * (unless sneaking); otherwise a stack whose item id names a
         * block places that block against the hit face (only into air), using one of the stack.
         */
        public class_1269 method_14262(class_3222 player, class_1937 world, class_1799 stack, class_1268 hand, class_3965 hit) {
            if (gameMode == class_1934.SPECTATOR) return class_1269.field_5811;
            class_2680 state = world.method_8320(hit.blockPos);
            // The item's use comes first in this stub, while the game asks the block first and
            // uses the item only when the block passes.
            class_1269 used = stack.method_7909().standinUseOn(world, player, stack, hit.blockPos);
            if (used != class_1269.field_5811) return used;
            // Sneaking skips the block even with empty hands here, while the game skips it only
            // when a hand holds something.
            if (!sneaking && (state.method_28498(class_2741.field_12484) || state.method_28498(class_2323.field_10945)
                    || state.method_28498(class_2741.standinCharges))) {
                state.method_55781(world, player, hit);
                return class_1269.field_5812;
            }
            class_2960 id = class_2378.of(class_7924.field_41197).method_10221(stack.method_7909());
            class_2248 block = stack.method_7960() || id == null ? null : class_5455.INSTANCE.method_30530(class_7924.BLOCK).method_63535(id);
            class_2338 at = hit.inside ? hit.blockPos : hit.blockPos.method_10069(hit.side.dx, hit.side.dy, hit.side.dz);
            if (block == null || !world.method_8320(at).method_26215()) return class_1269.field_5811;
            world.method_8652(at, block.method_9564(), 3);
            // a shulker box item's contents go into the placed box
            class_9288 held = stack.method_58694(class_9334.field_49622);
            if (held != null && world.method_8321(at) instanceof class_1263 c)
                for (int i = 0; i < held.stacks().size() && i < c.method_5439(); i++) c.method_5447(i, held.stacks().get(i).method_7972());
            if (gameMode != class_1934.field_9220) stack.method_7934(1);
            return class_1269.field_5812;
        }
    }
}
