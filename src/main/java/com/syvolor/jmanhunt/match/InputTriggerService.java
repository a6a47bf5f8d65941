package com.syvolor.jmanhunt.match;

import com.syvolor.jmanhunt.command.TagVectors;
import com.syvolor.jmanhunt.config.ConfigService;
import com.syvolor.jmanhunt.edition.Edition;
import com.syvolor.jmhvalidator.core.script.TagMath;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;

import org.bukkit.Input;
import org.bukkit.Location;
import org.bukkit.entity.Player;

/**
 * Polls the input triggers that have no Bukkit event to hook: {@code ON_PLAYER_INPUT},
 * {@code ON_MOVE}, {@code ON_CROUCH} and {@code ON_JUMP}. A match is polled only while one of its
 * enabled modifiers declares one of these triggers.
 */
public final class InputTriggerService {

    static final List<String> INPUT_TRIGGERS =
            List.of("ON_PLAYER_INPUT", "ON_MOVE", "ON_CROUCH", "ON_JUMP");

    /** How long the trigger set is reused before the next scan notices a config change. */
    private static final long ARM_TICKS = 20L;

    /** A participant's last polled position. */
    private record Spot(double x, double y, double z, String world) {}

    private final MatchQuery queries;
    private final ConfigService config;
    private final GameStateCommandManager commands;
    private final Edition edition;
    private final Consumer<String> warn;

    private long tick;
    private final Map<Long, Set<String>> armed = new HashMap<>();
    private final Map<Long, Map<UUID, Spot>> moves = new HashMap<>();
    private final Map<Long, Map<UUID, Long>> crouchSince = new HashMap<>();
    private final Map<Long, Map<UUID, Long>> jumpSince = new HashMap<>();
    private final Map<Long, Map<UUID, Long>> inputSince = new HashMap<>();
    private final Set<Long> warnedPremium = new HashSet<>();

    public InputTriggerService(
            MatchQuery queries,
            ConfigService config,
            GameStateCommandManager commands,
            Edition edition,
            Consumer<String> warn
    ) {
        this.queries = queries;
        this.config = config;
        this.commands = commands;
        this.edition = edition;
        this.warn = warn;
    }

    /** One server tick: re-scan config every 20 ticks, then poll every match that needs it. */
    public void tick() {
        tick += 1;
        // The scan runs on ticks 1, 21, 41 and so on, so the very first tick builds the trigger
        // set before any match is polled; a trigger newly enabled in config takes up to 19 further
        // ticks to be noticed.
        if (tick % ARM_TICKS == 1) {
            rebuildArmed();
        }

        for (GameInstance instance : queries.liveInstances()) {
            if (!instance.begun()) {
                continue;
            }
            Set<String> triggers = armed.get(instance.matchId());
            if (triggers == null || triggers.isEmpty()) {
                continue;
            }
            pollMatch(instance.matchId(), triggers);
        }

        // Ghost sessions tick once per server tick whether or not any match was polled.
        commands.ghostSessions().tick();
    }

    /** Recompute which input triggers each running match has a modifier for. */
    private void rebuildArmed() {
        // Clearing first means a match whose modifiers no longer declare an input trigger stops
        // being polled, though its per-player state stays until the match ends.
        armed.clear();
        Set<Long> live = new HashSet<>();
        for (GameInstance instance : queries.liveInstances()) {
            if (!instance.begun()) {
                continue;
            }
            live.add(instance.matchId());
            Set<String> triggers = scanTriggers(instance.matchId());
            if (!triggers.isEmpty()) {
                armed.put(instance.matchId(), triggers);
            }
        }
        // Ended matches leave no residue behind.
        armed.keySet().retainAll(live);
        moves.keySet().retainAll(live);
        crouchSince.keySet().retainAll(live);
        jumpSince.keySet().retainAll(live);
        inputSince.keySet().retainAll(live);
        warnedPremium.retainAll(live);
    }

