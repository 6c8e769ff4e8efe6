/*
 * Reads a JSON array of body entries from a game resource and turns each one into a Body, which is
 * kept in a list that getBodies returns. Gson uses two deserializers, each choosing a data
 * subclass from an object's "type" field: one for the entry itself and one for its nested
 * "position". Each data object then builds its Positioner and Body. Nothing in this class clears
 * the list, so bodies from repeated loadJson calls accumulate.
 */
package mod.lwhrvw.astrocraft.planets.sources;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import mod.lwhrvw.astrocraft.Astrocraft;
import mod.lwhrvw.astrocraft.planets.Asteroid;
import mod.lwhrvw.astrocraft.planets.Body;
import mod.lwhrvw.astrocraft.planets.Comet;
import mod.lwhrvw.astrocraft.planets.Planet;
import mod.lwhrvw.astrocraft.planets.StarBody;
import mod.lwhrvw.astrocraft.planets.position.Equatorial;
import mod.lwhrvw.astrocraft.planets.position.Orbit;
import mod.lwhrvw.astrocraft.planets.position.Positioner;
import mod.lwhrvw.astrocraft.planets.position.Static;
import mod.lwhrvw.astrocraft.utils.ColorUtils;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;

import org.joml.Vector3f;

public class JsonLoader implements Source
{
	// Position data classes
	private static class DynamicData
	{
		public String type;
		public String id;
		public String primary;
		public String[] aliases = new String[0];
		public PositionData position;
		public double bvi, temp;
		public int hex;

		/**
		 * Joins primary and id with a dot, so primary "sol" and id "earth" give "sol.earth"; a
		 * missing primary yields "null.earth".
		 */
		protected String getFullID() { return primary + "." + id; }

		/**
		 * A positive hex value takes precedence, then a positive temperature; otherwise the B-V
		 * index is used, and it defaults to 0 when absent.
		 */
		protected Vector3f getColor()
		{
			if(hex > 0) return ColorUtils.fromHex(hex);
			if(temp > 0) return ColorUtils.fromTemperature(temp);
			return ColorUtils.fromIndex(bvi);
		}

		public Body genBody()
		{
			// Dummy entries build a plain Body with no color, and their aliases are not applied.
			return new Body(getFullID(), position.genPositioner());
		}
	}

	// Asteroid class
	private static class AsteroidData extends DynamicData
	{
		public double H, G;

		@Override
		public Body genBody()
		{
			return new Asteroid(getFullID(), position.genPositioner(), H, G, getColor()).alias(aliases);
		}
	}

	// Comet class
	private static class CometData extends DynamicData
	{
		public double M1, K1;

		@Override
		public Body genBody()
		{
			return new Comet(getFullID(), position.genPositioner(), M1, K1).alias(aliases);
		}
	}

	// Planet class
	public static class PlanetData extends DynamicData
	{
		// diameter is in KM
		public double diameter, albedo;
		public String model;

		@Override
		public Body genBody()
		{
			// Convert to AU
			double diamAU = 6.6846E-9 * diameter;
			// A planet entry without a model uses "terrestrial".
			String modelID = model != null ? model : "terrestrial";
			return new Planet(getFullID(), position.genPositioner(), modelID,diamAU, albedo, getColor()).alias(aliases);
		}
	}

	// Star class
	private static class StarData extends DynamicData
	{
		public double M, B, diameter; // diameter is in KM
		public Variability variability;

		public static class Variability
		{
			public String type = null;
			public double period, amplitude, duration, secondary, epoch;
		}

		@Override
		public Body genBody()
		{
			// M and B are summed into a single magnitude, and the diameter is converted with the
			// same factor that planets use.
			StarBody star = new StarBody(getFullID(), position.genPositioner(), M + B,
					6.6846E-9 * diameter, getColor());

			if(variability != null && variability.type != null)
			{
				// A missing type, or one other than the three named here, leaves the star without
				// variability.
				if(variability.type.equals("scatter"))
				{
					if(variability.period > 0)
					{
						star.setPeriodicVariability(variability.period, variability.amplitude / 2); // half is periodic
						star.setScatter(variability.amplitude / 2); // other half is scatter
					} else
					{
						// Without a positive period, the whole amplitude becomes scatter.
						star.setScatter(variability.amplitude);
					}
				} else if(variability.type.equals("cepheid"))
				{
					star.setPeriodicVariability(variability.period, variability.amplitude);
				} else if(variability.type.equals("eclipse"))
				{
					// The eclipse epoch arrives as a Julian date and is converted to years since
					// J2000.
					star.setPeriodicEclipse(getAstrocraftEpoch(variability.epoch), variability.period, variability.amplitude, variability.duration, variability.secondary);
				}
			}

			star.alias(aliases);

			return star;
		}
	}

	// Dummy data
	public static class DummyData extends DynamicData
	{
	}

