package mod.lwhrvw.astrocraft.planets;

import mod.lwhrvw.astrocraft.planets.position.Positioner;

import org.joml.Vector3d;

/// A comet: total magnitude M1 + 5 log10(distance to the observer) + K1 log10(distance to the sun)
public class Comet extends Body
{
	private final double M1, K1;

	public Comet(String id, Positioner positioner, double M1, double K1)
	{
		super(id, positioner);
		this.M1 = M1;
		this.K1 = K1;
	}

	@Override
	public double getMagnitude(Vector3d position, Vector3d sun, Vector3d observer, double simTime)
	{
		return M1 + 5 * Math.log10(position.distance(observer)) + K1 * Math.log10(position.distance(sun));
	}
}
