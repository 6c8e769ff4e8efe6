/*
 * Gives the planet's centre as seen from a surface point. World time and the sky renderer's
 * longitude and latitude place that point on a sphere, the player's height raises it, and the
 * vector is then reversed and tilted.
 */
package mod.lwhrvw.astrocraft.planets.position;

import mod.lwhrvw.astrocraft.Astrocraft;
import mod.lwhrvw.astrocraft.MathFuncs;
import mod.lwhrvw.astrocraft.SkyRenderer;
import mod.lwhrvw.astrocraft.planets.PlanetManager;

import net.minecraft.client.Minecraft;

import org.joml.Vector3d;

/// Position object for calculating where a planet is from a defined position
public class PlanetSurface extends Positioner
{
	private double radius;

	public PlanetSurface(double radius)
	{
		this.radius = radius;
	}

	private double getAltitude()
	{
		Minecraft client = Minecraft.m_91087_();
		double y = client.f_91074_ != null ? client.f_91074_.m_20186_() : 0;

		// Heights at or below spaceStart clamp to 0, leaving the radius unchanged.
		return Math.max(0, (y - Astrocraft.CONFIG.spaceStart) / Astrocraft.CONFIG.spaceScale * 5.6819e-08);
	}

	@Override
	public Vector3d getPosition(double simTime)
	{
		// World time 6000 gives 0 degrees and 12000 gives -90, so each 24000-tick day is one
		// negative turn.
		double longitude = -(double)(Astrocraft.getWorldTime() - 6000) / 24000 * 360;
		longitude -= PlanetManager.getTropicalAngle();
		longitude -= SkyRenderer.getLongitude();

		double latitude = SkyRenderer.getLatitude();

		double altRadius = radius + getAltitude();
		double y = altRadius * MathFuncs.sin(latitude);
		double r = altRadius * MathFuncs.cos(latitude);

		double x = r * MathFuncs.cos(longitude);
		double z = r * MathFuncs.sin(longitude);

		// Negation makes the vector point from the surface point to the centre.
		return new Vector3d(-x, -y, -z).rotateX(Math.toRadians(Equatorial.OBLIQUITY));
	}

	@Override
	public Vector3d getPositionRelative(double simTime, Vector3d observer)
	{
		return getPosition(simTime).add(observer);
	}
}
