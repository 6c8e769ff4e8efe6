/*
 * Models a globular cluster as a textured disk plus a stream of member stars. process() runs the
 * base setup first, which sets starPos, the populatefrom default and the texture, and then fixes
 * the cluster colour from bvindex. render() draws one quad whose size comes from hmradius.
 * iterator() builds a generator seeded with the id's hash, so every pass yields the same stars in
 * the same order.
 */
package mod.lwhrvw.astrocraft.deepsky;

import com.google.gson.annotations.JsonAdapter;

import java.util.Collections;
import java.util.Iterator;
import java.util.Random;

import mod.lwhrvw.astrocraft.StarRenderer;
import mod.lwhrvw.astrocraft.StarRenderer.Star;
import mod.lwhrvw.astrocraft.utils.ColorUtils;
import mod.lwhrvw.astrocraft.utils.RenderUtils;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Implementation of the Globular Cluster graphic.
 *
 */
public class Globular extends DeepskyObject {
    /** Color Index estimate for the color of the cluster. */
    public double bvindex;
    /** Characteristic radius of the cluster, in degrees. */
    @JsonAdapter(DSOLoader.AngleDeserializer.class)
    public double hmradius;
    
    private Vector3f color;
    
    @Override
    public boolean process(ResourceManager manager) { 
        super.process(manager);
        color = ColorUtils.fromIndex(bvindex);
        return true;
    }
    
    @Override
    protected ResourceLocation getDefaultTexture() {
        return ResourceLocation.m_214293_("astrocraft", "deepsky/globular");
    }
    
    /**
     * Counts as a square of side 2×hmradius, in degree², for the brightness scaling in
     * setupRender.
     */
    @Override
    public double getArea() {
        return 4.*hmradius*hmradius;
    }
    
    @Override
    public Vector3f getColor() {
        return color;
    }

    @Override
    public void render(Matrix4f matrix, float scale, double b) {
        setupRender(scale, b);

        // Four half-mass radii in degrees, turned into radians by the 0.017453292 factor.
        float radius = 4 * (float)hmradius;
        new RenderUtils.BufferHelper(0.017453292F * radius).texture().draw(genMatrix(matrix));
    }

    @Override
    public Iterator<Star> iterator() {
        // A negative populatefrom turns off member stars.
        if (populatefrom < 0) {
            return Collections.emptyIterator();
        }
        return new StarGenerator(populatefrom);
    }
    
    private class StarGenerator implements Iterator<Star> {
        // Base magnitude offset used in the star magnitude formulas.
        private final double BASE_MAGNITUDE = 4.;
        private Random rand;
        private int starIndex;
        
        public StarGenerator(double brightestMagnitude) {
            rand = new Random(id.hashCode());
            // Star k gets magnitude + 4 + 2.5·log10(k+1), so the first index is chosen to make the
            // first star about as faint as brightestMagnitude. For example, magnitude 6 and
            // populatefrom 12 give 10^0.8 ≈ 6.3, cast to 6, and the first star is about magnitude
            // 12.1. If the index already reaches 10 000, no stars are produced.
            starIndex = (int) Math.pow(10, 0.4*(brightestMagnitude - magnitude - BASE_MAGNITUDE));
        }

        @Override
        public boolean hasNext() {
            return starIndex < 10_000;
        }

        @Override
        public Star next() {
            double u = rand.nextDouble(), angle = 2 * Math.PI * rand.nextDouble();
            // The radius follows hmradius·sqrt(u/(1−u)), so u = 0.5 gives exactly hmradius. Half
            // the stars land inside hmradius, and the tail reaches far out.
            double radius = hmradius * Math.sqrt(u/(1.-u));
            double de = declination + radius * Math.cos(angle);
            // The RA offset is divided by cos(declination) so the angle on the sky stays the same
            // near the poles.
            double ra = right_ascension + radius * Math.sin(angle)/Math.cos(Math.toRadians(de));
            
            Vector3f pos = StarRenderer.getPosition(ra, de);
            // The added term is never negative, so no member star is bluer than bvindex.
            Vector3f color = ColorUtils.fromIndex(bvindex + Math.abs(rand.nextGaussian()*0.75));
            double magn = magnitude +2.5*Math.log10(starIndex+1) + BASE_MAGNITUDE;
            
            starIndex++;
            return new Star(pos, color, (float)magn, 0);
        }
    }
    
}
