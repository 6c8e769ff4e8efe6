// Stand-in for the gun mod: linear interpolation of three values.
package com.tacz.guns.api.client.animation.interpolator;

import com.tacz.guns.api.client.animation.AnimationChannelContent;

public class Linear implements Interpolator {
    private AnimationChannelContent content;

    @Override
    public void compile(AnimationChannelContent content) {
        this.content = content;
    }

    @Override
    public float[] interpolate(int indexFrom, int indexTo, float alpha) {
        float[] from = this.content.values[indexFrom];
        float[] to = this.content.values[indexTo];
        int offset = from.length == 6 ? 3 : 0;
        float[] result = new float[3];
        for (int i = 0; i < 3; i++) {
            result[i] = indexFrom == indexTo ? from[i + offset] : from[i + offset] * (1 - alpha) + to[i] * alpha;
        }
        return result;
    }
}
