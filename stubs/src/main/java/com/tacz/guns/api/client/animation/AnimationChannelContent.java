// Stand-in for the gun mod: keyframe times and values of an animation channel.
package com.tacz.guns.api.client.animation;

public class AnimationChannelContent {
    public float[] keyframeTimeS;
    public float[][] values;
    public LerpMode[] lerpModes;

    public enum LerpMode {
        LINEAR, CATMULLROM, SPHERICAL_LINEAR, SPHERICAL_SQUAD
    }
}
