package mod.lwhrvw.astrocraft.planets;

import com.mojang.blaze3d.vertex.PoseStack;

import mod.lwhrvw.astrocraft.StarRenderer;

import org.joml.Matrix4f;
import org.joml.Vector3d;

/// Draws every seen body as a star with its disk: stars as dynamic stars, the rest as live stars
public class PlanetRenderer
{
	public static void renderAll(PoseStack matrices, Matrix4f equatorial)
	{
		double simTime = PlanetManager.getSimTime();
		Vector3d observer = PlanetManager.getObserverPosition(simTime);
		Vector3d sun = PlanetManager.getSunPosition(simTime);

		StarRenderer.initLiveStars();
		StarRenderer.initDynamicStars();
		for(Body body: PlanetManager.getBodies())
		{
			if(PlanetManager.isObserverBody(body)) continue;
			Vector3d position = PlanetManager.getPosition(body, simTime);
			double magnitude = body.getMagnitude(position, sun, observer, simTime);
			if(Double.isNaN(magnitude)) continue;
			Vector3d view = new Vector3d(position).sub(observer);
			// Angular radius of the disk in degrees
			double radius = Math.toDegrees(Math.atan(body.getRadius() / view.length()));
			if(body instanceof StarBody) StarRenderer.addDynamicStar(view, magnitude, radius, body.getColor());
			else StarRenderer.addLiveStar(view, magnitude, radius, body.getColor());
		}
		StarRenderer.updateBuffers(StarRenderer.Level.DYNAMIC);
	}
}
