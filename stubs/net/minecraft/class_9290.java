package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the game's lore component: only what this mod calls. Lines compare by their text. */
public record class_9290(List<class_2561> comp_2400) {
    public class_9290 { comp_2400 = List.copyOf(comp_2400); }

    /**
     * Compares plain strings, so styling is ignored; the game's lore compares styled text.
     */
    @Override public boolean equals(Object o) { return o instanceof class_9290 l && l.comp_2400.stream().map(class_2561::getString).toList().equals(comp_2400.stream().map(class_2561::getString).toList()); }
    @Override public int hashCode() { return comp_2400.stream().map(class_2561::getString).toList().hashCode(); }

    /** Text in NBT: its plain string (formatting codes included). */
    static class_2520 textToNbt(class_2561 text) { return new class_2520.Str(text.getString()); }

    /** Text from NBT: a string, a {text, extra} compound or a list of parts, as literal text. */
    static class_2561 textFromNbt(class_2520 tag) { return class_2561.method_43470(plain(tag)); }

    private static String plain(class_2520 tag) {
        if (tag instanceof class_2520.Str s) return s.value();
        if (tag instanceof class_2499 l) return l.stream().map(class_9290::plain).reduce("", String::concat);
        if (tag instanceof class_2487 c) {
            return c.method_68564("text", "") + (c.method_10580("extra") instanceof class_2499 l ? plain(l) : "");
        }
        throw new IllegalArgumentException("Not a text: " + tag);
    }

    class_2520 toNbt() {
        class_2499 l = new class_2499();
        comp_2400.forEach(t -> l.add(textToNbt(t)));
        return l;
    }

    static class_9290 fromNbt(class_2520 tag) {
        List<class_2561> lines = new ArrayList<>();
        for (class_2520 t : (class_2499) tag) lines.add(textFromNbt(t));
        return new class_9290(lines);
    }
}
