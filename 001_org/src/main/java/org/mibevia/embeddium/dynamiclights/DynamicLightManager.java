package org.mibevia.embeddium.dynamiclights;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.ints.IntOpenHashSet;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.concurrent.ConcurrentLinkedQueue;

import me.jellysquid.mods.sodium.client.SodiumClientMod;
import me.jellysquid.mods.sodium.client.gui.SodiumGameOptions;
import me.jellysquid.mods.sodium.client.render.SodiumWorldRenderer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.decoration.ItemFrame;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.phys.Vec3;

import org.mibevia.embeddium.perf.AdaptivePerformanceBudget;
import org.mibevia.embeddium.perf.InternalRenderProfiler;
import org.mibevia.embeddium.splitscreen.SplitScreenCoordinator;

public final class DynamicLightManager {
	private static final DynamicLightManager INSTANCE = new DynamicLightManager();
	private static final double LIGHT_RADIUS = 12.0d;
	/**
	 * Squared so the range check in getLightLevel can skip the square root for sources that are
	 * out of range. 12 * 12 = 144.
	 */
	private static final double LIGHT_RADIUS_SQUARED = LIGHT_RADIUS * LIGHT_RADIUS;
	/**
	 * Squared position tolerance: 0.0025 is 0.05 squared, so a source that moves by 0.05 blocks or
	 * less with the same luminance is not treated as changed.
	 */
	private static final double POSITION_EPSILON_SQUARED = 0.0025d;
	private static final int REALTIME_TERRAIN_INTERVAL_MILLIS = 33;
	private static final int MAX_REALTIME_TERRAIN_INTERVAL_MILLIS = 75;

	/**
	 * Maximum section rebuilds we schedule per dynamic-light terrain pass. Sections that
	 * did not get rebuilt this pass remain in {@link #pendingDirtySections} and are picked
	 * up by subsequent passes.
	 */
	private static final int NORMAL_TERRAIN_REBUILD_BUDGET = 192;
	private static final int REALTIME_TERRAIN_REBUILD_BUDGET = 96;

	/**
	 * Per thread, so each thread has its own position. The thread that calls
	 * setCurrentLightPosition must also be the one that calls applyCurrentLight.
	 */
	private static final ThreadLocal<BlockPos.MutableBlockPos> CURRENT_POSITION = ThreadLocal.withInitial(BlockPos.MutableBlockPos::new);

	private final Int2ObjectOpenHashMap<SourceState> sources = new Int2ObjectOpenHashMap<>();
	private final Int2ObjectOpenHashMap<EntityLightCache> entityLightCache = new Int2ObjectOpenHashMap<>();
	/**
	 * Holds at most one pulse per entity id, because addOrUpdatePulse merges repeated requests.
	 */
	private final ObjectArrayList<PulseState> pulses = new ObjectArrayList<>();
	/**
	 * Concurrent, because flash may run outside update. It is drained only on the local lane of
	 * update.
	 */
	private final ConcurrentLinkedQueue<PulseRequest> pendingPulses = new ConcurrentLinkedQueue<>();
	/**
	 * Persists across passes until each section's rebuild is scheduled.
	 */
	private final LongOpenHashSet pendingDirtySections = new LongOpenHashSet();

	/**
	 * Immutable once published. Readers on other threads see either the whole old map or the whole
	 * new one.
	 */
	private volatile Snapshot snapshot = Snapshot.EMPTY;
	private ClientLevel level;

	/** Cadence for the local player only. Never slower than {@link #nextUpdateNanos}. */
	private long nextLocalUpdateNanos;
	/** Cadence for all remote sources (other entities + next discovery cycle). */
	private long nextUpdateNanos;
	private long nextDiscoveryNanos;

	/**
	 * Earliest time at which the next batch of terrain rebuilds may be scheduled.
	 */
	private long nextTerrainRebuildNanos;

	private DynamicLightManager() {
	}

	public static DynamicLightManager getInstance() {
		return INSTANCE;
	}

	public static void setCurrentLightPosition(int x, int y, int z) {
		CURRENT_POSITION.get().m_122178_(x, y, z);
	}

	public void onWorldChanged(ClientLevel level) {
		this.level = level;
		this.sources.clear();
		this.entityLightCache.clear();
		this.pulses.clear();
		this.pendingPulses.clear();
		this.pendingDirtySections.clear();
		this.snapshot = Snapshot.EMPTY;
		this.nextLocalUpdateNanos = 0L;
		this.nextUpdateNanos = 0L;
		this.nextDiscoveryNanos = 0L;
		this.nextTerrainRebuildNanos = 0L;
		CuriosDynamicLightsCompat.clearCaches();
	}

