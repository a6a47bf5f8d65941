package com.syvolor.jmanhunt.cosmetics;

import com.syvolor.jmanhunt.api.event.MatchPlayerDeathEvent;
import com.syvolor.jmanhunt.api.event.MatchPlayerKillEvent;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;

/**
 * Listens to the match kill and death events and forwards them to
 * {@link CosmeticHooks#onKill}, {@link CosmeticHooks#onMatchKill} and
 * {@link CosmeticHooks#onMourn}. Resolves the players' live handles by uuid and
 * drops a moment when the acting player or a usable location cannot be resolved.
 */
public final class CosmeticHighlightListener implements Listener {

	private final CosmeticHooks hooks;

	/**
	 * Builds the highlight listener over the guarded dispatch point.
	 *
	 * @param hooks the cosmetics dispatch point, {@code null} when unavailable
	 */
	public CosmeticHighlightListener(final CosmeticHooks hooks) {
		this.hooks = hooks;
	}

	/**
	 * Forwards one match kill to {@link CosmeticHooks#onKill} and {@link CosmeticHooks#onMatchKill}.
	 * The site is the victim's location, falling back to the killer's.
	 *
	 * @param event the match kill event
	 */
	@EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
	public void onKill(final MatchPlayerKillEvent event) {
		// A null hooks instance turns the listener into a no-op instead of failing on every event.
		if (this.hooks == null) {
			return;
		}
		// Without an online killer there is no one to credit, so the moment is dropped entirely.
		final Player killer = event.getKillerId() == null ? null : Bukkit.getPlayer(event.getKillerId());
		if (killer == null) {
			return;
		}
		final Player victim = event.getVictimId() == null ? null : Bukkit.getPlayer(event.getVictimId());
		Location site = victim == null ? null : victim.getLocation();
		// An offline victim, or one with no world, falls back to the killer's location as the
		// site.
		if (site == null || site.getWorld() == null) {
			site = killer.getLocation();
		}
		if (site == null || site.getWorld() == null) {
			return;
		}
		// The victim may still be null here; onKill accepts that for offline victims.
		this.hooks.onKill(event.getMatchId(), killer, victim, site, event.isElimination());
		// Both layers receive the same kill; the drop layer needs no victim or site.
		this.hooks.onMatchKill(event.getMatchId(), killer, event.isElimination());
	}

	/**
	 * Forwards one match death to {@link CosmeticHooks#onMourn}.
	 *
	 * @param event the match death event
	 */
	@EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
	public void onDeath(final MatchPlayerDeathEvent event) {
		if (this.hooks == null) {
			return;
		}
		final Player victim = event.getVictimId() == null ? null : Bukkit.getPlayer(event.getVictimId());
		// Mourning is shown at the victim's body, so an offline victim drops the moment.
		if (victim == null) {
			return;
		}
		final Location site = victim.getLocation();
		if (site == null || site.getWorld() == null) {
			return;
		}
		this.hooks.onMourn(event.getMatchId(), victim, site);
	}

}
