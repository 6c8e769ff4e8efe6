/*
 * Turns smoothed frame time, an open container screen, the split-screen floor and timed external
 * requests into a pressure level from 0 to 2. That level is used to thin out distant particles and
 * far dynamic-light entities, and to stretch the dynamic-light update interval. recordFrameTime is
 * the per-frame heartbeat: it updates the average, advances the frame counter that feeds the
 * particle hash, and hands the attempt and skip counters to InternalRenderProfiler before zeroing
 * them. External pressure is written under a lock and read through volatile fields.
 */
package org.mibevia.embeddium.perf;

import me.jellysquid.mods.sodium.client.SodiumClientMod;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

import org.mibevia.embeddium.splitscreen.SplitScreenCoordinator;

public final class AdaptivePerformanceBudget {
    /**
     * Weight of each new sample in the running average; e.g. an average of 20 ms and a 40 ms frame
     * give 20 + (40 - 20) * 0.10 = 22 ms, which just reaches level 1.
     */
    private static final double SMOOTHING = 0.10D;
    private static final double LEVEL_1_FRAME_MS = 22.0D;
    private static final double LEVEL_2_FRAME_MS = 32.0D;

    /**
     * Kept squared so they compare directly with the squared camera distance without a square
     * root; 18 blocks becomes 324.
     */
    private static final double NEAR_PARTICLE_DISTANCE_SQUARED = 18.0D * 18.0D;
    private static final double MID_PARTICLE_DISTANCE_SQUARED = 32.0D * 32.0D;
    private static final double FAR_PARTICLE_DISTANCE_SQUARED = 56.0D * 56.0D;
    private static final double MID_LIGHT_DISTANCE_SQUARED = 40.0D * 40.0D;
    private static final double FAR_LIGHT_DISTANCE_SQUARED = 72.0D * 72.0D;

    /**
     * External holds are clamped to this 1 to 45 second window, so even a tiny requested duration
     * lasts a full second.
     */
    private static final long MIN_EXTERNAL_PRESSURE_NANOS = 1_000_000_000L;
    private static final long MAX_EXTERNAL_PRESSURE_NANOS = 45_000_000_000L;

    /**
     * Zero means no sample yet, so the first valid frame sets the average outright instead of
     * blending up from zero.
     */
    private static double smoothedFrameMillis;
    private static long frameIndex;

    private static int particleAttempts;
    private static int particleSkips;
    private static int dynamicLightEntityAttempts;
    private static int dynamicLightEntitySkips;

    private static volatile long externalPressureUntilNanos;
    private static volatile int externalPressureLevel;
    private static volatile String externalPressureReason = "";

    private AdaptivePerformanceBudget() {
    }

    public static void recordFrameTime(double frameMillis) {
        // Rejects zero, negative, NaN, infinite and over-one-second values, so a stall or bad
        // timer cannot drag the average.
        if (frameMillis <= 0.0D || frameMillis > 1_000.0D || !Double.isFinite(frameMillis)) {
            return;
        }

        frameIndex++;
        if (smoothedFrameMillis <= 0.0D) {
            smoothedFrameMillis = frameMillis;
        } else {
            smoothedFrameMillis += (frameMillis - smoothedFrameMillis) * SMOOTHING;
        }

        // Publishing and resetting here makes the counters cover exactly the work between two
        // frame reports.
        InternalRenderProfiler.recordParticleBudget(particleAttempts, particleSkips, dynamicLightEntityAttempts,
                dynamicLightEntitySkips, getPressureLevel());
        particleAttempts = 0;
        particleSkips = 0;
        dynamicLightEntityAttempts = 0;
        dynamicLightEntitySkips = 0;
    }

    /**
     * Takes the highest of the frame-time level, a floor of 1 while a container screen is open,
     * the split-screen floor and the live external level; with the option off it is always 0.
     */
    public static int getPressureLevel() {
        if (!isEnabled()) {
            return 0;
        }

        int pressure = 0;
        if (smoothedFrameMillis >= LEVEL_2_FRAME_MS) {
            pressure = 2;
        } else if (smoothedFrameMillis >= LEVEL_1_FRAME_MS) {
            pressure = 1;
        }

        if (isContainerScreenOpen()) {
            pressure = Math.max(pressure, 1);
        }
        pressure = Math.max(pressure, SplitScreenCoordinator.getBackgroundPressureFloor());

        return Math.max(pressure, getExternalPressureLevel());
    }

    public static int adjustDynamicLightIntervalMillis(int baseIntervalMillis) {
        int pressure = getPressureLevel();
        if (pressure <= 0 || baseIntervalMillis <= 0) {
            return baseIntervalMillis;
        }

        // A 50 ms base becomes 100 ms at level 1 and 150 ms at level 2; zero or negative bases
        // come back unchanged.
        return baseIntervalMillis * (pressure + 1);
    }

