package tellarix.command;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionProvider;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

import net.minecraft.class_2168;
import net.minecraft.class_2172;
import net.minecraft.class_2300;
import net.minecraft.class_2303;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

import tellarix.bot.BotManager;
import tellarix.fakeplayer.bot.BotPlayer;

/**
 * Command argument that accepts either a vanilla selector (like {@code @a}, {@code @e},
 * {@code @p}, {@code @r}, {@code @s}), {@code @b} which means "every fake-player bot",
 * or a plain bot or player name. A bracketed argument list after {@code @b} is accepted
 * but ignored:
 *  <pre>
 *  &#64;b                        every bot
 *  &#64;b[...]                   every bot (arguments are skipped)
 *  &#64;a[...]                   vanilla selector semantics, with fake bots excluded
 *  &#64;e &#64;r &#64;p &#64;s         vanilla selectors
 *  Alex                     single bot, or real player, by name
 *  </pre>
 */
public final class BotTargetArgument implements ArgumentType<BotTargetArgument.Target> {

    public static BotTargetArgument target() { return new BotTargetArgument(); }

    /** Tab-completion provider: vanilla entity selectors, the TellaRix group selector
     * {@code @b}, every bot's name and the source's online player names. */
    public static final SuggestionProvider<class_2168> SUGGEST =
            (ctx, builder) -> target().listSuggestions(ctx, builder);

    public sealed interface Target permits AllBots, Selector, Named {}
    /** @b — every bot. */
    public record AllBots() implements Target {}
    /**
     * {@code @a[...]} / {@code @e[...]} / {@code @p[...]} style vanilla selector.
     * {@code type} is the lowercase variant character ('a', 'e', 'p', 'r', 's').
     */
    public record Selector(class_2300 selector, char type) implements Target {}
    /** Single bot or player by name. */
    public record Named(String name) implements Target {}

    @Override
    public Target parse(StringReader r) throws CommandSyntaxException {
        if (r.canRead() && r.peek() == '@') {
            int after = r.getCursor() + 1;
            // Look one character past '@' without moving the cursor. When '@' is the last
            // character, type becomes '\0', which is not 'b'. The vanilla parser then reads the
            // bare '@' and reports its own error.
            char type = after < r.getString().length() ? r.getString().charAt(after) : '\0';
            // "@b" and "@B" both mean every bot. Any other letter keeps its original case for the
            // vanilla parser, and only the stored type is lowercased.
            if (type == 'b' || type == 'B') {
                // Both characters are consumed here because the '@' and 'b' are known to be
                // present. The vanilla parser would reject 'b' as a selector type.
                r.skip(); r.skip(); // consume '@' and 'b'
                if (r.canRead() && r.peek() == '[') {
                    // Anything inside the brackets is consumed and discarded. "@b[limit=1]" still
                    // yields every bot.
                    skipBalancedBrackets(r);
                }
                return new AllBots();
            }
            // The vanilla parser starts at '@' with the cursor unmoved, so it sees the full
            // selector text.
            class_2303 parser = new class_2303(r, true);
            return new Selector(parser.method_9882(), Character.toLowerCase(type));
        }
        // Unquoted input stops at the first space or other disallowed character. Quoted input can
        // carry such characters.
        String name = r.readString(); // bot or player name
        return new Named(name);
    }

    /**
     * Entered only when the next character is '['. The first read therefore raises the depth to 1.
     * Reading stops once the matching ']' brings the depth back to 0, so "[a[b]]c" consumes
     * "[a[b]]" and leaves "c". Unclosed input such as "[x" is consumed to the end without an
     * error.
     */
    private static void skipBalancedBrackets(StringReader r) throws CommandSyntaxException {
        int depth = 0;
        do {
            char ch = r.read();
            if (ch == '[') depth++;
            else if (ch == ']') depth--;
        } while (depth > 0 && r.canRead());
    }

    /**
     * Whether {@code @b} and vanilla selectors are permitted from this source. Currently they
     * are allowed from every source.
     */
    private static boolean selectorsAllowed(class_2168 src) { return true; }

    /**
     * Selector-aware tab completion. Delegates to vanilla's
     * {@link class_2303}{@code .method_9908} so that partial selectors get vanilla's
     * suggestion list, and adds {@code @b}, bot names and the source's player names
     * as fallback suggestions.
     */
    @Override
    public <S> CompletableFuture<Suggestions> listSuggestions(CommandContext<S> ctx, SuggestionsBuilder orig) {
        Object src = ctx.getSource();
        // Without a suggestion-capable source there are no player names to offer, so no
        // suggestions are given.
        if (!(src instanceof class_2172 fallback)) {
            return Suggestions.empty();
        }

        // A separate reader is used so that the trial parse never moves the builder's own input
        // position.
        StringReader reader = new StringReader(orig.getInput());
        reader.setCursor(orig.getStart());
        class_2303 parser = new class_2303(reader, true);
        try {
            parser.method_9882();
        } catch (CommandSyntaxException ignored) {
            // Partial input ("@", "@a[", "@a[type=") routinely fails the strict parse
            // before method_9908 — that's exactly the moment we want suggestions.
        }

        // The fallback offers "@b", then the tracked bot names, then the source's player names,
        // each only where it starts with the typed text. A bot that is also listed as a player may
        // appear twice in this list.
        return parser.method_9908(orig, builder -> {
            List<String> names = new ArrayList<>(List.of("@b"));
            names.addAll(BotManager.getBotNames());
            names.addAll(fallback.method_9262());
            class_2172.method_9265(names, builder);
        });
    }

