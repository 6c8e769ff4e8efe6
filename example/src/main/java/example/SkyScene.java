package example;

import com.mojang.blaze3d.systems.RenderSystem;

import mod.lwhrvw.astrocraft.SkyRenderer;
import mod.lwhrvw.astrocraft.SpyglassManager;
import mod.lwhrvw.astrocraft.StarRenderer;
import mod.lwhrvw.astrocraft.planets.Body;
import mod.lwhrvw.astrocraft.planets.PlanetManager;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;

import org.joml.Vector3d;
import org.joml.Vector4f;

/**
 * The sky at night: what one frame draws, the sky turning with time and latitude, the planets
 * moving, and the spyglass zooming.
 */
final class SkyScene {
    private SkyScene() {
    }

    static void run() {
        Minecraft minecraft = Minecraft.m_91087_();
        ClientLevel level = minecraft.f_91073_;
        level.m_104752_(18000);
        RenderSystem.DRAWS.clear();
        minecraft.m_91383_(true);
        System.out.println("Sky draws at midnight:");
        RenderSystem.DRAWS.forEach(draw -> System.out.println("  " + draw));
        for (StarRenderer.Level starLevel : StarRenderer.Level.values()) {
            System.out.println("Star buffer " + starLevel + ": " + StarRenderer.getBuffer(starLevel).getUploaded().vertices().size() + " vertices");
        }

        for (long time : new long[]{18000, 19000, 18000 + 24000 * 60}) {
            level.m_104752_(time);
            minecraft.m_91383_(true);
            System.out.printf("World time %d: pole at altitude %.2f (latitude %.1f), Vega at %s; Mars at %s, Jupiter at %s AU%n", time,
                    altitude(0, 90), SkyRenderer.getLatitude(), direction(279.235, 38.784), planet("mars"), planet("jupiter"));
        }
        SkyRenderer.options.latitude = -33.9;
        minecraft.m_91383_(true);
        System.out.printf("At latitude %.1f the pole stands at altitude %.2f%n", SkyRenderer.getLatitude(), altitude(0, 90));

        minecraft.f_91074_.setScoping(true);
        minecraft.f_91066_.m_92176_().m_7249_(true);
        for (int scroll = 0; scroll <= 6; scroll += 3) {
            minecraft.m_91383_(true);
            System.out.printf("Spyglass after %d scrolls: field of view %.2f, magnitude bonus %.2f%n", scroll, minecraft.f_91063_.lastFov, SpyglassManager.getMagnitudeBonus());
            for (int i = 0; i < 3; i++) {
                minecraft.f_91067_.m_91526_(minecraft.m_91268_().m_85439_(), 0, 1);
            }
        }
    }

    private static double altitude(double ra, double de) {
        Vector4f position = new Vector4f(StarRenderer.getPosition(ra, de), 1).mul(SkyRenderer.getEquatorialMatrix());
        return Math.toDegrees(Math.asin(Math.abs(position.y) / SkyRenderer.DEPTH));
    }

    private static String direction(double ra, double de) {
        Vector4f position = new Vector4f(StarRenderer.getPosition(ra, de), 1).mul(SkyRenderer.getEquatorialMatrix());
        return String.format("(%.1f, %.1f, %.1f)", position.x, position.y, position.z);
    }

    private static String planet(String name) {
        Body body = PlanetManager.find(name);
        Vector3d position = PlanetManager.getPosition(body, PlanetManager.getSimTime());
        return String.format("(%.3f, %.3f, %.3f)", position.x, position.y, position.z);
    }
}