    public static boolean shouldSkipParticle(ParticleOptions options, double x, double y, double z) {
        particleAttempts++;

        int pressure = getPressureLevel();
        // Six fixed particle types are always kept, as is everything when no camera position is
        // available.
        if (pressure <= 0 || isImportantParticle(options)) {
            return false;
        }

        Vec3 cameraPos = getCameraPosition();
        if (cameraPos == null) {
            return false;
        }

        double distanceSquared = cameraPos.m_82531_(x, y, z);
        if (distanceSquared <= NEAR_PARTICLE_DISTANCE_SQUARED) {
            return false;
        }

        // Keeps roughly one particle in divisor. Level 2 keeps about 1 in 2 past 18 blocks and 1
        // in 4 past 56; level 1 keeps all within 32, then 1 in 3, then 1 in 6 past 56. E.g. level
        // 1 at 40 blocks: 1600 exceeds 1024 but not 3136, so divisor is 3.
        int divisor;
        if (pressure >= 2) {
            divisor = distanceSquared > FAR_PARTICLE_DISTANCE_SQUARED ? 4 : 2;
        } else {
            if (distanceSquared <= MID_PARTICLE_DISTANCE_SQUARED) {
                return false;
            }

            divisor = distanceSquared > FAR_PARTICLE_DISTANCE_SQUARED ? 6 : 3;
        }

        // floorMod keeps the remainder non-negative for negative hashes; a particle survives only
        // when it lands on 0.
        boolean skip = Math.floorMod(mixToInt(x, y, z, options.m_6012_(), frameIndex), divisor) != 0;
        if (skip) {
            particleSkips++;
        }
        return skip;
    }

    public static boolean shouldSkipDynamicLightEntity(Entity entity) {
        dynamicLightEntityAttempts++;

        int pressure = getPressureLevel();
        // Players are never dropped; level 2 skips entities past 40 blocks, level 1 only those
        // past 72.
        if (pressure <= 0 || entity instanceof Player) {
            return false;
        }

        Vec3 cameraPos = getCameraPosition();
        if (cameraPos == null) {
            return false;
        }

        double distanceSquared = cameraPos.m_82531_(entity.m_20185_(), entity.m_20186_(), entity.m_20189_());
        boolean skip = pressure >= 2 ? distanceSquared > MID_LIGHT_DISTANCE_SQUARED : distanceSquared > FAR_LIGHT_DISTANCE_SQUARED;
        if (skip) {
            dynamicLightEntitySkips++;
        }
        return skip;
    }

    public static synchronized void recordExternalPressure(String reason, int level, long durationNanos) {
        if (level <= 0 || durationNanos <= 0L) {
            return;
        }

        long now = System.nanoTime();
        long clampedDuration = Math.max(MIN_EXTERNAL_PRESSURE_NANOS, Math.min(MAX_EXTERNAL_PRESSURE_NANOS, durationNanos));
        long until = now + clampedDuration;
        // While a stronger request is active a weaker one is dropped; an equal or stronger one
        // replaces level and reason, and the end time only ever moves later.
        if (now < externalPressureUntilNanos && level < externalPressureLevel) {
            return;
        }

        externalPressureUntilNanos = Math.max(externalPressureUntilNanos, until);
        externalPressureLevel = Math.min(2, level);
        externalPressureReason = reason == null || reason.isBlank() ? "external" : reason;
    }

    /**
     * An empty result means no external pressure is active, and the profiler then adds no line.
     */
    public static String getDebugLine() {
        int pressure = getExternalPressureLevel();
        if (pressure <= 0) {
            return "";
        }

        long holdMillis = Math.max(0L, (externalPressureUntilNanos - System.nanoTime()) / 1_000_000L);
        return "Adaptive budget: " + externalPressureReason + " E" + pressure + ", hold " + holdMillis + " ms";
    }

    public static double getSmoothedFrameMillis() {
        return smoothedFrameMillis;
    }

    private static boolean isEnabled() {
        return SodiumClientMod.options().performance.adaptiveParticleLightBudget;
    }

    private static boolean isContainerScreenOpen() {
        Minecraft client = Minecraft.m_91087_();
        return client.f_91080_ instanceof AbstractContainerScreen<?>;
    }

    /**
     * Expired or disabled requests read as 0, and the clamp keeps the level within 0 to 2.
     */
    private static int getExternalPressureLevel() {
        if (!isEnabled()) {
            return 0;
        }

        if (System.nanoTime() >= externalPressureUntilNanos) {
            return 0;
        }

        return Math.max(0, Math.min(2, externalPressureLevel));
    }

    /**
     * Returns null while either object in the client's render chain is missing, which callers
     * treat as keep everything.
     */
    private static Vec3 getCameraPosition() {
        Minecraft client = Minecraft.m_91087_();
        if (client.f_91063_ == null || client.f_91063_.m_109153_() == null) {
            return null;
        }

        return client.f_91063_.m_109153_().m_90583_();
    }

    private static boolean isImportantParticle(ParticleOptions options) {
        ParticleType<?> type = options.m_6012_();
        return type == ParticleTypes.f_123813_
                || type == ParticleTypes.f_123812_
                || type == ParticleTypes.f_123747_
                || type == ParticleTypes.f_123815_
                || type == ParticleTypes.f_123767_
                || type == ParticleTypes.f_123811_;
    }

    /**
     * Quantizes each coordinate to eighth-block cells and folds them with the type's identity hash
     * and the frame index into one int. The keep or skip choice is therefore spread across nearby
     * particles and changes from frame to frame rather than always dropping the same ones.
     */
    private static int mixToInt(double x, double y, double z, ParticleType<?> type, long frame) {
        long hash = 1469598103934665603L;
        hash = (hash ^ (long) Math.floor(x * 8.0D)) * 0x100000001b3L;
        hash = (hash ^ (long) Math.floor(y * 8.0D)) * 0x100000001b3L;
        hash = (hash ^ (long) Math.floor(z * 8.0D)) * 0x100000001b3L;
        hash = (hash ^ (long) System.identityHashCode(type)) * 0x100000001b3L;
        hash = (hash ^ frame) * 0x100000001b3L;
        return (int) (hash ^ (hash >>> 32));
    }
}