	/**
	 * Zeroing the deadlines forces every lane to run on the next update. Existing sources stay lit
	 * until they are recomputed.
	 */
	public void invalidateSourceCaches() {
		this.entityLightCache.clear();
		this.nextLocalUpdateNanos = 0L;
		this.nextUpdateNanos = 0L;
		this.nextDiscoveryNanos = 0L;
	}

	public void flash(Entity entity, int luminance, int durationMillis) {
		// Non-positive luminance or duration is ignored.
		if (luminance <= 0 || durationMillis <= 0) {
			return;
		}

		if (SodiumClientMod.options().quality.dynamicLights == DynamicLightsMode.OFF) {
			return;
		}

		if (ShaderDynamicLightsCompat.shouldDisableModLights()) {
			return;
		}

		Vec3 eye = entity.m_146892_();
		Vec3 look = entity.m_20252_(1.0f);
		// The pulse is placed 1.25 blocks along the look vector from the eye and 0.15 lower.
		// Luminance is clamped to 1..15, and the expiry is an absolute System.nanoTime deadline.
		this.pendingPulses.add(new PulseRequest(
				entity.m_19879_(),
				entity.m_9236_(),
				eye.f_82479_ + (look.f_82479_ * 1.25d),
				(eye.f_82480_ + (look.f_82480_ * 1.25d)) - 0.15d,
				eye.f_82481_ + (look.f_82481_ * 1.25d),
				Mth.m_14045_(luminance, 1, 15),
				System.nanoTime() + (durationMillis * 1_000_000L)
		));
	}

