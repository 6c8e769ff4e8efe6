package mod.lwhrvw.astrocraft.planets;

import mod.lwhrvw.astrocraft.planets.position.Positioner;
import mod.lwhrvw.astrocraft.utils.ColorUtils;

import org.joml.Vector3d;
import org.joml.Vector3f;

/// A body of the sky, identified as "primary.name". A plain body is a dummy: it has a position
/// (for bodies that orbit it) but is never seen.
public class Body
{
	private final String id;
	private final Positioner positioner;
	private String[] aliases = new String[0];
	private final double diameter;
	private final Vector3f color;

	public Body(String id, Positioner positioner)
	{
		this(id, positioner, 0, ColorUtils.WHITE);
	}

	/// Diameter in AU
	protected Body(String id, Positioner positioner, double diameter, Vector3f color)
	{
		this.id = id;
		this.positioner = positioner;
		this.diameter = diameter;
		this.color = color;
	}

	public Body alias(String[] aliases)
	{
		this.aliases = aliases;
		return this;
	}

	public String getName()
	{
		return id.substring(id.lastIndexOf('.') + 1);
	}

	public String getPrimaryName()
	{
		return id.lastIndexOf('.') < 0 ? "" : id.substring(0, id.lastIndexOf('.'));
	}

	/// Whether the name is the body's own or one of its aliases
	public boolean isCalled(String name)
	{
		if(getName().equals(name)) return true;
		for(String alias: aliases) if(alias.equals(name)) return true;
		return false;
	}

	public Positioner getPositioner()
	{
		return positioner;
	}

	/// Apparent magnitude at the given positions (AU), or NaN when the body is not seen
	public double getMagnitude(Vector3d position, Vector3d sun, Vector3d observer, double simTime)
	{
		return Double.NaN;
	}

	/// Radius in AU
	public double getRadius()
	{
		return diameter / 2;
	}

	public Vector3f getColor()
	{
		return color;
	}

	/// Phase angle in degrees: sun, body and observer
	protected static double phaseAngle(Vector3d position, Vector3d sun, Vector3d observer)
	{
		return Math.toDegrees(new Vector3d(sun).sub(position).angle(new Vector3d(observer).sub(position)));
	}

	/// 5 log10 of the product of the distances to the sun and to the observer
	protected static double distanceModulus(Vector3d position, Vector3d sun, Vector3d observer)
	{
		return 5 * Math.log10(position.distance(sun) * position.distance(observer));
	}
}
