/*
 * Turns TACZ Bedrock polygons into flat, cached geometry and writes it straight into a Sodium
 * VertexBufferWriter. Geometry is built once for each polygon array or part. It holds positions
 * divided by 16, UVs, one normal per polygon, and polygonStarts offsets into the vertex arrays.
 * Each draw transforms the positions by the pose matrix and transforms one normal per polygon. It
 * then packs ModelVertex records into a per-thread native scratch block and pushes them in a
 * single call. The public methods return false without writing when no writer is available, the
 * input is empty, a cube lacks TaczBedrockCubeAccess, or there are more than 4096 vertices.
 */
package org.mibevia.embeddium.compat.tacz;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.tacz.guns.client.model.bedrock.BedrockCube;
import com.tacz.guns.client.model.bedrock.BedrockPart;
import com.tacz.guns.client.model.bedrock.BedrockPolygon;
import com.tacz.guns.client.model.bedrock.BedrockVertex;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.caffeinemc.mods.sodium.api.math.MatrixHelper;
import net.caffeinemc.mods.sodium.api.util.ColorABGR;
import net.caffeinemc.mods.sodium.api.vertex.buffer.VertexBufferWriter;
import net.caffeinemc.mods.sodium.api.vertex.format.common.ModelVertex;

import org.mibevia.embeddium.perf.InternalRenderProfiler;
import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.lwjgl.system.MemoryStack;
import org.lwjgl.system.MemoryUtil;

public final class TaczBedrockCubeEncoder {
    /**
     * Upper bound on vertices sent in one push. It is also the point where buildGeometry(List)
     * stops counting and caches a fallback entry instead.
     */
    private static final int MAX_BATCHED_VERTICES = 4096;
    /**
     * Shared zero-length arrays for fallback entries; writeGeometry returns before reading arrays
     * when fallbackOnly is set.
     */
    private static final float[] EMPTY_FLOATS = new float[0];
    private static final int[] EMPTY_INTS = new int[0];

    /**
     * Each thread has its own scratch block, so concurrent callers never fill the same memory; a
     * block only grows and never shrinks.
     */
    private static final ThreadLocal<ScratchBuffer> SCRATCH_BUFFER = ThreadLocal.withInitial(ScratchBuffer::new);
    /**
     * Keyed by the polygon array itself, which uses identity equality. Edits to an array's
     * contents after its first use are therefore not seen, and an entry goes away once its array
     * is no longer strongly reachable.
     */
    private static final Map<BedrockPolygon[], GeometryData> GEOMETRY_CACHE = Collections.synchronizedMap(new WeakHashMap<>());
    /**
     * Keyed by part; a cached entry is reused only while the part's cube list holds the same cube
     * objects in the same order (see matches).
     */
    private static final Map<BedrockPart, GeometryData> PART_GEOMETRY_CACHE = Collections.synchronizedMap(new WeakHashMap<>());

    private TaczBedrockCubeEncoder() {
    }

    /**
     * Returns false if the consumer yields no writer or the array is null or empty; otherwise the
     * geometry comes from GEOMETRY_CACHE, or is built and added there.
     */
    public static boolean write(PoseStack.Pose pose, VertexConsumer consumer, BedrockPolygon[] polygons, int light, int overlay, float red, float green, float blue, float alpha) {
        VertexBufferWriter writer = VertexBufferWriter.tryOf(consumer);
        if (writer == null || polygons == null || polygons.length == 0) {
            return false;
        }

        GeometryData geometry = getGeometry(polygons);
        return writeGeometry(pose, writer, geometry, light, overlay, red, green, blue, alpha);
    }

    public static boolean writePart(BedrockPart part, PoseStack.Pose pose, VertexConsumer consumer, List<BedrockCube> cubes, int light, int overlay, float red, float green, float blue, float alpha) {
        VertexBufferWriter writer = VertexBufferWriter.tryOf(consumer);
        if (writer == null || part == null || cubes == null || cubes.isEmpty()) {
            return false;
        }

        // A fallback entry means a cube lacks the access interface or the part has more than 4096
        // vertices; in both cases nothing is written.
        GeometryData geometry = getPartGeometry(part, cubes);
        if (geometry == null || geometry.fallbackOnly) {
            return false;
        }

        return writeGeometry(pose, writer, geometry, light, overlay, red, green, blue, alpha);
    }

