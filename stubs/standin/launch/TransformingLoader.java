package standin.launch;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

/**
 * Stand-in host's class loader: child-first over the class path, passing every game and mod class through
 * the Mixin transformer. The JDK, Mixin, ASM, MixinExtras, logging and the launcher stay with the parent.
 */
final class TransformingLoader extends URLClassLoader {
    private static final String[] PARENT = {"java.", "javax.", "jdk.", "sun.", "com.sun.", "org.spongepowered.",
            "org.objectweb.asm.", "com.llamalad7.mixinextras.", "org.slf4j.", "standin.launch.", "org.junit.",
            "org.opentest4j.", "org.apiguardian."};
    final Set<String> loaded = ConcurrentHashMap.newKeySet();
    private final IMixinTransformer transformer;

    static { registerAsParallelCapable(); }

    TransformingLoader(URL[] urls, ClassLoader parent, IMixinTransformer transformer) {
        super(urls, parent);
        this.transformer = transformer;
    }

    static boolean parentFirst(String name) {
        for (String p : PARENT) if (name.startsWith(p)) return true;
        return false;
    }

    /** The untransformed bytes of a class on this loader's path, or null. */
    byte[] rawBytes(String name) throws IOException {
        URL url = findResource(name.replace('.', '/') + ".class");
        if (url == null) return null;
        try (InputStream in = url.openStream()) {
            return in.readAllBytes();
        }
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        synchronized (getClassLoadingLock(name)) {
            Class<?> c = findLoadedClass(name);
            if (c == null) {
                byte[] bytes = null;
                if (!parentFirst(name)) {
                    try {
                        bytes = rawBytes(name);
                    } catch (IOException e) {
                        throw new ClassNotFoundException(name, e);
                    }
                }
                if (bytes == null) return getParent().loadClass(name);
                bytes = transformer.transformClassBytes(name, name, bytes);
                int dot = name.lastIndexOf('.');
                if (dot > 0 && getDefinedPackage(name.substring(0, dot)) == null) {
                    definePackage(name.substring(0, dot), null, null, null, null, null, null, null);
                }
                // No code source is given, so getProtectionDomain().getCodeSource() is null for
                // these classes, unlike under Fabric's Knot loader.
                c = defineClass(name, bytes, 0, bytes.length);
                loaded.add(name);
            }
            if (resolve) resolveClass(c);
            return c;
        }
    }
}