    /**
     * Resolves the argument to a concrete list of server players. {@code @b} yields the
     * tagged non-practice bots, {@code @a} excludes fake players, other selectors are
     * passed through, and a name resolves to a tracked bot or else an online player.
     */
    public static List<class_3222> resolve(class_2168 src, Target t) {
        MinecraftServer server = src.method_9211();
        List<class_3222> result = new ArrayList<>();
        if ((t instanceof AllBots || t instanceof Selector) && !selectorsAllowed(src)) {
            return result; // selectors not allowed from this source
        }
        if (t instanceof AllBots) {
            // All three conditions must hold. The player must be a BotPlayer, carry the "tellarix"
            // tag, and not be a practice bot, so untagged or practice bots are never included.
            for (class_3222 p : server.method_3760().method_14571()) {
                if (p instanceof BotPlayer && p.method_5752().contains("tellarix")
                        && !BotManager.isPracticeBot(p.method_7334().name())) {
                    result.add(p);
                }
            }
        } else if (t instanceof Selector sel) {
            try {
                // A selector that fails at this stage is ignored and leaves the result empty.
                // runForEach then reports "No targets matched."
                Collection<? extends class_3222> matched = sel.selector().method_9813(src);
                for (class_3222 p : matched) {
                    // @a skips fake players.
                    if (sel.type() == 'a' && p instanceof BotPlayer) continue;
                    result.add(p);
                }
            } catch (CommandSyntaxException ignored) {}
        } else if (t instanceof Named n) {
            // Bot names and real player names are both targets.
            class_3222 p = BotManager.resolveTrackedBotPlayer(server, n.name());
            if (p != null) result.add(p);
            else {
                class_3222 real = server.method_3760().method_14566(n.name());
                if (real != null) result.add(real);
            }
        }
        return result;
    }

    public static Target get(CommandContext<class_2168> ctx, String argName) {
        return ctx.getArgument(argName, Target.class);
    }

    /**
     * Standard "apply a single-target action via selector / @b" pattern. Resolves the argument
     * to a list of target names and invokes {@code action} once per target. Returns the number of
     * targets, or 0 with a message if none matched.
     */
    public static int runForEach(CommandContext<class_2168> ctx, String argName,
                                 Consumer<String> action) {
        class_2168 src = ctx.getSource();
        Target t = get(ctx, argName);
        if ((t instanceof AllBots || t instanceof Selector) && !selectorsAllowed(src)) {
            src.method_9213(class_2561.method_43470(
                    "[TellaRix] §c@-selectors (@b, @a, …) only work from a command block§r — type a bot name in chat."));
            return 0;
        }
        List<class_3222> targets = resolve(src, t);
        if (targets.isEmpty()) {
            src.method_9213(class_2561.method_43470("[TellaRix] No targets matched."));
            return 0;
        }
        for (class_3222 p : targets) {
            // The action receives each target's name, not the player object. It must look the
            // target up again itself.
            action.accept(p.method_5477().getString());
        }
        // The return value is the number of resolved targets, including any targets for which the
        // action did nothing.
        return targets.size();
    }

    /** First matched target name, for commands that only act on a single target.
     * Returns {@code null} if no targets resolved. */
    public static String firstName(class_2168 src, Target t) {
        List<class_3222> found = resolve(src, t);
        // The first element follows resolve's order, which for '@b' is the server player list
        // order.
        return found.isEmpty() ? null : found.get(0).method_5477().getString();
    }

    /**
     * Selector/@b resolver that also enforces the selector gate. Returns the names of
     * matched targets (possibly empty if none matched), or {@code null} if the call was rejected
     * by the gate — in the null case an error has already been sent to the source and the
     * caller should return 0 immediately.
     */
    public static List<String> resolveNamesGated(CommandContext<class_2168> ctx, String argName) {
        class_2168 src = ctx.getSource();
        Target t = get(ctx, argName);
        if ((t instanceof AllBots || t instanceof Selector) && !selectorsAllowed(src)) {
            src.method_9213(class_2561.method_43470(
                    "[TellaRix] §c@-selectors (@b, @a, …) only work from a command block§r — use a bot name in chat."));
            return null;
        }
        List<String> names = new ArrayList<>();
        // An empty list means the gate passed but nothing matched. This is different from the null
        // return above, which means the gate rejected the call.
        for (class_3222 p : resolve(src, t)) names.add(p.method_5477().getString());
        return names;
    }
}
