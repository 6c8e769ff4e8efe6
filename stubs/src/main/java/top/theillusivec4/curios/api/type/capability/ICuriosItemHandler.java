// Stand-in for the accessory mod: an entity's accessory inventory.
package top.theillusivec4.curios.api.type.capability;

import net.minecraftforge.items.ItemStackHandler;

public interface ICuriosItemHandler {
    ItemStackHandler getEquippedCurios();
}