    /**
     * Shared by both entry points; every exit reports to the profiler whether the batch path was
     * taken and how many vertices were involved.
     */
    private static boolean writeGeometry(PoseStack.Pose pose, VertexBufferWriter writer, GeometryData geometry, int light, int overlay, float red, float green, float blue, float alpha) {
        if (geometry.fallbackOnly) {
            InternalRenderProfiler.recordTaczGeometry(false, 0);
            return false;
        }

        // Geometry with no usable polygons counts as handled: nothing is pushed and true is
        // returned.
        if (geometry.vertexCount == 0) {
            InternalRenderProfiler.recordTaczGeometry(true, 0);
            return true;
        }

        // Only raw polygon arrays reach this, because part geometry over the limit is already a
        // fallback entry.
        if (geometry.vertexCount > MAX_BATCHED_VERTICES) {
            InternalRenderProfiler.recordTaczGeometry(false, geometry.vertexCount);
            return false;
        }

        Matrix4f positionMatrix = pose.m_252922_();
        Matrix3f normalMatrix = pose.m_252943_();
        // The tint is packed once and shared by every vertex.
        int color = ColorABGR.pack(red, green, blue, alpha);

        // Matrix entries are copied into locals for the inner loop; the bottom row is never read,
        // so only the affine part of the pose moves positions.
        float m00 = positionMatrix.m00();
        float m01 = positionMatrix.m01();
        float m02 = positionMatrix.m02();
        float m10 = positionMatrix.m10();
        float m11 = positionMatrix.m11();
        float m12 = positionMatrix.m12();
        float m20 = positionMatrix.m20();
        float m21 = positionMatrix.m21();
        float m22 = positionMatrix.m22();
        float m30 = positionMatrix.m30();
        float m31 = positionMatrix.m31();
        float m32 = positionMatrix.m32();

        // Size is in bytes: for example, 24 vertices need 24 * ModelVertex.STRIDE. The block may
        // be left over from an earlier, larger call, and its old contents are overwritten from the
        // start.
        long buffer = SCRATCH_BUFFER.get().ensureCapacity(geometry.vertexCount * ModelVertex.STRIDE);
        long ptr = buffer;

        // writer.push needs a MemoryStack; try-with-resources pops the stack after the push.
        try (var stack = MemoryStack.stackPush()) {
            for (int polygonIndex = 0; polygonIndex < geometry.polygonCount; polygonIndex++) {
                // Normals are stored per polygon, so each one is transformed once and reused for
                // all of that polygon's vertices.
                int normalOffset = polygonIndex * 3;
                int normal = MatrixHelper.transformNormal(
                        normalMatrix,
                        geometry.normals[normalOffset],
                        geometry.normals[normalOffset + 1],
                        geometry.normals[normalOffset + 2]
                );

                // polygonStarts has polygonCount + 1 entries, so the last polygon ends at the
                // total vertex count; for example, two quads give {0, 4, 8}.
                int start = geometry.polygonStarts[polygonIndex];
                int end = geometry.polygonStarts[polygonIndex + 1];

                for (int vertexIndex = start; vertexIndex < end; vertexIndex++) {
                    int positionOffset = vertexIndex * 3;
                    int uvOffset = vertexIndex * 2;

                    float x = geometry.positions[positionOffset];
                    float y = geometry.positions[positionOffset + 1];
                    float z = geometry.positions[positionOffset + 2];

                    // Column-major affine transform: x' = m00*x + m10*y + m20*z + m30, and
                    // likewise for y and z.
                    float writeX = m00 * x + (m10 * y + (m20 * z + m30));
                    float writeY = m01 * x + (m11 * y + (m21 * z + m31));
                    float writeZ = m02 * x + (m12 * y + (m22 * z + m32));

                    ModelVertex.write(
                            ptr,
                            writeX,
                            writeY,
                            writeZ,
                            color,
                            geometry.uvs[uvOffset],
                            geometry.uvs[uvOffset + 1],
                            overlay,
                            light,
                            normal
                    );

                    // After both loops, ptr - buffer equals vertexCount * STRIDE, exactly the size
                    // requested above.
                    ptr += ModelVertex.STRIDE;
                }
            }

            // All vertices go out in one push, which is why the whole geometry must fit the
            // scratch block.
            writer.push(stack, buffer, geometry.vertexCount, ModelVertex.FORMAT);
        }

        InternalRenderProfiler.recordTaczGeometry(true, geometry.vertexCount);
        return true;
    }