	// Type dispatch
	public class DynamicDeserializer implements JsonDeserializer<DynamicData>
	{
		@Override
		public DynamicData deserialize(JsonElement json, Type typeOf, JsonDeserializationContext context)
		{
			JsonObject obj = json.getAsJsonObject();
			// An entry with no "type" field fails here, because get returns null.
			String type = obj.get("type").getAsString();
			switch(type)
			{
				case "asteroid":
					return context.deserialize(obj, AsteroidData.class);
				case "comet":
					return context.deserialize(obj, CometData.class);
				case "planet":
				case "artificial":
					// "planet" and "artificial" entries share PlanetData.
					return context.deserialize(obj, PlanetData.class);
				case "star":
					return context.deserialize(obj, StarData.class);
				case "dummy":
				// Unknown types fall through to DummyData, so they produce a plain Body.
				default:
					return context.deserialize(obj, DummyData.class);
			}
		}
	}

	// Base position data object
	public static class PositionData
	{
		public String type;
		/**
		 * When the epoch is omitted, getAstrocraftEpoch maps it to 0.
		 */
		public double epoch = 2451545.0; // J2000.0 epoch

		public Positioner genPositioner()
		{
			return new Static(0, 0, 0);
		}
	}

	// ORBIT position data object
	public static class OrbitData extends PositionData
	{
		public double e, a, q, T, i, n, w, M;

		@Override
		public Positioner genPositioner()
		{
			// Specify either a or q depending on which is given
			double sma = q > 0 ? (q / (1 - e)) : a;
			// If q is positive, the semi-major axis becomes q/(1-e); for example, q=0.5 and e=0.5
			// give 1.0. The three sync angles are cumulative sums, so n=10, w=20 and M=30 pass 10,
			// 30 and 60.
			return new Orbit(sma, T, e, i).sync(getAstrocraftEpoch(epoch), n, n + w, n + w + M);
		}
	}

	// EQUATORIAL position data object
	public static class EquatorialData extends PositionData
	{
		public double ra, de;
		public double plx = 0, pmra = 0, pmde = 0, rv = 0;

		@Override
		public Positioner genPositioner()
		{
			// Compute distance in AU from parallax
			final double MAX_PLX = 1.0;
			// Parallax values at or below 1, including the default 0, are raised to 1, which caps
			// the distance at the constant; a parallax of 2 halves it.
			double dist = 2.0626480624537998E08 / (plx > MAX_PLX ? plx : MAX_PLX);
			Equatorial equatorial = new Equatorial(ra, de, dist);
			// Proper motion is set only when at least one of the three rates is nonzero; each rate
			// is scaled by a fixed factor.
			if(pmra != 0 || pmde != 0 || rv != 0)
			{
				equatorial.setProperMotion(getAstrocraftEpoch(epoch), pmra * 2.7777778e-07, pmde * 2.7777778e-07, rv * 0.2109452857);
			}
			return equatorial;
		}
	}

	// RECTANGULAR position data object
	public static class RectangularData extends PositionData
	{
		public double x, y, z;

		@Override
		public Positioner genPositioner()
		{
			return new Static(x, y, z);
		}
	}

	// Type dispatch
	public class PositionDeserializer implements JsonDeserializer<PositionData>
	{
		@Override
		public PositionData deserialize(JsonElement json, Type typeOf, JsonDeserializationContext context)
		{
			JsonObject obj = json.getAsJsonObject();
			final String type = obj.get("type").getAsString();
			switch(type)
			{
				case "orbit":
					return context.deserialize(obj, OrbitData.class);
				case "equatorial":
					return context.deserialize(obj, EquatorialData.class);
				case "rectangular":
				// Unknown position types are read as rectangular, and any missing x, y or z stays
				// 0.
				default:
					return context.deserialize(obj, RectangularData.class);
			}
		}
	}

	private ArrayList<Body> bodies = new ArrayList<>();

	public void loadJson(ResourceManager resources, String path)
	{
		ResourceLocation id;

		// Load the data from JSON.
		try
		{
			// The path is split at ':' into a namespace and a path. If parsing fails, the error is
			// logged and nothing is added.
			id = ResourceLocation.m_135822_(path, ':');
		} catch(Exception e)
		{
			Astrocraft.log("Unable to load asset: " + path);
			return;
		}

		// Try-with-resources closes the stream. A read failure is logged, and bodies already added
		// by earlier calls stay in the list.
		try(InputStream stream = resources.m_215595_(id))
		{
			loadStream(stream);
		} catch(IOException e)
		{
			Astrocraft.log("Unable to load asset: " + id);
			e.printStackTrace();
		}
	}

	private void loadStream(InputStream stream)
	{
		// The adapters apply both to the top-level list elements and to each entry's position
		// field, because both are declared with the registered base types.
		Gson gson = new GsonBuilder()
			.registerTypeAdapter(DynamicData.class, new DynamicDeserializer())
			.registerTypeAdapter(PositionData.class, new PositionDeserializer())
			.create();

		List<DynamicData> entries = gson.fromJson(new JsonReader(new InputStreamReader(stream)), new TypeToken<List<DynamicData>>(){}.getType());

		for(DynamicData dynamic: entries)
		{
			// Bodies are appended in the order they appear in the file.
			bodies.add(dynamic.genBody());
		}
	}

	// Astrocraft epoch is years since J2000.0
	private static double getAstrocraftEpoch(double julianDate)
	{
		// A Julian date of 2451910.25 (2451545.0 + 365.25) gives 1.0.
		return (julianDate - 2451545.0) / 365.25;
	}

	@Override
	public Iterable<Body> getBodies()
	{
		// The returned list is the live field, so it reflects any later loads.
		return bodies;
	}
}
