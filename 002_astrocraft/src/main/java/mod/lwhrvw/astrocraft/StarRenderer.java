/*
 * Turns star lists and deepsky objects into quads on the celestial sphere and caches them in
 * vertex buffers keyed by level, view region, rounded zoom and magnitude bonus. STATIC reads
 * DeepskyManager objects, while DYNAMIC and LIVE read lists filled by the add methods after their
 * init call. A buffer is rebuilt when first created, after updateBuffers marks its level dirty,
 * and on every request for LIVE. reloadConfig must run before any rendering, since renderStar
 * reads baseStarColor and saturation.
 */
package mod.lwhrvw.astrocraft;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexBuffer;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.ArrayList;
import java.util.HashMap;

import mod.lwhrvw.astrocraft.config.AstrocraftConfig;
import mod.lwhrvw.astrocraft.deepsky.DeepskyManager;
import mod.lwhrvw.astrocraft.deepsky.DeepskyObject;
import mod.lwhrvw.astrocraft.planets.position.Equatorial;
import mod.lwhrvw.astrocraft.utils.ColorUtils;
import mod.lwhrvw.astrocraft.utils.RenderUtils;

import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.util.Mth;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3d;
import org.joml.Vector3f;
import org.joml.Vector3i;

public class StarRenderer {
    public static final AstrocraftConfig.StarRenderingConfig options = Astrocraft.CONFIG.starRenderingOptions;
    /**
     * Set by reloadConfig and null before its first call.
     */
    public static Vector3f baseStarColor;
    public static float saturation;

    public enum Level {LIVE, DYNAMIC, STATIC}
    public record Star(Vector3f pos, Vector3f color, float magn, float radius) {}
    /**
     * Record equality lets the same level, zoom, bonus and region reuse one cached buffer. A null
     * region, used when culling is off, equals any other null region.
     */
    private record BufferKey(Level level, Vector3i region, long scale, long bonus) {}
    private static ArrayList<Star> dynamicStars = new ArrayList<>();
    private static ArrayList<Star> liveStars = new ArrayList<>();
    private static HashMap<BufferKey, VertexBuffer> buffers = new HashMap<>();
    /**
     * Holds the same keys as buffers; true means the buffer is refilled on its next request.
     */
    private static HashMap<BufferKey, Boolean> dirty = new HashMap<>();

    public static double getResolution() {
        return options.minimumRadius;
    }

    public static void reloadConfig() {
        baseStarColor = ColorUtils.fromHex(Astrocraft.CONFIG.skyboxColor);
        saturation = Mth.m_14116_(0.01f * options.starSaturation);
    }

    public static Vector3f getPosition(double rightAscension, double declination) {
        // Converts degrees to a point at DEPTH. Declination 90 gives (−100, 0, 0), and RA 0 with
        // declination 0 gives (0, 100, 0), so the pole lies on −x.
        return new Vector3f(-(float) Math.sin(declination / 180.0 * Math.PI),
                (float)(Math.cos(declination / 180.0 * Math.PI) * Math.cos(rightAscension / 180.0 * Math.PI)),
                (float)(Math.cos(declination / 180.0 * Math.PI) * -Math.sin(rightAscension / 180.0 * Math.PI))
        ).normalize(SkyRenderer.DEPTH);
    }

    public static void initDynamicStars() {
        dynamicStars.clear();
    }

    public static void addDynamicStar(double rightAscension, double declination, double magnitude, double radius, Vector3f color) {
        Vector3f pos = getPosition(rightAscension, declination);
        Star star = new Star(pos, color, (float)magnitude, (float)radius);
        dynamicStars.add(star);
    }

    public static void addDynamicStar(Vector3d viewPos, double magnitude, double radius, Vector3f color) {
        // Scales the input to DEPTH, flips y, tilts by OBLIQUITY about x and turns 90 degrees
        // about z, then negates. rotateZ returns the vector itself, so the negate applies to pos.
        Vector3f pos = new Vector3f((float)viewPos.x, (float)viewPos.y, (float)viewPos.z).normalize(SkyRenderer.DEPTH);
        pos.y *= -1;
        pos.rotateX((float)Math.toRadians(Equatorial.OBLIQUITY));
        pos.rotateZ((float)Math.toRadians(90)).negate();
        Star star = new Star(pos, color, (float)magnitude, (float)radius);
        dynamicStars.add(star);
    }

