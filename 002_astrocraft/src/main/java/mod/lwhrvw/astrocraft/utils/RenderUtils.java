package mod.lwhrvw.astrocraft.utils;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexBuffer;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix4f;
import org.lwjgl.opengl.GL11;

/// Utility wrapper for graphics libraries and render engine.
public class RenderUtils
{
	/// Setup a new BufferBuilder
	public static BufferBuilder setupBuffer(BufferBuilder bufferBuilder, VertexFormat.Mode drawMode, VertexFormat format)
	{
		// The argument is overwritten, so the builder always comes from the Tesselator regardless
		// of what is passed.
		bufferBuilder = Tesselator.m_85913_().m_85915_();
		bufferBuilder.m_166779_(drawMode, format);
		return bufferBuilder;
	}

	/// Setup a new BufferBuilder, ignoring the old one, if any.
	public static BufferBuilder setupBuffer(VertexFormat.Mode drawMode, VertexFormat format)
	{
		return setupBuffer(null, drawMode, format);
	}

	/// Advance to next vertex
	public static void nextVertex(BufferBuilder bufferBuilder)
	{
		bufferBuilder.m_5752_();
	}

	/// Get the current star brightness ("level")
	public static double getStarBrightness()
	{
		Minecraft client = Minecraft.m_91087_();
		return client.f_91073_.m_104811_(0f);
	}

	/// Helper class for generating vertex buffers for simple quad geometry.
	public static class BufferHelper
	{
		private float x0, x1, z0, z1;
		private boolean useTexture = false;
		private float u0 = 0, v0 = 0, u1 = 1, v1 = 1;

		/// Constructor for rectangular plane
		public BufferHelper(float x0, float z0, float x1, float z1)
		{
			this.x0 = x0;
			this.z0 = z0;
			this.x1 = x1;
			this.z1 = z1;
		}

		/// Constructor for orthogonal rectangular plane
		public BufferHelper(float rwidth, float rheight)
		{
			// Symmetric about the origin: rwidth 2 spans -2 to 2.
			this(-rwidth, -rheight, rwidth, rheight);
		}

		/// Constructor for square projection
		public BufferHelper(float radius)
		{
			this(radius, radius);
		}

		/// Enable texture mapping (full texture coordinates 0,0 to 1,1)
		public BufferHelper texture()
		{
			useTexture = true;
			return this;
		}

		/// Enable texture mapping (custom texture coordinates)
		public BufferHelper texture(float u0, float v0, float u1, float v1)
		{
			texture();
			this.u0 = u0;
			this.v0 = v0;
			this.u1 = u1;
			this.v1 = v1;
			return this;
		}

		private void genVertices(BufferBuilder bb, Matrix4f matrix)
		{
			final float DEPTH = 100;
			// Corners lie at y = -100, and x and z are scaled by 100, so radius 1 spans -100 to
			// 100. v follows x and u runs from z1 to z0, so the texture is transposed relative to
			// the x/z axes. The corner order sets the winding.
			bb.m_252986_(matrix, x0 * DEPTH, -DEPTH, z1 * DEPTH).m_7421_(u0, v0);
			RenderUtils.nextVertex(bb);
			bb.m_252986_(matrix, x1 * DEPTH, -DEPTH, z1 * DEPTH).m_7421_(u0, v1);
			RenderUtils.nextVertex(bb);
			bb.m_252986_(matrix, x1 * DEPTH, -DEPTH, z0 * DEPTH).m_7421_(u1, v1);
			RenderUtils.nextVertex(bb);
			bb.m_252986_(matrix, x0 * DEPTH, -DEPTH, z0 * DEPTH).m_7421_(u1, v0);
			RenderUtils.nextVertex(bb);
		}

