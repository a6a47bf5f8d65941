package com.syvolor.jmanhunt.cosmetics;

import com.syvolor.jmanhunt.compass.CompassStatus;
import com.syvolor.jmanhunt.config.EngineStateRepository;
import com.syvolor.jmanhunt.core.JManhuntLogger;
import com.syvolor.jmanhunt.core.TaskScheduler;
import com.syvolor.jmanhunt.cosmetics.paid.PaidCosmetics;
import com.syvolor.jmanhunt.edition.Edition;
import com.syvolor.jmanhunt.edition.EditionUpsell;
import com.syvolor.jmanhunt.gui.GuiService;
import com.syvolor.jmanhunt.lobby.config.PlayersSettingsFacade;
import com.syvolor.jmanhunt.message.MessageService;
import com.syvolor.jmanhunt.player.Role;

import java.io.InputStream;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.logging.Logger;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.Listener;

/**
 * The single cosmetics dispatch point: the free edition sees only "no backend", the
 * content edition builds {@link PaidCosmetics} lazily on first use. Every method
 * degrades on a fault rather than throwing, warning once per fault key.
 */
public final class CosmeticHooks {

	/**
	 * The lobby tick period, in ticks.
	 */
	public static final long LOBBY_TICK_PERIOD = 2L;

	/**
	 * The drop-poll period, coarser than the lobby tick.
	 */
	public static final long DROPS_TICK_PERIOD = 20L;

	/**
	 * Everything the cosmetics backends need, bundled in one record.
	 *
	 * @param edition       the active edition, the gate the dispatch reads
	 * @param config        supplies the live cosmetics config
	 * @param states        the engine state repository
	 * @param messages      the player-message service
	 * @param gui           the GUI service
	 * @param bukkitLog     minecraft-side logging
	 * @param log           the plugin logger
	 * @param effects       the effect dependencies
	 * @param rewards       the xp drop dependencies
	 * @param players       the player settings facade
	 * @param dataFolder    the plugin data folder
	 * @param resources     loads bundled resources by jar path
	 * @param tasks         the runtime scheduler
	 */
	public record HooksDeps(Edition edition, Supplier<CosmeticsConfig> config,
							EngineStateRepository states, MessageService messages, GuiService gui,
							Logger bukkitLog, JManhuntLogger log,
							EffectDeps effects, XpDropDeps rewards,
							PlayersSettingsFacade players, Path dataFolder,
							Function<String, InputStream> resources, TaskScheduler tasks) {
	}

	/**
	 * Warn-once keys: each fault class is logged a single time for the lifetime of this instance.
	 */
	private final HooksDeps deps;
	private final Set<String> warned = new HashSet<>();
	/**
	 * Null until the first successful build; a failed build leaves it null, so the next call tries
	 * again.
	 */
	private PaidCosmetics paid;

	/**
	 * Builds the dispatch point; the backend itself is built lazily by {@link #backendOrNull}.
	 *
	 * @param deps every runtime dependency the content-edition backends need
	 */
	public CosmeticHooks(final HooksDeps deps) {
		this.deps = deps;
	}

	/**
	 * Whether cosmetics work, read from the edition on every call.
	 *
	 * @return {@code true} when the content edition is active
	 */
	public boolean enabled() {
		// Read on every call rather than cached, so an edition change takes effect immediately.
		return !this.deps.edition().refusesPaidContent();
	}

	/**
	 * The content-edition backend, built on first use: {@code null} on the free edition or when the backend fails to build.
	 *
	 * @return the live backend, or {@code null} when cosmetics stay off
	 */
	public synchronized CosmeticsBackend backendOrNull() {
		if (!this.enabled()) {
			return null;
		}
		if (this.paid == null) {
			try {
				this.paid = new PaidCosmetics(new PaidCosmetics.CosmeticsDeps(
						this.deps.config(), this.deps.states(), this.deps.messages(), this.deps.gui(),
						this.deps.bukkitLog(), this.deps.log()::warning,
						this.deps.effects(), this.deps.rewards(), this.deps.players(),
						this.deps.dataFolder(), this.deps.resources(), this.deps.tasks()));
			} catch (final LinkageError | RuntimeException broken) {
				// Failed builds share the "backend" key, so retries after the first failure stay
				// silent.
				this.warnOnce("backend", "Cosmetics failed to start: " + broken.getClass().getSimpleName());
				return null;
			}
		}
		return this.paid;
	}

