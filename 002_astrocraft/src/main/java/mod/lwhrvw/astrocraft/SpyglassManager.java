/*
 * Tracks the spyglass. A scroll-driven zoom kept between 10 and 500 gives the field-of-view
 * multiplier. Player height, deepsky visibility and a zoom-based limit give the magnitude bonus
 * that StarRenderer uses to key and fill its buffers. Asking for the bonus while the spyglass is
 * not in use resets the zoom.
 */
package mod.lwhrvw.astrocraft;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector4f;

/**
 * Tracks spyglass use, its zoom level and the resulting magnitude bonus.
 */
public class SpyglassManager {
    private static final float MIN_ZOOM = 10;
    private static final float MAX_ZOOM = 500;
    /**
     * Equals 10^0.2, so five scroll steps multiply the zoom by 10.
     */
    private static final float SCROLL_MULT = 1.584893192f;
    private static float zoom = MIN_ZOOM;

    public static boolean isInUse() {
        Minecraft client = Minecraft.m_91087_();
        return client.f_91074_ != null && client.f_91066_.m_92176_().m_90612_() && client.f_91074_.m_150108_();
    }

    /**
     * Returns false only when scrolling down at minimum zoom, and the sound still plays then; a
     * zero scroll changes nothing and returns true.
     */
    public static boolean onMouseScroll(double vertical) {
        Minecraft client = Minecraft.m_91087_();
        // Play the sound for any scroll direction
        if (client.f_91074_ != null) client.f_91074_.m_5496_(SoundEvents.f_144231_, 0.25f, 1.0f);

        if (vertical > 0) zoom *= SCROLL_MULT;
        else if (vertical < 0) {
            if (zoom > MIN_ZOOM) zoom /= SCROLL_MULT;
            else return false;
        }
        zoom = Mth.m_14036_(zoom, MIN_ZOOM, MAX_ZOOM);
        return true;
    }

    public static void resetZoom() {
        zoom = MIN_ZOOM;
    }

    public static float getFovMultiplier() {
        // Gives 1 at minimum zoom and 0.02 at maximum.
        return MIN_ZOOM / zoom;
    }

    public static double getZoom() {
        Minecraft client = Minecraft.m_91087_();
        if (client.f_91074_ == null) return 1;
        else return 1.0 / client.f_91074_.m_108565_();
    }

    private static double getBonusLimit() {
        // This is −5·log10(zoom): −5 at zoom 10 and −10 at zoom 100.
        return -5.0 * Math.log10(zoom);
    }

    public static double getMagnitudeBonus() {
        if (!isInUse()) {
            resetZoom();
            return 0.0;
        }
        Minecraft client = Minecraft.m_91087_();
        ClientLevel world = client.f_91073_;
        LocalPlayer player = client.f_91074_;
        if (world == null || player == null) return 0.0;
        double bonus = -4.0;
        bonus -= player.m_20186_() / 128.0;
        bonus -= 4.0 * LightingManager.getDeepskyVisibility();
        // The bonus cannot fall below the zoom limit: at height 64 with visibility 1, −4 − 0.5 − 4
        // = −8.5 is raised to −5 at zoom 10.
        return Math.max(bonus, getBonusLimit());
    }

    public static double getSurfaceBrightnessMultiplier() {
        if (isInUse()) {
            // This local hides the scroll zoom field and takes its value from the player instead.
            double zoom = getZoom();
            return Math.pow(2.512, -getMagnitudeBonus()) / zoom / zoom;
        } else return 1;
    }

    public static Vector3f getEquatorialDirection() {
        // With w = 0 the vector is a direction, so any translation in the matrix is ignored; the
        // equatorial matrix must already be set.
        Vector4f equ = new Vector4f(0, 0, 1, 0).mul(new Matrix4f(SkyRenderer.getEquatorialMatrix()).invert());
        return new Vector3f(equ.x, equ.y, equ.z).negate();
    }
}
