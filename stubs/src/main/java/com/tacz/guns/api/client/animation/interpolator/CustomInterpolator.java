// Stand-in for the gun mod: per-keyframe lerp modes (linear or Catmull-Rom) over three values.
package com.tacz.guns.api.client.animation.interpolator;

import com.tacz.guns.api.client.animation.AnimationChannelContent;
import com.tacz.guns.util.math.MathUtil;

public class CustomInterpolator implements Interpolator {
    private AnimationChannelContent content;

    @Override
    public void compile(AnimationChannelContent content) {
        this.content = content;
    }

    @Override
    public float[] interpolate(int indexFrom, int indexTo, float alpha) {
        float[][] values = this.content.values;
        float[] from = values[indexFrom];
        int fromOffset = from.length == 6 ? 3 : 0;
        float[] result = new float[3];
        if (indexFrom == indexTo) {
            System.arraycopy(from, alpha > 0 ? fromOffset : 0, result, 0, 3);
            return result;
        }
        boolean catmullRom = this.content.lerpModes[indexFrom] == AnimationChannelContent.LerpMode.CATMULLROM
                || this.content.lerpModes[indexTo] == AnimationChannelContent.LerpMode.CATMULLROM;
        float[] previous = values[indexFrom == 0 ? 0 : indexFrom - 1];
        float[] next = values[indexTo == values.length - 1 ? values.length - 1 : indexTo + 1];
        int previousOffset = previous.length == 6 ? 3 : 0;
        for (int axis = 0; axis < 3; axis++) {
            result[axis] = catmullRom
                    ? MathUtil.splineCurve(new float[]{previous[previousOffset + axis], from[axis], values[indexTo][axis], next[axis]}, 0.5f, alpha)
                    : from[fromOffset + axis] * (1 - alpha) + values[indexTo][axis] * alpha;
        }
        return result;
    }
}
