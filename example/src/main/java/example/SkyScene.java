/*
 * Prints what RenderSystem records for one m_91383_(true) call, then turns scoping on and prints
 * the field of view and SpyglassManager's magnitude bonus after 0, 3 and 6 scroll events, and ends
 * with the field of view and hotbar slot in third-person back.
 */
package example;

import com.mojang.blaze3d.systems.RenderSystem;

import mod.lwhrvw.astrocraft.SpyglassManager;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;

/**
 * The sky at night: what one frame draws, then the player looks through a spyglass and scrolls,
 * in first person and in third.
 */
final class SkyScene {
    private SkyScene() {
    }

    static void run() {
        Minecraft minecraft = Minecraft.m_91087_();
        minecraft.f_91073_.m_104752_(18000);
        // Cleared first so the printed list holds only the draws recorded by the call that
        // follows.
        RenderSystem.DRAWS.clear();
        minecraft.m_91383_(true);
        System.out.println("Sky draws at midnight:");
        // The matrix text spans several lines, so its newlines become spaces to keep each draw on
        // one printed line.
        RenderSystem.DRAWS.forEach(draw -> System.out.println("  " + draw + (draw.modelView() != null ? " model-view " + draw.modelView().toString().replace('\n', ' ') : "")));

        minecraft.f_91074_.setScoping(true);
        for (int scroll = 0; scroll <= 6; scroll += 3) {
            minecraft.m_91383_(true);
            System.out.printf("Spyglass after %d scrolls: field of view %.2f, magnitude bonus %.2f%n", scroll, minecraft.f_91063_.lastFov,
                    SpyglassManager.getMagnitudeBonus());
            // Each pass prints before these three scrolls, so the labels 0, 3 and 6 count the
            // scrolls already made.
            for (int i = 0; i < 3; i++) {
                minecraft.f_91067_.m_91526_(minecraft.m_91268_().m_85439_(), 0, 1);
            }
        }
        minecraft.f_91066_.m_92157_(CameraType.THIRD_PERSON_BACK);
        minecraft.f_91067_.m_91526_(minecraft.m_91268_().m_85439_(), 0, 1);
        minecraft.m_91383_(true);
        System.out.printf("Spyglass in third person: field of view %.2f, hotbar slot %d after a scroll%n", minecraft.f_91063_.lastFov, minecraft.f_91074_.selectedSlot);
    }
}
