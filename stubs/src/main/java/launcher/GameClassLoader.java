// Stand-in for the host's launcher: a child-first class loader that defines the host, stand-in and mod
// classes itself, woven by Mixin, and the classes Mixin generates; libraries come from the parent. An outside mod's classes are hidden
// unless that mod is named in the system property "standin.mods", so runs can be made without it.
package launcher;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

final class GameClassLoader extends URLClassLoader {
    private static final Map<String, String> OUTSIDE_MODS = Map.of(
            "com.tacz.", "tacz",
            "net.irisshaders.", "oculus",
            "top.theillusivec4.curios.", "curios");

    static {
        ClassLoader.registerAsParallelCapable();
    }

    private final List<String> namedMods = Arrays.asList(System.getProperty("standin.mods", "").split(","));
    IMixinTransformer transformer;

    GameClassLoader(URL[] urls, ClassLoader parent) {
        super(urls, parent);
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        synchronized (this.getClassLoadingLock(name)) {
            Class<?> loaded = this.findLoadedClass(name);
            if (loaded == null) {
                URL resource = isLauncherClass(name) ? null : this.findResource(name.replace('.', '/') + ".class");
                byte[] bytes = null;
                if (resource == null) {
                    try {
                        return super.loadClass(name, resolve);
                    } catch (ClassNotFoundException notFound) {
                        // A class Mixin generates (a mixin's nested class, renamed into its target) has no file: Mixin makes it.
                        bytes = this.transformer == null ? null : this.transformer.generateClass(MixinEnvironment.getCurrentEnvironment(), name);
                        if (bytes == null) {
                            throw notFound;
                        }
                    }
                }
                for (Map.Entry<String, String> mod : OUTSIDE_MODS.entrySet()) {
                    if (name.startsWith(mod.getKey()) && !this.namedMods.contains(mod.getValue())) {
                        throw new ClassNotFoundException(name + " (mod " + mod.getValue() + " is not loaded)");
                    }
                }
                if (bytes == null) {
                    try (InputStream in = resource.openStream()) {
                        bytes = in.readAllBytes();
                    } catch (IOException exception) {
                        throw new ClassNotFoundException(name, exception);
                    }
                    if (this.transformer != null) {
                        bytes = this.transformer.transformClassBytes(name, name, bytes);
                    }
                }
                loaded = this.defineClass(name, bytes, 0, bytes.length);
            }
            if (resolve) {
                this.resolveClass(loaded);
            }
            return loaded;
        }
    }

    /** The launcher's own classes stay with the parent; its host-side helpers (subpackages) are game classes. */
    private static boolean isLauncherClass(String name) {
        return name.startsWith("launcher.") && name.indexOf('.', "launcher.".length()) < 0;
    }
}
