/*
 * Boots one game with three mods, a resource pack of item light definitions and a shader pack,
 * then checks dynamic lights from held items, dropped items, mobs, gun flashes and external
 * handlers, and how shader packs and options turn them off. Each test hands a nested Runnable's
 * class name to Launcher.run with the shared loader, so the scenario's code runs against the
 * booted game classes. All four scenarios share that one booted game, so options they change stay
 * changed for the scenarios that follow. Light changes land a tick or frame later, so most checks
 * poll with ticksUntil instead of asserting once.
 */
package org.mibevia.embeddium.dynamiclights;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mibevia.embeddium.GameTestSupport.enterLevel;
import static org.mibevia.embeddium.GameTestSupport.ticksUntil;

import com.tacz.guns.item.ModernKineticGunItem;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

import me.jellysquid.mods.sodium.client.SodiumClientMod;

import net.irisshaders.iris.Iris;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.Ghast;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.mibevia.embeddium.GameTestSupport;
import org.mibevia.embeddium.api.DynamicLights;

import launcher.Launcher;

class DynamicLightsTest {
    /**
     * Set once by boot before any test, and reused by every Launcher.run call so all scenarios run
     * in the same booted game.
     */
    private static ClassLoader loader;

    @BeforeAll
    static void boot(@TempDir Path gameDir) throws Exception {
        // The pack's dynamiclights/item folder holds the definitions that ItemRules loads when it
        // reloads resources.
        Path items = gameDir.resolve("resourcepacks/lights/assets/test/dynamiclights/item");
        Files.createDirectories(items);
        // A luminance of 40 is above 15; ItemRules expects the loaded level to be clamped to 15.
        Files.writeString(items.resolve("stick.json"), "{\"item\": \"minecraft:stick\", \"luminance\": 40}");
        Files.writeString(items.resolve("torch.json"), "{\"item\": \"minecraft:torch\", \"luminance\": 5}");
        // The "block" value makes the item take its block's own light level, and water_sensitive
        // false exempts it from the underwater rule.
        Files.writeString(items.resolve("lantern.json"), "{\"item\": \"minecraft:lantern\", \"luminance\": \"block\", \"water_sensitive\": false}");
        // This file lacks its closing brace and cannot parse; ItemRules checks that the other
        // definitions still load around it.
        Files.writeString(items.resolve("bone.json"), "{\"item\": \"minecraft:stick\"");
        Files.createDirectories(gameDir.resolve("shaderpacks/Glow/shaders"));
        // HANDHELD_LIGHT in the pack's options is what SourceRules relies on when it selects
        // "Glow" and expects the part's own lights to switch off.
        Files.writeString(gameDir.resolve("shaderpacks/Glow/shaders/options.properties"), "HANDHELD_LIGHT=true\nSHADOW_QUALITY=high\n");
        // The second argument lists the mods to load and the third is the config JSON; "{}" leaves
        // every option at its default.
        loader = GameTestSupport.boot(gameDir, "tacz,oculus,curios", "{}");
    }

    @Test
    void aHeldTorchLightsNearbyBlocksAndEntitiesUntilDynamicLightsAreTurnedOff() throws Throwable {
        Launcher.run(loader, HeldTorch.class.getName());
    }

    @Test
    void aDroppedGlowstoneIsDrawnAtItsOwnLightAndAChargingGhastLightsItsBlock() throws Throwable {
        Launcher.run(loader, DroppedItemAndGhast.class.getName());
    }

    @Test
    void itemLightRules() throws Throwable {
        Launcher.run(loader, ItemRules.class.getName());
    }

    @Test
    void flashesExpireFailingHandlersAreDroppedAndShaderPackLightsTakeOver() throws Throwable {
        Launcher.run(loader, SourceRules.class.getName());
    }

    /**
     * Turns the renderer's light value at one block into the single level the assertions compare,
     * where 0 means unlit.
     */
    static int blockLight(Level level, int x, int y, int z) {
        return LightTexture.m_109883_(LevelRenderer.m_109541_(level, new BlockPos(x, y, z)));
    }

    /**
     * Checks the light around a player holding a light-giving item: none while spectating, then
     * lit blocks and entities, then dark again once the mode is OFF.
     */
    public static class HeldTorch implements Runnable {
        @Override
        public void run() {
            Minecraft minecraft = Minecraft.m_91087_();
            LocalPlayer player = enterLevel();
            player.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(Items.f_42054_));
            LivingEntity zombie = new LivingEntity(EntityType.f_20492_, player.m_9236_());
            zombie.m_6034_(3.5, 64, 0.5);
            ((ClientLevel) player.m_9236_()).m_104739_(zombie);
            // Nothing has rendered yet, so the block reads 0 here; the 12 expected later can only
            // come from the held item.
            assertEquals(0, blockLight(player.m_9236_(), 1, 64, 1));

