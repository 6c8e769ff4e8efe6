/*
 * Checks how this code handles the gun mod: drawing held guns, a fast path that encodes cube
 * geometry straight into a BufferBuilder, animation channels and interpolators, and reuse of
 * attachment lookups. One loader is booted for the class with the gun mod listed and the internal
 * profiler on, since several tests read the profiler's TACZ line for batch and vertex counts. Each
 * test runs a Runnable in that loader, and beginTaczRender is called before the compiles whose
 * counts are checked.
 */
package org.mibevia.embeddium.compat.tacz;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.tacz.guns.api.client.animation.AnimationChannelContent;
import com.tacz.guns.api.client.animation.ObjectAnimationChannel;
import com.tacz.guns.api.client.animation.interpolator.CustomInterpolator;
import com.tacz.guns.api.client.animation.interpolator.Linear;
import com.tacz.guns.api.client.animation.interpolator.SLerp;
import com.tacz.guns.api.client.animation.interpolator.Spline;
import com.tacz.guns.api.client.animation.interpolator.Step;
import com.tacz.guns.api.item.attachment.AttachmentType;
import com.tacz.guns.client.model.BedrockGunModel;
import com.tacz.guns.client.model.bedrock.BedrockCubeBox;
import com.tacz.guns.client.model.bedrock.BedrockPart;
import com.tacz.guns.client.model.bedrock.BedrockPolygon;
import com.tacz.guns.client.model.bedrock.BedrockVertex;
import com.tacz.guns.item.ModernKineticGunItem;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.mibevia.embeddium.GameTestSupport;
import org.mibevia.embeddium.perf.InternalRenderProfiler;

import launcher.Launcher;

class TaczCompatTest {
    private static ClassLoader loader;

    @BeforeAll
    static void boot(@TempDir Path gameDir) throws Exception {
        loader = GameTestSupport.boot(gameDir, "tacz", "{\"advanced\": {\"enableInternalProfiler\": true}}");
    }

    @Test
    void aHeldGunWithAScopeAndALaserIsDrawnThroughTheGunModEachFrame() throws Throwable {
        Launcher.run(loader, HeldGun.class.getName());
    }

    @Test
    void cubeCompiledIntoABufferBuilderTakesTheFastPathWithTheGunModsOwnVertices() throws Throwable {
        Launcher.run(loader, FastPath.class.getName());
    }

    @Test
    void keyframedChannelHandsItsListenersTheInterpolatedValue() throws Throwable {
        Launcher.run(loader, Channel.class.getName());
    }

    @Test
    void interpolationModes() throws Throwable {
        Launcher.run(loader, InterpolationModes.class.getName());
    }

    @Test
    void encoderFallsBackForOversizedAndUnsupportedGeometryAndReusesCachedGeometry() throws Throwable {
        Launcher.run(loader, EncoderFallbacks.class.getName());
    }

    @Test
    void attachmentLookupsAreReusedUntilTheGunsTagChanges() throws Throwable {
        Launcher.run(loader, AttachmentCache.class.getName());
    }

    /**
     * Builds six four-corner polygons, 24 vertices in all, with axis normals; positions spread by
     * face and corner rather than forming a true cube, e.g. cube(4, -2) face 1 corner 2 sits at
     * (2, 6, -2). U is corner/4 and V is face/6, so no two vertices share texture coordinates.
     */
    static BedrockPolygon[] cube(float size, float offset) {
        float[][] normals = {{0, 0, -1}, {0, 0, 1}, {-1, 0, 0}, {1, 0, 0}, {0, -1, 0}, {0, 1, 0}};
        BedrockPolygon[] faces = new BedrockPolygon[6];
        for (int face = 0; face < 6; face++) {
            BedrockVertex[] vertices = new BedrockVertex[4];
            for (int corner = 0; corner < 4; corner++) {
                vertices[corner] = new BedrockVertex(offset + face * size, offset + corner * size, offset + (face + corner) % 3 * size,
                        corner / 4.0F, face / 6.0F);
            }
            faces[face] = new BedrockPolygon(vertices, new Vector3f(normals[face][0], normals[face][1], normals[face][2]));
        }
        return faces;
    }

    /** A consumer that is not a BufferBuilder, so the gun mod's own compile runs. */
    static final class Forwarding implements VertexConsumer {
        private final BufferBuilder target;

        Forwarding(BufferBuilder target) {
            this.target = target;
        }

        /**
         * Each method forwards to target and returns this, so chained calls stay on the wrapper
         * and never reach the BufferBuilder directly.
         */
        public VertexConsumer m_5483_(double x, double y, double z) {
            this.target.m_5483_(x, y, z);
            return this;
        }

