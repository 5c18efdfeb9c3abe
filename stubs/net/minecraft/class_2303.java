package net.minecraft;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

/** Stand-in for the game's entity selector parser: {@code @a @p @s @e @r} with
 * {@code [name=..,tag=..,limit=..]} options ({@code !} negates name/tag), or a plain player name. */
public class class_2303 {
    private static final SimpleCommandExceptionType MISSING =
            new SimpleCommandExceptionType(class_2561.method_43470("Missing selector type"));
    private static final SimpleCommandExceptionType NOT_ALLOWED =
            new SimpleCommandExceptionType(class_2561.method_43470("Selector not allowed"));
    private static final DynamicCommandExceptionType UNKNOWN = new DynamicCommandExceptionType(
            o -> class_2561.method_43470("Unknown selector type '" + o + "'"));
    private static final DynamicCommandExceptionType BAD_OPTION = new DynamicCommandExceptionType(
            o -> class_2561.method_43470("Unknown option '" + o + "'"));
    private static final SimpleCommandExceptionType UNTERMINATED =
            new SimpleCommandExceptionType(class_2561.method_43470("Expected end of options"));

    private final StringReader reader;
    private final boolean allowSelectors;

    public class_2303(StringReader reader, boolean allowSelectors) {
        this.reader = reader;
        this.allowSelectors = allowSelectors;
    }

    public class_2300 method_9882() throws CommandSyntaxException {
        int start = reader.getCursor();
        if (!reader.canRead() || reader.peek() != '@') return class_2300.named(reader.readString());
        if (!allowSelectors) throw NOT_ALLOWED.createWithContext(reader);
        reader.skip();
        if (!reader.canRead()) throw MISSING.createWithContext(reader);
        char type = reader.read();
        if ("apsre".indexOf(type) < 0) {
            reader.setCursor(start);
            throw UNKNOWN.createWithContext(reader, "@" + type);
        }
        class_2300 sel = new class_2300(type);
        if (reader.canRead() && reader.peek() == '[') {
            reader.skip();
            reader.skipWhitespace();
            // Only limit, name and tag are understood; any of the game's other options, such as
            // distance, sort or gamemode, ends in the unknown-option error here.
            while (reader.canRead() && reader.peek() != ']') {
                int at = reader.getCursor();
                String key = reader.readUnquotedString();
                reader.skipWhitespace();
                reader.expect('=');
                reader.skipWhitespace();
                boolean not = reader.canRead() && reader.peek() == '!';
                if (not) reader.skip();
                // A limit of zero or below is accepted here, while the game rejects a limit below
                // 1; an empty tag value matches no player unless negated, whereas in the game tag=
                // selects entities that have no tags.
                if (key.equals("limit")) sel.limit = reader.readInt();
                else if (key.equals("name")) { String v = reader.readString(); sel.filter(p -> p.method_7334().name().equals(v) != not); }
                else if (key.equals("tag")) { String v = reader.readString(); sel.filter(p -> p.method_5752().contains(v) != not); }
                else { reader.setCursor(at); throw BAD_OPTION.createWithContext(reader, key); }
                reader.skipWhitespace();
                if (reader.canRead() && reader.peek() == ',') { reader.skip(); reader.skipWhitespace(); }
            }
            if (!reader.canRead()) throw UNTERMINATED.createWithContext(reader);
            reader.skip();
        }
        return sel;
    }

    /** Suggests the selector types matching the typed text, then whatever {@code fallback} adds. */
    public CompletableFuture<Suggestions> method_9908(SuggestionsBuilder builder, Consumer<SuggestionsBuilder> fallback) {
        String typed = builder.getRemaining();
        for (String s : new String[]{"@a", "@e", "@p", "@r", "@s"}) if (s.startsWith(typed)) builder.suggest(s);
        fallback.accept(builder);
        return builder.buildFuture();
    }
}