            // A spectator gives no light, and leaving spectator mode lights the blocks again.
            player.setSpectator(true);
            // One frame is rendered while spectating, and the block must still read 0 after it.
            minecraft.m_91383_(true);
            assertEquals(0, blockLight(player.m_9236_(), 1, 64, 1));
            player.setSpectator(false);
            assertTrue(ticksUntil(() -> blockLight(player.m_9236_(), 1, 64, 1) == 12, 3_000), "the player lights its blocks after spectating");
            // The raw source level at the block is above 12 while the rounded block light reads
            // exactly 12.
            assertTrue(DynamicLights.getLightLevel(new BlockPos(1, 64, 1)) > 12.0);
            // A block 40 blocks away along both axes stays at 0, showing that the light does not
            // reach that far.
            assertEquals(0, blockLight(player.m_9236_(), 40, 64, 40));
            // Non-empty dirty sections show that the light change queued chunk-section rebuilds.
            assertFalse(minecraft.f_91060_.dirtySections.isEmpty());
            // The mob placed three blocks away along x is drawn at a light of at least 9.
            assertTrue(LightTexture.m_109883_(minecraft.entityRenderDispatcher.drawnLight.get(zombie.m_19879_())) >= 9);
            assertEquals(15, LightTexture.m_109883_(minecraft.itemRenderer.lastLight), "the held glowstone is drawn at its own light");

