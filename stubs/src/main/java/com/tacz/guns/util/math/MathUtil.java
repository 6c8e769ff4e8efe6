// Stand-in for the gun mod: rotation and spline helpers.
package com.tacz.guns.util.math;

import org.joml.Quaternionf;

public final class MathUtil {
    private MathUtil() {
    }

    /** Euler angles in radians (rotation about X, Y, Z) into the given quaternion. */
    public static Quaternionf toQuaternion(float pitch, float yaw, float roll, Quaternionf out) {
        double cy = Math.cos(roll * 0.5);
        double sy = Math.sin(roll * 0.5);
        double cp = Math.cos(yaw * 0.5);
        double sp = Math.sin(yaw * 0.5);
        double cr = Math.cos(pitch * 0.5);
        double sr = Math.sin(pitch * 0.5);
        return out.set((float) (sr * cp * cy - cr * sp * sy), (float) (cr * sp * cy + sr * cp * sy),
                (float) (cr * cp * sy - sr * sp * cy), (float) (cr * cp * cy + sr * sp * sy));
    }

    /** Cardinal spline through points[1]..points[2] with the given tension. */
    public static float splineCurve(float[] points, float tension, float alpha) {
        float p0 = points[0];
        float p1 = points[1];
        float p2 = points[2];
        float p3 = points[3];
        float m1 = tension * (p2 - p0);
        float m2 = tension * (p3 - p1);
        float t2 = alpha * alpha;
        float t3 = t2 * alpha;
        return (2 * t3 - 3 * t2 + 1) * p1 + (t3 - 2 * t2 + alpha) * m1 + (-2 * t3 + 3 * t2) * p2 + (t3 - t2) * m2;
    }
}
