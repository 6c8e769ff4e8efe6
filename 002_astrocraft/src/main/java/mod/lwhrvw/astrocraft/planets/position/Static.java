/*
 * Returns a new vector holding the same fixed coordinates at every simulation time, so callers can
 * change the result without touching the stored values.
 */
package mod.lwhrvw.astrocraft.planets.position;

import org.joml.Vector3d;

/// A fixed position
public class Static extends Positioner
{
	private final double x, y, z;

	public Static(double x, double y, double z)
	{
		this.x = x;
		this.y = y;
		this.z = z;
	}

	@Override
	public Vector3d getPosition(double simTime)
	{
		return new Vector3d(x, y, z);
	}
}
