// Stand-in for the gun mod: holds a keyframe's value until the next keyframe.
package com.tacz.guns.api.client.animation.interpolator;

import com.tacz.guns.api.client.animation.AnimationChannelContent;

import java.util.Arrays;

public class Step implements Interpolator {
    private AnimationChannelContent content;

    @Override
    public void compile(AnimationChannelContent content) {
        this.content = content;
    }

    @Override
    public float[] interpolate(int indexFrom, int indexTo, float alpha) {
        int index = alpha >= 1 && indexFrom != indexTo ? indexTo : indexFrom;
        float[] value = this.content.values[index];
        int half = value.length == 6 || value.length == 8 ? value.length / 2 : value.length;
        int offset = index == indexFrom && half != value.length ? half : 0;
        return Arrays.copyOfRange(value, offset, offset + half);
    }
}
