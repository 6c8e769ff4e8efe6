// Stand-in for the host (Minecraft 1.20.1): renders a frame: the level, the in-game GUI between Forge's
// RenderGuiEvent.Pre and Post, then the open screen.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.util.Mth;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.common.MinecraftForge;

import org.joml.Matrix4f;

public class GameRenderer {
    private final Minecraft minecraft;
    private final Camera mainCamera = new Camera();
    private final LightTexture lightTexture = new LightTexture();
    public final MultiBufferSource.BufferSource bufferSource = new MultiBufferSource.BufferSource();
    public GuiGraphics lastGuiGraphics;

    public GameRenderer(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    private static final ShaderInstance POSITION = new ShaderInstance("position");
    private static final ShaderInstance POSITION_COLOR = new ShaderInstance("position_color");
    private static final ShaderInstance POSITION_TEX = new ShaderInstance("position_tex");
    private static final ShaderInstance POSITION_TEX_COLOR = new ShaderInstance("position_tex_color");
    public double lastFov;

    public static ShaderInstance m_172808_() {
        return POSITION;
    }

    public static ShaderInstance m_172811_() {
        return POSITION_COLOR;
    }

    public static ShaderInstance m_172817_() {
        return POSITION_TEX;
    }

    public static ShaderInstance m_172820_() {
        return POSITION_TEX_COLOR;
    }

    /** getFov: the option's field of view, narrowed by the player's modifier (a spyglass), held to 0.1 to 1.5 as tickFov holds it. */
    public double m_109141_(Camera camera, float partialTick, boolean useFovSetting) {
        double fov = useFovSetting ? this.minecraft.f_91066_.fov : 70.0;
        if (this.minecraft.f_91074_ != null) {
            // The modifier applies at once here; the game eases it between ticks and changes the
            // view in fluids.
            fov *= Mth.m_14036_(this.minecraft.f_91074_.m_108565_(), 0.1F, 1.5F);
        }
        return fov;
    }

    public Camera m_109153_() {
        return this.mainCamera;
    }

    /** render. */
    public void m_109093_(float partialTick, long nanoTime, boolean renderLevel) {
        if (renderLevel && this.minecraft.f_91073_ != null) {
            if (this.minecraft.f_91074_ != null) {
                this.mainCamera.setPosition(this.minecraft.f_91074_.m_146892_());
            }
            this.lastFov = this.m_109141_(this.mainCamera, partialTick, true);
            // The aspect ratio is fixed here; the game takes it from the window size.
            Matrix4f projection = new Matrix4f().perspective((float) Math.toRadians(this.lastFov), 854F / 480F, 0.05F, 512F);
            this.minecraft.f_91060_.m_109599_(new PoseStack(), partialTick, nanoTime, false, this.mainCamera, this, this.lightTexture, projection);
            if (this.minecraft.f_91074_ != null) {
                this.minecraft.itemInHandRenderer.m_109314_(partialTick, new PoseStack(), this.bufferSource, this.minecraft.f_91074_,
                        this.minecraft.entityRenderDispatcher.m_114394_(this.minecraft.f_91074_, partialTick));
            }
        }
        GuiGraphics graphics = new GuiGraphics();
        this.lastGuiGraphics = graphics;
        if (this.minecraft.f_91073_ != null && !this.minecraft.f_91066_.f_92062_) {
            // Only the debug overlay comes between Pre and Post here; the game draws the whole HUD
            // and skips it when Pre is cancelled.
            MinecraftForge.EVENT_BUS.post(new RenderGuiEvent.Pre(this.minecraft.m_91268_(), graphics, partialTick));
            if (this.minecraft.f_91066_.f_92063_) {
                this.minecraft.debugOverlay.m_94056_(graphics);
            }
            MinecraftForge.EVENT_BUS.post(new RenderGuiEvent.Post(this.minecraft.m_91268_(), graphics, partialTick));
        }
        if (this.minecraft.f_91080_ != null) {
            this.minecraft.f_91080_.m_280264_(graphics, 0, 0, partialTick);
        }
    }
}
