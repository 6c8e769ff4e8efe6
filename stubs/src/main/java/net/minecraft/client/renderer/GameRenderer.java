// Stand-in for the host (Minecraft 1.20.1): renders a frame: the level, the in-game GUI between Forge's
// RenderGuiEvent.Pre and Post, then the open screen.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.common.MinecraftForge;

public class GameRenderer {
    private final Minecraft minecraft;
    private final Camera mainCamera = new Camera();
    public GuiGraphics lastGuiGraphics;

    public GameRenderer(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public Camera m_109153_() {
        return this.mainCamera;
    }

    public void render(float partialTick, long nanoTime, boolean renderLevel) {
        if (renderLevel && this.minecraft.f_91073_ != null) {
            if (this.minecraft.f_91074_ != null) {
                this.mainCamera.setPosition(this.minecraft.f_91074_.m_146892_());
            }
            this.minecraft.f_91060_.m_109599_(new PoseStack(), partialTick, nanoTime, this.mainCamera);
            if (this.minecraft.f_91074_ != null) {
                this.minecraft.itemInHandRenderer.m_109314_(partialTick, new PoseStack(), this.minecraft.f_91074_,
                        this.minecraft.entityRenderDispatcher.m_114394_(this.minecraft.f_91074_, partialTick));
            }
        }
        GuiGraphics graphics = new GuiGraphics();
        this.lastGuiGraphics = graphics;
        if (this.minecraft.f_91073_ != null && !this.minecraft.f_91066_.f_92062_) {
            MinecraftForge.EVENT_BUS.post(new RenderGuiEvent.Pre(this.minecraft.m_91268_(), graphics, partialTick));
            if (this.minecraft.f_91066_.f_92063_) {
                this.minecraft.debugOverlay.m_94056_(graphics);
            }
            MinecraftForge.EVENT_BUS.post(new RenderGuiEvent.Post(this.minecraft.m_91268_(), graphics, partialTick));
        }
        if (this.minecraft.f_91080_ != null) {
            this.minecraft.f_91080_.renderWithTooltip(graphics, 0, 0, partialTick);
        }
    }
}
