package mod.lwhrvw.astrocraft.planets;

import mod.lwhrvw.astrocraft.planets.position.Positioner;

import org.joml.Vector3d;
import org.joml.Vector3f;

/// A planet or moon lit by the sun, drawn with its disk
public class Planet extends Body
{
	private final double albedo;

	/// Diameter in AU
	public Planet(String id, Positioner positioner, String model, double diameter, double albedo, Vector3f color)
	{
		super(id, positioner, diameter, color);
		this.albedo = albedo;
	}

	@Override
	public double getMagnitude(Vector3d position, Vector3d sun, Vector3d observer, double simTime)
	{
		// Absolute magnitude from size and albedo: D = 1329 km / sqrt(albedo) * 10^(-H/5)
		double diameterKm = getRadius() * 2 / 6.6846E-9;
		double H = 5 * Math.log10(1329 / (diameterKm * Math.sqrt(albedo)));
		// The lit fraction of a sphere seen at this phase angle
		double litFraction = (1 + Math.cos(Math.toRadians(phaseAngle(position, sun, observer)))) / 2;
		return H + distanceModulus(position, sun, observer) - 2.5 * Math.log10(Math.max(litFraction, 1e-6));
	}
}
