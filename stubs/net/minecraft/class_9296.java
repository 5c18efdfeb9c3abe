package net.minecraft;

import com.mojang.authlib.GameProfile;

import java.util.UUID;

/** Stand-in for the game's profile component (a head's owner): only what this mod calls. */
public record class_9296(GameProfile profile) {
    public static class_9296 method_73307(GameProfile profile) { return new class_9296(profile); }

    /** NBT form: {name, id (UUID string)}; skin properties are not kept. */
    class_2520 toNbt() {
        class_2487 c = new class_2487();
        c.method_10582("name", profile.name());
        c.method_10582("id", profile.id().toString());
        return c;
    }

    static class_9296 fromNbt(class_2520 tag) {
        class_2487 c = (class_2487) tag;
        return new class_9296(new GameProfile(UUID.fromString(c.method_68564("id", "")), c.method_68564("name", "")));
    }
}
