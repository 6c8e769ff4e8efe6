// Stand-in for the gun mod: receives a channel's value.
package com.tacz.guns.api.client.animation;

public interface AnimationListener {
    void update(float[] values, boolean additive);
}