	/**
	 * Opens the menu, or tells the player cosmetics are not here.
	 *
	 * @param player the player opening the menu
	 */
	public void openMenu(final Player player) {
		if (player == null) {
			return;
		}
		final CosmeticsBackend backend = this.backendOrNull();
		if (backend == null) {
			this.refuse(player);
			return;
		}
		this.guarded("menu", () -> backend.openMenu(player));
	}

	/**
	 * Resolves one cosmetic view, absent on the free edition or a broken backend.
	 *
	 * @param cosmeticId the cosmetic id
	 * @return its view, or absent
	 */
	public Optional<CosmeticView> view(final String cosmeticId) {
		// Calls backendOrNull twice; after a successful build the second call returns the same
		// cached instance.
		return this.guarded("read", Optional.empty(), () -> this.backendOrNull() == null
				? Optional.empty() : this.backendOrNull().view(cosmeticId));
	}

	/**
	 * Every view the read model exposes, empty on the free edition or a broken backend.
	 *
	 * @return the cosmetic views
	 */
	public List<CosmeticView> allViews() {
		return this.guarded("read", List.of(), () -> this.backendOrNull() == null
				? List.of() : this.backendOrNull().allViews());
	}

	/**
	 * Every rank overview the read model exposes, empty on the free edition or a broken backend.
	 *
	 * @return the rank views
	 */
	public List<RankView> rankViews() {
		return this.guarded("read", List.of(), () -> this.backendOrNull() == null
				? List.of() : this.backendOrNull().rankViews());
	}

	/**
	 * Whether the player owns a cosmetic.
	 *
	 * @param player     the player
	 * @param cosmeticId the cosmetic id
	 * @return {@code true} only on the content edition when owned
	 */
	public boolean owns(final Player player, final String cosmeticId) {
		return this.guarded("read", false, () -> this.backendOrNull() != null && this.backendOrNull().owns(player, cosmeticId));
	}

	/**
	 * Whether the player can obtain a cosmetic.
	 *
	 * @param player     the player
	 * @param cosmeticId the cosmetic id
	 * @return {@code true} only on the content edition when obtainable
	 */
	public boolean obtainable(final Player player, final String cosmeticId) {
		return this.guarded("read", false, () -> this.backendOrNull() != null && this.backendOrNull().obtainable(player, cosmeticId));
	}

	/**
	 * The player's owned ids.
	 *
	 * @param playerId the player uuid
	 * @return the owned ids, empty on the free edition or a broken backend
	 */
	public Set<String> ownedIds(final UUID playerId) {
		return this.guarded("read", Set.of(), () -> this.backendOrNull() == null
				? Set.of() : this.backendOrNull().ownedIds(playerId));
	}

	/**
	 * The cosmetic id equipped in one slot, absent on the free edition or a broken backend.
	 *
	 * @param playerId the player uuid
	 * @param slot     the slot
	 * @return the equipped cosmetic id, or absent
	 */
	public Optional<String> equipped(final UUID playerId, final CosmeticSlot slot) {
		return this.guarded("read", Optional.empty(), () -> this.backendOrNull() == null
				? Optional.empty() : this.backendOrNull().equipped(playerId, slot));
	}

	/**
	 * Every equipped slot for one player, empty on the free edition or a broken backend.
	 *
	 * @param playerId the player uuid
	 * @return the equipped map keyed by slot
	 */
	public Map<CosmeticSlot, String> equippedAll(final UUID playerId) {
		return this.guarded("read", Map.of(), () -> this.backendOrNull() == null
				? Map.of() : this.backendOrNull().equippedAll(playerId));
	}

	/**
	 * The player's effect mode, ALL on the free edition or a broken backend.
	 *
	 * @param playerId the player uuid
	 * @return the effect mode
	 */
	public FxMode fxMode(final UUID playerId) {
		return this.guarded("read", FxMode.ALL, () -> this.backendOrNull() == null
				? FxMode.ALL : this.backendOrNull().fxMode(playerId));
	}

