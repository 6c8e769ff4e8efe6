// Stand-in for the host's renderer (Minecraft 1.20.1): keeps the render state the mods set and records
// each draw (vertex count, mode, shader, texture, shader colour, a vertex buffer's model-view matrix) so a run
// can read back what was drawn.
// No OpenGL calls.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.vertex.BufferBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix4f;

public class RenderSystem {
    public record Draw(String mode, String format, int vertices, String shader, ResourceLocation texture, float[] color, String blend, Matrix4f modelView) {
        @Override
        public String toString() {
            return String.format("%s %s x%d shader %s texture %s colour %s blend %s", this.mode, this.format, this.vertices, this.shader,
                    this.texture, Arrays.toString(this.color), this.blend);
        }
    }

    public static final List<Draw> DRAWS = new ArrayList<>();
    private static ShaderInstance shader;
    private static final ResourceLocation[] textures = new ResourceLocation[12];
    private static final float[] shaderColor = {1, 1, 1, 1};
    private static String blend = "off";

    public static void recordDraw(BufferBuilder.RenderedBuffer buffer, ShaderInstance drawShader, Matrix4f modelView) {
        ShaderInstance used = drawShader != null ? drawShader : shader;
        DRAWS.add(new Draw(buffer.mode().name(), buffer.format().name(), buffer.vertices().size(), used == null ? "none" : used.getName(),
                textures[0], shaderColor.clone(), blend, modelView));
    }

    public static void setShader(Supplier<ShaderInstance> supplier) {
        shader = supplier.get();
    }

    public static void setShaderTexture(int unit, ResourceLocation texture) {
        // A unit outside 0 to 11 throws here, while the host ignores it.
        textures[unit] = texture;
    }

    public static void setShaderColor(float red, float green, float blue, float alpha) {
        shaderColor[0] = red;
        shaderColor[1] = green;
        shaderColor[2] = blue;
        shaderColor[3] = alpha;
    }

    public static float[] getShaderColor() {
        return shaderColor;
    }

    public static void clearColor(float red, float green, float blue, float alpha) {
    }

    public static void colorMask(boolean red, boolean green, boolean blue, boolean alpha) {
    }

    public static void clear(int mask, boolean checkError) {
    }

    public static void blendFuncSeparate(GlStateManager.SourceFactor colorSource, GlStateManager.DestFactor colorDest,
                                         GlStateManager.SourceFactor alphaSource, GlStateManager.DestFactor alphaDest) {
        blend = colorSource + "/" + colorDest + "," + alphaSource + "/" + alphaDest;
    }
}
