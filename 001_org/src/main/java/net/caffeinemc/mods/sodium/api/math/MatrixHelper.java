package net.caffeinemc.mods.sodium.api.math;

import org.joml.Matrix3f;

public final class MatrixHelper {
    private MatrixHelper() {
    }

    /**
     * Transforms the normal by the matrix, normalizes it and packs it as three signed bytes (x in
     * the lowest byte).
     */
    public static int transformNormal(Matrix3f mat, float x, float y, float z) {
        float nx = mat.m00() * x + mat.m10() * y + mat.m20() * z;
        float ny = mat.m01() * x + mat.m11() * y + mat.m21() * z;
        float nz = mat.m02() * x + mat.m12() * y + mat.m22() * z;
        float length = (float) Math.sqrt(nx * nx + ny * ny + nz * nz);
        if (length > 0.0f) {
            nx /= length;
            ny /= length;
            nz /= length;
        }
        return ((int) (nx * 127.0f) & 0xFF) | ((int) (ny * 127.0f) & 0xFF) << 8 | ((int) (nz * 127.0f) & 0xFF) << 16;
    }
}