    public static void initLiveStars() {
        liveStars.clear();
    }

    public static void addLiveStar(Vector3d viewPos, double magnitude, double radius, Vector3f color) {
        // Same conversion as the vector form of addDynamicStar, but the star goes into the live
        // list.
        Vector3f pos = new Vector3f((float)viewPos.x, (float)viewPos.y, (float)viewPos.z).normalize(SkyRenderer.DEPTH);
        pos.y *= -1;
        pos.rotateX((float)Math.toRadians(Equatorial.OBLIQUITY));
        pos.rotateZ((float)Math.toRadians(90)).negate();
        Star star = new Star(pos, color, (float)magnitude, (float)radius);
        liveStars.add(star);
    }

    private static void genStarVertices(BufferBuilder bufferBuilder, Vector3f pos, Vector3f color, float radius, float rotation, float ra) {
        Quaternionf quaternionf = new Quaternionf();
        // Turns the quad normal (−1,0,0) onto the star direction, then rolls the quad about that
        // axis by rotation minus ra.
        quaternionf.identity()
                .rotateTo(new Vector3f(-1, 0, 0), pos)
                .rotateX(rotation - ra);
        // Corners at ±radius in y and z form a square tangent to the sphere and centred on the
        // star, so radius is the half-side.
        Vector3f v1 = new Vector3f(0, radius, -radius).rotate(quaternionf).add(pos);
        Vector3f v2 = new Vector3f(0, radius, radius).rotate(quaternionf).add(pos);
        Vector3f v3 = new Vector3f(0, -radius, radius).rotate(quaternionf).add(pos);
        Vector3f v4 = new Vector3f(0, -radius, -radius).rotate(quaternionf).add(pos);
        bufferBuilder.m_5483_(v1.x, v1.y, v1.z).m_85950_(color.x, color.y, color.z, 1.0f).m_5752_();
        bufferBuilder.m_5483_(v2.x, v2.y, v2.z).m_85950_(color.x, color.y, color.z, 1.0f).m_5752_();
        bufferBuilder.m_5483_(v3.x, v3.y, v3.z).m_85950_(color.x, color.y, color.z, 1.0f).m_5752_();
        bufferBuilder.m_5483_(v4.x, v4.y, v4.z).m_85950_(color.x, color.y, color.z, 1.0f).m_5752_();
    }

    public static void genDummyVertices(BufferBuilder bufferBuilder) {
        int fgColor = 0;
        // All four vertices at the origin make one quad of zero area, which shows nothing.
        bufferBuilder.m_5483_(0, 0, 0).m_193479_(fgColor).m_5752_();
        bufferBuilder.m_5483_(0, 0, 0).m_193479_(fgColor).m_5752_();
        bufferBuilder.m_5483_(0, 0, 0).m_193479_(fgColor).m_5752_();
        bufferBuilder.m_5483_(0, 0, 0).m_193479_(fgColor).m_5752_();
    }