        public VertexConsumer m_6122_(int red, int green, int blue, int alpha) {
            this.target.m_6122_(red, green, blue, alpha);
            return this;
        }

        public VertexConsumer m_7421_(float u, float v) {
            this.target.m_7421_(u, v);
            return this;
        }

        public VertexConsumer m_7122_(int u, int v) {
            this.target.m_7122_(u, v);
            return this;
        }

        public VertexConsumer m_7120_(int u, int v) {
            this.target.m_7120_(u, v);
            return this;
        }

        public VertexConsumer m_5601_(float x, float y, float z) {
            this.target.m_5601_(x, y, z);
            return this;
        }

        public void m_5752_() {
            this.target.m_5752_();
        }
    }

    /**
     * Throws NoSuchElementException when the profiler reports no TACZ line, which is why the boot
     * turns the profiler on.
     */
    static String profilerTaczLine() {
        return InternalRenderProfiler.getDebugLines().stream().filter(line -> line.startsWith("TACZ")).findFirst().orElseThrow();
    }

    public static class HeldGun implements Runnable {
        @Override
        public void run() {
            LocalPlayer player = GameTestSupport.enterLevel();
            ItemStack gun = ModernKineticGunItem.withAttachment(new ItemStack(new ModernKineticGunItem()), AttachmentType.SCOPE, "tacz:scope_1x");
            player.m_8061_(EquipmentSlot.MAINHAND, ModernKineticGunItem.withAttachment(gun, AttachmentType.LASER, "tacz:laser_1"));
            // Both frames must give the same counts, so the profiler counts per frame and a second
            // draw of the same gun takes the same path.
            for (int frame = 0; frame < 2; frame++) {
                RenderSystem.DRAWS.clear();
                Minecraft.m_91087_().m_91383_(true);
                // The scope's delegate draws its box (24 vertices), then the gun's two boxes (48) and the beam's two quads (8).
                assertEquals(List.of(24, 56), RenderSystem.DRAWS.stream().filter(draw -> draw.format().equals("NEW_ENTITY")).map(RenderSystem.Draw::vertices).toList());
                // The fast 72 vertices are the scope box plus the gun's two boxes, 24 + 48; the
                // beam's 8 appear in the 56-vertex draw but not in the fast count.
                assertTrue(InternalRenderProfiler.getDebugLines().stream().anyMatch(line -> line.startsWith("TACZ: first-person ") && line.endsWith("fast 2 batches/72 vertices, fallback 0")),
                        String.join("\n", InternalRenderProfiler.getDebugLines()));
            }
        }
    }

    public static class FastPath implements Runnable {
        @Override
        public void run() {
            BedrockCubeBox box = new BedrockCubeBox(cube(4, -2));
            PoseStack poseStack = new PoseStack();
            // A translation and a 0.5 rad turn about Y make the pose non-trivial, so both compiles
            // must transform positions and normals the same way.
            poseStack.m_252880_(1, 2, 3);
            poseStack.m_252781_(new Quaternionf().rotationY(0.5F));

            InternalRenderProfiler.beginTaczRender();
            BufferBuilder fast = new BufferBuilder();
            // Light 0xF000F0, overlay 7 and colour (1, 0.5, 0.25, 1) are passed unchanged to both
            // compiles, so every output field can be compared.
            box.compile(poseStack.m_85850_(), fast, 0xF000F0, 7, 1.0F, 0.5F, 0.25F, 1.0F);
            assertTrue(profilerTaczLine().contains("fast 1 batches/24 vertices, fallback 0"), profilerTaczLine());

            BufferBuilder own = new BufferBuilder();
            box.compile(poseStack.m_85850_(), new Forwarding(own), 0xF000F0, 7, 1.0F, 0.5F, 0.25F, 1.0F);
            // beginTaczRender is not called again, so counts unchanged from the first compile mean
            // the wrapped consumer added no fast batch.
            assertTrue(profilerTaczLine().contains("fast 1 batches/24 vertices"), "the own compile took no fast path");

            assertEquals(24, fast.vertices.size());
            assertEquals(own.vertices.size(), fast.vertices.size());
            for (int i = 0; i < own.vertices.size(); i++) {
                BufferBuilder.Vertex a = own.vertices.get(i);
                BufferBuilder.Vertex b = fast.vertices.get(i);
                assertEquals(a.x, b.x, 1e-5);
                assertEquals(a.y, b.y, 1e-5);
                assertEquals(a.z, b.z, 1e-5);
                // Colour, overlay and light must match exactly; positions and UVs get small float
                // tolerances and normals a looser 0.01.
                assertArrayEquals(new int[]{a.red, a.green, a.blue, a.alpha, a.overlay, a.light}, new int[]{b.red, b.green, b.blue, b.alpha, b.overlay, b.light});
                assertEquals(a.u, b.u, 1e-6);
                assertEquals(a.v, b.v, 1e-6);
                assertEquals(a.normalX, b.normalX, 0.01);
                assertEquals(a.normalY, b.normalY, 0.01);
                assertEquals(a.normalZ, b.normalZ, 0.01);
            }
        }
    }

