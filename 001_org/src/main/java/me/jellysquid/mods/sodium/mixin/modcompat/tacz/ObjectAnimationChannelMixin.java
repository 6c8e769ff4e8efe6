/*
 * Replaces ObjectAnimationChannel.update with a version that fills two per-channel scratch arrays
 * instead of allocating temporary ones. It finds the keyframe at or before the given time, reusing
 * the previous index while time moves forward, and computes the blend fraction toward the next
 * keyframe. TaczAnimationInterpolation produces the values, which go to every listener. When its
 * preconditions fail or interpolation returns null, it returns without cancelling, so the original
 * update runs.
 */
package me.jellysquid.mods.sodium.mixin.modcompat.tacz;

import com.tacz.guns.api.client.animation.AnimationChannelContent;
import com.tacz.guns.api.client.animation.AnimationListener;
import com.tacz.guns.api.client.animation.ObjectAnimationChannel;
import com.tacz.guns.api.client.animation.interpolator.Interpolator;

import java.util.Arrays;
import java.util.List;

import org.mibevia.embeddium.compat.tacz.TaczAnimationInterpolation;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = ObjectAnimationChannel.class, remap = false)
public abstract class ObjectAnimationChannelMixin {
    @Shadow @Final public ObjectAnimationChannel.ChannelType type;
    @Shadow public AnimationChannelContent content;
    @Shadow public Interpolator interpolator;
    @Shadow private boolean transitioning;

    /**
     * Output buffers of three and four elements handed to interpolate. Each channel instance owns
     * one pair and reuses it on every update.
     */
    @Unique private final float[] embeddium$result3 = new float[3];
    @Unique private final float[] embeddium$result4 = new float[4];
    @Unique private int embeddium$lastKeyframe;
    /**
     * NaN marks that no time has been seen yet, which forces a binary search on the first lookup.
     */
    @Unique private float embeddium$lastTime = Float.NaN;

    @Shadow
    public abstract List<AnimationListener> getListeners();

    @Inject(method = "update", at = @At("HEAD"), cancellable = true)
    private void embeddium$updateWithoutTemporaryArrays(float globalTimeInS, boolean override, CallbackInfo ci) {
        // While transitioning, the whole update is cancelled, so neither this code nor the
        // original moves the listeners.
        if (this.transitioning) {
            ci.cancel();
            return;
        }

        float[] timeline = this.content.keyframeTimeS;
        // The original update still runs for a missing or empty timeline, a values array of a
        // different length, or no interpolator.
        if (timeline == null || timeline.length == 0 || this.content.values == null
                || this.content.values.length != timeline.length || this.interpolator == null) {
            return;
        }

        int indexBefore = embeddium$findKeyframe(globalTimeInS, timeline);
        // Clamped so the last keyframe pairs with itself.
        int indexAfter = Math.min(timeline.length - 1, indexBefore + 1);
        float alpha = embeddium$computeAlpha(globalTimeInS, indexBefore, timeline);

        float[] lerpRes = TaczAnimationInterpolation.interpolate(this.interpolator, this.content, indexBefore, indexAfter, alpha, this.embeddium$result3, this.embeddium$result4);
        if (lerpRes == null) {
            return;
        }

        List<AnimationListener> listeners = this.getListeners();
        for (AnimationListener listener : listeners) {
            listener.update(lerpRes, override);
        }
        ci.cancel();
    }

    @Unique
    private int embeddium$findKeyframe(float globalTimeInS, float[] timeline) {
        int index = this.embeddium$lastKeyframe;
        // The fast path needs time not to have gone back since the last call and the cached index
        // to point at a keyframe at or before the time. The negated >= tests also send a NaN time
        // to the binary search.
        if (Float.isNaN(this.embeddium$lastTime) || !(globalTimeInS >= this.embeddium$lastTime)
                || index < 0 || index >= timeline.length || !(globalTimeInS >= timeline[index])) {
            index = Arrays.binarySearch(timeline, globalTimeInS);
            if (index < 0) {
                // On a miss, binarySearch returns -(insertion point) - 1, so -index - 2 is the
                // keyframe before the time. For timeline [0, 1, 2] and time 1.5 it returns -3,
                // giving 1. A time below 0 gives -1, which is clamped to 0.
                index = Math.max(0, -index - 2);
            }
        } else {
            // Walks forward past every keyframe the time has reached since the cached index.
            while (index + 1 < timeline.length && globalTimeInS >= timeline[index + 1]) {
                index++;
            }
        }

        this.embeddium$lastKeyframe = index;
        this.embeddium$lastTime = globalTimeInS;
        return index;
    }

    @Unique
    private float embeddium$computeAlpha(float globalTimeInS, int indexBefore, float[] timeline) {
        // The end cases return early, which keeps indexBefore + 1 in range below, since any time
        // under the last keyframe leaves indexBefore at most length - 2. With [0, 1, 2], time 1.5
        // and indexBefore 1, the result is (1.5 - 1) / (2 - 1) = 0.5.
        if (globalTimeInS <= timeline[0]) {
            return 0.0F;
        }
        if (globalTimeInS >= timeline[timeline.length - 1]) {
            return 1.0F;
        }
        float timeBefore = timeline[indexBefore];
        float timeAfter = timeline[indexBefore + 1];
        return (globalTimeInS - timeBefore) / (timeAfter - timeBefore);
    }
}
