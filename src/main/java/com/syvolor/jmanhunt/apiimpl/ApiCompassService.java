package com.syvolor.jmanhunt.apiimpl;

import com.syvolor.jmanhunt.api.model.CompassTarget;
import com.syvolor.jmanhunt.api.service.CompassService;
import com.syvolor.jmanhunt.compass.CompassCandidate;
import com.syvolor.jmanhunt.compass.CompassManager;

import java.util.Optional;
import java.util.OptionalDouble;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/**
 * The {@link CompassService} implementation: a hunter's current compass target,
 * reported under a stable id rather than a live handle.
 *
 * <p>
 * Resolution delegates to {@link CompassManager#currentTarget(Player)}. An
 * offline holder or one without a current target yields
 * {@code Optional.empty()}.
 *
 * <p>
 * The candidate's distance is carried through unchanged; the location is filled
 * in only when the target is online.
 */
public final class ApiCompassService implements CompassService {

  private final CompassManager compass;

  /** @param compass the in-manhunt compass it reports */
  public ApiCompassService(CompassManager compass) {
    this.compass = compass;
  }

  @Override
  public Optional<CompassTarget> targetOf(UUID hunterId) {
    if (hunterId == null)
      return Optional.empty();
    // Bukkit.getPlayer returns null for an offline player, so an offline hunter always gets an
    // empty result.
    Player hunter = Bukkit.getPlayer(hunterId);
    if (hunter == null)
      return Optional.empty();
    Optional<CompassCandidate> pick = compass.currentTarget(hunter);
    if (pick.isEmpty())
      return Optional.empty();
    CompassCandidate candidate = pick.get();
    // The target may be offline. Then location stays empty, while id, name and distance still come
    // from the candidate.
    Player target = Bukkit.getPlayer(candidate.id());
    return Optional.of(new CompassTarget(
        hunterId, CompassTarget.TargetKind.PLAYER,
        Optional.of(candidate.id()), Optional.of(candidate.name()),
        target == null ? Optional.empty() : Optional.of(target.getLocation()),
        OptionalDouble.of(candidate.distance())));
  }
}
