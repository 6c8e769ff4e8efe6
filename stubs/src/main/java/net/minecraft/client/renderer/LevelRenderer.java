// Stand-in for the host (Minecraft 1.20.1): the level renderer; keeps the sections marked dirty and counts full reloads.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexBuffer;
import com.mojang.blaze3d.vertex.VertexFormat;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.LightLayer;

import org.joml.Matrix4f;
import org.joml.Vector3f;

public class LevelRenderer {
    public final LongOpenHashSet dirtySections = new LongOpenHashSet();
    public int allChangedCount;

    private final VertexBuffer starBuffer = createStars();

    /** The vanilla stars: 1500 small quads at random directions, seeded as the host seeds them. */
    private static VertexBuffer createStars() {
        RandomSource random = RandomSource.m_216335_(10842L);
        BufferBuilder builder = Tesselator.m_85913_().m_85915_();
        builder.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85814_);
        for (int star = 0; star < 1500; star++) {
            Vector3f direction = new Vector3f((float) random.m_188500_() * 2 - 1, (float) random.m_188500_() * 2 - 1, (float) random.m_188500_() * 2 - 1);
            if (direction.lengthSquared() < 0.01F || direction.lengthSquared() > 1F) {
                continue;
            }
            direction.normalize(100F);
            float size = 0.15F + (float) random.m_188500_() * 0.1F;
            for (int corner = 0; corner < 4; corner++) {
                // Each quad lies flat here, not turned toward the centre and spun as the game's
                // stars are.
                builder.m_5483_(direction.x + (corner < 2 ? -size : size), direction.y + (corner % 3 == 0 ? -size : size), direction.z).m_5752_();
            }
        }
        VertexBuffer buffer = new VertexBuffer(VertexBuffer.Usage.STATIC);
        buffer.m_85921_();
        buffer.m_231221_(builder.m_231175_());
        VertexBuffer.m_85931_();
        return buffer;
    }

    /** renderSky: the sky colour, then the stars as bright as the night lets them be. */
    public void m_202423_(PoseStack poseStack, Matrix4f projection, float partialTick, Camera camera, boolean foggy, Runnable fogSetup) {
        // Only the stars are drawn here; the game also draws the sky colour, sun and moon.
        fogSetup.run();
        Minecraft minecraft = Minecraft.m_91087_();
        float starBrightness = minecraft.f_91073_.m_104811_(partialTick);
        if (starBrightness > 0.0F) {
            RenderSystem.setShaderColor(starBrightness, starBrightness, starBrightness, starBrightness);
            this.starBuffer.m_85921_();
            this.starBuffer.m_253207_(poseStack.m_85850_().m_252922_(), projection, GameRenderer.m_172808_());
            VertexBuffer.m_85931_();
            RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
        }
    }

    /** renderLevel: the sky, then each entity but the camera's. */
    public void m_109599_(PoseStack poseStack, float partialTick, long nanoTime, boolean renderBlockOutline, Camera camera, GameRenderer gameRenderer,
                          LightTexture lightTexture, Matrix4f projection) {
        Minecraft minecraft = Minecraft.m_91087_();
        this.m_202423_(poseStack, projection, partialTick, camera, false, () -> {
        });
        // Only the sky and entities are drawn here; the game also draws terrain, block entities
        // and particles.
        for (Entity entity : minecraft.f_91073_.m_104735_()) {
            if (entity != minecraft.f_91074_) {
                minecraft.entityRenderDispatcher.m_114384_(entity, partialTick, poseStack, gameRenderer.bufferSource);
            }
        }
    }

    /** getLightColor: the packed light a block face is drawn with. */
    public static int m_109541_(BlockAndTintGetter level, BlockPos pos) {
        return LightTexture.m_109885_(level.m_45517_(LightLayer.BLOCK, pos), level.m_45517_(LightLayer.SKY, pos));
    }

    /** setSectionDirty. */
    public void m_109770_(int sectionX, int sectionY, int sectionZ) {
        this.dirtySections.add(SectionPos.m_123209_(sectionX, sectionY, sectionZ));
    }

    /** allChanged: every section is rebuilt. */
    public void m_109818_() {
        this.allChangedCount++;
        // Only counts and clears here; the game rebuilds its sections.
        this.dirtySections.clear();
    }
}
