// Stand-in for the gun mod: spherical interpolation of rotation quaternions.
package com.tacz.guns.api.client.animation.interpolator;

import com.tacz.guns.api.client.animation.AnimationChannelContent;

import org.joml.Quaternionf;

public class SLerp implements Interpolator {
    private AnimationChannelContent content;

    @Override
    public void compile(AnimationChannelContent content) {
        this.content = content;
    }

    @Override
    public float[] interpolate(int indexFrom, int indexTo, float alpha) {
        float[] from = this.content.values[indexFrom];
        float[] to = this.content.values[indexTo];
        int offset = from.length == 8 ? 4 : 0;
        Quaternionf a = new Quaternionf(from[offset], from[offset + 1], from[offset + 2], from[offset + 3]);
        Quaternionf b = indexFrom == indexTo ? new Quaternionf(a) : new Quaternionf(to[0], to[1], to[2], to[3]);
        a.slerp(b, alpha);
        return new float[]{a.x(), a.y(), a.z(), a.w()};
    }
}
