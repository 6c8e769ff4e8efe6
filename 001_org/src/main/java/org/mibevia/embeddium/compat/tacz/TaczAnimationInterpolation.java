/*
 * Computes interpolated TACZ animation keyframe values without allocating, dispatching on the
 * interpolator type. Results go into the caller's three-element or four-element buffer, and that
 * same array is returned, so its contents change on the next call. Keyframes of length 6 or 8 hold
 * two values: the keyframe being left supplies its second half, and the keyframe being entered
 * supplies its first. A null return means the type or lerp modes are not handled here.
 */
package org.mibevia.embeddium.compat.tacz;

import com.tacz.guns.api.client.animation.AnimationChannelContent;
import com.tacz.guns.api.client.animation.interpolator.CustomInterpolator;
import com.tacz.guns.api.client.animation.interpolator.Interpolator;
import com.tacz.guns.api.client.animation.interpolator.Linear;
import com.tacz.guns.api.client.animation.interpolator.SLerp;
import com.tacz.guns.api.client.animation.interpolator.Spline;
import com.tacz.guns.api.client.animation.interpolator.Step;
import com.tacz.guns.util.math.MathUtil;

public final class TaczAnimationInterpolation {
    private TaczAnimationInterpolation() {
    }

    public static float[] interpolate(Interpolator interpolator, AnimationChannelContent content, int indexFrom, int indexTo, float alpha, float[] result3, float[] result4) {
        if (interpolator instanceof Linear) {
            return linear(content, indexFrom, indexTo, alpha, result3);
        }
        if (interpolator instanceof SLerp) {
            return slerp(content, indexFrom, indexTo, alpha, result4);
        }
        if (interpolator instanceof Step) {
            return step(content, indexFrom, indexTo, alpha, result3, result4);
        }
        // Spline channels are not interpolated; they always give the fixed value (0, 0, 0, 1).
        if (interpolator instanceof Spline) {
            result4[0] = 0;
            result4[1] = 0;
            result4[2] = 0;
            result4[3] = 1;
            return result4;
        }
        if (interpolator instanceof CustomInterpolator) {
            return custom(content, indexFrom, indexTo, alpha, result3, result4);
        }
        return null;
    }

    private static float[] linear(AnimationChannelContent content, int indexFrom, int indexTo, float alpha, float[] result) {
        float[] from = content.values[indexFrom];
        float[] to = content.values[indexTo];
        // Only the outgoing keyframe is offset; for example, from[3..5]=(4,0,0), to=(8,0,0) and
        // alpha 0.25 give x = 4*0.75 + 8*0.25 = 5.
        int fromOffset = from.length == 6 ? 3 : 0;
        for (int i = 0; i < 3; i++) {
            float fromValue = from[i + fromOffset];
            result[i] = indexFrom == indexTo ? fromValue : fromValue * (1 - alpha) + to[i] * alpha;
        }
        return result;
    }

    private static float[] slerp(AnimationChannelContent content, int indexFrom, int indexTo, float alpha, float[] result) {
        float[] from = content.values[indexFrom];
        float[] to = content.values[indexTo];
        int offset = from.length == 8 ? 4 : 0;
        float ax = from[offset];
        float ay = from[offset + 1];
        float az = from[offset + 2];
        float aw = from[offset + 3];
        float bx = indexFrom == indexTo ? ax : to[0];
        float by = indexFrom == indexTo ? ay : to[1];
        float bz = indexFrom == indexTo ? az : to[2];
        float bw = indexFrom == indexTo ? aw : to[3];
        float dot = ax * bx + ay * by + az * bz + aw * bw;
        // A quaternion and its negation describe the same rotation, so flipping `b` makes the
        // blend take the shorter arc.
        if (dot < 0) {
            bx = -bx;
            by = -by;
            bz = -bz;
            bw = -bw;
            dot = -dot;
        }
        float s0;
        float s1;
        // When the two quaternions are nearly equal, sin(omega) approaches zero, so plain linear
        // weights avoid the division; the result is not renormalised.
        if (1 - dot > 0.000001f) {
            float omega = (float) Math.acos(dot);
            float inverseSinOmega = 1 / (float) Math.sin(omega);
            s0 = (float) Math.sin((1 - alpha) * omega) * inverseSinOmega;
            s1 = (float) Math.sin(alpha * omega) * inverseSinOmega;
        } else {
            s0 = 1 - alpha;
            s1 = alpha;
        }
        result[0] = s0 * ax + s1 * bx;
        result[1] = s0 * ay + s1 * by;
        result[2] = s0 * az + s1 * bz;
        result[3] = s0 * aw + s1 * bw;
        return result;
    }

    private static float[] step(AnimationChannelContent content, int indexFrom, int indexTo, float alpha, float[] result3, float[] result4) {
        // The target keyframe is chosen only once alpha reaches 1 with distinct indices (or alpha
        // is NaN); for example, alpha 0.5 keeps `indexFrom`.
        int selectedIndex = !(alpha < 1) && indexFrom != indexTo ? indexTo : indexFrom;
        float[] value = content.values[selectedIndex];
        // A held `from` keyframe reads its second half; a reached `to` keyframe reads its first
        // half.
        int offset = selectedIndex == indexFrom && (alpha < 1 || indexFrom == indexTo) ? postOffset(value.length) : 0;
        int length = logicalLength(value.length);
        // Four-component values go to `result4` and three-component values to `result3`; any other
        // length is copied whole into `result3`.
        float[] result = length == 4 ? result4 : result3;
        System.arraycopy(value, offset, result, 0, length);
        return result;
    }

