package tellarix.extensions;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.stream.Stream;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2168;
import net.minecraft.class_2561;

import tellarix.TellaRix;

/**
 * Extensions: named data files ({"name", "version", "description", ...}) pulled from the extension source, the URL
 * "source" in config/tellarix/extensions.json, into config/tellarix/extensions/NAME.json. A pulled extension is
 * listed until it is unloaded (its file removed); update pulls every one again. Nothing in them is run as code.
 */
public final class ExtensionPuller {

    /**
     * Used only to write the first config. Pulls read the source from the file.
     */
    public static final String DEFAULT_SOURCE = "http://127.0.0.1:8765/extensions/";

    private static final HttpClient HTTP = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(5)).build();

    private ExtensionPuller() {}

    private static Path dir() {
        return FabricLoader.getInstance().getConfigDir().resolve("tellarix");
    }

    private static Path file(String name) {
        return dir().resolve("extensions").resolve(name + ".json");
    }

    /** Writes config/tellarix/extensions.json with the default source on first start. */
    public static void ensureConfig() {
        Path config = dir().resolve("extensions.json");
        // An existing config is never overwritten, so an edited source survives restarts.
        if (Files.exists(config)) return;
        try {
            // This also creates the extensions folder, which installed() lists.
            Files.createDirectories(dir().resolve("extensions"));
            JsonObject o = new JsonObject();
            o.addProperty("source", DEFAULT_SOURCE);
            Files.writeString(config, o.toString(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            TellaRix.LOGGER.error("[TellaRix] Could not write {}", config, e);
        }
    }

    public static int list(class_2168 source) {
        List<String> names = installed();
        if (names.isEmpty()) {
            source.method_9226(() -> class_2561.method_43470(
                    "[TellaRix] No extensions pulled. Try \u00a7e/tellarix extensions pull bounty-sim\u00a7r."), false);
            return 0;
        }
        StringBuilder sb = new StringBuilder("[TellaRix] \u00a7bExtensions\u00a7r (" + names.size() + "):");
        for (String name : names) {
            try {
                // Any read or parse failure, including JSON that is not an object, marks only this
                // line unreadable.
                JsonObject o = JsonParser.parseString(Files.readString(file(name), StandardCharsets.UTF_8)).getAsJsonObject();
                sb.append("\n  \u00a7e").append(name).append(" \u00a77").append(o.has("version") ? o.get("version").getAsString() : "?");
                if (o.has("description")) sb.append(" \u2014 ").append(o.get("description").getAsString());
            } catch (IOException | RuntimeException e) {
                sb.append("\n  \u00a7e").append(name).append(" \u00a7c(unreadable)");
            }
        }
        String out = sb.toString();
        source.method_9226(() -> class_2561.method_43470(out), false);
        return names.size();
    }

    public static int pull(class_2168 source, String extension) {
        String name = extension.toLowerCase(Locale.ROOT);
        // The name becomes a file name and a URL path part. It must be 1 to 32 of a-z, 0-9, _ and
        // -, and must not start with _ or -.
        if (!name.matches("[a-z0-9][a-z0-9_-]{0,31}")) {
            source.method_9213(class_2561.method_43470("[TellaRix] \u00a7cBad extension name '" + extension + "'."));
            return 0;
        }
        // Read before fetch, because fetch writes the file.
        boolean had = Files.exists(file(name));
        try {
            JsonObject o = fetch(name);
            source.method_9226(() -> class_2561.method_43470("[TellaRix] \u00a7a" + (had ? "Pulled again" : "Pulled")
                    + " extension \u00a7e" + name + "\u00a7a " + o.get("version").getAsString() + "."), true);
            return 1;
        } catch (IOException | RuntimeException e) {
            source.method_9213(class_2561.method_43470("[TellaRix] \u00a7cCould not pull '" + name + "': " + e.getMessage()));
            return 0;
        }
    }

    public static int unload(class_2168 source, String extension) {
        String name = extension.toLowerCase(Locale.ROOT);
        try {
            // Only a name listed from the extensions folder is deleted. A false from
            // deleteIfExists means the file was gone by then.
            if (!installed().contains(name) || !Files.deleteIfExists(file(name))) {
                source.method_9213(class_2561.method_43470("[TellaRix] \u00a7cExtension '" + extension + "' isn't pulled."));
                return 0;
            }
        } catch (IOException e) {
            source.method_9213(class_2561.method_43470("[TellaRix] \u00a7cCould not unload '" + name + "': " + e.getMessage()));
            return 0;
        }
        source.method_9226(() -> class_2561.method_43470("[TellaRix] \u00a7aUnloaded extension \u00a7e" + name + "\u00a7a."), true);
        return 1;
    }

    /** Pulls every pulled extension again; fails only when none could be refreshed. */
    public static int update(class_2168 source) {
        List<String> names = installed();
        if (names.isEmpty()) {
            source.method_9213(class_2561.method_43470("[TellaRix] No extensions pulled, nothing to update."));
            return 0;
        }
        int n = 0;
        List<String> failed = new ArrayList<>();
        for (String name : names) {
            try {
                fetch(name);
                n++;
            } catch (IOException | RuntimeException e) {
                failed.add(name + " (" + e.getMessage() + ")");
            }
        }
        if (!failed.isEmpty()) {
            source.method_9213(class_2561.method_43470("[TellaRix] \u00a7cCould not update: " + String.join(", ", failed)));
        }
        // The update succeeds if at least one extension refreshed. Failures were already reported
        // above.
        if (n == 0) return 0;
        final int c = n;
        source.method_9226(() -> class_2561.method_43470("[TellaRix] \u00a7aUpdated \u00a7e" + c + "\u00a7a extension(s)."), true);
        return n;
    }

    /** The names of the pulled extensions, sorted. */
    private static List<String> installed() {
        List<String> names = new ArrayList<>();
        try (Stream<Path> files = Files.list(dir().resolve("extensions"))) {
            // Only *.json files count. The 5 characters cut off are ".json".
            files.map(p -> p.getFileName().toString()).filter(n -> n.endsWith(".json"))
                    .forEach(n -> names.add(n.substring(0, n.length() - 5)));
        } catch (IOException ignored) {
            // No extensions folder yet: nothing pulled.
        }
        // A null comparator sorts in natural String order.
        names.sort(null);
        return names;
    }

    /** Downloads NAME.json from the source, checks it describes that extension, and stores it. */
    private static JsonObject fetch(String name) throws IOException {
        // The source is read from the config on every fetch, so edits apply without a restart. A
        // missing file or "source" key throws to the caller.
        JsonObject config = JsonParser.parseString(Files.readString(dir().resolve("extensions.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        String base = config.get("source").getAsString();
        HttpResponse<String> response;
        try {
            response = HTTP.send(HttpRequest.newBuilder(URI.create(base.endsWith("/") ? base : base + "/").resolve(name + ".json"))
                    .timeout(Duration.ofSeconds(10)).GET().build(), HttpResponse.BodyHandlers.ofString());
        } catch (IOException e) {
            // The message replaces the cause, because the commands show it to the user.
            throw new IOException("the extension source " + base + " can't be reached");
        } catch (InterruptedException e) {
            // Restores the interrupt flag that the exception cleared.
            Thread.currentThread().interrupt();
            throw new IOException("interrupted");
        }
        if (response.statusCode() == 404) throw new IOException("the source has no extension of that name");
        if (response.statusCode() != 200) throw new IOException("the source answered " + response.statusCode());
        // A body that is not a JSON object throws a RuntimeException, which the callers catch.
        JsonObject o = JsonParser.parseString(response.body()).getAsJsonObject();
        // The file must name the requested extension and carry a version. Otherwise nothing is
        // written and any stored copy stays.
        if (!o.has("name") || !name.equals(o.get("name").getAsString()) || !o.has("version")) {
            throw new IOException("the source sent no valid extension file");
        }
        Files.createDirectories(file(name).getParent());
        // The body is stored exactly as received, not re-serialised from o.
        Files.writeString(file(name), response.body(), StandardCharsets.UTF_8);
        return o;
    }
}
