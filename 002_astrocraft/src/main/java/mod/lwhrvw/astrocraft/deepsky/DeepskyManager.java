package mod.lwhrvw.astrocraft.deepsky;

import java.util.ArrayList;
import java.util.List;

import mod.lwhrvw.astrocraft.Astrocraft;
import mod.lwhrvw.astrocraft.LightingManager;
import mod.lwhrvw.astrocraft.SpyglassManager;
import mod.lwhrvw.astrocraft.StarRenderer;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.util.Mth;

import org.joml.Matrix4f;

/**
 * Holds the deepsky catalogue and draws the objects large enough to show as textures.
 *
 */
public class DeepskyManager {
    /** The load list naming the catalogue files under "background/". */
    private static final ResourceLocation LOAD_LIST = ResourceLocation.m_214293_("astrocraft", "background/loadlist.json");
    /** Surface magnitude per square degree that shows at full texture brightness. */
    private static final double FULL_BRIGHTNESS_SURFACE_MAGNITUDE = 4.0;

    private static List<DeepskyObject> objects = new ArrayList<>();

    public static void load(ResourceManager manager) {
        List<DeepskyObject> loaded = new ArrayList<>();
        DSOLoader.loadBackground(manager, LOAD_LIST).forEach(loaded::add);
        objects = loaded;
        int stars = 0;
        for (DeepskyObject dso : loaded) {
            if (dso instanceof CompactStarFile file) stars += file.stars.size();
        }
        Astrocraft.log("Loaded " + loaded.size() + " deepsky objects with " + stars + " catalogue stars");
    }

    public static List<DeepskyObject> getObjects() {
        return objects;
    }

    /**
     * Draws each object whose area is above the star resolution; smaller ones are drawn as stars
     * by StarRenderer.
     */
    public static void render(Matrix4f equatorial) {
        double zoom = SpyglassManager.getZoom();
        double bonus = SpyglassManager.getMagnitudeBonus();
        double resolution = StarRenderer.getResolution() / zoom;
        for (DeepskyObject dso : objects) {
            if (dso.magnitude + bonus > Astrocraft.CONFIG.magnitudeLimit || dso.getArea() <= resolution * resolution) continue;
            dso.render(equatorial, (float) zoom, bonus);
        }
    }

    /**
     * The brightness (0 to 1) of a texture that spreads the given magnitude over the given area in
     * square degrees, in the current sky darkness and spyglass.
     */
    public static float useTextureBrightness(double magnitude, double area) {
        double surfaceMagnitude = magnitude + 2.5 * Math.log10(Math.max(area, 1e-9));
        double brightness = Math.pow(2.512, FULL_BRIGHTNESS_SURFACE_MAGNITUDE - surfaceMagnitude)
                * LightingManager.getDeepskyVisibility() * SpyglassManager.getSurfaceBrightnessMultiplier();
        return (float) Mth.m_14008_(brightness, 0.0, 1.0);
    }
}