            // Only one frame is rendered with OFF. FAST is restored without another frame, so the
            // next two assertions read the state that the OFF frame left behind.
            SodiumClientMod.options().quality.dynamicLights = DynamicLightsMode.OFF;
            minecraft.m_91383_(true);
            SodiumClientMod.options().quality.dynamicLights = DynamicLightsMode.FAST;
            assertEquals(0, blockLight(player.m_9236_(), 1, 64, 1));
            assertEquals(0.0, DynamicLights.getLightLevel(new BlockPos(1, 64, 1)));
        }
    }

    /**
     * Spaces a dropped item, a ghast and a creeper 20 blocks apart along x, so each check reads
     * the block of only one of them.
     */
    public static class DroppedItemAndGhast implements Runnable {
        @Override
        public void run() {
            Minecraft minecraft = Minecraft.m_91087_();
            LocalPlayer player = enterLevel();
            ClientLevel level = (ClientLevel) player.m_9236_();
            ItemEntity glowstone = new ItemEntity(level, 20.5, 64, 0.5, new ItemStack(Items.f_42054_));
            level.m_104739_(glowstone);
            Ghast ghast = new Ghast(EntityType.f_20453_, level);
            ghast.m_6034_(40.5, 64, 0.5);
            level.m_104739_(ghast);
            Creeper creeper = new Creeper(EntityType.f_20558_, level);
            creeper.m_6034_(60.5, 64, 0.5);
            level.m_104739_(creeper);

            // The first check waits for the item's light to reach the blocks, and the second
            // checks that the item itself is drawn at 15.
            assertTrue(ticksUntil(() -> blockLight(level, 20, 64, 0) > 0, 3_000), "the dropped glowstone lights the blocks around it");
            assertEquals(15, LightTexture.m_109883_(minecraft.entityRenderDispatcher.itemEntityRenderer.drawnLight.get(glowstone.m_19879_())));
            assertEquals(0, blockLight(level, 40, 64, 0), "a resting ghast gives no light");

            // After this call the ghast's block must light, which the assertion message below
            // calls charging.
            ghast.m_32758_(true);
            assertTrue(ticksUntil(() -> blockLight(level, 40, 64, 0) > 0, 3_000), "a charging ghast lights its block");

            // The first swell step lights a creeper, and it goes dark once fully settled.
            creeper.m_32283_(1);
            creeper.m_8119_();
            creeper.m_32283_(0);
            assertTrue(ticksUntil(() -> blockLight(level, 60, 64, 0) > 0, 3_000), "a creeper that starts to swell lights its block");
            creeper.m_32283_(-1);
            assertTrue(ticksUntil(() -> blockLight(level, 60, 64, 0) == 0, 3_000), "a settled creeper gives no light");

            // Turning dropped-item lights off must clear both the block light and the item's drawn
            // light. The option is set back to true afterwards because later scenarios run in the
            // same game.
            SodiumClientMod.options().quality.dynamicLightDroppedItems = false;
            assertTrue(ticksUntil(() -> blockLight(level, 20, 64, 0) == 0, 3_000));
            assertEquals(0, LightTexture.m_109883_(minecraft.entityRenderDispatcher.itemEntityRenderer.drawnLight.get(glowstone.m_19879_())));
            SodiumClientMod.options().quality.dynamicLightDroppedItems = true;
        }
    }

    /**
     * Checks item light lookups: the water rule through the three-argument lookup, then levels
     * loaded from the pack written in boot after a resource reload.
     */
    public static class ItemRules implements Runnable {
        @Override
        public void run() {
            LocalPlayer player = enterLevel();
            ItemStack lantern = new ItemStack(Items.f_42053_);
            ItemStack glowstone = new ItemStack(Items.f_42054_);

            // Water-sensitive items go dark underwater, others do not; the flag only counts when water is respected.
            player.setInWater(true);
            // The third argument decides whether water counts. The lantern gives 0 when it does
            // and 15 when it does not, while glowstone gives 15 either way.
            assertEquals(0, ItemLightRegistry.getLightLevel(lantern, player, true));
            assertEquals(15, ItemLightRegistry.getLightLevel(lantern, player, false));
            assertEquals(15, ItemLightRegistry.getLightLevel(glowstone, player, true));

            // Resource definitions: a level over 15 is clamped, a definition beats the block's own
            // light, "block" takes it, and a broken file is skipped while the others load.
            Minecraft.m_91087_().m_91391_();
            // These lookups run after the resource reload on the line above, so the pack's
            // definitions are loaded. The expected 15, 5, 15 and 10 match, in order, the clamp,
            // definition, "block" and code-registration cases listed in the comment above.
            assertEquals(15, ItemLightRegistry.getLightLevel(new ItemStack(Items.f_42398_), false));
            assertEquals(5, ItemLightRegistry.getLightLevel(new ItemStack(Items.f_42000_), false));
            assertEquals(15, ItemLightRegistry.getLightLevel(new ItemStack(Items.f_42781_), false));
            assertEquals(10, ItemLightRegistry.getLightLevel(new ItemStack(Items.f_42593_), false), "a level registered in code wins");
        }
    }

    /**
     * Checks three light sources in turn, each of which changes shared state: a gun's timed flash,
     * an external handler that throws, and shader packs that bring their own held-item light.
     */
    public static class SourceRules implements Runnable {
        @Override
        public void run() {
            Minecraft minecraft = Minecraft.m_91087_();
            LocalPlayer player = enterLevel();
            Level level = player.m_9236_();

            // A gun's fire flashes light 1.25 blocks ahead of the eyes, until the flash expires.
            minecraft.m_91383_(true);
            // The frame after the shot brings the flash into the block light. It has to reach at
            // least 14 at once, then fall to 0 once the flash expires.
            new ModernKineticGunItem().shoot(player);
            minecraft.m_91383_(true);
            assertTrue(blockLight(level, 0, 65, 1) >= 14, "flash at " + blockLight(level, 0, 65, 1));
            assertTrue(ticksUntil(() -> blockLight(level, 0, 65, 1) == 0, 3_000), "the flash expired");

            // An external handler that throws is dropped, and its entity stays dark.
            LivingEntity blaze = new LivingEntity(EntityType.f_20550_, level);
            ((ClientLevel) level).m_104739_(blaze);
            // The handler always throws, so the next frame that queries it must remove it, and
            // hasHandler then reports false.
            ExternalDynamicLightHandlers.register(EntityType.f_20550_, entity -> {
                throw new IllegalStateException("broken handler");
            });
            // Clearing the source caches makes the next frame ask the handlers again instead of
            // reusing the sources it already holds.
            DynamicLightManager.getInstance().invalidateSourceCaches();
            minecraft.m_91383_(true);
            assertFalse(ExternalDynamicLightHandlers.hasHandler(EntityType.f_20550_));

            // A shader pack with its own held-item light option turns the part's lights off.
            player.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(Items.f_42054_));
            DynamicLightManager.getInstance().invalidateSourceCaches();
            minecraft.m_91383_(true);
            assertTrue(blockLight(level, 1, 64, 1) > 0);
            // Records the renderer-reset count before the pack change, so the check below can wait
            // for exactly two resets caused by that change.
            int reloads = minecraft.f_91060_.allChangedCount;
            try {
                Iris.getIrisConfig().setShaderPackName("Glow");
                Iris.reload();
            } catch (IOException exception) {
                // Runnable.run cannot throw the checked IOException, so it is rethrown unchecked
                // and still fails the test.
                throw new UncheckedIOException(exception);
            }
            assertTrue(ticksUntil(() -> blockLight(level, 1, 64, 1) == 0, 3_000), "the shader pack's own lights took over");
            // Once the pack change's renderer resets are done, the setting off and on again lets the same pack take over again.
            assertTrue(ticksUntil(() -> minecraft.f_91060_.allChangedCount == reloads + 2, 3_000));
            SodiumClientMod.options().quality.disableDynamicLightsWhenShaderHasOwnLights = false;
            assertTrue(ticksUntil(() -> blockLight(level, 1, 64, 1) > 0, 3_000));
            SodiumClientMod.options().quality.disableDynamicLightsWhenShaderHasOwnLights = true;
            assertTrue(ticksUntil(() -> blockLight(level, 1, 64, 1) == 0, 3_000), "the same pack's lights took over again");
            try {
                // A null pack name switches shader packs off again, so later scenarios in the same
                // game start without "Glow".
                Iris.getIrisConfig().setShaderPackName(null);
                Iris.reload();
            } catch (IOException exception) {
                throw new UncheckedIOException(exception);
            }
        }
    }

}
