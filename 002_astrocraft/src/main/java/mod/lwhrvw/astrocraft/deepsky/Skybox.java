/*
 * Draws a surrounding sky as six textured unit quads, one per cube face, all turned from the
 * object's own matrix. The spyglass texture set is used only while the spyglass is in use and that
 * set is given; otherwise the normal set is used.
 */
package mod.lwhrvw.astrocraft.deepsky;

import com.google.gson.annotations.JsonAdapter;
import com.mojang.math.Axis;

import mod.lwhrvw.astrocraft.SpyglassManager;
import mod.lwhrvw.astrocraft.utils.RenderUtils;

import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix4f;

/**
 * Rendering implementation of an outside skybox.
 *
 */
public class Skybox extends DeepskyObject {
    public class Textures {
        @JsonAdapter(ResourceLocation.Serializer.class)
        public ResourceLocation pz, nz, py, ny, px, nx;
    }
    
    /** Texture set to use when rendering, assuming that the spyglass is not in use. */
    public Textures textures;
    /** (Optional) texture set to use when rendering, while the spyglass is in use. */
    public Textures spyglass;
    
    @Override
    public double getArea() {
        // 8100 × 8 is 64800 degree², the same area CompactStarFile reports.
        return 8100 * 8;
    }
    
    @Override
    public void render(Matrix4f matrix, float scale, double b) {
        setupRender(scale, b);
        // One buffer helper is reused for all six faces; only the bound texture and the matrix
        // change between draws.
        RenderUtils.BufferHelper bufferHelper = new RenderUtils.BufferHelper(1, 1).texture();
        Textures textureSet = (SpyglassManager.isInUse() && (spyglass != null)) ? spyglass : textures;
        Matrix4f base = genMatrix(matrix);
        RenderUtils.setShaderTextureWithName(textureSet.pz);
        // Each face gets a fresh copy of base, so the rotations never pile up from one face to the
        // next.
        bufferHelper.draw(new Matrix4f(base));
        RenderUtils.setShaderTextureWithName(textureSet.py);
        bufferHelper.draw(new Matrix4f(base).rotate(Axis.f_252393_.m_252977_(90)));
        RenderUtils.setShaderTextureWithName(textureSet.px);
        bufferHelper.draw(new Matrix4f(base).rotate(Axis.f_252529_.m_252977_(90)));
        RenderUtils.setShaderTextureWithName(textureSet.nz);
        bufferHelper.draw(new Matrix4f(base).rotate(Axis.f_252529_.m_252977_(180)));
        RenderUtils.setShaderTextureWithName(textureSet.ny);
        bufferHelper.draw(new Matrix4f(base).rotate(Axis.f_252403_.m_252977_(90)));
        RenderUtils.setShaderTextureWithName(textureSet.nx);
        bufferHelper.draw(new Matrix4f(base).rotate(Axis.f_252495_.m_252977_(90)));
    }
}
