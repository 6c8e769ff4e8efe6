package mod.lwhrvw.astrocraft.planets.sources;

import mod.lwhrvw.astrocraft.planets.Body;

/// A provider of bodies
public interface Source
{
	Iterable<Body> getBodies();
}
