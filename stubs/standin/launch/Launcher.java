package standin.launch;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.llamalad7.mixinextras.MixinExtrasBootstrap;
import java.io.File;
import java.io.InputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

/**
 * Stand-in for the game's launcher and the mod loader's start: sets up Mixin with the configs that every
 * fabric.mod.json on the class path names, then runs {@code standin.Host} through a transforming class loader.
 * {@code java standin.launch.Launcher [client]} runs in the current directory and reads the console from
 * standard input.
 */
public final class Launcher {
    private static IMixinTransformer transformer;
    private static boolean clientSide;

    public static void main(String[] args) throws Exception {
        boolean client = args.length > 0 && args[0].equals("client");
        System.exit(start(client, Path.of("").toAbsolutePath(), System.in, System.out, 50));
    }

    /** Starts the host in-process; returns when the console says stop or its input ends. */
    public static synchronized int start(boolean client, Path runDir, InputStream in, PrintStream out, long tickMillis)
            throws Exception {
        initMixin(client);
        List<URL> urls = new ArrayList<>();
        for (String p : System.getProperty("java.class.path").split(File.pathSeparator)) {
            urls.add(new File(p).toURI().toURL());
        }
        TransformingLoader loader = new TransformingLoader(urls.toArray(new URL[0]), Launcher.class.getClassLoader(),
                transformer);
        MixinService.loader = loader;
        Thread thread = Thread.currentThread();
        ClassLoader previous = thread.getContextClassLoader();
        thread.setContextClassLoader(loader);
        try {
            Method run = Class.forName("standin.Host", true, loader).getMethod("run", boolean.class, Path.class,
                    InputStream.class, PrintStream.class, long.class);
            return (int) run.invoke(null, client, runDir, in, out, tickMillis);
        } finally {
            thread.setContextClassLoader(previous);
        }
    }

    /** Every fabric.mod.json on the class path: at a jar's root, or anywhere in a class directory. */
    public static List<String> modJsons() throws IOException {
        // Fabric Loader looks for fabric.mod.json only at the root of each class path entry and
        // also reads the mod jars nested inside a mod, while this stub searches class directories
        // to any depth and opens no nested jars.
        List<String> out = new ArrayList<>();
        for (String p : System.getProperty("java.class.path").split(File.pathSeparator)) {
            Path path = Path.of(p);
            if (Files.isDirectory(path)) {
                try (Stream<Path> files = Files.walk(path)) {
                    for (Path f : (Iterable<Path>) files.filter(f -> f.endsWith("fabric.mod.json"))::iterator) {
                        out.add(Files.readString(f));
                    }
                }
            } else if (Files.isRegularFile(path)) {
                try (JarFile jar = new JarFile(path.toFile())) {
                    JarEntry e = jar.getJarEntry("fabric.mod.json");
                    if (e != null) out.add(new String(jar.getInputStream(e).readAllBytes(), StandardCharsets.UTF_8));
                }
            }
        }
        return out;
    }

    private static void initMixin(boolean client) throws Exception {
        if (transformer != null) {
            if (client != clientSide) throw new IllegalStateException("Mixin already set up for the other side");
            return;
        }
        clientSide = client;
        MixinBootstrap.init();
        MixinEnvironment.getDefaultEnvironment()
                .setSide(client ? MixinEnvironment.Side.CLIENT : MixinEnvironment.Side.SERVER);
        String env = client ? "client" : "server";
        // Fabric Loader checks each mod's dependencies and refuses duplicate mod ids before any
        // mixin config is added, while this stub adds the configs of every mod it finds without
        // such checks.
        for (String json : modJsons()) {
            JsonObject mod = JsonParser.parseString(json).getAsJsonObject();
            if (!mod.has("mixins")) continue;
            for (JsonElement e : mod.getAsJsonArray("mixins")) {
                if (e.isJsonPrimitive()) {
                    Mixins.addConfiguration(e.getAsString());
                } else {
                    JsonObject o = e.getAsJsonObject();
                    String wanted = o.has("environment") ? o.get("environment").getAsString() : "*";
                    if (wanted.equals("*") || wanted.equals(env)) Mixins.addConfiguration(o.get("config").getAsString());
                }
            }
        }
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
        transformer = ((MixinService) org.spongepowered.asm.service.MixinService.getService()).createTransformer();
        MixinExtrasBootstrap.init();
    }
}
