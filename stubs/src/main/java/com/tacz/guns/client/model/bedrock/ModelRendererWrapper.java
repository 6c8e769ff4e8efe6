// Stand-in for the gun mod: animation access to a model part.
package com.tacz.guns.client.model.bedrock;

import org.joml.Quaternionf;

public class ModelRendererWrapper {
    private final BedrockPart part;

    public ModelRendererWrapper(BedrockPart part) {
        this.part = part;
    }

    public Quaternionf getAdditionalQuaternion() {
        return this.part.additionalQuaternion;
    }
}
