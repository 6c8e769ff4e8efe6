package mod.lwhrvw.astrocraft;

/**
 * Trigonometry in degrees, as the sky and planet code measure angles.
 */
public class MathFuncs {
    public static double sin(double degrees) {
        return Math.sin(Math.toRadians(degrees));
    }

    public static double cos(double degrees) {
        return Math.cos(Math.toRadians(degrees));
    }

    /**
     * Solves Kepler's equation E - e sin E = M for the eccentric anomaly, both in degrees, by
     * Newton's method from E = M (closed orbits, e below 1).
     */
    public static double eccentricAnomaly(double meanAnomaly, double eccentricity) {
        double m = Math.toRadians(meanAnomaly);
        double e = m;
        for (int i = 0; i < 30; i++) {
            double step = (e - eccentricity * Math.sin(e) - m) / (1 - eccentricity * Math.cos(e));
            e -= step;
            if (Math.abs(step) < 1e-12) break;
        }
        return Math.toDegrees(e);
    }
}
