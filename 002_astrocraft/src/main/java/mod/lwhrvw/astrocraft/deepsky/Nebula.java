package mod.lwhrvw.astrocraft.deepsky;

import com.google.gson.annotations.JsonAdapter;

import mod.lwhrvw.astrocraft.utils.RenderUtils;

import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix4f;

/**
 * A textured patch of sky: nebulae, galaxies, and custom objects with their own texture.
 *
 */
public class Nebula extends DeepskyObject {
    /** Angular size of the texture, in degrees. */
    @JsonAdapter(DSOLoader.AngleDeserializer.class)
    public double width;
    @JsonAdapter(DSOLoader.AngleDeserializer.class)
    public double height;

    @Override
    protected ResourceLocation getDefaultTexture() {
        return ResourceLocation.m_214293_("astrocraft", "galaxy".equals(type) ? "deepsky/galaxy" : "deepsky/nebula");
    }

    @Override
    public double getArea() {
        return width * height;
    }

    @Override
    public void render(Matrix4f matrix, float scale, double b) {
        setupRender(scale, b);
        // Half sizes in radians, as the quad spans minus to plus each.
        new RenderUtils.BufferHelper(0.017453292F * (float) width / 2, 0.017453292F * (float) height / 2).texture().draw(genMatrix(matrix));
    }
}
