/*
 * Builds a small scene of light sources around the player and takes readings in stages. Each stage
 * changes one thing, either an entity or a global option, runs some frames and then prints one
 * line of light values from fixed probe positions. The stages build on each other because no
 * option is ever restored: the gun and OFF readings are taken with dropped-item lights already
 * off. Entities that depend on optional mods are added only when ModList reports those mods as
 * loaded.
 */
package example;

import com.tacz.guns.item.ModernKineticGunItem;

import me.jellysquid.mods.sodium.client.SodiumClientMod;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Ghast;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.items.ItemStackHandler;

import org.mibevia.embeddium.api.DynamicLights;
import org.mibevia.embeddium.dynamiclights.DynamicLightsMode;
import org.mibevia.embeddium.dynamiclights.ItemLightRegistry;

import top.theillusivec4.curios.api.CuriosApi;

/**
 * Dynamic lights in the session's level: the player holds a torch, a zombie stands near, a
 * glowstone lies on the ground, a ghast charges, and (with the accessory mod) a villager wears a glowstone.
 */
final class LightScene {
    private LightScene() {
    }

    static void run() throws InterruptedException {
        Minecraft minecraft = Minecraft.m_91087_();
        ClientLevel level = minecraft.f_91073_;
        minecraft.f_91074_.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(Items.f_42000_));
        // Reads the registry's value for the held stack directly, apart from anything that has
        // been drawn.
        System.out.println("Torch light level from the item registry: " + ItemLightRegistry.getLightLevel(new ItemStack(Items.f_42000_), false));

        // Each source stands next to one of print's probes: the zombie near the player, the
        // dropped stack at x 20.5 by (21, 64, 1), and the ghast at 40.5 by (40, 64, 0).
        LivingEntity zombie = new LivingEntity(EntityType.f_20492_, level);
        zombie.m_6034_(3.5, 64, 0.5);
        level.m_104739_(zombie);
        ItemEntity glowstone = new ItemEntity(level, 20.5, 64, 0.5, new ItemStack(Items.f_42054_));
        level.m_104739_(glowstone);
        Ghast ghast = new Ghast(EntityType.f_20453_, level);
        ghast.m_6034_(40.5, 64, 0.5);
        level.m_104739_(ghast);
        // Without curios there is no villager, so no source is placed by the (1, 64, 31) probe.
        if (ModList.get().isLoaded("curios")) {
            LivingEntity villager = new LivingEntity(EntityType.f_20492_, level);
            villager.m_6034_(0.5, 64, 30.5);
            level.m_104739_(villager);
            // The stack goes into curio slot 0; if resolve() finds no curios inventory, nothing is
            // equipped.
            CuriosApi.getCuriosInventory(villager).resolve().ifPresent(curios -> ((ItemStackHandler) curios.getEquippedCurios()).setStackInSlot(0, new ItemStack(Items.f_42054_)));
        }
        // 100 frames run before the first reading rather than reading straight away.
        frames(100);
        print("Held torch", minecraft, zombie, glowstone);
        // print's title calls this the ghast charging, and 40 frames pass before the reading.
        ghast.m_32758_(true);
        frames(40);
        print("The ghast charges", minecraft, zombie, glowstone);
        // The option is changed in place and never restored, so every later stage runs with
        // dropped-item lights off.
        SodiumClientMod.options().quality.dynamicLightDroppedItems = false;
        frames(40);
        print("Dropped item lights off", minecraft, zombie, glowstone);

        // The gun stage runs only when tacz is loaded, and reads (0, 65, 1) one frame after the
        // shot.
        if (ModList.get().isLoaded("tacz")) {
            new ModernKineticGunItem().shoot(minecraft.f_91074_);
            frames(1);
            System.out.println("Gun fired: light 1 block ahead of the player " + DynamicLights.getLightLevel(new BlockPos(0, 65, 1)));
        }

        // Only 2 frames pass after the switch, so the reading shows the state right after dynamic
        // lights are set to OFF.
        SodiumClientMod.options().quality.dynamicLights = DynamicLightsMode.OFF;
        frames(2);
        print("Dynamic lights OFF", minecraft, zombie, glowstone);
    }

    /**
     * Each frame calls m_91398_ and then m_91383_(true) and waits 50 ms, so frames(100) lasts at
     * least 5 seconds.
     */
    private static void frames(int count) throws InterruptedException {
        for (int i = 0; i < count; i++) {
            Minecraft.m_91087_().m_91398_();
            Minecraft.m_91087_().m_91383_(true);
            Thread.sleep(50);
        }
    }

    /**
     * All values come from the same moment after the last frames call; the zombie and glowstone
     * values are looked up by entity id in the renderers' drawnLight maps, and the last value is
     * DynamicLights' own reading at (1, 64, 1).
     */
    private static void print(String title, Minecraft minecraft, LivingEntity zombie, ItemEntity glowstone) {
        System.out.printf("%s: block light next to the player %d, by the dropped glowstone %d (its model drawn at %d), by the villager %d,"
                        + " by the ghast %d, far away %d; zombie drawn at block light %d, hand at %d; DynamicLights.getLightLevel next to the player %.2f%n",
                title, block(minecraft, 1, 64, 1), block(minecraft, 21, 64, 1),
                LightTexture.m_109883_(minecraft.entityRenderDispatcher.itemEntityRenderer.drawnLight.get(glowstone.m_19879_())),
                block(minecraft, 1, 64, 31), block(minecraft, 40, 64, 0), block(minecraft, 60, 64, 60),
                LightTexture.m_109883_(minecraft.entityRenderDispatcher.drawnLight.get(zombie.m_19879_())),
                LightTexture.m_109883_(minecraft.itemInHandRenderer.lastLight), DynamicLights.getLightLevel(new BlockPos(1, 64, 1)));
    }

    /**
     * Reads LevelRenderer.m_109541_ at the position in the current level and passes it through
     * LightTexture.m_109883_, the same step print uses for the drawn values.
     */
    private static int block(Minecraft minecraft, int x, int y, int z) {
        return LightTexture.m_109883_(LevelRenderer.m_109541_(minecraft.f_91073_, new BlockPos(x, y, z)));
    }
}
