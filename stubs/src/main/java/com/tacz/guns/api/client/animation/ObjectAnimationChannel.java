// Stand-in for the gun mod: a keyframed channel that interpolates at a time and hands the value to its listeners.
package com.tacz.guns.api.client.animation;

import com.tacz.guns.api.client.animation.interpolator.Interpolator;

import java.util.ArrayList;
import java.util.List;

public class ObjectAnimationChannel {
    public final ChannelType type;
    public AnimationChannelContent content = new AnimationChannelContent();
    public Interpolator interpolator;
    private boolean transitioning;
    private final List<AnimationListener> listeners = new ArrayList<>();

    public ObjectAnimationChannel(ChannelType type) {
        this.type = type;
    }

    public List<AnimationListener> getListeners() {
        return this.listeners;
    }

    public void addListener(AnimationListener listener) {
        this.listeners.add(listener);
    }

    public void update(float globalTimeInS, boolean override) {
        if (this.transitioning) {
            return;
        }
        float[] times = this.content.keyframeTimeS;
        int before = 0;
        while (before + 1 < times.length && globalTimeInS >= times[before + 1]) {
            before++;
        }
        int after = Math.min(times.length - 1, before + 1);
        float alpha = globalTimeInS <= times[0] ? 0 : globalTimeInS >= times[times.length - 1] ? 1
                : (globalTimeInS - times[before]) / (times[after] - times[before]);
        float[] result = this.interpolator.interpolate(before, after, alpha);
        for (AnimationListener listener : this.listeners) {
            listener.update(result, override);
        }
    }

    public enum ChannelType {
        TRANSLATION, ROTATION, SCALE
    }
}