    public static void renderStar(BufferBuilder bufferBuilder, Star star, float scale, float bonus) {
        double magn = star.magn + bonus;
        // Negative magnitudes are compressed: −3 becomes −ln 4 ≈ −1.39, which limits how large
        // very bright stars grow.
        if (magn < 0) magn = -Math.log1p(-magn);
        // Starlight brightness
        float total = (float)Math.pow(options.brightnessPower, -magn);
        float lightRadius = options.baseRadius * Mth.m_14116_(total) * scale;
        if (star.radius > 0) lightRadius -= star.radius;
        // The quad is never smaller than the star's own disk or the minimum radius at this scale;
        // when a disk is set, lightRadius excludes it.
        float radius = Math.max(lightRadius, Math.max(star.radius, options.minimumRadius * scale));

        // Brightness of the star's color
        float brightness = Mth.m_14036_(lightRadius / radius, 0, 1);
        // Purkinje effect
        float purkinje = brightness / (brightness + 1.0f);

        // brightness is lightRadius over the final radius, so a star too faint to reach the
        // minimum dims instead of shrinking. With lightRadius 0.05 and a floor of 0.1, brightness
        // is 0.5 and purkinje is 0.5/1.5 ≈ 0.33. The star color is tinted from the base color
        // toward white as purkinje rises, then blended in by saturation. Multiplying by brightness
        // last fades faint stars toward black.
        Vector3f renderColor = new Vector3f(baseStarColor).lerp(new Vector3f(star.color)
                .mul(
                    baseStarColor.x + (1.0f - baseStarColor.x) * purkinje,
                    baseStarColor.y + (1.0f - baseStarColor.y) * purkinje,
                    baseStarColor.z + (1.0f - baseStarColor.z) * purkinje
                ), saturation);
        renderColor.mul(brightness);

        // Signed angle of the star position around the X axis
        float ra = star.pos.angleSigned(new Vector3f(0, 1, 0), new Vector3f(1, 0, 0));
        // Rotate the quad by an angle derived from the magnitude, limited for stars with a visible disk
        float rotation = (float) -magn * 2.0f * (float)Math.PI;
        // For a star with a disk, once the quad radius is under √2 times the disk radius, the roll
        // is limited to between 0 and acos(disk/radius); radius 1.2 with disk 1 caps it near 0.59
        // rad.
        if (star.radius > 0) {
            if (radius * radius < 2 * star.radius * star.radius) {
                rotation = Mth.m_14036_(rotation, 0, (float)Math.acos(star.radius / radius));
            }
        }
        // Converts the angular radius in degrees to a length at DEPTH: radius/90·π/2 equals
        // radius·π/180, so 0.1 degrees gives about 0.175.
        float tradius = SkyRenderer.DEPTH * (radius / 90.0f * (float)Math.PI / 2.0f);

        genStarVertices(bufferBuilder, star.pos, renderColor, tradius, rotation, ra);
    }

    private static boolean inRegion(Vector3f position, Vector3f region, float regionSizeSquared) {
        // A null position or region counts as inside, so nothing is culled when no region is set.
        return position == null || region == null || position.distanceSquared(region) < regionSizeSquared;
    }

    private static BufferBuilder.RenderedBuffer renderBuffer(BufferKey key) {
        // The bonus is negative while zoomed, which raises the limit: limit 6 with bonus −5 gives
        // 11.
        float maxMagn = (float)Astrocraft.CONFIG.magnitudeLimit - key.bonus;
        float scale = 1.0f / key.scale;
        Vector3f region = key.region != null ? new Vector3f(key.region.x, key.region.y, key.region.z).normalize(SkyRenderer.DEPTH) : null;
        // Compared with a squared distance. At scale 1 the reach is about 224, more than the
        // sphere's diameter of 200, so every point passes. At zoom 4 it is 3125, a reach of about
        // 56.
        float regionSize = 50000.0f * scale * scale;
        double resolutionSquared = getResolution() * getResolution() * scale * scale;

        BufferBuilder bufferBuilder = RenderUtils.setupBuffer(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_);
        switch (key.level) {
            case LIVE:
                for (Star star : liveStars) {
                    if (star.magn > maxMagn) continue;
                    renderStar(bufferBuilder, star, scale, key.bonus);
                }
                break;
            case DYNAMIC:
                for (Star star : dynamicStars) {
                    if (star.magn > maxMagn) continue;
                    renderStar(bufferBuilder, star, scale, key.bonus);
                }
                break;
            case STATIC:
                // An object whose area is at or under the squared resolution is drawn as one star,
                // and its member stars are then drawn as well.
                for (DeepskyObject dso : DeepskyManager.getObjects()) {
                    // Find if the area is visible and lies within the current region
                    if (dso.magnitude > maxMagn || !inRegion(dso.starPos, region, regionSize)) continue;
                    // Display the dso as a star if it is too small to render
                    if (dso.getArea() <= resolutionSquared) renderStar(bufferBuilder, dso.renderAsStar(), scale, key.bonus);
                    // Now loop through all the stars within the DeepskyObject
                    for (Star star : dso) {
                        // break, not continue, so each object's stars must come brightest first;
                        // every star after the first one past the limit is skipped.
                        if (star.magn > maxMagn) break;
                        if (inRegion(star.pos, region, regionSize)) renderStar(bufferBuilder, star, scale, key.bonus);
                    }
                }
                break;
        }
        // Pad with four empty vertices so the buffer is never empty
        genDummyVertices(bufferBuilder);

        return bufferBuilder.m_231175_();
    }

