/*
 * Overwrites the rotation listener's update so animation output becomes the additional quaternion
 * of the wrapped model part. Three static helpers turn a quaternion into X, Y and Z angles.
 */
package me.jellysquid.mods.sodium.mixin.modcompat.tacz;

import com.tacz.guns.client.model.bedrock.ModelRendererWrapper;
import com.tacz.guns.client.model.listener.model.ModelRotateListener;
import com.tacz.guns.util.math.MathUtil;

import org.joml.Quaternionf;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Overwrite;
import org.spongepowered.asm.mixin.Shadow;

@Mixin(value = ModelRotateListener.class, remap = false)
public class ModelRotateListenerMixin {
    @Shadow @Final private ModelRendererWrapper rendererWrapper;

    /**
     * Converts quaternion input to Euler angles directly, optionally adds the current additional
     * rotation, and writes the result back into the wrapper's additional quaternion.
     */
    @Overwrite
    public void update(float[] yawPitchRoll, boolean additive) {
        float pitch;
        float yaw;
        float roll;

        // An array of exactly four values is read as quaternion x, y, z, w. Any other length is
        // read as angles, with index 0 as pitch, 1 as yaw and 2 as roll. Fewer than three values
        // throws ArrayIndexOutOfBoundsException.
        if (yawPitchRoll.length == 4) {
            pitch = embeddium$pitch(yawPitchRoll[0], yawPitchRoll[1], yawPitchRoll[2], yawPitchRoll[3]);
            yaw = embeddium$yaw(yawPitchRoll[0], yawPitchRoll[1], yawPitchRoll[2], yawPitchRoll[3]);
            roll = embeddium$roll(yawPitchRoll[0], yawPitchRoll[1], yawPitchRoll[2], yawPitchRoll[3]);
        } else {
            pitch = yawPitchRoll[0];
            yaw = yawPitchRoll[1];
            roll = yawPitchRoll[2];
        }

        Quaternionf additionalQuaternion = this.rendererWrapper.getAdditionalQuaternion();
        // Additive mode sums the angles axis by axis. The quaternion from getAdditionalQuaternion
        // is read here and then overwritten in place by toQuaternion.
        if (additive) {
            pitch += embeddium$pitch(additionalQuaternion.x(), additionalQuaternion.y(), additionalQuaternion.z(), additionalQuaternion.w());
            yaw += embeddium$yaw(additionalQuaternion.x(), additionalQuaternion.y(), additionalQuaternion.z(), additionalQuaternion.w());
            roll += embeddium$roll(additionalQuaternion.x(), additionalQuaternion.y(), additionalQuaternion.z(), additionalQuaternion.w());
        }

        MathUtil.toQuaternion(pitch, yaw, roll, additionalQuaternion);
    }

    private static float embeddium$pitch(float x, float y, float z, float w) {
        // Gives the rotation about X. The identity quaternion (0, 0, 0, 1) gives atan2(0, 1) = 0.
        return (float) Math.atan2(2.0 * (w * x + y * z), 1.0 - 2.0 * (x * x + y * y));
    }

    private static float embeddium$yaw(float x, float y, float z, float w) {
        double value = 2.0 * (w * y - x * z);
        // At or beyond magnitude 1, asin would return NaN for values above 1. The angle is pinned
        // to plus or minus pi/2 instead, keeping the sign of the value.
        if (Math.abs(value) >= 1.0) {
            return (float) Math.copySign(Math.PI / 2.0, value);
        }
        return (float) Math.asin(value);
    }

    private static float embeddium$roll(float x, float y, float z, float w) {
        // Same form as the pitch helper, with x and z swapped.
        return (float) Math.atan2(2.0 * (w * z + y * x), 1.0 - 2.0 * (y * y + z * z));
    }
}