    /**
     * The input triggers a match's enabled modifiers declare; {@code ON_PLAYER_INPUT} is dropped
     * when the edition refuses paid content.
     */
    private Set<String> scanTriggers(long matchId) {
        Set<String> found = new HashSet<>();
        for (String name : commands.enabledModifiers(matchId)) {
            for (String id : config.behaviorIds(name)) {
                List<String> runsOn = config.runsOn(name, id);
                for (String trigger : INPUT_TRIGGERS) {
                    if (ModifierTriggers.runsOn(runsOn, trigger)) {
                        found.add(trigger);
                    }
                }
            }
        }

        // ON_PLAYER_INPUT is the one Premium-gated trigger. Strip it here, so nothing below
        // polls for it.
        if (found.contains("ON_PLAYER_INPUT") && edition.refusesPaidContent()) {
            found.remove("ON_PLAYER_INPUT");
            // The warning is logged once per match, yet the trigger is stripped again on every
            // rescan.
            if (warnedPremium.add(matchId)) {
                warn.accept(
                        "Match " + matchId
                                + " uses ON_PLAYER_INPUT, which needs JMH-Premium; skipping"
                                + " those behaviors."
                );
            }
        }
        return found;
    }

    /** Poll every online participant of one match for the triggers that match declares. */
    private void pollMatch(long matchId, Set<String> triggers) {
        boolean wantInput = triggers.contains("ON_PLAYER_INPUT");
        boolean wantMove = triggers.contains("ON_MOVE");
        boolean wantCrouch = triggers.contains("ON_CROUCH");
        boolean wantJump = triggers.contains("ON_JUMP");

        // Collects who was polled this tick so state of players who left the match can be pruned
        // below.
        Set<UUID> seen = new HashSet<>();
        for (Player player : queries.onlineParticipants(matchId)) {
            if (player == null) {
                continue;
            }
            seen.add(player.getUniqueId());

            if (wantMove) {
                pollMove(matchId, player);
            }
            if (wantCrouch) {
                pollCrouch(matchId, player);
            }
            // Only jump and raw input read the current key state, so it is fetched just when one
            // of them is wanted.
            if (!(wantJump || wantInput)) {
                continue;
            }

            Input input = player.getCurrentInput();
            if (wantJump) {
                pollJump(matchId, player, input);
            }
            if (wantInput) {
                pollInput(matchId, player, input);
            }
        }

        // Drop the state of players no longer online in this match.
        dropGone(moves.get(matchId), seen);
        dropGone(crouchSince.get(matchId), seen);
        dropGone(jumpSince.get(matchId), seen);
        dropGone(inputSince.get(matchId), seen);
    }

    /** Fire {@code ON_MOVE} with the distance moved since the last poll, if any. */
    private void pollMove(long matchId, Player player) {
        Location at = player.getLocation();
        // An unloaded world maps to the empty string, so it still compares consistently between
        // polls.
        String world = at.getWorld() == null ? "" : at.getWorld().getUID().toString();

        Map<UUID, Spot> match = moves.computeIfAbsent(matchId, id -> new HashMap<>());
        Spot before = match.get(player.getUniqueId());
        // The new position is stored before any early return, so each poll compares against the
        // previous tick only.
        match.put(player.getUniqueId(), new Spot(
                at.getX(), at.getY(), at.getZ(), world
        ));

        // A world change resets the baseline instead of counting as movement.
        if (before == null || !before.world().equals(world)) {
            return;
        }
        double dx = at.getX() - before.x();
        double dy = at.getY() - before.y();
        double dz = at.getZ() - before.z();
        // Standing still fires nothing; only a nonzero displacement reaches the scripts.
        if (dx == 0 && dy == 0 && dz == 0) {
            return;
        }
        double distance = Math.sqrt(dx * dx + dy * dy + dz * dz);
        commands.runEventModifiers(
                "ON_MOVE", player, matchId,
                List.of(player.getName(), TagMath.formatNumber(distance))
        );
    }

