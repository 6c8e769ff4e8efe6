// Stand-in for the gun mod: the animation context of the held gun.
package com.tacz.guns.client.animation.statemachine;

import net.minecraft.world.item.ItemStack;

public class GunAnimationStateContext {
    private ItemStack currentGunItem;

    public void setCurrentGunItem(ItemStack currentGunItem) {
        this.currentGunItem = currentGunItem;
    }
}