	/**
	 * Grants a cosmetic: UNKNOWN_ID on the free edition or a broken backend.
	 *
	 * @param target     the grant target
	 * @param cosmeticId the cosmetic id
	 * @return the grant outcome
	 */
	public CosmeticsBackend.UnlockResult unlock(final Player target, final String cosmeticId) {
		return this.guarded("write", CosmeticsBackend.UnlockResult.UNKNOWN_ID,
				() -> this.backendOrNull() == null ? CosmeticsBackend.UnlockResult.UNKNOWN_ID
						: this.backendOrNull().unlock(target, cosmeticId));
	}

	/**
	 * Revokes a cosmetic: UNKNOWN_ID on the free edition or a broken backend.
	 *
	 * @param targetId   the player uuid
	 * @param cosmeticId the cosmetic id
	 * @return the revocation outcome
	 */
	public CosmeticsBackend.RemoveResult remove(final UUID targetId, final String cosmeticId) {
		return this.guarded("write", CosmeticsBackend.RemoveResult.UNKNOWN_ID,
				() -> this.backendOrNull() == null ? CosmeticsBackend.RemoveResult.UNKNOWN_ID
						: this.backendOrNull().remove(targetId, cosmeticId));
	}

	/**
	 * Equips an owned cosmetic: UNKNOWN_ID on the free edition or a broken backend.
	 *
	 * @param target     the equipping player
	 * @param cosmeticId the cosmetic id
	 * @return the equip outcome
	 */
	public CosmeticsBackend.EquipResult equip(final Player target, final String cosmeticId) {
		return this.guarded("write", CosmeticsBackend.EquipResult.UNKNOWN_ID,
				() -> this.backendOrNull() == null ? CosmeticsBackend.EquipResult.UNKNOWN_ID
						: this.backendOrNull().equip(target, cosmeticId));
	}

	/**
	 * Unequips a slot: EMPTY on the free edition or a broken backend.
	 *
	 * @param targetId the player uuid
	 * @param slot     the slot to empty
	 * @return the unequip outcome
	 */
	public CosmeticsBackend.UnequipResult unequip(final UUID targetId, final CosmeticSlot slot) {
		return this.guarded("write", CosmeticsBackend.UnequipResult.EMPTY,
				() -> this.backendOrNull() == null ? CosmeticsBackend.UnequipResult.EMPTY
						: this.backendOrNull().unequip(targetId, slot));
	}

	/**
	 * Warms the player's cached cosmetics state.
	 *
	 * @param playerId the player uuid
	 */
	public void warm(final UUID playerId) {
		final CosmeticsBackend backend = this.backendOrNull();
		if (backend != null) {
			this.guarded("warm", () -> backend.warm(playerId));
		}
	}

	/**
	 * Evicts the player's cached state.
	 *
	 * @param playerId the player uuid
	 */
	public void evict(final UUID playerId) {
		final CosmeticsBackend backend = this.backendOrNull();
		if (backend != null) {
			this.guarded("warm", () -> backend.evict(playerId));
		}
	}

	/**
	 * Reloads cosmetic-backed state.
	 */
	public void reload() {
		final CosmeticsBackend backend = this.backendOrNull();
		if (backend != null) {
			this.guarded("reload", backend::reload);
		}
	}

	/**
	 * Runs one lobby tick.
	 */
	public void tickLobby() {
		final CosmeticsBackend backend = this.backendOrNull();
		if (backend != null) {
			this.guarded("tick", backend::tickLobby);
		}
	}

	/**
	 * Forwards a movement sample.
	 *
	 * @param player the moving player
	 * @param to     the destination location
	 */
	public void onMove(final Player player, final Location to) {
		final CosmeticsBackend backend = this.backendOrNull();
		if (backend != null) {
			this.guarded("move", () -> backend.onMove(player, to));
		}
	}

	/**
	 * Forwards a compass refresh.
	 *
	 * @param holder      the compass holder
	 * @param status      the live compass status
	 * @param needleSpot  the needle's current landing spot
	 */
	public void onCompassRefresh(final Player holder, final CompassStatus status, final Location needleSpot) {
		final CosmeticsBackend backend = this.backendOrNull();
		if (backend != null) {
			this.guarded("compass", () -> backend.onCompassRefresh(holder, status, needleSpot));
		}
	}