	public void update(ClientLevel level, SodiumWorldRenderer renderer) {
		long profileStartNanos = InternalRenderProfiler.begin();
		if (level == null || renderer == null) {
			return;
		}

		// A new level resets all state before anything from the old level can be reused.
		if (this.level != level) {
			this.onWorldChanged(level);
		}

		var quality = SodiumClientMod.options().quality;
		var mode = quality.dynamicLights;

		if (mode == DynamicLightsMode.OFF || ShaderDynamicLightsCompat.shouldDisableModLights()) {
			this.disableAndClear(renderer);
			return;
		}

		long now = System.nanoTime();
		boolean pendingPulsesPresent = !this.pendingPulses.isEmpty();
		// Split-screen and the adaptive performance budget may stretch the update interval.
		int effectiveUpdateIntervalMillis = SplitScreenCoordinator.getDynamicLightIntervalMillis(mode.getUpdateIntervalMillis());
		if (quality.dynamicLightsAdaptiveUpdates && !SplitScreenCoordinator.shouldForceRealtimeDynamicLights()) {
			effectiveUpdateIntervalMillis = AdaptivePerformanceBudget.adjustDynamicLightIntervalMillis(effectiveUpdateIntervalMillis);
		}
		// A floor of 1 ms keeps the deadlines moving forward even if an adjusted interval comes
		// back as 0 or negative.
		effectiveUpdateIntervalMillis = Math.max(1, effectiveUpdateIntervalMillis);
		// In REALTIME the local player is refreshed at least every 16 ms.
		int configuredLocalUpdateIntervalMillis = mode == DynamicLightsMode.REALTIME
				? Math.min(16, effectiveUpdateIntervalMillis)
				: effectiveUpdateIntervalMillis;
		// Queued pulses force both lanes to run, so a flash appears on the next update rather than
		// after the interval.
		boolean shouldUpdateLocal = pendingPulsesPresent || now >= this.nextLocalUpdateNanos;
		boolean shouldUpdate = pendingPulsesPresent || now >= this.nextUpdateNanos;
		// Pending terrain rebuilds run on their own cadence, even when no source update is due.
		boolean shouldRebuildTerrain = !this.pendingDirtySections.isEmpty()
				&& now >= this.nextTerrainRebuildNanos;
		if (!shouldUpdateLocal && !shouldUpdate && !shouldRebuildTerrain) {
			return;
		}
		if (shouldUpdateLocal) {
			// The long multiplier keeps the conversion to nanoseconds from overflowing int.
			this.nextLocalUpdateNanos = now + (configuredLocalUpdateIntervalMillis * 1_000_000L);
		}
		if (shouldUpdate) {
			this.nextUpdateNanos = now + (effectiveUpdateIntervalMillis * 1_000_000L);
		}

		LongOpenHashSet dirtySections = new LongOpenHashSet();
		boolean sourcesChanged = false;

		// Pending pulses are drained and expired pulses dropped on the local lane.
		if (shouldUpdateLocal) {
			PulseRequest pendingPulse;
			while ((pendingPulse = this.pendingPulses.poll()) != null) {
				// Requests for another level, or requests that expired while queued, are discarded
				// without touching the sources.
				if (pendingPulse.level != level || pendingPulse.expiresAtNanos <= now) {
					continue;
				}
				sourcesChanged |= this.addOrUpdatePulse(pendingPulse, dirtySections);
			}

			var pulseIterator = this.pulses.iterator();
			while (pulseIterator.hasNext()) {
				PulseState pulse = pulseIterator.next();
				if (pulse.expiresAtNanos <= now) {
					// An expired pulse dirties its area so its light gets removed from the
					// terrain.
					addAffectedSections(pulse.source, dirtySections);
					pulseIterator.remove();
					sourcesChanged = true;
				}
			}
		}

		Player localPlayer = Minecraft.m_91087_().f_91074_;
		// Local-player fast lane.
		if (shouldUpdateLocal && localPlayer != null && localPlayer.m_9236_() == level) {
			sourcesChanged |= this.updateEntitySource(localPlayer, localPlayer, quality, dirtySections);
		}

		int localPlayerEntityId = localPlayer == null ? Integer.MIN_VALUE : localPlayer.m_19879_();

		// Remote-entity lane: refresh every previously-tracked source except the local
		// player (which has just been handled), gated by [shouldUpdate].
		if (shouldUpdate) {
			// Iterates over a copy of the keys, because removeSource and updateEntitySource modify
			// sources inside the loop.
			for (int entityId : this.sources.keySet().toIntArray()) {
				if (entityId == localPlayerEntityId) {
					continue;
				}
				Entity entity = level.m_6815_(entityId);
				if (entity == null || entity.m_213877_()) {
					// A vanished entity loses both its source and its cached luminance.
					sourcesChanged |= this.removeSource(entityId, dirtySections);
					this.entityLightCache.remove(entityId);
					continue;
				}
				sourcesChanged |= this.updateEntitySource(entity, localPlayer, quality, dirtySections);
			}
		}

		// Discovery lane: walk the full entity list at the slowest cadence to pick up
		// sources that have appeared since the last discovery pass.
		if (shouldUpdate && now >= this.nextDiscoveryNanos) {
			// Discovery runs at four times the update interval but never more often than every 200
			// ms. For example, a 100 ms interval gives 400 ms, and a 20 ms interval gives 200 ms.
			this.nextDiscoveryNanos = now + (Math.max(200, effectiveUpdateIntervalMillis * 4) * 1_000_000L);
			IntOpenHashSet seenEntityIds = new IntOpenHashSet();
			if (localPlayer != null) {
				// Marks the local player as seen even if it is absent from the entity list, so the
				// cleanup below never drops its source.
				seenEntityIds.add(localPlayerEntityId);
			}
			for (Entity entity : level.m_104735_()) {
				seenEntityIds.add(entity.m_19879_());
				if (entity == localPlayer) {
					continue;
				}
				// Only untracked entities are evaluated here. Tracked ones were already refreshed
				// in the remote lane.
				if (!this.sources.containsKey(entity.m_19879_())) {
					sourcesChanged |= this.updateEntitySource(entity, localPlayer, quality, dirtySections);
				}
			}

			// Drop tracked sources for entities that are no longer rendered in the level.
			for (int entityId : this.sources.keySet().toIntArray()) {
				if (seenEntityIds.contains(entityId)) {
					continue;
				}
				sourcesChanged |= this.removeSource(entityId, dirtySections);
			}
			// Prune cache entries for entities that disappeared, so the cache doesn't
			// grow unbounded with a long-lived world.
			var cacheIterator = this.entityLightCache.int2ObjectEntrySet().fastIterator();
			while (cacheIterator.hasNext()) {
				Int2ObjectMap.Entry<EntityLightCache> cacheEntry = cacheIterator.next();
				if (!seenEntityIds.contains(cacheEntry.getIntKey())) {
					cacheIterator.remove();
				}
			}
		}

		// The snapshot is rebuilt, and new dirty sections recorded, only when some source actually
		// changed.
		if (sourcesChanged) {
			// Build a new snapshot. The old snapshot stays untouched so the lighting
			// thread can finish reading it; the volatile field write publishes the new
			// map for the next read after this point.
			this.snapshot = buildSnapshot(this.sources, this.pulses);
			// Carry forward any newly-dirtied sections collected this pass. Stale entries
			// from previous passes are still in [pendingDirtySections] (we only remove
			// from it once a section's rebuild has actually been scheduled).
			this.pendingDirtySections.addAll(dirtySections);
		}

		int scheduledRebuilds = 0;
		int terrainIntervalMillis = effectiveUpdateIntervalMillis;
		if (mode == DynamicLightsMode.REALTIME) {
			// In REALTIME, terrain rebuilds run no more often than every 33 ms and no less often
			// than every 75 ms, whatever the source interval is.
			terrainIntervalMillis = Mth.m_14045_(effectiveUpdateIntervalMillis, REALTIME_TERRAIN_INTERVAL_MILLIS, MAX_REALTIME_TERRAIN_INTERVAL_MILLIS);
		}
		if (!this.pendingDirtySections.isEmpty() && now >= this.nextTerrainRebuildNanos) {
			scheduledRebuilds = scheduleRebuilds(renderer, this.pendingDirtySections, getTerrainRebuildBudget(mode));
			// The terrain deadline only advances when a batch was actually scheduled.
			this.nextTerrainRebuildNanos = now + (terrainIntervalMillis * 1_000_000L);
		}
		// Performance-overlay reporting: the count of entity sources plus pulses, and the
		// number of section rebuilds scheduled in this pass.
		InternalRenderProfiler.recordDynamicLights(profileStartNanos, this.sources.size() + this.pulses.size(), scheduledRebuilds);
	}

