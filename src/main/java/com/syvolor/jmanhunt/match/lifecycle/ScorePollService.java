package com.syvolor.jmanhunt.match.lifecycle;

import com.syvolor.jmanhunt.match.GameInstance;
import com.syvolor.jmanhunt.match.MatchQuery;
import com.syvolor.jmanhunt.match.ScoreRoster;
import com.syvolor.jmanhunt.player.FakeSpectatorService;
import com.syvolor.jmanhunt.player.PlayerStateStore;
import com.syvolor.jmanhunt.player.Role;
import com.syvolor.jmanhunt.score.LeaderTracker;
import com.syvolor.jmanhunt.score.MatchScoreLedger;
import com.syvolor.jmanhunt.score.PlayerScore;
import com.syvolor.jmanhunt.score.PositionSnapshot;
import com.syvolor.jmanhunt.score.ScoreService;

import io.papermc.paper.registry.RegistryAccess;
import io.papermc.paper.registry.RegistryKey;

import java.util.ArrayList;
import java.util.List;
import java.util.function.IntSupplier;
import java.util.function.Supplier;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Registry;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.generator.structure.GeneratedStructure;
import org.bukkit.generator.structure.Structure;

/**
 * The periodic score poll: walks every running instance to snapshot positions (fake
 * spectators and dead players excluded), fold them through the score engine, sample the
 * leader, and snapshot the score roster. It depends only on a match query and the
 * per-player state.
 */
public final class ScorePollService {
  /** Score/leader poll cadence (ticks). */
  public static final long POLL_TICKS = 100L;
  /** Movement under this since the last poll is an idle (afk) snapshot. */
  private static final double IDLE_METERS = 0.3;

  private final Supplier<MatchQuery> queries;
  private final PlayerStateStore states;
  private final FakeSpectatorService fakes;
  private final ScoreService scores;
  private final IntSupplier combatWindowSeconds;

  /**
   * @param combatWindowSeconds supplies the combat-damage contribution window in seconds,
   *     read on every poll
   */
  public ScorePollService(
      Supplier<MatchQuery> queries,
      PlayerStateStore states,
      FakeSpectatorService fakes,
      ScoreService scores,
      IntSupplier combatWindowSeconds) {
    this.queries = queries;
    this.states = states;
    this.fakes = fakes;
    this.scores = scores;
    this.combatWindowSeconds = combatWindowSeconds;
  }

  /** Run one poll round, stamped with the current time. */
  public void poll() {
    poll(System.currentTimeMillis());
  }

  /**
   * Runs one poll round at the given time; package-private so a test can pass the clock in.
   * Idle detection and the score and leader updates all read it.
   */
  void poll(long now) {
    // The query source may not be ready yet; a null query skips the whole round rather than
    // failing.
    MatchQuery queries = this.queries.get();
    if (queries == null) {
      return;
    }
    for (GameInstance instance : queries.liveInstances()) {
      // Instances not yet begun or already ending are skipped, so no score or leader change lands
      // outside play.
      if (!instance.begun() || instance.ending()) {
        continue;
      }
      MatchScoreLedger ledger = scores.ledger(instance.matchId());
      List<PositionSnapshot> batch = snapshots(queries, instance, ledger, now);
      // An empty batch skips the structure lookups entirely.
      if (!batch.isEmpty()) {
        scores.poll(
            instance.matchId(), batch, this::structuresAt, combatWindowMs(), now);
        scores.sampleLeader(instance.matchId(), batch, contextOf(instance), now);
      }
      // The roster snapshot runs for every begun, non-ending instance, even when the batch is
      // empty, so the roster still reflects assigned players who were all skipped.
      ScoreRoster.snapshot(queries.onlineAssignedPlayers(instance), states, instance, scores);
    }
  }

  /** Snapshots every counted player; dead players and fake spectators are skipped. */
  private List<PositionSnapshot> snapshots(
      MatchQuery queries, GameInstance instance, MatchScoreLedger ledger, long now) {
    List<PositionSnapshot> batch = new ArrayList<>();
    for (Player player : queries.onlineActivePlayers(instance)) {
      // Dead players are skipped so a respawn teleport is not read as movement; fake spectators
      // are never scored.
      if (player.isDead() || fakes.isFakeSpectator(player)) {
        continue;
      }
      Role role = states.role(player);
      if (!role.isParticipant()) {
        continue; // non-participants are not scored
      }
      Location at = player.getLocation();
      // A location without a world cannot give a dimension or a structure lookup, so that player
      // is left out of this round.
      if (at.getWorld() == null) {
        continue;
      }
      batch.add(snapshot(player, role, at, ledger, now));
    }
    return batch;
  }

