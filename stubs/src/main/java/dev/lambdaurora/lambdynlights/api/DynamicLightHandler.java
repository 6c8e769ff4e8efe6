// Stand-in for the dynamic-light handler API: gives an entity's luminance.
package dev.lambdaurora.lambdynlights.api;

public interface DynamicLightHandler<T> {
    int getLuminance(T lightSource);

    default boolean isWaterSensitive(T lightSource) {
        return false;
    }
}
