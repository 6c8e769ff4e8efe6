package mod.lwhrvw.astrocraft.planets.position;

import mod.lwhrvw.astrocraft.MathFuncs;

import org.joml.Vector3d;

/// A position given by right ascension and declination (degrees) and distance (AU), with optional
/// proper motion
public class Equatorial extends Positioner
{
	public static final double OBLIQUITY = 23.45;

	private final double ra, de, distance;
	private double epoch, pmra, pmde, rv;

	public Equatorial(double ra, double de, double distance)
	{
		this.ra = ra;
		this.de = de;
		this.distance = distance;
	}

	/// Rates per year from the epoch (years since J2000.0): degrees of right ascension (on the sky)
	/// and declination, AU of distance
	public void setProperMotion(double epoch, double pmra, double pmde, double rv)
	{
		this.epoch = epoch;
		this.pmra = pmra;
		this.pmde = pmde;
		this.rv = rv;
	}

	@Override
	public Vector3d getPosition(double simTime)
	{
		double years = simTime - epoch;
		double declination = de + pmde * years;
		double rightAscension = ra + pmra * years / MathFuncs.cos(de);
		double dist = distance + rv * years;
		double x = MathFuncs.cos(declination) * MathFuncs.cos(rightAscension);
		double y = MathFuncs.cos(declination) * MathFuncs.sin(rightAscension);
		double z = MathFuncs.sin(declination);
		// Equatorial to ecliptic: a turn by the obliquity about the equinox direction
		double ey = MathFuncs.cos(OBLIQUITY) * y + MathFuncs.sin(OBLIQUITY) * z;
		double ez = -MathFuncs.sin(OBLIQUITY) * y + MathFuncs.cos(OBLIQUITY) * z;
		return fromEcliptic(x, ey, ez).mul(dist);
	}
}