	/**
	 * Forwards the compass being taken in hand.
	 *
	 * @param holder the compass holder
	 */
	public void onCompassInHand(final Player holder) {
		final CosmeticsBackend backend = this.backendOrNull();
		if (backend != null) {
			this.guarded("compass", () -> backend.onCompassInHand(holder));
		}
	}

	/**
	 * Forwards the start of an analysis.
	 *
	 * @param holder the compass holder
	 */
	public void onAnalysisStart(final Player holder) {
		final CosmeticsBackend backend = this.backendOrNull();
		if (backend != null) {
			this.guarded("compass", () -> backend.onAnalysisStart(holder));
		}
	}

	/**
	 * Forwards one analysis tick.
	 *
	 * @param holder the compass holder
	 */
	public void onAnalysisTick(final Player holder) {
		final CosmeticsBackend backend = this.backendOrNull();
		if (backend != null) {
			this.guarded("compass", () -> backend.onAnalysisTick(holder));
		}
	}

	/**
	 * Forwards a bad compass signal.
	 *
	 * @param holder the compass holder
	 */
	public void onBadSignal(final Player holder) {
		final CosmeticsBackend backend = this.backendOrNull();
		if (backend != null) {
			this.guarded("compass", () -> backend.onBadSignal(holder));
		}
	}

	/**
	 * Match kill forwarded to the highlight layer.
	 *
	 * @param matchId      the match the kill happened in
	 * @param killer       the killer
	 * @param victim       the victim, or {@code null} when not online
	 * @param site         where the kill happened
	 * @param elimination  whether this kill eliminates the victim
	 */
	public void onKill(final long matchId, final Player killer, final Player victim,
					   final Location site, final boolean elimination) {
		final CosmeticsBackend backend = this.backendOrNull();
		if (backend != null) {
			this.guarded("highlight", () -> backend.onKill(matchId, killer, victim, site, elimination));
		}
	}

	/**
	 * Match death forwarded to the highlight layer.
	 *
	 * @param matchId     the match the death happened in
	 * @param victim      the player who died
	 * @param site        the player's location at the death
	 */
	public void onMourn(final long matchId, final Player victim, final Location site) {
		final CosmeticsBackend backend = this.backendOrNull();
		if (backend != null) {
			this.guarded("highlight", () -> backend.onMourn(matchId, victim, site));
		}
	}

	/**
	 * Match end forwarded to the highlight layer.
	 *
	 * @param matchId        the match that ended
	 * @param winner         the winning side
	 * @param mvpId          the match mvp
	 * @param hunterLeaderId the leading hunter
	 * @param runnerLeaderId the leading runner
	 */
	public void onCelebrate(final long matchId, final Role winner, final UUID mvpId, final UUID hunterLeaderId, final UUID runnerLeaderId) {
		final CosmeticsBackend backend = this.backendOrNull();
		if (backend != null) {
			this.guarded("highlight", () -> backend.onCelebrate(matchId, winner, mvpId, hunterLeaderId, runnerLeaderId));
		}
	}

	/**
	 * The backend's guard listeners, empty on the free edition or a broken backend.
	 *
	 * @return the guard listeners
	 */
	public List<Listener> guardListeners() {
		final CosmeticsBackend backend = this.backendOrNull();
		if (backend == null) {
			return List.of();
		}
		// The null check protects the caller in case the backend itself returns null.
		final List<Listener> guards = this.guarded("highlight", List.of(), backend::guardListeners);
		return guards == null ? List.of() : guards;
	}

	/**
	 * Match kill forwarded to the drop layer.
	 *
	 * @param matchId     the match the kill happened in
	 * @param killer      the killer
	 * @param elimination whether that kill eliminates the victim
	 */
	public void onMatchKill(final long matchId, final Player killer, final boolean elimination) {
		final CosmeticsBackend backend = this.backendOrNull();
		if (backend != null) {
			this.guarded("drops", () -> backend.onMatchKill(matchId, killer, elimination));
		}
	}