	/**
	 * Applies dynamic light at the position last set on this thread via
	 * {@link #setCurrentLightPosition(int, int, int)}.
	 * @param packedLight the packed light value
	 * @return the packed light with dynamic block light applied
	 */
	public int applyCurrentLight(int packedLight) {
		var pos = CURRENT_POSITION.get();
		return applyLight(pos.m_123341_(), pos.m_123342_(), pos.m_123343_(), packedLight);
	}

	/**
	 * You can use this method to calculate the dynamic lighting to give to an entity.
	 * @param entity the entity to check lights at
	 * @param packedLight the packed light value
	 * @return an improved light level for the entity
	 */
	public int applyEntityLight(Entity entity, int packedLight) {
		if (entity == null) {
			return packedLight;
		}
		// Living entities are sampled at eye height, others at the center of their bounding box.
		double ly = entity instanceof LivingEntity
				? entity.m_20188_() : entity.m_20186_() + (entity.m_20206_() * 0.5d);
		return applyLight(entity.m_20185_(), ly, entity.m_20189_(), packedLight);
	}

	/**
	 * Lighting hook for entity render calls; combines dynamic light with the level light at the entity.
	 */
	public int applyRenderedEntityLight(Entity entity, int packedLight) {
		// Dynamic light is applied first, then the level light at the entity is combined in by
		// per-channel maximum.
		int packedWithDynamicLight = applyEntityLight(entity, packedLight);
		return applyEnvironmentLight(entity, packedWithDynamicLight);
	}

	/**
	 * Lighting hook for first-person block and arm lookups, which can differ from entity world lighting.
	 */
	public int applyFirstPersonLight(Player player, int packedLight) {
		int packedWithDynamicLights = applyRenderedEntityLight(player, packedLight);
		// A null player has already passed through applyRenderedEntityLight unchanged.
		if (player == null) {
			return packedWithDynamicLights;
		}

		SodiumGameOptions.QualitySettings quality = SodiumClientMod.options().quality;
		if (quality.dynamicLights == DynamicLightsMode.OFF || !quality.dynamicLightSelf) {
			return packedWithDynamicLights;
		}

		int luminance = getCachedLuminance(player, player, quality);
		return applyMinimumBlockLight(luminance, packedWithDynamicLights);
	}

