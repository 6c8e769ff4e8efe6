// Stand-in for the host's launcher (Forge's loading part): weaves the mods' mixins, loads the mods as
// Forge does and runs a main class, all inside a game class loader.
//   java launcher.Launcher --gameDir DIR --mods A.jar[:B.jar] MAIN_CLASS [ARGS...]
package launcher;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.jar.Manifest;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

public final class Launcher {
    private Launcher() {
    }

    public static void main(String[] args) throws Throwable {
        Path gameDir = Path.of("run");
        List<Path> mods = new ArrayList<>();
        int index = 0;
        while (index < args.length && args[index].startsWith("--")) {
            if (args[index].equals("--gameDir")) {
                gameDir = Path.of(args[index + 1]);
            } else if (args[index].equals("--mods")) {
                for (String mod : args[index + 1].split(java.io.File.pathSeparator)) {
                    mods.add(Path.of(mod));
                }
            }
            index += 2;
        }
        URL mainClass = Launcher.class.getClassLoader().getResource(args[index].replace('.', '/') + ".class");
        List<Path> extra = new ArrayList<>();
        if (mainClass != null && mainClass.getProtocol().equals("file")) {
            Path root = Path.of(mainClass.toURI());
            for (int depth = args[index].split("\\.").length; depth > 0; depth--) {
                root = root.getParent();
            }
            extra.add(root);
        }
        ClassLoader loader = boot(gameDir, mods, extra);
        Method main = loader.loadClass(args[index]).getMethod("main", String[].class);
        try {
            main.invoke(null, (Object) Arrays.copyOfRange(args, index + 1, args.length));
        } catch (InvocationTargetException exception) {
            throw exception.getCause();
        }
    }

    /**
     * Starts the host in a new game class loader over the stand-ins, the mods and the extra class
     * folders (a test's or an example's), weaving the mixin configs the mods' manifests name, then
     * loads the mods. Call once per JVM: Mixin's environment is global.
     */
    public static ClassLoader boot(Path gameDir, List<Path> mods, List<Path> extra) throws Exception {
        // log4j2.xml writes <game dir>/logs/latest.log.
        System.setProperty("launcher.gameDir", gameDir.toAbsolutePath().toString());

        List<URL> urls = new ArrayList<>();
        urls.add(Launcher.class.getProtectionDomain().getCodeSource().getLocation());
        for (Path path : mods) {
            urls.add(path.toUri().toURL());
        }
        for (Path path : extra) {
            urls.add(path.toUri().toURL());
        }
        GameClassLoader loader = new GameClassLoader(urls.toArray(URL[]::new), Launcher.class.getClassLoader());
        StandinMixinService.gameLoader = loader;

        MixinBootstrap.init();
        for (Path mod : mods) {
            for (String config : mixinConfigs(loader, mod)) {
                Mixins.addConfiguration(config);
            }
        }
        // The side is always CLIENT in this stub, whereas Forge sets it from the distribution it
        // runs in, which is SERVER on a dedicated server.
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
        loader.transformer = (IMixinTransformer) StandinMixinService.transformerFactory.createTransformer();

        Thread.currentThread().setContextClassLoader(loader);
        Class<?> modLoader = loader.loadClass("launcher.host.ModLoader");
        try {
            modLoader.getMethod("load", Path.class, List.class).invoke(null, gameDir, mods);
        } catch (InvocationTargetException exception) {
            throw rethrow(exception.getCause());
        }
        return loader;
    }

    /** Runs a Runnable game class (a test's or an example's body) inside the game class loader. */
    public static void run(ClassLoader loader, String className) throws Throwable {
        try {
            ((Runnable) loader.loadClass(className).getDeclaredConstructor().newInstance()).run();
        } catch (InvocationTargetException exception) {
            throw exception.getCause();
        }
    }

    private static List<String> mixinConfigs(ClassLoader loader, Path mod) throws IOException {
        Manifest manifest;
        if (Files.isDirectory(mod)) {
            Path file = mod.resolve("META-INF").resolve("MANIFEST.MF");
            if (!Files.exists(file)) {
                return List.of();
            }
            try (InputStream in = Files.newInputStream(file)) {
                manifest = new Manifest(in);
            }
        } else {
            try (java.util.jar.JarFile jar = new java.util.jar.JarFile(mod.toFile())) {
                manifest = jar.getManifest();
            }
        }
        String configs = manifest == null ? null : manifest.getMainAttributes().getValue("MixinConfigs");
        return configs == null ? List.of() : Arrays.stream(configs.split(",")).map(String::trim).filter(s -> !s.isEmpty()).toList();
    }

    private static Exception rethrow(Throwable cause) {
        if (cause instanceof Exception exception) {
            return exception;
        }
        throw (Error) cause;
    }
}