	/**
	 * Match end forwarded to the drop layer.
	 *
	 * @param matchId  the match that ended
	 * @param winner   the winning side
	 * @param scores   the player uuid to score map
	 * @param active   the active players
	 */
	public void onMatchEnd(final long matchId, final Role winner, final Map<UUID, Integer> scores, final Set<UUID> active) {
		final CosmeticsBackend backend = this.backendOrNull();
		if (backend != null) {
			this.guarded("drops", () -> backend.onMatchEnd(matchId, winner, scores, active));
		}
	}

	/**
	 * Runs the drop poll.
	 */
	public void pollDrops() {
		final CosmeticsBackend backend = this.backendOrNull();
		if (backend != null) {
			this.guarded("drops", backend::pollDrops);
		}
	}

	/**
	 * Cumulative cosmetics xp, 0 on the free edition or a broken backend.
	 *
	 * @param playerId the player uuid
	 * @return the lifetime total
	 */
	public long xpOf(final UUID playerId) {
		final CosmeticsBackend backend = this.backendOrNull();
		// The backend is resolved outside the guard, so a failing build returns the fallback
		// through backendOrNull without the "read" key being warned.
		return this.guarded("read", 0L, () -> backend == null
				? 0L : backend.xpOf(playerId));
	}

	/**
	 * Cosmetics rank level, 1 on the free edition or a broken backend.
	 *
	 * @param playerId the player uuid
	 * @return the rank level
	 */
	public int levelOf(final UUID playerId) {
		final CosmeticsBackend backend = this.backendOrNull();
		return this.guarded("read", 1, () -> backend == null
				? 1 : backend.levelOf(playerId));
	}

	/**
	 * The formatted xp line, blank on the free edition or a broken backend.
	 *
	 * @param playerId the player uuid
	 * @return the formatted line
	 */
	public String xpDisplay(final UUID playerId) {
		final CosmeticsBackend backend = this.backendOrNull();
		return this.guarded("read", "", () -> backend == null
				? "" : backend.xpDisplay(playerId));
	}

	/**
	 * The formatted progress-to-next line, blank on the free edition or a broken backend.
	 *
	 * @param playerId the player uuid
	 * @return the formatted line
	 */
	public String xpToNextDisplay(final UUID playerId) {
		final CosmeticsBackend backend = this.backendOrNull();
		return this.guarded("read", "", () -> backend == null
				? "" : backend.xpToNextDisplay(playerId));
	}

	private void refuse(final Player player) {
		// Free edition or a failed backend: the player gets the upsell refusal instead of a menu.
		this.deps.messages().messageEach(player, it -> new EditionUpsell(it.getUpsell())
				.refusal(it.getUpsell().getSubjectCosmetics(), it.getUpsell().getBlockerCosmetics()), Map.of());
	}

	/**
	 * Runs a void call, swallowing faults to the warn-once path.
	 *
	 * @param key  the fault-class key
	 * @param call the void call
	 */
	private void guarded(final String key, final Runnable call) {
		// Faults never reach the caller; they are logged once per key and the call is otherwise
		// ignored.
		try {
			call.run();
		} catch (final LinkageError | RuntimeException broken) {
			this.warnOnce(key, "Cosmetics " + key + " failed: " + broken.getClass().getSimpleName());
		}
	}

	/**
	 * Runs a value-returning call, handing back the supplied fallback when a fault fires.
	 *
	 * @param key      the fault-class key
	 * @param fallback the value to return on a fault
	 * @param call     the value-returning call
	 * @param <T>      the return type
	 * @return the call's value, or {@code fallback} on a fault
	 */
	private <T> T guarded(final String key, final T fallback, final Supplier<T> call) {
		// Failures return the caller-supplied neutral value, such as empty, false, 0, 1 or
		// UNKNOWN_ID, so callers need no error handling.
		try {
			return call.get();
		} catch (final LinkageError | RuntimeException broken) {
			this.warnOnce(key, "Cosmetics " + key + " failed: " + broken.getClass().getSimpleName());
			return fallback;
		}
	}

	/**
	 * Synchronized because the warned set is a plain HashSet that guarded calls from several
	 * threads can touch.
	 */
	private synchronized void warnOnce(final String key, final String message) {
		// add returns false for a key already seen, so each key warns once and later faults with
		// any message are dropped.
		if (this.warned.add(key)) {
			this.deps.log().warning(message);
		}
	}

}
