/*
 * Gives an asteroid's apparent magnitude with the H, G phase law, from its absolute magnitude, its
 * slope parameter, and its distances to the sun and to the observer. It reports a fixed color.
 */
package mod.lwhrvw.astrocraft.planets;

import mod.lwhrvw.astrocraft.planets.position.Positioner;

import org.joml.Vector3d;
import org.joml.Vector3f;

/// A minor body with the H, G magnitude system
public class Asteroid extends Body
{
	private final double H, G;
	private final Vector3f color;

	public Asteroid(String id, Positioner positioner, double H, double G, Vector3f color)
	{
		super(id, positioner);
		this.H = H;
		this.G = G;
		this.color = color;
	}

	@Override
	public double getMagnitude(Vector3d position, Vector3d sun, Vector3d observer, double simTime)
	{
		double halfPhase = Math.tan(Math.toRadians(phaseAngle(position, sun, observer)) / 2);
		double phi1 = Math.exp(-3.33 * Math.pow(halfPhase, 0.63));
		double phi2 = Math.exp(-1.87 * Math.pow(halfPhase, 1.22));
		// At zero phase, halfPhase is 0 and both phi terms are 1, so the log term vanishes and the
		// result is H plus the distance term.
		return H + distanceModulus(position, sun, observer) - 2.5 * Math.log10((1 - G) * phi1 + G * phi2);
	}

	@Override
	public Vector3f getColor()
	{
		return color;
	}
}
