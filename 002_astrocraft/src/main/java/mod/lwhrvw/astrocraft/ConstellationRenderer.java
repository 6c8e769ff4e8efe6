/*
 * Loads a list of constellation segments from a mod resource. On each sky render it turns both
 * ends of every segment into sky positions through StarRenderer.getPosition. It then draws all
 * segments as one batch of blue line pairs in the given equatorial frame. load must run before
 * renderLines draws anything, because until then, or after a failed load, the list is empty and
 * rendering returns at once.
 */
package mod.lwhrvw.astrocraft;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.io.InputStreamReader;
import java.util.List;

import mod.lwhrvw.astrocraft.utils.RenderUtils;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Constellation lines, read from a data file of segments [ra1, dec1, ra2, dec2] in degrees.
 */
public class ConstellationRenderer {
    private static final ResourceLocation LINES = ResourceLocation.m_214293_("astrocraft", "constellations/lines.json");
    private static List<double[]> lines = List.of();

    public static void load(ResourceManager manager) {
        try (InputStreamReader reader = new InputStreamReader(manager.m_215595_(LINES))) {
            // Each entry needs at least four numbers, because renderLines reads indices 0 to 3 of
            // every array.
            lines = new Gson().fromJson(reader, new TypeToken<List<double[]>>(){}.getType());
        } catch (Exception e) {
            Astrocraft.log("Unable to load constellation lines: " + e);
            // Resetting here also drops lines kept from an earlier successful load, so a failed
            // reload draws nothing.
            lines = List.of();
        }
    }

    public static void renderLines(PoseStack matrices, Matrix4f equatorial) {
        if (equatorial == null || lines.isEmpty()) return;
        RenderSystem.setShader(RenderUtils.getPositionColorProgram());
        RenderUtils.useBlend(true, false);
        BufferBuilder bufferBuilder = RenderUtils.setupBuffer(VertexFormat.Mode.DEBUG_LINES, DefaultVertexFormat.f_85815_);
        for (double[] line : lines) {
            Vector3f from = StarRenderer.getPosition(line[0], line[1]);
            Vector3f to = StarRenderer.getPosition(line[2], line[3]);
            // Each segment writes exactly two vertices, one per end, because DEBUG_LINES pairs
            // consecutive vertices into separate lines, and the matrix is applied as each vertex
            // is written.
            bufferBuilder.m_252986_(equatorial, from.x, from.y, from.z).m_85950_(0.3f, 0.4f, 0.6f, 1.0f);
            RenderUtils.nextVertex(bufferBuilder);
            bufferBuilder.m_252986_(equatorial, to.x, to.y, to.z).m_85950_(0.3f, 0.4f, 0.6f, 1.0f);
            RenderUtils.nextVertex(bufferBuilder);
        }
        BufferUploader.m_231202_(bufferBuilder.m_231175_());
    }
}
