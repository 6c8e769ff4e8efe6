package mod.lwhrvw.astrocraft;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.util.Mth;

/**
 * How dark the sky is for faint objects.
 */
public class LightingManager {
    /**
     * 0 in daylight, 1 in full night. The level's star brightness peaks at 0.5, so it is doubled.
     */
    public static double getDeepskyVisibility() {
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        if (level == null) return 0;
        return Mth.m_14008_(level.m_104811_(0f) * 2.0, 0.0, 1.0);
    }
}