	/**
	 * Lighting hook for item models.
	 */
	public int applyRenderedItemLight(Entity entity, ItemStack stack, int packedLight) {
		int packedWithEntityLight = applyRenderedEntityLight(entity, packedLight);
		if (entity == null || stack.m_41619_()) {
			return packedWithEntityLight;
		}

		SodiumGameOptions.QualitySettings quality = SodiumClientMod.options().quality;
		if (quality.dynamicLights == DynamicLightsMode.OFF) {
			return packedWithEntityLight;
		}

		boolean entityLightAllowed;
		if (entity instanceof ItemEntity || entity instanceof ItemFrame) {
			entityLightAllowed = quality.dynamicLightDroppedItems;
		} else if (entity instanceof LivingEntity) {
			var localPlayer = Minecraft.m_91087_().f_91074_;
			entityLightAllowed = entity == localPlayer ? quality.dynamicLightSelf : quality.dynamicLightEntities;
		} else {
			entityLightAllowed = false;
		}
		if (!entityLightAllowed) {
			return packedWithEntityLight;
		}

		int luminance = ItemLightRegistry.getLightLevel(stack, entity, quality.dynamicLightsRespectWater);
		// Fallback luminance of 4, used only when the registry gives 0 and the enchanted-items
		// option is on.
		if (luminance == 0 && quality.dynamicLightEnchantedItems && stack.m_41793_()) {
			luminance = 4;
		}
		return applyMinimumBlockLight(luminance, packedWithEntityLight);
	}

	/**
	 * Equivalent to {@link #applyLight(int, int, int, int)}, but rounds the input coordinates down to integers first.
	 * @param x world X position
	 * @param y world Y position
	 * @param z world Z position
	 * @param packedLight the packed light value
	 * @return the packed light with dynamic block light applied
	 */
	public int applyLight(double x, double y, double z, int packedLight) {
		return applyLight(Mth.m_14107_(x), Mth.m_14107_(y), Mth.m_14107_(z), packedLight);
	}

	/**
	 * @param x world X position
	 * @param y world Y position
	 * @param z world Z position
	 * @param packedLight the packed light value
	 * @return the packed light with dynamic block light applied
	 */
	public int applyLight(int x, int y, int z, int packedLight) {
		double dynamicLight = this.getLightLevel(x, y, z);

		int vanillaBlockLight = LightTexture.m_109883_(packedLight);
		// Dynamic light only ever raises block light. When it is not brighter, the input is
		// returned unchanged.
		if (dynamicLight <= vanillaBlockLight) {
			return packedLight;
		}

		// Scales the fractional level into the packed block-light field. For example, 7.5 becomes
		// 120, and the result is clamped to 240, which is 15 * 16.
		int newBlockLight = Mth.m_14045_((int) (dynamicLight * 16), 0, 240);

		// Keeps bits 20 and up and replaces bits 0-19 with the new block value.
		return (packedLight & ~0xFFFFF) | newBlockLight;
	}

	private int applyMinimumBlockLight(int luminance, int packedLight) {
		// Raises only block light. Sky light is carried over, and luminance is clamped to 0..15
		// before packing.
		if (luminance <= LightTexture.m_109883_(packedLight)) {
			return packedLight;
		}

		int skyLight = LightTexture.m_109894_(packedLight);
		return LightTexture.m_109885_(Mth.m_14045_(luminance, 0, 15), skyLight);
	}

	private int applyEnvironmentLight(Entity entity, int packedLight) {
		if (entity == null || entity.m_9236_() == null) {
			return packedLight;
		}

		BlockPos pos = BlockPos.m_274446_(entity instanceof LivingEntity
				? entity.m_146892_()
				: new Vec3(entity.m_20185_(), entity.m_20186_() + (entity.m_20206_() * 0.5d), entity.m_20189_()));
		int environmentBlockLight = entity.m_9236_().m_45517_(LightLayer.BLOCK, pos);
		int environmentSkyLight = entity.m_9236_().m_45517_(LightLayer.SKY, pos);
		int currentBlockLight = LightTexture.m_109883_(packedLight);
		int currentSkyLight = LightTexture.m_109894_(packedLight);
		// Returns the input untouched unless the level is brighter in at least one channel.
		if (environmentBlockLight <= currentBlockLight && environmentSkyLight <= currentSkyLight) {
			return packedLight;
		}

		return LightTexture.m_109885_(Math.max(environmentBlockLight, currentBlockLight), Math.max(environmentSkyLight, currentSkyLight));
	}

	/**
	 * @param pos the position to get the light level at
	 * @return the dynamic light level in the range of 0-15
	 */
	public double getLightLevel(BlockPos pos) {
		return getLightLevel(pos.m_123341_(), pos.m_123342_(), pos.m_123343_());
	}

