package mod.lwhrvw.astrocraft.deepsky;

import com.google.gson.annotations.JsonAdapter;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.math.Axis;

import java.util.Collections;
import java.util.Iterator;

import mod.lwhrvw.astrocraft.StarRenderer;
import mod.lwhrvw.astrocraft.utils.ColorUtils;
import mod.lwhrvw.astrocraft.utils.RenderUtils;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Base class for all deepsky objects (galaxies, nebulae, etc.)
 *
 */
public abstract class DeepskyObject implements Iterable<StarRenderer.Star> {
    /** Identifier of the object. */
    public String id;
    /** The type attribute is used for polymorphic deserialization purposes. */
    public String type;

    /** Estimate of luminosity of the whole object. */
    public double magnitude;
    
    /** Point position of the object. */
    @JsonAdapter(DSOLoader.RADeserializer.class)
    public double right_ascension;
    /** Point position of the object. */
    @JsonAdapter(DSOLoader.AngleDeserializer.class)
    public double declination;
    
    /** For asymmetric objects, the in-plane angle that they should be rotated by. */
    @JsonAdapter(DSOLoader.AngleDeserializer.class)
    public double orientation;
    
    /** The magnitude to populate this region's stars from. Defaults to 12 when 0; if values <0, do not populate. */
    public double populatefrom = 0.;
    
    /** Resource ID of the texture to render this object with. Defaults to getDefaultTexture(). */
    @JsonAdapter(ResourceLocation.Serializer.class)
    public ResourceLocation texture = null;
    
    /** Point position for using magnitude scaling. */
    public Vector3f starPos;
    
    /**
     * Pre-generate necessary data. 
     * Will return true if data was successfully loaded.
     */
    public boolean process(ResourceManager manager) {
        // Subclasses that override process must call this to get starPos and the populatefrom and
        // texture defaults.
        starPos = StarRenderer.getPosition(right_ascension, declination);
        // 0 means unset, so an explicit 0 becomes 12; negative values disable population.
        if (populatefrom == 0.) {
            populatefrom = 12.;
        }
        if (texture == null) {
            texture = getDefaultTexture();
        }
        return true;
    }
    
    /**
     * Create a new matrix transformation for this object, given an equatorial
     * reference frame.
     * 
     * @param equatorial An unrotated position matrix
     * @param ra         An RA rotation to be applied
     * @param dec        A declination rotation to be applied
     * @param orientation An in-plane rotation to be applied
     * @return           A rotated position matrix
     */
    private static Matrix4f genMatrix(Matrix4f equatorial, double ra, double dec, double orientation) {
        // Copied so the caller's equatorial matrix is not rotated.
        Matrix4f mat = new Matrix4f(equatorial);
        // Rotations do not commute; right ascension, then declination, then orientation must stay
        // in this order. ra 0 gives 180 degrees here, ra 90 gives 90.
        mat.rotate(Axis.f_252529_.m_252977_((float)(180 - ra)));
        mat.rotate(Axis.f_252393_.m_252977_((float) dec));
        mat.rotate(Axis.f_252392_.m_252977_((float) orientation));
        return mat;
    }
    
    /**
     * Create a new matrix transformation, given an equatorial reference frame.
     * 
     * @param equatorial An unrotated position matrix
     * @return A rotated position matrix
     */
    protected Matrix4f genMatrix(Matrix4f equatorial) {
        return genMatrix(equatorial, right_ascension, declination, orientation);
    }
    
    /**
     * Set up the actual rendering calls, feeding in the texture and shader color
     * data.
     * 
     * @param scale       A scaling factor for Astrocraft's brightening algorithm
     * @param bonus       A magnitude bonus to make things easier in some places
     */
    protected void setupRender(double scale, double bonus) {
        RenderUtils.useBlend(true, false);
        RenderUtils.setShaderTextureWithName(texture);
        // Area scales with the square of the linear scale factor.
        float b = DeepskyManager.useTextureBrightness(magnitude+bonus, getArea()*scale*scale);
        // Copied first because mul changes the vector in place, and getColor may return a shared
        // constant such as ColorUtils.WHITE.
        Vector3f color = new Vector3f(getColor()).mul(StarRenderer.baseStarColor).mul(b);
        RenderSystem.setShaderColor(color.x, color.y, color.z, 1);
    }
    
    /**
     * Default texture, overridden by subclasses for object-specific defaults.
     * 
     * @return A ResourceLocation of the default texture for this class.
     */
    protected ResourceLocation getDefaultTexture() {
        return ResourceLocation.m_214293_("astrocraft", "placeholder");
    }
    
    /**
     * Get the angular area of the object, for magnitude + brightening purposes.
     * 
     * @return Angular area in degree^2
     */
    public abstract double getArea();
    
    /**
     * The primary rendering call.
     * 
     * @param matrix The equatorial rotation matrix
     * @param scale  The scale passed from the outer PoseStack
     * @param bonus  A magnitude bonus for handling special cases. Used primarily to override brightness limits.
     */
    public abstract void render(Matrix4f matrix, float scale, double bonus);
    
    /**
     * Provides the default color for this object in case it isn't otherwise
     * specified. The caller takes care of colorizing and brightening.
     * 
     * @return A color
     */
    public Vector3f getColor() {
        return ColorUtils.WHITE;
    }
    
    /**
     * Creates a Star record to render the object as a star. Uses the point
     * location as the star position and the object magnitude as the magnitude.
     * 
     * @return A star record
     */
    public StarRenderer.Star renderAsStar() {
        // starPos is set only by process, so this must run after it.
        return new StarRenderer.Star(starPos, getColor(), (float)magnitude, 0);
    }
    
    /**
     * Default iterator, indicating that the object contributes no stars.
     */
    @Override
    public Iterator<StarRenderer.Star> iterator() {
        return Collections.emptyIterator();
    }
}