  private static PositionSnapshot snapshot(
      Player player, Role role, Location at, MatchScoreLedger ledger, long now) {
    // The ledger entry may be absent for a player who has not been scored yet; every read of it
    // below checks for null.
    PlayerScore score = ledger.scores().get(player.getUniqueId());
    boolean hasPrev = score != null && score.hasLastPos;
    // First reading: prev = current, so dist 0 and dim-change false (no phantom on join).
    double prevX = hasPrev ? score.lastX : at.getX();
    double prevY = hasPrev ? score.lastY : at.getY();
    double prevZ = hasPrev ? score.lastZ : at.getZ();
    String prevDim = hasPrev ? score.lastDim : dimOf(at);
    double dx = at.getX() - prevX;
    double dy = at.getY() - prevY;
    double dz = at.getZ() - prevZ;
    // Idle needs a previous position, so a first reading is never idle. Example: moving 0.2 m in x
    // and 0.1 m in z gives about 0.22 m, under 0.3, so idle.
    boolean idle = hasPrev && Math.sqrt(dx * dx + dy * dy + dz * dz) < IDLE_METERS;
    String worldName = at.getWorld().getName();
    return new PositionSnapshot(
        player.getUniqueId(),
        player.getName(),
        role,
        worldName,
        at.getX(),
        at.getY(),
        at.getZ(),
        dimOf(at),
        prevX,
        prevY,
        prevZ,
        prevDim,
        hasPrev,
        idle,
        score == null ? 1 : score.headingX,
        score == null ? 0 : score.headingZ,
        score != null && score.headingKnown,
        biomeOf(at),
        worldName + ":" + at.getBlockX() + ":" + at.getBlockZ(),
        at.getBlockX() >> 4,
        at.getBlockZ() >> 4,
        now);
  }

  /**
   * The leader context for this poll, resolved against the instance's current state: the start
   * center when one is set, plus every non-null respawn anchor.
   */
  private static LeaderTracker.LeaderContext contextOf(GameInstance instance) {
    // A null start center is passed on as "no start" with coordinates 0, not as a point at the
    // origin.
    Location start = instance.startCenter();
    List<LeaderTracker.LeaderAnchor> anchors = new ArrayList<>();
    for (Location anchor : instance.respawnAnchors().values()) {
      if (anchor != null) {
        anchors.add(new LeaderTracker.LeaderAnchor(anchor.getX(), anchor.getZ()));
      }
    }
    return new LeaderTracker.LeaderContext(
        start != null,
        start == null ? 0 : start.getX(),
        start == null ? 0 : start.getZ(),
        anchors);
  }

  /**
   * Keys of the structures generated at the snapshot's chunk, resolved once per poll (never
   * per-move). Best-effort: returns empty if unresolvable.
   */
  private List<String> structuresAt(PositionSnapshot snapshot) {
    try {
      World world = Bukkit.getWorld(snapshot.world());
      if (world == null) {
        return List.of();
      }
      List<String> ids = new ArrayList<>();
      Registry<Structure> structures =
          RegistryAccess.registryAccess().getRegistry(RegistryKey.STRUCTURE);
      // Called through scores.poll for each snapshot, so the cost grows with the batch size. Any
      // failure, including a structure with no registry key, empties the whole list.
      for (GeneratedStructure generated : world.getStructures(snapshot.chunkX(), snapshot.chunkZ())) {
        ids.add(structures.getKey(generated.getStructure()).toString());
      }
      return ids;
    } catch (Exception exception) {
      return List.of();
    }
  }

  /** The biome key id at the player, or empty if it cannot be read. */
  private static String biomeOf(Location at) {
    try {
      return at.getBlock().getBiome().getKey().toString();
    } catch (Exception exception) {
      return "";
    }
  }

  /** The dimension token: the live environment name, not the world name. */
  private static String dimOf(Location at) {
    try {
      // The environment name stays the same when a world is renamed, so a dimension change is
      // found by environment and not by world name.
      return at.getWorld() == null ? "" : at.getWorld().getEnvironment().name();
    } catch (Exception exception) {
      return "";
    }
  }

  /** The combat window, clamped to 1..300 seconds, in milliseconds. */
  private long combatWindowMs() {
    // The clamp keeps a zero, negative or huge setting in range: 0 becomes 1 s (1000 ms) and 600
    // becomes 300 s (300000 ms).
    int seconds = Math.clamp(combatWindowSeconds.getAsInt(), 1, 300);
    // Multiplying by a long literal keeps the product in long arithmetic.
    return seconds * 1000L;
  }
}