	/**
	 * @param x world X position
	 * @param y world Y position
	 * @param z world Z position
	 * @return the dynamic light level in the range of 0-15
	 */
	public double getLightLevel(int x, int y, int z) {
		// Reads [snapshot] exactly once, so even if the main thread publishes a newer
		// snapshot mid-call we keep iterating over the older one rather than mixing
		// data from two generations.
		SourceState[] nearbySources = this.snapshot.sections.get(SectionPos.m_123209_(x >> 4, y >> 4, z >> 4));
		if (nearbySources == null) {
			return 0.0d;
		}

		// Distances are measured from the centre of the block.
		double px = x + 0.5d;
		double py = y + 0.5d;
		double pz = z + 0.5d;
		double brightest = 0.0d;
		for (SourceState source : nearbySources) {
			double dx = px - source.x;
			double dy = py - source.y;
			double dz = pz - source.z;
			double distanceSq = (dx * dx) + (dy * dy) + (dz * dz);
			// Linear falloff to zero at LIGHT_RADIUS. For example, luminance 15 at distance 6
			// gives 15 * (1 - 6/12) = 7.5, and at distance 12 or more it gives 0.
			double sourceValue = distanceSq > LIGHT_RADIUS_SQUARED ? 0.0d : source.luminance * (1.0d - (Math.sqrt(distanceSq) / LIGHT_RADIUS));
			if (sourceValue > brightest) {
				brightest = sourceValue;
				// Nothing can be brighter than 15, so the loop stops scanning once that level is
				// reached.
				if (brightest >= 15.0d) {
					return 15.0d;
				}
			}
		}
		return brightest;
	}

	public static void registerItemLight(Item item, int lightLevel, boolean waterSensitive) {
		ItemLightRegistry.register(item, lightLevel, waterSensitive);
	}

	private SourceState createSource(Entity entity, Player localPlayer, SodiumGameOptions.QualitySettings quality) {
		// Entities for which m_5833_ is true never produce a source.
		if (entity.m_5833_()) {
			return null;
		}

		int luminance = this.getCachedLuminance(entity, localPlayer, quality);
		if (luminance <= 0) {
			return null;
		}

		double y = entity instanceof LivingEntity ? entity.m_20188_() : entity.m_20186_() + (entity.m_20206_() * 0.5d);
		return new SourceState(entity.m_20185_(), y, entity.m_20189_(), luminance);
	}

	private boolean updateEntitySource(Entity entity, Player localPlayer, SodiumGameOptions.QualitySettings quality, LongOpenHashSet dirtySections) {
		int entityId = entity.m_19879_();
		// The performance budget may skip this entity; its existing source is left as it is.
		if (AdaptivePerformanceBudget.shouldSkipDynamicLightEntity(entity)) {
			return false;
		}
		SourceState candidate = this.createSource(entity, localPlayer, quality);
		if (candidate == null) {
			return this.removeSource(entityId, dirtySections);
		}
		SourceState current = this.sources.get(entityId);
		// Small moves with unchanged luminance are ignored, so jitter does not trigger snapshot
		// rebuilds or terrain rebuilds.
		if (current != null && !current.differsFrom(candidate)) {
			return false;
		}
		if (current != null) {
			// Both the old and the new area are dirtied, so light is removed where the source was
			// and added where it is now.
			addAffectedSections(current, dirtySections);
		}
		addAffectedSections(candidate, dirtySections);
		this.sources.put(entityId, candidate);
		return true;
	}

	private boolean removeSource(int entityId, LongOpenHashSet dirtySections) {
		SourceState removed = this.sources.remove(entityId);
		if (removed == null) {
			return false;
		}
		addAffectedSections(removed, dirtySections);
		return true;
	}

	private int getCachedLuminance(Entity entity, Player localPlayer, SodiumGameOptions.QualitySettings quality) {
		var inspection = DynamicLightSourceResolver.inspect(entity, localPlayer, quality);
		EntityLightCache cache = this.entityLightCache.get(entity.m_19879_());
		// resolve runs only when the inspection cacheKey differs from the stored one. Otherwise
		// the cached luminance is reused.
		if (cache != null && cache.cacheKey == inspection.cacheKey()) {
			return cache.luminance;
		}

		int luminance = DynamicLightSourceResolver.resolve(entity, inspection, quality);
		this.entityLightCache.put(entity.m_19879_(), new EntityLightCache(inspection.cacheKey(), luminance));
		return luminance;
	}

