package com.syvolor.jmanhunt.match;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * The modifier triggers the game fires, and the small rules read from a behavior's options: which
 * triggers it runs on, whether ON_START waits for the pre-start, and how its command lines are
 * selected.
 */
public final class ModifierTriggers {
    /** Triggers whose behaviors may answer with {@code <intercept>} (drops, blocks, crafts). */
    public static final List<String> INTERCEPTABLE = List.of(
            "ON_MOB_KILLED", "ON_BLOCK_BROKEN", "ON_CRAFT_PREPARE", "ON_BLOCK_PLACED");

    /** Every trigger the game fires. */
    public static final List<String> KNOWN = List.of(
            "ON_START", "ON_INTERVAL", "ON_DEATH", "ON_RESPAWN",
            "ON_PLAYER_KILLS", "ON_HUNTER_KILLS", "ON_SPEEDRUNNER_KILLS",
            "ON_MOB_KILLED", "ON_BLOCK_BROKEN", "ON_BLOCK_PLACED", "ON_CRAFT_PREPARE",
            "ON_CLICK", "ON_MOVE", "ON_JUMP", "ON_CROUCH", "ON_PLAYER_INPUT");

    /** How a behavior's command lines are picked on each run. */
    public enum Selection { IN_ORDER, PICK_RANDOM }

    private ModifierTriggers() {
    }

    /** Whether a behavior's {@code runs-on} list names the trigger (case and spaces ignored). */
    public static boolean runsOn(List<String> runsOn, String trigger) {
        if (runsOn == null || trigger == null) {
            return false;
        }
        for (String named : runsOn) {
            // Entries are stripped and compared ignoring case; null entries are skipped, and the
            // trigger itself is not stripped.
            if (named != null && named.strip().equalsIgnoreCase(trigger)) {
                return true;
            }
        }
        return false;
    }

    /** Whether ON_START is ordered after the pre-start window; anything but AFTER runs before. */
    public static boolean runsAfterPrestart(String preStartOrder) {
        // Null, blank or any other value runs before the pre-start.
        return preStartOrder != null && preStartOrder.strip().equalsIgnoreCase("AFTER");
    }

    /** The selection an option names; IN_ORDER when unset or unknown. */
    public static Selection parseSelection(String raw) {
        if (raw != null && raw.strip().equalsIgnoreCase("PICK_RANDOM")) {
            return Selection.PICK_RANDOM;
        }
        return Selection.IN_ORDER;
    }

    /** {@code count} lines drawn at random without repeats (all of them when count covers the list). */
    public static List<String> pickCommands(List<String> commands, int count, Random random) {
        // The copy leaves the caller's list untouched. Removing each pick from the pool keeps an
        // index from being drawn twice, though equal lines listed twice can both be picked.
        List<String> pool = new ArrayList<>(commands);
        List<String> picked = new ArrayList<>();
        // A count of zero or less gives an empty list; a count past the size gives every line in
        // random order. The empty-pool guard keeps nextInt from getting a zero bound.
        while (picked.size() < count && !pool.isEmpty()) {
            picked.add(pool.remove(random.nextInt(pool.size())));
        }
        return picked;
    }
}
