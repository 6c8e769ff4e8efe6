// Stand-in for the accessory mod: each living entity gets an accessory inventory of a few slots on first use.
package top.theillusivec4.curios.api;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.items.ItemStackHandler;
import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;

public final class CuriosApi {
    private static final int SLOTS = 4;
    private static final Map<LivingEntity, ICuriosItemHandler> INVENTORIES = new WeakHashMap<>();

    private CuriosApi() {
    }

    public static synchronized LazyOptional<ICuriosItemHandler> getCuriosInventory(LivingEntity entity) {
        ICuriosItemHandler handler = INVENTORIES.computeIfAbsent(entity, ignored -> {
            ItemStackHandler slots = new ItemStackHandler(SLOTS);
            return () -> slots;
        });
        return LazyOptional.of(() -> handler);
    }
}
