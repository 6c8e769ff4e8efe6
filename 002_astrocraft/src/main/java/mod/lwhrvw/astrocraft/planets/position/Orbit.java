package mod.lwhrvw.astrocraft.planets.position;

import mod.lwhrvw.astrocraft.MathFuncs;

import org.joml.Vector3d;

/// A Keplerian orbit around the primary
public class Orbit extends Positioner
{
	private final double a, period, e, i;
	private double epoch, node, perihelion, meanLongitude;

	/// Semi-major axis in AU, period in days, eccentricity, inclination in degrees
	public Orbit(double a, double period, double e, double i)
	{
		this.a = a;
		this.period = period;
		this.e = e;
		this.i = i;
	}

	/// Longitudes at the epoch (years since J2000.0), in degrees: of the ascending node, of the
	/// perihelion (node + argument of perihelion) and the mean longitude (perihelion + mean anomaly)
	public Orbit sync(double epoch, double node, double perihelion, double meanLongitude)
	{
		this.epoch = epoch;
		this.node = node;
		this.perihelion = perihelion;
		this.meanLongitude = meanLongitude;
		return this;
	}

	@Override
	public Vector3d getPosition(double simTime)
	{
		double days = (simTime - epoch) * 365.25;
		double meanAnomaly = meanLongitude - perihelion + 360.0 * days / period;
		double eccentric = MathFuncs.eccentricAnomaly(meanAnomaly % 360.0, e);
		// Position in the orbital plane, x toward the perihelion
		double px = a * (MathFuncs.cos(eccentric) - e);
		double py = a * Math.sqrt(1 - e * e) * MathFuncs.sin(eccentric);
		double w = perihelion - node;
		double cw = MathFuncs.cos(w), sw = MathFuncs.sin(w);
		double cn = MathFuncs.cos(node), sn = MathFuncs.sin(node);
		double ci = MathFuncs.cos(i), si = MathFuncs.sin(i);
		double x = (cw * cn - sw * sn * ci) * px + (-sw * cn - cw * sn * ci) * py;
		double y = (cw * sn + sw * cn * ci) * px + (-sw * sn + cw * cn * ci) * py;
		double z = (sw * si) * px + (cw * si) * py;
		return fromEcliptic(x, y, z);
	}
}