    public static class Channel implements Runnable {
        @Override
        public void run() {
            ObjectAnimationChannel channel = new ObjectAnimationChannel(ObjectAnimationChannel.ChannelType.TRANSLATION);
            // Keyframes sit at 0, 1 and 2 s, and Linear is compiled against this content before
            // any update.
            channel.content.keyframeTimeS = new float[]{0, 1, 2};
            channel.content.values = new float[][]{{0, 0, 0}, {1, 2, 3}, {3, 3, 3}};
            channel.interpolator = new Linear();
            channel.interpolator.compile(channel.content);
            List<float[]> received = new ArrayList<>();
            // Cloned because the listener may be handed the same array on each update.
            channel.addListener((values, additive) -> received.add(values.clone()));

            // 1.5 s is halfway from {1,2,3} to {3,3,3}, giving {2,2.5,3}; going back to 0.5 s is
            // halfway from {0,0,0}, giving {0.5,1,1.5}, so updates need not move forward in time.
            channel.update(1.5F, false);
            channel.update(0.5F, false);

            assertArrayEquals(new float[]{2, 2.5F, 3}, received.get(0), 1e-6F);
            assertArrayEquals(new float[]{0.5F, 1, 1.5F}, received.get(1), 1e-6F);
        }
    }

    public static class InterpolationModes implements Runnable {
        @Override
        public void run() {
            // Scratch arrays passed to every call; results come back with three entries for
            // vectors and four for quaternions.
            float[] three = new float[3];
            float[] four = new float[4];
            AnimationChannelContent content = new AnimationChannelContent();

            // A six-value keyframe holds pre and post values; interpolation leaves from the post value.
            content.values = new float[][]{{9, 9, 9, 0, 0, 0}, {2, 4, 6}};
            // Post values {0,0,0} to {2,4,6} at alpha 0.5 give {1,2,3}; the pre values of 9 have
            // no effect.
            assertArrayEquals(new float[]{1, 2, 3}, TaczAnimationInterpolation.interpolate(new Linear(), content, 0, 1, 0.5F, three, four), 1e-6F);

            // Step keeps the from value until alpha reaches 1.
            assertArrayEquals(new float[]{0, 0, 0}, TaczAnimationInterpolation.interpolate(new Step(), content, 0, 1, 0.99F, three, four), 1e-6F);
            assertArrayEquals(new float[]{2, 4, 6}, TaczAnimationInterpolation.interpolate(new Step(), content, 0, 1, 1.0F, three, four), 1e-6F);

            // Slerp takes the short way round: the negated quaternion is the same rotation.
            content.values = new float[][]{{0, 0, 0, 1}, {0, 0, 0, -1}};
            // Halfway between q and -q along the short arc is q itself, so (0,0,0,1) comes back
            // unchanged.
            assertArrayEquals(new float[]{0, 0, 0, 1}, TaczAnimationInterpolation.interpolate(new SLerp(), content, 0, 1, 0.5F, three, four), 1e-6F);

            // Spline on the same pair also returns the identity, here at alpha 0.3.
            assertArrayEquals(new float[]{0, 0, 0, 1}, TaczAnimationInterpolation.interpolate(new Spline(), content, 0, 1, 0.3F, three, four), 1e-6F);

            // Custom lerp modes: spherical modes are left to the gun mod, Catmull-Rom passes through its keyframes.
            content.values = new float[][]{{0, 0, 0}, {1, 1, 1}, {2, 2, 2}, {3, 3, 3}};
            content.lerpModes = new AnimationChannelContent.LerpMode[]{AnimationChannelContent.LerpMode.SPHERICAL_LINEAR,
                    AnimationChannelContent.LerpMode.LINEAR, AnimationChannelContent.LerpMode.CATMULLROM, AnimationChannelContent.LerpMode.LINEAR};
            // A null result is what interpolate gives when keyframe 0's mode is SPHERICAL_LINEAR.
            assertNull(TaczAnimationInterpolation.interpolate(new CustomInterpolator(), content, 0, 1, 0.5F, three, four));
            // Values 0 to 3 lie on a line with even spacing, so the segment from keyframe 1 to 2
            // at alpha 0.5 lands on the midpoint, 1.5.
            assertArrayEquals(new float[]{1.5F, 1.5F, 1.5F}, TaczAnimationInterpolation.interpolate(new CustomInterpolator(), content, 1, 2, 0.5F, three, four), 1e-6F);
        }
    }