		/// Build the buffer but do not draw
		public BufferBuilder.RenderedBuffer build(Matrix4f matrix)
		{
			// The format follows the texture flag, so texture() must be called before build.
			VertexFormat format = useTexture ? DefaultVertexFormat.f_85817_ : DefaultVertexFormat.f_85814_;
			BufferBuilder bb = RenderUtils.setupBuffer(VertexFormat.Mode.QUADS, format);
			genVertices(bb, matrix);
			return bb.m_231175_();
		}

		/// Build the buffer and draw
		public void draw(Matrix4f matrix)
		{
			// The buffer is rebuilt on every call.
			BufferUploader.m_231202_(build(matrix));
		}
	}

	/// Access a shader program instance for the GameRenderer position shader
	public static Supplier<ShaderInstance> getPositionProgram()
	{
		return GameRenderer::m_172808_;
	}

	/// Access a shader program instance for the GameRenderer position color shader
	public static Supplier<ShaderInstance> getPositionColorProgram()
	{
		return GameRenderer::m_172811_;
	}

	/// Access a shader program instance for the GameRenderer position texture shader
	public static Supplier<ShaderInstance> getPositionTexProgram()
	{
		return GameRenderer::m_172817_;
	}

	/// Access a shader program instance for the GameRenderer position texture color shader
	public static Supplier<ShaderInstance> getPositionTexColorProgram()
	{
		return GameRenderer::m_172820_;
	}

	/// Get a usage type for the VertexBuffer
	public static VertexBuffer.Usage getStaticUsage()
	{
		return VertexBuffer.Usage.STATIC;
	}

	/// Get a usage type for the VertexBuffer
	public static VertexBuffer.Usage getDynamicUsage()
	{
		return VertexBuffer.Usage.DYNAMIC;
	}

	/// Set main shader texture globally to ResourceLocation
	public static void setShaderTexture(ResourceLocation texture)
	{
		RenderSystem.setShaderTexture(0, texture);
	}

	/// Set main shader texture globally to ResourceLocation, appending asset prefix and extension suffix (for textures in the mod assets)
	public static void setShaderTextureWithName(ResourceLocation textureName)
	{
		setShaderTexture(textureName.m_246208_("textures/").m_266382_(".png"));
	}

	public static void clearColorBuffer()
	{
		RenderSystem.clear(GL11.GL_COLOR_BUFFER_BIT, Minecraft.f_91002_);
	}

	public static void clearDepthBuffer()
	{
		RenderSystem.clear(GL11.GL_DEPTH_BUFFER_BIT, Minecraft.f_91002_);
	}

	/// Set properties of the current blend operation (shadow magic!)
	public static void useBlend(boolean obscurable, boolean opaque, boolean visible)
	{
		// noinspection deprecation
		GlStateManager.SourceFactor colorSrc = visible ? (obscurable ? GlStateManager.SourceFactor.DST_ALPHA : GlStateManager.SourceFactor.SRC_ALPHA) : GlStateManager.SourceFactor.ZERO;
		// noinspection deprecation
		GlStateManager.DestFactor colorDst = GlStateManager.DestFactor.ONE;
		// noinspection deprecation
		GlStateManager.SourceFactor alphaSrc = GlStateManager.SourceFactor.ZERO;
		// noinspection deprecation
		GlStateManager.DestFactor alphaDst = opaque ? GlStateManager.DestFactor.ZERO : GlStateManager.DestFactor.ONE;

		// Colour is added onto the destination. When obscurable is set, it is weighted by
		// destination alpha, so pixels whose alpha was zeroed stay hidden. When visible is false,
		// no colour is added. Source alpha is always discarded. Opaque sets destination alpha to
		// zero; otherwise it is kept. An opaque, invisible draw therefore masks later obscurable
		// draws.
		RenderSystem.blendFuncSeparate(
			colorSrc, colorDst,
			alphaSrc, alphaDst);
	}

	/// Set properties of the current blend operation (shadow magic!)
	public static void useBlend(boolean obscurable, boolean opaque)
	{
		// Visible defaults to true.
		useBlend(obscurable, opaque, true);
	}
}
