package example;

import java.nio.file.Files;
import java.nio.file.Path;

import me.jellysquid.mods.sodium.client.SodiumClientMod;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.world.level.Level;

import org.mibevia.embeddium.perf.InternalRenderProfiler;

/**
 * The host's part of a short session: a level with the local player, some client ticks and frames,
 * then what the mods did. Runs inside the launcher's game class loader, after the mods are loaded.
 */
public final class Session {
    private Session() {
    }

    public static void main(String[] args) throws Exception {
        Minecraft minecraft = Minecraft.m_91087_();
        Path options = minecraft.f_91069_.toPath().resolve("config").resolve("embeddium-options.json");
        System.out.println("Options file: " + options + (Files.exists(options) ? " (present)" : " (missing)"));

        ClientLevel level = new ClientLevel(Level.f_46428_);
        LocalPlayer player = new LocalPlayer(level);
        player.m_6034_(0.5, 64.0, 0.5);
        minecraft.setSingleplayerServer(new IntegratedServer());
        minecraft.setLevel(level, player);

        for (int tick = 0; tick < 20; tick++) {
            minecraft.m_91398_();
            minecraft.m_91092_().m_5705_(() -> true, () -> {
            });
            minecraft.m_91383_(true);
        }

        System.out.println("Window: handle " + minecraft.m_91268_().m_85439_() + ", swap interval " + minecraft.m_91268_().getSwapInterval()
                + ", vsync mode " + SodiumClientMod.options().performance.verticalSync);
        System.out.println("Drawn on the last frame: " + minecraft.f_91063_.lastGuiGraphics.drawn);
        System.out.println("Profiler lines: " + InternalRenderProfiler.getDebugLines());
    }
}