    public static class EncoderFallbacks implements Runnable {
        @Override
        public void run() {
            PoseStack poseStack = new PoseStack();

            // More than 4096 vertices in one cube: the gun mod's own compile draws it.
            BedrockPolygon[] oversized = new BedrockPolygon[1100];
            for (int i = 0; i < oversized.length; i++) {
                // Face 0 of cubes at offsets 0 to 1099, so no two polygons share a position.
                oversized[i] = cube(1, i)[0];
            }
            InternalRenderProfiler.beginTaczRender();
            BufferBuilder builder = new BufferBuilder();
            new BedrockCubeBox(oversized).compile(poseStack.m_85850_(), builder, 0, 0, 1, 1, 1, 1);
            assertEquals(4400, builder.vertices.size());
            assertTrue(profilerTaczLine().contains("fast 0 batches/0 vertices, fallback 1"), profilerTaczLine());

            // A cube the encoder cannot read sends its whole part to the part's own compile; the
            // readable cube still takes the fast path on its own.
            BedrockPart part = new BedrockPart();
            List<String> drawn = new ArrayList<>();
            part.cubes.add(new BedrockCubeBox(cube(1, 0)));
            part.cubes.add((pose, consumer, light, overlay, red, green, blue, alpha) -> drawn.add("custom cube"));
            InternalRenderProfiler.beginTaczRender();
            builder = new BufferBuilder();
            // The part holds one readable cube and one lambda cube; the lambda runs once through
            // the part's own compile, and the readable cube's 24 vertices are the only ones in the
            // builder.
            part.compile(poseStack.m_85850_(), builder, 0, 0, 1, 1, 1, 1);
            assertEquals(List.of("custom cube"), drawn);
            assertEquals(24, builder.vertices.size());
            assertTrue(profilerTaczLine().contains("fast 1 batches/24 vertices"), profilerTaczLine());

            // Geometry is cached per polygon array: a later edit inside the same array is not re-read.
            BedrockPolygon[] polygons = cube(1, 0);
            BedrockCubeBox box = new BedrockCubeBox(polygons);
            BufferBuilder first = new BufferBuilder();
            box.compile(poseStack.m_85850_(), first, 0, 0, 1, 1, 1, 1);
            // Moves a vertex after the first compile; the second compile's first x must still
            // equal the first compile's.
            polygons[0].vertices[0].pos.set(100, 100, 100);
            BufferBuilder second = new BufferBuilder();
            box.compile(poseStack.m_85850_(), second, 0, 0, 1, 1, 1, 1);
            assertEquals(first.vertices.get(0).x, second.vertices.get(0).x);
        }
    }

    public static class AttachmentCache implements Runnable {
        @Override
        public void run() {
            ModernKineticGunItem gunItem = new ModernKineticGunItem();
            ItemStack gun = ModernKineticGunItem.withAttachment(new ItemStack(gunItem), AttachmentType.MUZZLE, "tacz:silencer");
            BedrockGunModel model = new BedrockGunModel();

            model.setCurrentGunItem(gun);
            // The lookup count is recorded so the second setCurrentGunItem can be shown to add
            // none.
            int lookups = gunItem.attachmentLookups;
            ItemStack muzzle = model.getCurrentAttachmentItem().get(AttachmentType.MUZZLE);
            assertEquals("tacz:silencer", muzzle.m_41783_().m_128461_("AttachmentId"));

            model.setCurrentGunItem(gun);
            assertEquals(lookups, gunItem.attachmentLookups, "a second frame with the same tags looks nothing up");
            // The very same muzzle stack comes back, not just an equal copy.
            assertSame(muzzle, model.getCurrentAttachmentItem().get(AttachmentType.MUZZLE));

            // withAttachment changes gun's tag in place, so its return value is not needed and the
            // next setCurrentGunItem sees the new id.
            ModernKineticGunItem.withAttachment(gun, AttachmentType.MUZZLE, "tacz:compensator");
            model.setCurrentGunItem(gun);
            assertEquals("tacz:compensator", model.getCurrentAttachmentItem().get(AttachmentType.MUZZLE).m_41783_().m_128461_("AttachmentId"));
        }
    }
}