	private static Snapshot buildSnapshot(Int2ObjectOpenHashMap<SourceState> sourceStates, ObjectArrayList<PulseState> pulseStates) {
		Long2ObjectOpenHashMap<ObjectArrayList<SourceState>> sections = new Long2ObjectOpenHashMap<>();
		for (SourceState source : sourceStates.values()) {
			addSourceToSnapshot(source, sections);
		}
		for (PulseState pulse : pulseStates) {
			addSourceToSnapshot(pulse.source, sections);
		}

		// Lists are copied into arrays so readers iterate fixed arrays that are never modified
		// after publishing.
		Long2ObjectOpenHashMap<SourceState[]> frozen = new Long2ObjectOpenHashMap<>(sections.size());
		for (var entry : sections.long2ObjectEntrySet()) {
			frozen.put(entry.getLongKey(), entry.getValue().toArray(SourceState[]::new));
		}
		return new Snapshot(frozen);
	}

	private boolean addOrUpdatePulse(PulseRequest request, LongOpenHashSet dirtySections) {
		SourceState source = new SourceState(request.x, request.y, request.z, request.luminance);
		for (PulseState existing : this.pulses) {
			// A repeated request for the same entity moves the existing pulse and keeps whichever
			// expiry is later.
			if (existing.entityId != request.entityId) {
				continue;
			}

			boolean changed = existing.source.differsFrom(source);
			if (changed) {
				addAffectedSections(existing.source, dirtySections);
				addAffectedSections(source, dirtySections);
				existing.source = source;
			}
			if (request.expiresAtNanos > existing.expiresAtNanos) {
				existing.expiresAtNanos = request.expiresAtNanos;
			}
			// Only a position or luminance change counts. Extending the expiry alone does not
			// rebuild the snapshot.
			return changed;
		}

		this.pulses.add(new PulseState(request.entityId, source, request.expiresAtNanos));
		addAffectedSections(source, dirtySections);
		return true;
	}

	private static void addSourceToSnapshot(SourceState source, Long2ObjectOpenHashMap<ObjectArrayList<SourceState>> sections) {
		// Covers every section within LIGHT_RADIUS on each axis. For example, x = 5.0 spans
		// -7..17, which is sections -1..1, so up to 27 sections per source. This range must match
		// addAffectedSections, or getLightLevel could miss a source that lights a block.
		int minSectionX = SectionPos.m_235865_(source.x - LIGHT_RADIUS);
		int minSectionY = SectionPos.m_235865_(source.y - LIGHT_RADIUS);
		int minSectionZ = SectionPos.m_235865_(source.z - LIGHT_RADIUS);
		int maxSectionX = SectionPos.m_235865_(source.x + LIGHT_RADIUS);
		int maxSectionY = SectionPos.m_235865_(source.y + LIGHT_RADIUS);
		int maxSectionZ = SectionPos.m_235865_(source.z + LIGHT_RADIUS);

		for (int sectionX = minSectionX; sectionX <= maxSectionX; sectionX++) {
			for (int sectionY = minSectionY; sectionY <= maxSectionY; sectionY++) {
				for (int sectionZ = minSectionZ; sectionZ <= maxSectionZ; sectionZ++) {
					sections.computeIfAbsent(SectionPos.m_123209_(sectionX, sectionY, sectionZ), unused -> new ObjectArrayList<>()).add(source);
				}
			}
		}
	}

	/**
	 * Must use the same section range as addSourceToSnapshot, so every section whose light a
	 * source touched is rebuilt when that source changes.
	 */
	private static void addAffectedSections(SourceState source, LongOpenHashSet sections) {
		int minSectionX = SectionPos.m_235865_(source.x - LIGHT_RADIUS);
		int minSectionY = SectionPos.m_235865_(source.y - LIGHT_RADIUS);
		int minSectionZ = SectionPos.m_235865_(source.z - LIGHT_RADIUS);
		int maxSectionX = SectionPos.m_235865_(source.x + LIGHT_RADIUS);
		int maxSectionY = SectionPos.m_235865_(source.y + LIGHT_RADIUS);
		int maxSectionZ = SectionPos.m_235865_(source.z + LIGHT_RADIUS);

		for (int sectionX = minSectionX; sectionX <= maxSectionX; sectionX++) {
			for (int sectionY = minSectionY; sectionY <= maxSectionY; sectionY++) {
				for (int sectionZ = minSectionZ; sectionZ <= maxSectionZ; sectionZ++) {
					sections.add(SectionPos.m_123209_(sectionX, sectionY, sectionZ));
				}
			}
		}
	}