    private static float[] custom(AnimationChannelContent content, int indexFrom, int indexTo, float alpha, float[] result, float[] scratch) {
        // Returns null when no lerp modes exist, a mode is missing, either side is spherical, or
        // any neighbour used by Catmull-Rom is not three-axis.
        if (content.lerpModes == null || content.lerpModes.length == 0) {
            return null;
        }
        AnimationChannelContent.LerpMode fromMode = content.lerpModes[indexFrom];
        AnimationChannelContent.LerpMode toMode = content.lerpModes[indexTo];
        if (fromMode == null || toMode == null) {
            return null;
        }
        if (fromMode == AnimationChannelContent.LerpMode.SPHERICAL_LINEAR || toMode == AnimationChannelContent.LerpMode.SPHERICAL_LINEAR
                || fromMode == AnimationChannelContent.LerpMode.SPHERICAL_SQUAD || toMode == AnimationChannelContent.LerpMode.SPHERICAL_SQUAD) {
            return null;
        }
        if (!usesThreeAxisValues(content.values, indexFrom, indexTo)) {
            return null;
        }
        if (fromMode == AnimationChannelContent.LerpMode.CATMULLROM || toMode == AnimationChannelContent.LerpMode.CATMULLROM) {
            return catmullRom(content, indexFrom, indexTo, alpha, result, scratch);
        }

        float[] from = content.values[indexFrom];
        if (indexFrom == indexTo) {
            // With a single keyframe, alpha 0 reads the first half and any positive alpha reads
            // the second.
            int offset = alpha > 0 ? postOffset(from.length) : 0;
            copyThree(from, offset, result);
            return result;
        }

        float[] to = content.values[indexTo];
        int fromOffset = postOffset(from.length);
        for (int i = 0; i < 3; i++) {
            result[i] = from[fromOffset + i] * (1 - alpha) + to[i] * alpha;
        }
        return result;
    }

    private static float[] catmullRom(AnimationChannelContent content, int indexFrom, int indexTo, float alpha, float[] result, float[] scratch) {
        // A one-keyframe channel has no neighbours, so the value is copied exactly as in the
        // equal-index case.
        if (content.values.length == 1) {
            float[] value = content.values[0];
            copyThree(value, alpha > 0 ? postOffset(value.length) : 0, result);
            return result;
        }

        // Neighbours are clamped at the ends by reusing the endpoint; with 4 values, from 2 to 3
        // gives previous 1 and next 3.
        int previous = indexFrom == 0 ? 0 : indexFrom - 1;
        int next = indexTo == content.values.length - 1 ? content.values.length - 1 : indexTo + 1;
        float[] previousValue = content.values[previous];
        float[] fromValue = content.values[indexFrom];
        float[] toValue = content.values[indexTo];
        float[] nextValue = content.values[next];
        // Only the preceding control point reads its second half; the others read their first
        // three entries.
        int previousOffset = postOffset(previousValue.length);
        for (int axis = 0; axis < 3; axis++) {
            float p0 = previousValue[previousOffset + axis];
            float p1 = fromValue[axis];
            float p2 = toValue[axis];
            float p3 = nextValue[axis];
            result[axis] = splineCurve(p0, p1, p2, p3, alpha, scratch);
        }
        return result;
    }

    /**
     * The caller's four-element buffer is overwritten as the control-point array for each axis and
     * then evaluated with tension 0.5.
     */
    private static float splineCurve(float p0, float p1, float p2, float p3, float alpha, float[] scratch) {
        scratch[0] = p0;
        scratch[1] = p1;
        scratch[2] = p2;
        scratch[3] = p3;
        return MathUtil.splineCurve(scratch, 0.5f, alpha);
    }

    private static boolean usesThreeAxisValues(float[][] values, int indexFrom, int indexTo) {
        // Uses the same end clamping as `catmullRom`, so it checks exactly the keyframes that the
        // spline will read.
        int previous = indexFrom == 0 ? 0 : indexFrom - 1;
        int next = indexTo == values.length - 1 ? values.length - 1 : indexTo + 1;
        return isThreeAxis(values[previous])
                && isThreeAxis(values[indexFrom])
                && isThreeAxis(values[indexTo])
                && isThreeAxis(values[next]);
    }

    private static boolean isThreeAxis(float[] value) {
        return value.length == 3 || value.length == 6;
    }

    private static int postOffset(int length) {
        // Start of the second stored value: 6 gives 3 and 8 gives 4; other lengths hold a single
        // value, so the offset is 0.
        return switch (length) {
            case 6 -> 3;
            case 8 -> 4;
            default -> 0;
        };
    }

    private static int logicalLength(int length) {
        // Number of components in one stored value: 6 gives 3 and 8 gives 4; other lengths are
        // returned unchanged.
        return switch (length) {
            case 6 -> 3;
            case 8 -> 4;
            default -> length;
        };
    }

    private static void copyThree(float[] source, int offset, float[] result) {
        result[0] = source[offset];
        result[1] = source[offset + 1];
        result[2] = source[offset + 2];
    }
}
