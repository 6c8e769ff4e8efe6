// Stand-in for the host's launcher: loads the mods inside the game class loader as Forge does. It starts
// the client, constructs each @Mod class and registers each @Mod.EventBusSubscriber's @SubscribeEvent
// static methods on the bus it names, posts client setup and the reload-listener registration, then
// runs a client resource reload over the mods' assets.
package launcher.host;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URI;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraftforge.client.event.RegisterClientReloadListenersEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLPaths;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ModLoader {
    private static final Logger LOGGER = LoggerFactory.getLogger("ModLoader");
    private static final String MOD = "Lnet/minecraftforge/fml/common/Mod;";
    private static final String SUBSCRIBER = "Lnet/minecraftforge/fml/common/Mod$EventBusSubscriber;";

    private ModLoader() {
    }

    public static void load(Path gameDir, List<Path> mods) throws Exception {
        FMLPaths.setGameDir(gameDir);
        Files.createDirectories(FMLPaths.CONFIGDIR.get());
        Minecraft minecraft = new Minecraft(gameDir.toFile());

        List<String> modClasses = new ArrayList<>();
        List<String> subscribers = new ArrayList<>();
        for (Path mod : mods) {
            Path root = open(mod);
            minecraft.packRoots.add(root);
            try (Stream<Path> files = Files.walk(root)) {
                for (Path file : (Iterable<Path>) files.filter(p -> p.toString().endsWith(".class"))::iterator) {
                    ClassNode node = new ClassNode();
                    try (InputStream in = Files.newInputStream(file)) {
                        new ClassReader(in.readAllBytes()).accept(node, ClassReader.SKIP_CODE);
                    }
                    for (AnnotationNode annotation : node.visibleAnnotations == null ? List.<AnnotationNode>of() : node.visibleAnnotations) {
                        if (annotation.desc.equals(MOD)) {
                            modClasses.add(node.name.replace('/', '.'));
                        } else if (annotation.desc.equals(SUBSCRIBER)) {
                            subscribers.add(node.name.replace('/', '.'));
                        }
                    }
                }
            }
        }

        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        for (String name : modClasses) {
            ModList.get().add(Class.forName(name, false, loader).getAnnotation(Mod.class).value());
        }
        for (String name : modClasses) {
            Class<?> modClass = Class.forName(name, true, loader);
            LOGGER.info("Constructing mod {} ({})", modClass.getAnnotation(Mod.class).value(), name);
            modClass.getDeclaredConstructor().newInstance();
        }
        for (String name : subscribers) {
            register(Class.forName(name, true, loader));
        }

        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
        modBus.post(new FMLClientSetupEvent());
        modBus.post(new RegisterClientReloadListenersEvent(minecraft.reloadListeners));
        minecraft.m_91391_();
    }

    @SuppressWarnings("unchecked")
    private static void register(Class<?> subscriber) {
        Mod.EventBusSubscriber annotation = subscriber.getAnnotation(Mod.EventBusSubscriber.class);
        // The annotation's sides (value()) and mod id are not checked here, so every subscriber is
        // registered; Forge registers one only when its sides include the running distribution.
        IEventBus bus = annotation.bus() == Mod.EventBusSubscriber.Bus.MOD ? FMLJavaModLoadingContext.get().getModEventBus() : MinecraftForge.EVENT_BUS;
        for (Method method : subscriber.getDeclaredMethods()) {
            SubscribeEvent subscribe = method.getAnnotation(SubscribeEvent.class);
            if (subscribe == null || !Modifier.isStatic(method.getModifiers()) || method.getParameterCount() != 1) {
                continue;
            }
            method.setAccessible(true);
            Class<Event> type = (Class<Event>) method.getParameterTypes()[0];
            bus.addListener(subscribe.priority(), subscribe.receiveCanceled(), type, event -> {
                try {
                    method.invoke(null, event);
                } catch (ReflectiveOperationException exception) {
                    throw new IllegalStateException("Listener " + method + " failed", exception.getCause());
                }
            });
        }
    }

    private static Path open(Path mod) throws IOException {
        if (Files.isDirectory(mod)) {
            return mod;
        }
        FileSystem jar = FileSystems.newFileSystem(URI.create("jar:" + mod.toUri()), Map.of());
        return jar.getPath("/");
    }
}
