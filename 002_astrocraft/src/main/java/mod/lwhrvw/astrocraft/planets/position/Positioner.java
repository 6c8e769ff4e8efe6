package mod.lwhrvw.astrocraft.planets.position;

import org.joml.Vector3d;

/// Position of a body over time. Positions are in AU, in the ecliptic frame with +y to the north
/// ecliptic pole, -x to the vernal equinox and +z to ecliptic longitude 90; simulation time is in
/// years since J2000.0.
public abstract class Positioner
{
	/// Position relative to the body's primary
	public abstract Vector3d getPosition(double simTime);

	/// Position once the primary's position is added
	public Vector3d getPositionRelative(double simTime, Vector3d observer)
	{
		return getPosition(simTime).add(observer);
	}

	/// From ecliptic coordinates with x to the vernal equinox and z to the north pole
	protected static Vector3d fromEcliptic(double x, double y, double z)
	{
		return new Vector3d(-x, z, y);
	}
}