    private static VertexBuffer getBuffer(BufferKey key) {
        // Check if a VBO needs to be initiated
        if (!buffers.containsKey(key)) {
            // Create the VBO for this key
            VertexBuffer buffer = new VertexBuffer(RenderUtils.getDynamicUsage());
            buffers.put(key, buffer);
            // Mark it dirty so that it gets filled below
            dirty.put(key, true);
        }
        // If it needs to be rendered, do so now
        if (dirty.get(key) || key.level == Level.LIVE) {
            VertexBuffer buffer = buffers.get(key);
            // LIVE keys reach this block on every request, whether dirty or not.
            buffer.m_85921_();
            // Upload the data for this buffer
            buffer.m_231221_(renderBuffer(key));
            VertexBuffer.m_85931_();
            dirty.put(key, false);
        }
        return buffers.get(key);
    }

    private static BufferKey genKey(Level level) {
        // The scale factor for a particular rendering
        long scale = Math.round(SpyglassManager.getZoom());
        // The brightness bonus for a particular rendering
        long bonus = (long)SpyglassManager.getMagnitudeBonus();
        // The long cast truncates the bonus toward zero, so −5.7 becomes −5. The view direction,
        // scaled to the zoom, is cut to integers, so region cells get finer as zoom rises and
        // nearby directions share one key and buffer.
        Vector3f dir = SpyglassManager.getEquatorialDirection().normalize(scale);
        Vector3i region = SpyglassManager.isInUse() && Astrocraft.CONFIG.enableSpyglassCulling ? new Vector3i((int)dir.x, (int)dir.y, (int)dir.z) : null;
        return new BufferKey(level, region, scale, bonus);
    }

    public static VertexBuffer getBuffer(Level level) {
        return getBuffer(genKey(level));
    }

    private static void draw(VertexBuffer buffer, Matrix4f viewMatrix, Matrix4f projectionMatrix, ShaderInstance program) {
        buffer.m_85921_();
        buffer.m_253207_(viewMatrix, projectionMatrix, program);
        VertexBuffer.m_85931_();
    }

    public static void drawAll(Matrix4f viewMatrix, Matrix4f projectionMatrix, ShaderInstance program) {
        // All three buffers are fetched, and so kept current, even when real stars are disabled.
        // Static and dynamic draw with the first blend setting, and live draws with the second.
        VertexBuffer staticBuffer = getBuffer(Level.STATIC);
        VertexBuffer dynamicBuffer = getBuffer(Level.DYNAMIC);
        VertexBuffer liveBuffer = getBuffer(Level.LIVE);

        RenderUtils.useBlend(true, false);

        if (Astrocraft.CONFIG.enableRealStars) draw(staticBuffer, viewMatrix, projectionMatrix, program);
        draw(dynamicBuffer, viewMatrix, projectionMatrix, program);

        RenderUtils.useBlend(false, false);

        draw(liveBuffer, viewMatrix, projectionMatrix, program);
    }

    public static void updateBuffers(Level level) {
        // A put on an existing key is not a structural change, so it does not break this
        // iteration; keys never requested are built on first use anyway.
        for (BufferKey key : dirty.keySet()) {
            if (key.level == level) dirty.put(key, true);
        }
    }
}
