package mod.lwhrvw.astrocraft.utils;

import org.joml.Vector3f;

/// Colors as RGB vectors with channels from 0 to 1.
public class ColorUtils
{
	public static final Vector3f WHITE = new Vector3f(1, 1, 1);

	/// From 0xRRGGBB
	public static Vector3f fromHex(int hex)
	{
		return new Vector3f((hex >> 16 & 0xFF) / 255f, (hex >> 8 & 0xFF) / 255f, (hex & 0xFF) / 255f);
	}

	/// From a B-V color index, through the star's temperature (Ballesteros' formula)
	public static Vector3f fromIndex(double bv)
	{
		double temperature = 4600 * (1 / (0.92 * bv + 1.7) + 1 / (0.92 * bv + 0.62));
		return fromTemperature(temperature);
	}

	/// From a black body temperature in kelvin, scaled so the brightest channel is 1
	public static Vector3f fromTemperature(double kelvin)
	{
		double t = Math.max(1000, Math.min(40000, kelvin)) / 100;
		double r = t <= 66 ? 255 : 329.698727446 * Math.pow(t - 60, -0.1332047592);
		double g = t <= 66 ? 99.4708025861 * Math.log(t) - 161.1195681661 : 288.1221695283 * Math.pow(t - 60, -0.0755148492);
		double b = t >= 66 ? 255 : t <= 19 ? 0 : 138.5177312231 * Math.log(t - 10) - 305.0447927307;
		Vector3f color = new Vector3f((float) clamp(r), (float) clamp(g), (float) clamp(b));
		return color.div(Math.max(color.x, Math.max(color.y, color.z)));
	}

	private static double clamp(double channel)
	{
		return Math.max(0, Math.min(255, channel)) / 255;
	}
}
