package mod.lwhrvw.astrocraft.planets;

import java.util.Random;

import mod.lwhrvw.astrocraft.planets.position.Positioner;

import org.joml.Vector3d;
import org.joml.Vector3f;

/// A star: absolute magnitude, with optional periodic, scattered and eclipsing variability.
/// Periods and durations are in days.
public class StarBody extends Body
{
	private static final double AU_PER_PARSEC = 206264.806;

	private final double magnitude;
	private double period, amplitude;
	private double scatter;
	private double eclipseEpoch, eclipsePeriod, eclipseDepth, eclipseDuration, secondaryDepth;

	public StarBody(String id, Positioner positioner, double magnitude, double diameter, Vector3f color)
	{
		super(id, positioner, diameter, color);
		this.magnitude = magnitude;
	}

	/// A sine of the given period (days) and half-range amplitude (magnitudes)
	public void setPeriodicVariability(double period, double amplitude)
	{
		this.period = period;
		this.amplitude = amplitude;
	}

	/// A random offset of up to the amplitude, drawn anew each hour of simulation time
	public void setScatter(double amplitude)
	{
		this.scatter = amplitude;
	}

	/// Dimming by depth at each primary eclipse (epoch in years since J2000.0) and by secondary
	/// half a period later, each lasting duration days
	public void setPeriodicEclipse(double epoch, double period, double depth, double duration, double secondary)
	{
		this.eclipseEpoch = epoch;
		this.eclipsePeriod = period;
		this.eclipseDepth = depth;
		this.eclipseDuration = duration;
		this.secondaryDepth = secondary;
	}

	/// Magnitude offset at the time (years since J2000.0)
	public double getVariability(double simTime)
	{
		double days = simTime * 365.25;
		double offset = 0;
		if(period > 0) offset += amplitude * Math.sin(2 * Math.PI * days / period);
		if(scatter > 0) offset += scatter * new Random(Double.doubleToLongBits(Math.floor(days * 24)) ^ getName().hashCode()).nextDouble();
		if(eclipsePeriod > 0 && eclipseDuration > 0)
		{
			double phase = ((simTime - eclipseEpoch) * 365.25 / eclipsePeriod) % 1;
			if(phase < 0) phase += 1;
			double halfWidth = eclipseDuration / eclipsePeriod / 2;
			// Each eclipse deepens linearly to its middle
			offset += eclipseDepth * Math.max(0, 1 - Math.min(phase, 1 - phase) / halfWidth);
			offset += secondaryDepth * Math.max(0, 1 - Math.abs(phase - 0.5) / halfWidth);
		}
		return offset;
	}

	@Override
	public double getMagnitude(Vector3d position, Vector3d sun, Vector3d observer, double simTime)
	{
		double parsecs = position.distance(observer) / AU_PER_PARSEC;
		return magnitude + 5 * Math.log10(parsecs) - 5 + getVariability(simTime);
	}
}
