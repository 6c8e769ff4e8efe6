/*
 * Builds the two sky orientations used by all celestial rendering, then draws the sky layers with
 * them. calcPositionMatrices records the incoming pose as the horizontal frame. It then applies
 * latitude, sky-angle and tilt rotations and records the result as the equatorial frame. Those
 * rotations read the player position, the options, world or wall-clock time and the spyglass
 * state, so the equatorial frame follows all of them. The getters return null until
 * calcPositionMatrices has run once.
 */
package mod.lwhrvw.astrocraft;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import mod.lwhrvw.astrocraft.config.AstrocraftConfig;
import mod.lwhrvw.astrocraft.deepsky.DeepskyManager;
import mod.lwhrvw.astrocraft.overlays.OverlayManager;
import mod.lwhrvw.astrocraft.planets.PlanetManager;
import mod.lwhrvw.astrocraft.planets.PlanetRenderer;
import mod.lwhrvw.astrocraft.planets.position.Equatorial;
import mod.lwhrvw.astrocraft.utils.RenderUtils;

import net.minecraft.client.Minecraft;
import net.minecraft.util.Mth;

import org.joml.Matrix4f;

/**
 * This centralized class handles the rotation matrix used for all celestial rendering.
 * It also handles rendering sequences that are locked into the earth-centered frame, when transformations are present.
 */
public class SkyRenderer {
    /**
     * Radius of the celestial sphere; StarRenderer scales every star position to this length.
     */
    public static final float DEPTH = 100.0f;
    public static AstrocraftConfig.SkyRotationOptions options = Astrocraft.CONFIG.skyRotationOptions;
    private static PoseStack.Pose horizontal, equatorial, ecliptic;
    /**
     * Sky angle from the previous getSkyAngle call, reused while the spyglass is in use; it starts
     * as NaN.
     */
    private static double spyglassAngleLock = Double.NaN;

    public static void calcPositionMatrices(PoseStack matrices) {
        // Push the earth-centered position matrix
        matrices.m_85836_();

        // Horizontal frame
        horizontal = matrices.m_85850_();
        // Keep the result of the equatorial (pac man) frame
        matrices.m_85836_();
        // The horizontal pose is captured before these rotations and the equatorial pose after
        // them, so the two differ by exactly what makeMatrixEquatorial applies.
        makeMatrixEquatorial(matrices);
        equatorial = matrices.m_85850_();
        matrices.m_85849_();

        matrices.m_85849_();
    }

    public static double getLatitude() {
        Minecraft client = Minecraft.m_91087_();
        // In globe mode the latitude grows 360 degrees per circumference of z travel: with
        // circumference 40000, z = equatorZ + 10000 gives 90. This path is not clamped; only the
        // fixed option is held within ±89.99.
        if (options.globeModeLatitude && client.f_91074_ != null) {
            double z = client.f_91074_.m_20189_();
            return 360.0 * (z - options.globe.equatorZ) / options.globe.circumference;
        } else return Math.min(89.99, Math.max(-89.99, options.latitude));
    }

    public static double getLongitude() {
        Minecraft client = Minecraft.m_91087_();
        // Same mapping on x around meridianX: a quarter circumference east gives 90 degrees, with
        // no wrap or clamp.
        if (options.globeModeLongitude && client.f_91074_ != null) {
            double x = client.f_91074_.m_20185_();
            return 360.0 * (x - options.globe.meridianX) / options.globe.circumference;
        } else return options.longitude;
    }

    public static double getAxialTilt() {
        // Exactly 23 is read as 23.45; any other configured tilt is used unchanged.
        return options.axialTilt == 23 ? options.axialTilt + 0.45 : options.axialTilt;
    }

    private static double getSkyAngle() {
        // Shifting by 6000 ticks maps a 24000-tick day onto one turn, with tick 6000 at angle 0.
        double worldAngle = (Astrocraft.getWorldTime() - 6000.0) / 24000.0;
        // Wall-clock days since the Unix epoch, shifted back by half a day.
        double liveAngle = System.currentTimeMillis() / 86400000.0 - 0.5;
        double timeAngle = Mth.m_14185_(worldAngle);
        if (options.liveMode) timeAngle = Mth.m_14185_(liveAngle);
        // Eases the world angle but keeps 0, 0.5 and 1 fixed: t=0 gives (0+0.5-0.5)/3=0, t=0.5
        // gives (1+0.5-0)/3=0.5, and t=1 gives (2+0.5+0.5)/3=1. Live mode uses the wall-clock
        // fraction unchanged.
        if (!options.liveMode) timeAngle = (timeAngle * 2.0 + 0.5 - Math.cos(timeAngle * Math.PI) / 2.0) / 3.0;
        double skyAngle = PlanetManager.getTropicalAngle() + 360 * timeAngle;
        // Spyglass lock
        if (SpyglassManager.isInUse()) skyAngle = spyglassAngleLock;
        // The angle is stored on every call, so the lock holds the last value from before the
        // spyglass came into use and the sky stays still while zoomed.
        spyglassAngleLock = skyAngle;
        // Longitude is added after the lock, so it still takes effect while the lock is on.
        return skyAngle + getLongitude();
    }

    private static void makeMatrixEquatorial(PoseStack matrices) {
        // These rotations run in a fixed order; rotations about different axes do not commute, so
        // reordering them changes the frame. The last one uses OBLIQUITY minus the configured
        // tilt, so a tilt equal to OBLIQUITY adds no extra rotation.
        matrices.m_252781_(Axis.f_252495_.m_252977_((float) getLatitude()));
        // Axis orientation and spin direction (PacMan)
        matrices.m_252781_(Axis.f_252436_.m_252977_(-90.0f));
        matrices.m_252781_(Axis.f_252529_.m_252977_((float) getSkyAngle()));
        // Axial tilt
        matrices.m_252781_(Axis.f_252392_.m_252977_((float) Equatorial.OBLIQUITY - (float) getAxialTilt()));
    }

    public static PoseStack.Pose getHorizontalMatrixEntry() { return horizontal; }

    /**
     * Null until calcPositionMatrices has run; the equatorial getter behaves the same way.
     */
    public static Matrix4f getHorizontalMatrix() { return getHorizontalMatrixEntry() != null ? getHorizontalMatrixEntry().m_252922_() : null; }

    public static PoseStack.Pose getEquatorialMatrixEntry() { return equatorial; }

    public static Matrix4f getEquatorialMatrix() { return getEquatorialMatrixEntry() != null ? getEquatorialMatrixEntry().m_252922_() : null; }

    /**
     * Needs calcPositionMatrices earlier in the frame, because every layer below reads the
     * equatorial matrix.
     */
    public static void renderMain() {
        RenderSystem.clearColor(0.0f, 0.0f, 0.0f, 1.0f);
        // Only write the alpha channel while clearing
        RenderSystem.colorMask(false, false, false, true);

        // Colors already in the buffer survive this clear. The mask must be restored below, or
        // later draws would write only alpha.
        RenderUtils.clearColorBuffer();
        // Allow color mask writing again
        RenderSystem.colorMask(true, true, true, true);

        // Planets
        PlanetRenderer.renderAll(null, getEquatorialMatrix());
        RenderSystem.setShader(RenderUtils.getPositionTexProgram());
        // Deepsky objects
        if (Astrocraft.CONFIG.enableDeepsky) DeepskyManager.render(SkyRenderer.getEquatorialMatrix());
        // Overlays
        OverlayManager.render();
        // Render constellation lines
        ConstellationRenderer.renderLines(null, SkyRenderer.getEquatorialMatrix());
    }
}
