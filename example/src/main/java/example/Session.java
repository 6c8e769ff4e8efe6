package example;

import java.nio.file.Files;
import java.nio.file.Path;

import com.mojang.blaze3d.systems.RenderSystem;
import com.tacz.guns.api.item.attachment.AttachmentType;
import com.tacz.guns.item.ModernKineticGunItem;

import me.jellysquid.mods.sodium.client.SodiumClientMod;

import net.irisshaders.iris.Iris;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.fml.ModList;

import org.mibevia.embeddium.perf.AdaptivePerformanceBudget;
import org.slf4j.LoggerFactory;

/**
 * The host's part of a short session: a level with the local player, some client ticks and frames
 * with particles and packets, then what the mods did. Runs inside the launcher's game class loader,
 * after the mods are loaded. Pass "network" to stream packets for 11 s, long enough for two of the
 * network pressure windows.
 */
public final class Session {
    private Session() {
    }

    public static void main(String[] args) throws Exception {
        Minecraft minecraft = Minecraft.m_91087_();
        Path options = minecraft.f_91069_.toPath().resolve("config").resolve("embeddium-options.json");
        System.out.println("Options file: " + options + (Files.exists(options) ? " (present)" : " (missing)"));
        if (ModList.get().isLoaded("oculus")) {
            System.out.println("Shader pack at the start: " + Iris.getCurrentPackName());
        }

        ClientLevel level = new ClientLevel(Level.f_46428_);
        LocalPlayer player = new LocalPlayer(level);
        player.m_6034_(0.5, 64.0, 0.5);
        minecraft.setSingleplayerServer(new IntegratedServer());
        minecraft.setLevel(level, player);
        minecraft.f_91066_.f_92063_ = true;
        // The player turns the profiler on in the options, so the F3 screen shows its lines.
        SodiumClientMod.options().advanced.enableInternalProfiler = true;
        if (ModList.get().isLoaded("tacz")) {
            HeldGun.hold(player);
        }
        Connection connection = new Connection(PacketFlow.CLIENTBOUND);
        Packet<Object> packet = new Packet<>() {
        };

        boolean network = args.length > 0 && args[0].equals("network");
        long end = System.nanoTime() + (network ? 11_000_000_000L : 0L);
        int ticks = 0;
        do {
            minecraft.m_91398_();
            minecraft.m_91092_().m_5705_(() -> true, () -> {
            });
            for (int i = 0; i < 80; i++) {
                minecraft.f_91061_.m_107370_(ParticleTypes.f_123762_, 40 + i, 64, i, 0, 0, 0);
                connection.receive(packet);
            }
            minecraft.m_91383_(true);
            ticks++;
            if (network) {
                Thread.sleep(50);
            }
        } while (ticks < 20 || System.nanoTime() < end);

        if (ModList.get().isLoaded("tacz")) {
            RenderSystem.DRAWS.clear();
            minecraft.m_91383_(true);
            System.out.println("Held gun, drawn on one frame:");
            RenderSystem.DRAWS.forEach(draw -> System.out.println("  " + draw));
            minecraft.f_91063_.lastGuiGraphics.drawn.stream().filter(line -> line.contains("TACZ")).forEach(line -> System.out.println("  F3: " + line));
        }
        System.out.println("Ticks: " + ticks + ", particles alive " + minecraft.f_91061_.particles.size() + ", packets received " + connection.received.size()
                + ", budget: " + AdaptivePerformanceBudget.getDebugLine());
        // Another mod logs a warning and an error; the error reaches the chat.
        LoggerFactory.getLogger("othermod").warn("Failed to load thing");
        LoggerFactory.getLogger("othermod").error("Failed to load thing");
        LightScene.run();

        // The integrated server falls behind once.
        minecraft.m_91092_().m_5705_(() -> false, () -> {
            try {
                Thread.sleep(150);
            } catch (InterruptedException exception) {
                throw new IllegalStateException(exception);
            }
        });
        if (ModList.get().isLoaded("oculus")) {
            // The player picks another shader pack in the shader mod's menu.
            Files.createDirectories(Iris.getShaderpacksDirectory().resolve("Example"));
            Iris.getIrisConfig().setShaderPackName("Example");
            Iris.reload();
            for (int i = 0; i < 6; i++) {
                minecraft.m_91398_();
            }
            System.out.println("Shader pack now " + Iris.getCurrentPackName() + "; renderer reloads after the change: " + minecraft.f_91060_.allChangedCount);
        }
        minecraft.m_91383_(true);

        System.out.println("Window: handle " + minecraft.m_91268_().m_85439_() + ", swap interval " + minecraft.m_91268_().getSwapInterval()
                + ", vsync mode " + SodiumClientMod.options().performance.verticalSync);
        System.out.println("Chat:");
        player.chat.forEach(line -> System.out.println("  " + line.getString()));
        System.out.println("Drawn on the last frame:");
        minecraft.f_91063_.lastGuiGraphics.drawn.forEach(line -> System.out.println("  " + line));

        SkyScene.run();

    }

    /** Touches the gun mod's classes, so Session itself links without the gun mod. */
    private static final class HeldGun {
        static void hold(LocalPlayer player) {
            // The player holds a gun with a scope and a laser; the item renderer hands it to the gun mod each frame.
            ItemStack gun = ModernKineticGunItem.withAttachment(new ItemStack(new ModernKineticGunItem()), AttachmentType.SCOPE, "tacz:scope_1x");
            player.m_8061_(EquipmentSlot.MAINHAND, ModernKineticGunItem.withAttachment(gun, AttachmentType.LASER, "tacz:laser_1"));
        }
    }
}