    /** Fire {@code ON_CROUCH} every tick while sneaking, with the seconds held so far. */
    private void pollCrouch(long matchId, Player player) {
        Map<UUID, Long> match = crouchSince.computeIfAbsent(matchId, id -> new HashMap<>());
        if (!player.isSneaking()) {
            match.remove(player.getUniqueId());
            return;
        }
        // The first sneaking tick records the start, so heldSeconds is 0 then and 1 after 20
        // ticks.
        long since = match.computeIfAbsent(player.getUniqueId(), id -> tick);
        commands.runEventModifiers(
                "ON_CROUCH", player, matchId,
                List.of(player.getName(), heldSeconds(since))
        );
    }

    /** Fire {@code ON_JUMP} every tick while jump is held, with the seconds held so far. */
    private void pollJump(long matchId, Player player, Input input) {
        Map<UUID, Long> match = jumpSince.computeIfAbsent(matchId, id -> new HashMap<>());
        if (!input.isJump()) {
            match.remove(player.getUniqueId());
            return;
        }
        long since = match.computeIfAbsent(player.getUniqueId(), id -> tick);
        commands.runEventModifiers(
                "ON_JUMP", player, matchId,
                List.of(player.getName(), heldSeconds(since))
        );
    }

    /**
     * Fire {@code ON_PLAYER_INPUT} every tick while any key is active, and once more when all keys
     * go idle.
     */
    private void pollInput(long matchId, Player player, Input input) {
        Map<UUID, Long> match = inputSince.computeIfAbsent(matchId, id -> new HashMap<>());
        double[] vector = inputVector(
                input.isForward(), input.isBackward(), input.isLeft(), input.isRight(),
                input.isJump(), input.isSneak()
        );
        // Sneak and jump together cancel on y, so that combination alone counts as idle.
        boolean active = vector[0] != 0 || vector[1] != 0 || vector[2] != 0;

        Long since = match.get(player.getUniqueId());
        // The release event fires once, carrying the zero vector and the total time the keys were
        // held.
        if (!active) {
            if (since == null) {
                return;
            }
            match.remove(player.getUniqueId());
            commands.runEventModifiers(
                    "ON_PLAYER_INPUT", player, matchId,
                    List.of(player.getName(), heldSeconds(since), TagVectors.formatVec(vector))
            );
            return;
        }

        // Keeps the original start across ticks so the held time keeps growing while any key stays
        // active.
        long start = since == null ? tick : since;
        match.put(player.getUniqueId(), start);
        commands.runEventModifiers(
                "ON_PLAYER_INPUT", player, matchId,
                List.of(player.getName(), heldSeconds(start), TagVectors.formatVec(vector))
        );
    }

    /** Server ticks since {@code since}, rendered in seconds the way scripts expect. */
    private String heldSeconds(long since) {
        // Assumes 20 ticks per second: 30 ticks since the start renders as 1.5.
        return TagMath.formatNumber((tick - since) / 20.0);
    }

    /**
     * The input vector rebuilt from the current key states: {@code [x, y, z]} with {@code +x} to
     * the right, {@code +y} up on jump, {@code +z} forward, each axis −1/0/1, diagonals normalized
     * to unit length.
     */
    static double[] inputVector(
            boolean forward, boolean backward, boolean left, boolean right, boolean jump, boolean sneak
    ) {
        double x = (right ? 1 : 0) - (left ? 1 : 0);
        double y = (jump ? 1 : 0) - (sneak ? 1 : 0);
        double z = (forward ? 1 : 0) - (backward ? 1 : 0);
        double length = Math.sqrt(x * x + y * y + z * z);
        // Only diagonals exceed length 1; forward plus right gives about 0.707 on x and z, and all
        // three axes give about 0.577 each.
        if (length > 1) {
            x /= length;
            y /= length;
            z /= length;
        }
        return new double[] {x, y, z};
    }

    /**
     * A match with no state map yet has nothing to prune.
     */
    private static void dropGone(Map<UUID, ?> match, Set<UUID> seen) {
        if (match != null) {
            match.keySet().retainAll(seen);
        }
    }
}
