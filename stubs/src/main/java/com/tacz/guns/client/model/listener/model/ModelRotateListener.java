// Stand-in for the gun mod: sets a part's extra rotation from a rotation channel (Euler angles or a quaternion).
package com.tacz.guns.client.model.listener.model;

import com.tacz.guns.api.client.animation.AnimationListener;
import com.tacz.guns.client.model.bedrock.ModelRendererWrapper;
import com.tacz.guns.util.math.MathUtil;

import org.joml.Quaternionf;

public class ModelRotateListener implements AnimationListener {
    private final ModelRendererWrapper rendererWrapper;

    public ModelRotateListener(ModelRendererWrapper rendererWrapper) {
        this.rendererWrapper = rendererWrapper;
    }

    @Override
    public void update(float[] values, boolean additive) {
        Quaternionf rotation = values.length == 4 ? new Quaternionf(values[0], values[1], values[2], values[3])
                : MathUtil.toQuaternion(values[0], values[1], values[2], new Quaternionf());
        if (additive) {
            rotation.mul(this.rendererWrapper.getAdditionalQuaternion());
        }
        this.rendererWrapper.getAdditionalQuaternion().set(rotation);
    }
}
