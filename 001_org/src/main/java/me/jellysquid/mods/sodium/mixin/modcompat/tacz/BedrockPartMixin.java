/*
 * Replaces two BedrockPart methods with faster paths. compile first offers the part to
 * TaczBedrockCubeEncoder.writePart and falls back to the original only when that call returns
 * false. translateAndRotateAndScale builds the part's local pose and normal matrices on a private
 * stack and caches them in the unique fields. It then multiplies them into the caller's current
 * pose instead of running the original. The cache is rebuilt only when a hash over every shadowed
 * transform value changes.
 */
package me.jellysquid.mods.sodium.mixin.modcompat.tacz;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.tacz.guns.client.model.bedrock.BedrockCube;
import com.tacz.guns.client.model.bedrock.BedrockPart;

import it.unimi.dsi.fastutil.objects.ObjectList;

import org.mibevia.embeddium.compat.tacz.TaczBedrockCubeEncoder;
import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = BedrockPart.class, remap = false)
public class BedrockPartMixin {
    @Shadow @Final public ObjectList<BedrockCube> cubes;

    /**
     * These position, rotation, offset and scale values, together with the four
     * additionalQuaternion components, all feed the hash, so changing any of them forces a rebuild
     * on the next transform call.
     */
    @Shadow public float x;
    @Shadow public float y;
    @Shadow public float z;
    @Shadow public float xRot;
    @Shadow public float yRot;
    @Shadow public float zRot;
    @Shadow public float offsetX;
    @Shadow public float offsetY;
    @Shadow public float offsetZ;
    @Shadow public Quaternionf additionalQuaternion;
    @Shadow public float xScale;
    @Shadow public float yScale;
    @Shadow public float zScale;

    /**
     * Private stack used only to compose this part's local transform. Its current pose is reset to
     * identity before each rebuild, so the steps never pile onto an earlier result.
     */
    @Unique private final PoseStack embeddium$localTransformStack = new PoseStack();
    /**
     * Holds the product copied out of the private stack after a rebuild and stays valid until the
     * hash changes.
     */
    @Unique private final Matrix4f embeddium$localPose = new Matrix4f();
    @Unique private final Matrix3f embeddium$localNormal = new Matrix3f();
    /**
     * Each rotationZ, rotationY or rotationX call overwrites this quaternion completely, so its
     * earlier value never leaks into the next rotation.
     */
    @Unique private final Quaternionf embeddium$rotationScratch = new Quaternionf();
    @Unique private int embeddium$transformHash;
    /**
     * Stays false until the first rebuild, so a first hash that happens to equal the default 0
     * still builds the matrices.
     */
    @Unique private boolean embeddium$transformCached;

    @Inject(method = "compile", at = @At("HEAD"), cancellable = true)
    private void sodium$compilePartFast(PoseStack.Pose entry, VertexConsumer vertices, int light, int overlay, float r, float g, float b, float a, CallbackInfo ci) {
        // When writePart returns false, the callback is left untouched and the original compile
        // emits the cubes.
        if (TaczBedrockCubeEncoder.writePart((BedrockPart) (Object) this, entry, vertices, this.cubes, light, overlay, r, g, b, a)) {
            ci.cancel();
        }
    }

    @Inject(method = "translateAndRotateAndScale", at = @At("HEAD"), cancellable = true)
    private void sodium$translateAndRotateAndScaleFast(PoseStack matrices, CallbackInfo ci) {
        this.embeddium$updateLocalTransform();
        // The cached matrices multiply onto the right of the caller's current matrices, so the
        // part's transform applies inside its parent's space. The cancel that follows skips the
        // original method.
        matrices.m_85850_().m_252922_().mul(this.embeddium$localPose);
        matrices.m_85850_().m_252943_().mul(this.embeddium$localNormal);
        ci.cancel();
    }

