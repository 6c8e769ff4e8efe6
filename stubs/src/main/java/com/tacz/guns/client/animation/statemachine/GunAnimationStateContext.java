// Stand-in for the gun mod: the animation context of the held gun; setting the gun resolves its id.
package com.tacz.guns.client.animation.statemachine;

import net.minecraft.world.item.ItemStack;

public class GunAnimationStateContext {
    private ItemStack currentGunItem;
    private String currentGunId = "";
    public int lookups;

    public void setCurrentGunItem(ItemStack currentGunItem) {
        this.lookups++;
        this.currentGunItem = currentGunItem;
        this.currentGunId = currentGunItem.m_41783_() == null ? "" : currentGunItem.m_41783_().m_128461_("GunId");
    }

    public String getCurrentGunId() {
        return this.currentGunId;
    }
}