	/**
	 * Schedules a budgeted number of section rebuilds and removes them from
	 * {@code sectionsToRebuild}. Anything left over is reprocessed on the next pass.
	 *
	 * @param maxSections maximum number of sections to schedule this pass; {@code Integer.MAX_VALUE}
	 *                    drains everything (used when dynamic lights are turned off).
	 */
	private static int scheduleRebuilds(SodiumWorldRenderer renderer, LongOpenHashSet sectionsToRebuild, int maxSections) {
		int scheduled = 0;
		var iterator = sectionsToRebuild.iterator();
		// Scheduled entries are removed through the iterator. Whatever the budget did not reach
		// stays in the set for the next pass.
		while (iterator.hasNext() && scheduled < maxSections) {
			long section = iterator.nextLong();
			renderer.scheduleRebuildForChunk(
					SectionPos.m_123213_(section),
					SectionPos.m_123225_(section),
					SectionPos.m_123230_(section),
					false
			);
			iterator.remove();
			scheduled++;
		}
		return scheduled;
	}

	/**
	 * Returns the per-pass rebuild budget, scaled down under performance pressure.
	 */
	private static int getTerrainRebuildBudget(DynamicLightsMode mode) {
		// Under pressure 1 the budget is halved and under 2 or more it is divided by three.
		// REALTIME 96 becomes 48 or 32, and the normal 192 becomes 96 or 64.
		int base = mode == DynamicLightsMode.REALTIME ? REALTIME_TERRAIN_REBUILD_BUDGET : NORMAL_TERRAIN_REBUILD_BUDGET;
		int pressure = AdaptivePerformanceBudget.getPressureLevel();
		if (pressure >= 2) {
			return Math.max(32, base / 3);
		}
		if (pressure == 1) {
			return Math.max(48, base / 2);
		}
		return base;
	}

	private void disableAndClear(SodiumWorldRenderer renderer) {
		// Nothing to clear, so repeated OFF updates do no work. EMPTY is compared by identity.
		if (this.sources.isEmpty() && this.pulses.isEmpty() && this.pendingPulses.isEmpty() && this.pendingDirtySections.isEmpty()
				&& this.snapshot == Snapshot.EMPTY) {
			return;
		}

		LongOpenHashSet dirtySections = new LongOpenHashSet();
		for (SourceState source : this.sources.values()) {
			addAffectedSections(source, dirtySections);
		}
		for (PulseState pulse : this.pulses) {
			addAffectedSections(pulse.source, dirtySections);
		}
		// Pending sections from earlier passes need to be folded in too,
		// otherwise they would never be flushed once we clear [pendingDirtySections].
		dirtySections.addAll(this.pendingDirtySections);

		this.sources.clear();
		this.entityLightCache.clear();
		this.pulses.clear();
		this.pendingPulses.clear();
		this.pendingDirtySections.clear();
		this.snapshot = Snapshot.EMPTY;
		// With Integer.MAX_VALUE, every dirty section is scheduled in this one call.
		scheduleRebuilds(renderer, dirtySections, Integer.MAX_VALUE);
	}

	private record Snapshot(Long2ObjectOpenHashMap<SourceState[]> sections) {
		private static final Snapshot EMPTY = new Snapshot(new Long2ObjectOpenHashMap<>());
	}

	private record SourceState(double x, double y, double z, int luminance) {
		private boolean differsFrom(SourceState other) {
			double dx = this.x - other.x;
			double dy = this.y - other.y;
			double dz = this.z - other.z;
			return this.luminance != other.luminance || ((dx * dx) + (dy * dy) + (dz * dz)) > POSITION_EPSILON_SQUARED;
		}
	}

	private static final class PulseState {
		private final int entityId;
		private SourceState source;
		private long expiresAtNanos;

		private PulseState(int entityId, SourceState source, long expiresAtNanos) {
			this.entityId = entityId;
			this.source = source;
			this.expiresAtNanos = expiresAtNanos;
		}
	}

	/**
	 * Carries the level so requests made before a level change are discarded when drained.
	 */
	private record PulseRequest(int entityId, Level level, double x, double y, double z, int luminance, long expiresAtNanos) {
	}

	/**
	 * Luminance stored with the cacheKey it was resolved for.
	 */
	private record EntityLightCache(int cacheKey, int luminance) {
	}
}