    @Unique
    private void embeddium$updateLocalTransform() {
        int hash = this.embeddium$computeTransformHash();

        // The hash uses raw float bits, so -0.0 and 0.0 count as a change and trigger a rebuild
        // even though they compare equal.
        if (this.embeddium$transformCached && hash == this.embeddium$transformHash) {
            return;
        }

        PoseStack.Pose local = this.embeddium$localTransformStack.m_85850_();
        local.m_252922_().identity();
        local.m_252943_().identity();

        // The steps run in a fixed order: offset, then position divided by 16 (x = 8 gives 0.5),
        // then Z, Y and X rotations, then the additional quaternion, then scale. Reordering them
        // changes the resulting matrix.
        this.embeddium$localTransformStack.m_252880_(this.offsetX, this.offsetY, this.offsetZ);
        this.embeddium$localTransformStack.m_252880_(this.x / 16.0F, this.y / 16.0F, this.z / 16.0F);

        // A zero angle would leave the matrices unchanged, so that rotation step is skipped. The
        // identity quaternion is skipped the same way.
        if (this.zRot != 0.0F) {
            this.embeddium$localTransformStack.m_252781_(this.embeddium$rotationScratch.rotationZ(this.zRot));
        }

        if (this.yRot != 0.0F) {
            this.embeddium$localTransformStack.m_252781_(this.embeddium$rotationScratch.rotationY(this.yRot));
        }

        if (this.xRot != 0.0F) {
            this.embeddium$localTransformStack.m_252781_(this.embeddium$rotationScratch.rotationX(this.xRot));
        }

        if (!isIdentity(this.additionalQuaternion)) {
            this.embeddium$localTransformStack.m_252781_(this.additionalQuaternion);
        }

        this.embeddium$localTransformStack.m_85841_(this.xScale, this.yScale, this.zScale);

        // The values are copied out so the cached matrices do not depend on the scratch stack
        // after this point.
        this.embeddium$localPose.set(local.m_252922_());
        this.embeddium$localNormal.set(local.m_252943_());
        this.embeddium$transformHash = hash;
        this.embeddium$transformCached = true;
    }

    @Unique
    private int embeddium$computeTransformHash() {
        // Folds the raw bits of all sixteen floats with multiplier 31, in the style of
        // Arrays.hashCode.
        int hash = Float.floatToRawIntBits(this.x);
        hash = 31 * hash + Float.floatToRawIntBits(this.y);
        hash = 31 * hash + Float.floatToRawIntBits(this.z);
        hash = 31 * hash + Float.floatToRawIntBits(this.xRot);
        hash = 31 * hash + Float.floatToRawIntBits(this.yRot);
        hash = 31 * hash + Float.floatToRawIntBits(this.zRot);
        hash = 31 * hash + Float.floatToRawIntBits(this.offsetX);
        hash = 31 * hash + Float.floatToRawIntBits(this.offsetY);
        hash = 31 * hash + Float.floatToRawIntBits(this.offsetZ);
        hash = 31 * hash + Float.floatToRawIntBits(this.additionalQuaternion.x());
        hash = 31 * hash + Float.floatToRawIntBits(this.additionalQuaternion.y());
        hash = 31 * hash + Float.floatToRawIntBits(this.additionalQuaternion.z());
        hash = 31 * hash + Float.floatToRawIntBits(this.additionalQuaternion.w());
        hash = 31 * hash + Float.floatToRawIntBits(this.xScale);
        hash = 31 * hash + Float.floatToRawIntBits(this.yScale);
        hash = 31 * hash + Float.floatToRawIntBits(this.zScale);
        return hash;
    }

    @Unique
    private static boolean isIdentity(Quaternionf quaternion) {
        // The comparison is exact, so a quaternion that is merely close to identity still goes
        // through the rotation step.
        return quaternion.x() == 0.0F && quaternion.y() == 0.0F && quaternion.z() == 0.0F && quaternion.w() == 1.0F;
    }
}
