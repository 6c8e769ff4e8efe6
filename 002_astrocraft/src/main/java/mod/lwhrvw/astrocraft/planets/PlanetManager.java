package mod.lwhrvw.astrocraft.planets;

import mod.lwhrvw.astrocraft.Astrocraft;
import mod.lwhrvw.astrocraft.SkyRenderer;
import mod.lwhrvw.astrocraft.planets.position.PlanetSurface;
import mod.lwhrvw.astrocraft.planets.sources.JsonLoader;

import net.minecraft.server.packs.resources.ResourceManager;

import org.joml.Vector3d;

/// The bodies of the solar neighbourhood, the observer on the earth's surface and the simulation time
public class PlanetManager
{
	private static final String BODIES = "astrocraft:planets/bodies.json";
	private static final String OBSERVER_BODY = "earth";
	private static final String SUN = "sun";
	private static final double EARTH_RADIUS_AU = 4.2635E-5;
	/// J2000.0 (2000-01-01 12:00 UTC) in epoch milliseconds
	private static final double J2000_MILLIS = 946728000000.0;
	private static final double MILLIS_PER_YEAR = 365.25 * 86400000.0;

	private static JsonLoader source = new JsonLoader();
	private static final PlanetSurface surface = new PlanetSurface(EARTH_RADIUS_AU);

	public static void load(ResourceManager resources)
	{
		JsonLoader loader = new JsonLoader();
		loader.loadJson(resources, BODIES);
		source = loader;
		int count = 0;
		for(Body ignored: loader.getBodies()) count++;
		Astrocraft.log("Loaded " + count + " bodies");
	}

	public static Iterable<Body> getBodies()
	{
		return source.getBodies();
	}

	public static Body find(String name)
	{
		for(Body body: source.getBodies()) if(body.isCalled(name)) return body;
		return null;
	}

	/// Years since J2000.0: a world day is a day from J2000.0, or the real clock in live mode
	public static double getSimTime()
	{
		if(SkyRenderer.options.liveMode) return (System.currentTimeMillis() - J2000_MILLIS) / MILLIS_PER_YEAR;
		return Astrocraft.getWorldTime() / 24000.0 / 365.25;
	}

	/// A body's position, its primary's added
	public static Vector3d getPosition(Body body, double simTime)
	{
		Body primary = find(body.getPrimaryName());
		Vector3d origin = primary != null && primary != body ? getPosition(primary, simTime) : new Vector3d();
		return body.getPositioner().getPositionRelative(simTime, origin);
	}

	public static Vector3d getObserverPosition(double simTime)
	{
		Body earth = find(OBSERVER_BODY);
		return surface.getPositionRelative(simTime, earth != null ? getPosition(earth, simTime) : new Vector3d());
	}

	public static Vector3d getSunPosition(double simTime)
	{
		Body sun = find(SUN);
		return sun != null ? getPosition(sun, simTime) : new Vector3d();
	}

	public static boolean isObserverBody(Body body)
	{
		return body.isCalled(OBSERVER_BODY);
	}

	/// The sun's mean ecliptic longitude in degrees, which turns the sky once a year against the day
	public static double getTropicalAngle()
	{
		double days = getSimTime() * 365.25;
		return (280.46 + 0.9856474 * days) % 360.0;
	}
}