    /**
     * The first request for an array builds its geometry, and later requests for the same array
     * return the cached result.
     */
    private static GeometryData getGeometry(BedrockPolygon[] polygons) {
        GeometryData geometry = GEOMETRY_CACHE.get(polygons);
        if (geometry == null) {
            geometry = buildGeometry(polygons);
            GEOMETRY_CACHE.put(polygons, geometry);
        }
        return geometry;
    }

    /**
     * Rebuilds when nothing is cached or the cube list no longer matches. Fallback entries are
     * cached too, so a part that cannot be batched is not re-scanned on every draw while its cubes
     * stay the same.
     */
    private static GeometryData getPartGeometry(BedrockPart part, List<BedrockCube> cubes) {
        GeometryData geometry = PART_GEOMETRY_CACHE.get(part);
        if (geometry == null || !geometry.matches(cubes)) {
            geometry = buildGeometry(cubes);
            if (geometry != null) {
                PART_GEOMETRY_CACHE.put(part, geometry);
            }
        }
        return geometry;
    }

    /**
     * Two passes: the first counts non-empty polygons and their vertices to size the arrays
     * exactly, and the second fills them in the same order. Both passes skip null and zero-vertex
     * polygons, so the indices stay aligned.
     */
    private static GeometryData buildGeometry(BedrockPolygon[] polygons) {
        int polygonCount = 0;
        int vertexCount = 0;

        for (BedrockPolygon polygon : polygons) {
            if (polygon == null || polygon.vertices.length <= 0) {
                continue;
            }
            polygonCount++;
            vertexCount += polygon.vertices.length;
        }

        float[] positions = new float[vertexCount * 3];
        float[] uvs = new float[vertexCount * 2];
        float[] normals = new float[polygonCount * 3];
        int[] polygonStarts = new int[polygonCount + 1];

        int polygonIndex = 0;
        int vertexIndex = 0;
        
        for (BedrockPolygon polygon : polygons) {
            if (polygon == null || polygon.vertices.length == 0) {
                continue;
            }

            int normalOffset = polygonIndex * 3;
            normals[normalOffset] = polygon.normal.x();
            normals[normalOffset + 1] = polygon.normal.y();
            normals[normalOffset + 2] = polygon.normal.z();
            // Records where this polygon's vertices begin before they are copied.
            polygonStarts[polygonIndex] = vertexIndex;

            for (BedrockVertex vertex : polygon.vertices) {
                int positionOffset = vertexIndex * 3;
                int uvOffset = vertexIndex * 2;

                // Positions are divided by 16; for example, a vertex at x = 8 is stored as 0.5.
                positions[positionOffset] = vertex.pos.x() / 16.0F;
                positions[positionOffset + 1] = vertex.pos.y() / 16.0F;
                positions[positionOffset + 2] = vertex.pos.z() / 16.0F;

                uvs[uvOffset] = vertex.u;
                uvs[uvOffset + 1] = vertex.v;

                vertexIndex++;
            }

            polygonIndex++;
        }

        // Closing sentinel, so polygonStarts[i + 1] is valid for the last polygon.
        polygonStarts[polygonIndex] = vertexIndex;
        // cubeRefs is null here because array entries are found by identity and never checked with
        // matches.
        return new GeometryData(positions, uvs, normals, polygonStarts, polygonCount, vertexCount, null, false);
    }

