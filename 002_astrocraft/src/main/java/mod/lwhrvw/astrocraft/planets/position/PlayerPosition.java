package mod.lwhrvw.astrocraft.planets.position;

import net.minecraft.client.Minecraft;

import org.joml.Vector3d;

/// Position object for calculating where the player is
public class PlayerPosition extends Positioner
{
	private double scale = 1;
	private Vector3d center = new Vector3d();

	/// Default: scale of 1, centered at the origin.
	public PlayerPosition()
	{
	}

	/// Constructor with custom scale (distance is blockDistance * scale).
	public PlayerPosition(double scale)
	{
		this();
		this.scale = scale;
	}

	/// Constructor with custom scale and center point (distance is (blockPosition - center) * scale).
	public PlayerPosition(double scale, double x, double y, double z)
	{
		this(scale);
		// this(scale) has already set scale, so only the centre replaces the origin default here.
		center = new Vector3d(x, y, z);
	}

	@Override
	public Vector3d getPosition(double simTime)
	{
		Minecraft client = Minecraft.m_91087_();
		// With no player the result is the zero vector, not -center * scale.
		if(client.f_91074_ == null) return new Vector3d();

		double x = client.f_91074_.m_20185_();
		double y = client.f_91074_.m_20186_();
		double z = client.f_91074_.m_20189_();
		Vector3d relative = new Vector3d(x, y, z).sub(center);

		// The offset from center is taken first, then scaled. With scale 0.5 and the player 10
		// blocks from center, the result has length 5.
		return relative.mul(scale);
	}

	@Override
	public Vector3d getPositionRelative(double simTime, Vector3d observer)
	{
		return getPosition(simTime).add(observer);
	}
}
