// Stand-in for the host (Minecraft 1.20.1): the client with its window, options, level, player, screen
// and renderers; m_91398_ runs one client tick and m_91383_ one frame, posting Forge's events as the host does.
package net.minecraft.client;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.Window;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.components.DebugScreenOverlay;
import net.minecraft.client.gui.components.toasts.ToastComponent;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

public class Minecraft {
    public static final boolean f_91002_ = System.getProperty("os.name").toLowerCase().contains("mac");
    private static Minecraft instance;

    public final File f_91069_;
    public final Options f_91066_;
    public final Font f_91062_ = new Font();
    public final GameRenderer f_91063_;
    public final LevelRenderer f_91060_ = new LevelRenderer();
    public final ParticleEngine f_91061_ = new ParticleEngine();
    public final TextureAtlas blockAtlas = new TextureAtlas();
    public final DebugScreenOverlay debugOverlay;
    public final MouseHandler f_91067_ = new MouseHandler(this);
    public final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher();
    public final ItemRenderer itemRenderer = new ItemRenderer();
    public final ItemInHandRenderer itemInHandRenderer = new ItemInHandRenderer();
    public ClientLevel f_91073_;
    public LocalPlayer f_91074_;
    public Screen f_91080_;
    private final Window window;
    private final RenderTarget mainRenderTarget = new RenderTarget();
    private final ToastComponent toasts = new ToastComponent();
    private ServerData currentServer;
    private IntegratedServer singleplayerServer;
    private boolean windowActive = true;
    /** The client reload listeners, and the packs (mods first, then resourcepacks/ folders) they read. */
    public final List<PreparableReloadListener> reloadListeners = new ArrayList<>();
    public final List<Path> packRoots = new ArrayList<>();

    public Minecraft(File gameDirectory) {
        instance = this;
        this.f_91069_ = gameDirectory;
        this.f_91066_ = new Options(this, gameDirectory);
        this.window = new Window(854, 480, "Minecraft 1.20.1");
        this.f_91063_ = new GameRenderer(this);
        this.debugOverlay = new DebugScreenOverlay(this);
    }

    public static Minecraft m_91087_() {
        return instance;
    }

    public Window m_91268_() {
        return this.window;
    }

    public RenderTarget m_91385_() {
        return this.mainRenderTarget;
    }

    public ToastComponent m_91300_() {
        return this.toasts;
    }

    public boolean m_91302_() {
        // Nothing here ever changes windowActive, so the window always counts as active, unlike
        // the game, where this follows the window's focus.
        return this.windowActive;
    }

    public ServerData m_91089_() {
        // Nothing here ever sets currentServer, so this is always null, unlike the game, where it
        // holds the server joined.
        return this.currentServer;
    }

    public boolean m_91091_() {
        return this.singleplayerServer != null;
    }

    public IntegratedServer m_91092_() {
        return this.singleplayerServer;
    }

    public void setSingleplayerServer(IntegratedServer server) {
        this.singleplayerServer = server;
    }

    /** setLevel with the local player in it. */
    public void setLevel(ClientLevel level, LocalPlayer player) {
        this.f_91073_ = level;
        this.f_91074_ = player;
        if (level != null && player != null) {
            level.m_104739_(player);
        }
    }

    public void m_91152_(Screen screen) {
        this.f_91080_ = screen;
    }

    /** tick: one client tick between the START and END tick events. */
    public void m_91398_() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        if (this.f_91073_ != null) {
            for (Entity entity : this.f_91073_.m_104735_()) {
                entity.m_8119_();
            }
            this.f_91061_.m_107388_();
        }
        this.blockAtlas.m_276090_();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
    }

    /** runTick's frame: renders, then swaps the window's buffers. */
    public void m_91383_(boolean renderLevel) {
        this.f_91063_.m_109093_(1.0F, System.nanoTime(), renderLevel);
        this.window.m_85435_();
    }

    /** reloadResourcePacks: the mods' resources, then each folder under resourcepacks/, on this thread. */
    public void m_91391_() {
        List<Path> roots = new ArrayList<>(this.packRoots);
        java.io.File[] packs = new java.io.File(this.f_91069_, "resourcepacks").listFiles(java.io.File::isDirectory);
        if (packs != null) {
            java.util.Arrays.sort(packs);
            for (java.io.File pack : packs) {
                roots.add(pack.toPath());
            }
        }
        ResourceManager manager = new ResourceManager(roots, "assets");
        for (PreparableReloadListener listener : this.reloadListeners) {
            listener.reload(manager);
        }
    }
}