    /**
     * Same two-pass build as the array version, over each cube's polygons in list order. The cube
     * list is first copied into cubeRefs so that matches can later compare identities.
     */
    private static GeometryData buildGeometry(List<BedrockCube> cubes) {
        BedrockCube[] cubeRefs = new BedrockCube[cubes.size()];
        BedrockPolygon[][] polygonArrays = new BedrockPolygon[cubes.size()][];

        int polygonCount = 0;
        int vertexCount = 0;
        
        for (int cubeIndex = 0; cubeIndex < cubes.size(); cubeIndex++) {
            cubeRefs[cubeIndex] = cubes.get(cubeIndex);
        }

        for (int cubeIndex = 0; cubeIndex < cubeRefs.length; cubeIndex++) {
            BedrockCube cube = cubeRefs[cubeIndex];
            // One cube without the access interface makes the whole part a fallback; a part is
            // never partly batched.
            if (!(cube instanceof TaczBedrockCubeAccess access)) {
                return GeometryData.fallback(cubeRefs);
            }

            BedrockPolygon[] polygons = access.embeddium$getPolygons();
            polygonArrays[cubeIndex] = polygons;
            // A cube with no polygon array adds nothing, and its null slot is skipped again in the
            // fill pass.
            if (polygons == null) {
                continue;
            }

            for (BedrockPolygon polygon : polygons) {
                if (polygon == null || polygon.vertices.length <= 0) {
                    continue;
                }
                polygonCount++;
                vertexCount += polygon.vertices.length;
                // Checked while counting, so an oversize part stops before any arrays are
                // allocated; for example, 4097 vertices across the cubes give a fallback entry.
                if (vertexCount > MAX_BATCHED_VERTICES) {
                    return GeometryData.fallback(cubeRefs);
                }
            }
        }

        float[] positions = new float[vertexCount * 3];
        float[] uvs = new float[vertexCount * 2];
        float[] normals = new float[polygonCount * 3];
        int[] polygonStarts = new int[polygonCount + 1];

        int polygonIndex = 0;
        int vertexIndex = 0;
        
        for (BedrockPolygon[] polygons : polygonArrays) {
            if (polygons == null) {
                continue;
            }

            for (BedrockPolygon polygon : polygons) {
                if (polygon == null || polygon.vertices.length == 0) {
                    continue;
                }

                int normalOffset = polygonIndex * 3;
                normals[normalOffset] = polygon.normal.x();
                normals[normalOffset + 1] = polygon.normal.y();
                normals[normalOffset + 2] = polygon.normal.z();
                polygonStarts[polygonIndex] = vertexIndex;

                for (BedrockVertex vertex : polygon.vertices) {
                    int positionOffset = vertexIndex * 3;
                    int uvOffset = vertexIndex * 2;

                    positions[positionOffset] = vertex.pos.x() / 16.0F;
                    positions[positionOffset + 1] = vertex.pos.y() / 16.0F;
                    positions[positionOffset + 2] = vertex.pos.z() / 16.0F;
                    
                    uvs[uvOffset] = vertex.u;
                    uvs[uvOffset + 1] = vertex.v;

                    vertexIndex++;
                }

                polygonIndex++;
            }
        }

        polygonStarts[polygonIndex] = vertexIndex;
        return new GeometryData(positions, uvs, normals, polygonStarts, polygonCount, vertexCount, cubeRefs, false);
    }

    /**
     * Flat geometry for one array or part. fallbackOnly marks entries that exist only to remember
     * that a cube list cannot be batched.
     */
    private record GeometryData(float[] positions, float[] uvs, float[] normals, int[] polygonStarts, int polygonCount, int vertexCount, BedrockCube[] cubeRefs, boolean fallbackOnly) {
        static GeometryData fallback(BedrockCube[] cubeRefs) {
            return new GeometryData(EMPTY_FLOATS, EMPTY_FLOATS, EMPTY_FLOATS, EMPTY_INTS, 0, 0, cubeRefs, true);
        }

        /**
         * Compares by identity and order. The same cubes in a new list match, but a reordered list
         * or a different cube object forces a rebuild. Always false for array-built entries, whose
         * cubeRefs is null.
         */
        boolean matches(List<BedrockCube> cubes) {
            if (cubeRefs == null || cubeRefs.length != cubes.size()) {
                return false;
            }
            for (int i = 0; i < cubeRefs.length; i++) {
                if (cubeRefs[i] != cubes.get(i)) {
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * Per-thread native block that only grows; each allocation is 64-byte aligned, and the old
     * block is freed before it is replaced.
     */
    private static final class ScratchBuffer {
        private long pointer = 0;
        private int capacity;

        private long ensureCapacity(int requestedCapacity) {
            // Reused when large enough; pointer 0 means nothing has been allocated yet.
            if (requestedCapacity <= this.capacity && this.pointer != 0) {
                return this.pointer;
            }

            // Old contents are not kept, because each writeGeometry call fills the block from its
            // start.
            if (this.pointer != 0) {
                MemoryUtil.nmemAlignedFree(this.pointer);
            }

            // Grows to at least double the old size and at least 256 records. Starting empty, a
            // request for 300 records gets 300, and a later request for 400 gets 600.
            this.capacity = Math.max(requestedCapacity, Math.max(this.capacity * 2, ModelVertex.STRIDE * 256));
            this.pointer = MemoryUtil.nmemAlignedAlloc(64, this.capacity);
            // A 0 result from the allocator becomes an OutOfMemoryError, so a null address is
            // never written to.
            if (this.pointer == 0) {
                throw new OutOfMemoryError("Failed to grow TACZ model scratch buffer");
            }
            return this.pointer;
        }
    }
}
