package com.syvolor.jmanhunt.cinematic;

import com.syvolor.jmanhunt.player.Role;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.function.Function;

import org.bukkit.entity.Player;

/**
 * Pure staggered-release policy for a cinematic: the release order of the cohort, how many
 * players should be out at a given progress, and how many sound beats the cinematic gets.
 *
 * <p>This class only returns values and keeps no state; scheduling and teleporting are left
 * to the caller.
 *
 * <p><b>Who goes first.</b> {@link #order} shuffles the cohort and optionally floats one side
 * to the front. {@code HUNTERS_FIRST} puts hunters first, any other non-random order puts
 * speedrunners first, and {@code RANDOM} (or {@code null}) returns the shuffled cohort.
 */
public final class StaggerPlan {

    /** How many sound beats per second of cinematic. */
    public static final int SOUNDS_PER_SECOND = 10;

    private StaggerPlan() { }

    /**
     * Order a cohort for release; the front of the returned list is released first.
     * {@link StaggerOrder#RANDOM} and {@code null} return a plain shuffled list.
     *
     * @param participants the cohort to order (not mutated).
     * @param roles        role source, consulted only for the team-first orders.
     * @param order        the authored order; {@code null} is treated as {@code RANDOM}.
     * @param random       shuffle source.
     * @return             a new ordered list, front released first.
     */
    public static List<Player> order(List<Player> participants, Function<Player, Role> roles,
                                     StaggerOrder order, Random random) {
        // Copying first leaves the caller's list untouched and lets the shuffle work on a list
        // that is known to be mutable.
        List<Player> shuffled = new ArrayList<>(participants);
        Collections.shuffle(shuffled, random);
        if (order != null && order != StaggerOrder.RANDOM) {
            // Any non-random order other than HUNTERS_FIRST floats speedrunners, so a new order
            // value would silently behave as runners-first.
            Role first = (order == StaggerOrder.HUNTERS_FIRST) ? Role.HUNTER : Role.SPEEDRUNNER;
            List<Player> ordered = new ArrayList<>(shuffled.size());
            // Two passes over the shuffled list keep the shuffle order inside each side, so
            // teammates still come out in random order.
            for (Player p : shuffled) {
                if (roles.apply(p) == first) {
                    ordered.add(p);
                }
            }
            // This pass uses != first, so a null role or any third role lands in the back group
            // with the other side.
            for (Player p : shuffled) {
                if (roles.apply(p) != first) {
                    ordered.add(p);
                }
            }
            return ordered;
        }
        // RANDOM (and null) are a plain shuffle.
        return shuffled;
    }

    /**
     * How many players should be out once {@code curve} of the release has played, given a
     * cohort of {@code total}.
     *
     * @param total the cohort size.
     * @param curve fraction of the release elapsed; at or below 0 gives 0, at or above 1 gives {@code total}.
     * @return      the target release count, within {@code [0, total]}.
     */
    public static int targetCount(int total, double curve) {
        if (total < 1) {
            return 0;
        }
        // Written as !(curve > 0) so that NaN also gives 0 rather than falling through to the
        // cast.
        if (!(curve > 0)) {
            return 0;
        }
        if (!(curve < 1)) {
            return total;
        }
        // Truncation rounds down: with total 7 and curve 0.5 the target is 3, and the fourth
        // player only goes out at curve 4/7.
        return Math.min(total, (int) (total * curve));
    }

    /**
     * Sound beats to schedule for a given cinematic length: {@link #SOUNDS_PER_SECOND} per second.
     *
     * @param durationSeconds total cinematic length.
     * @return                the sound budget, 0 for a non-positive duration.
     */
    public static int soundBudget(double durationSeconds) {
        // NaN and negative lengths both give 0 here; 2.55 seconds gives (int) 25.5 = 25 beats.
        if (!(durationSeconds > 0)) {
            return 0;
        }
        return (int) (durationSeconds * SOUNDS_PER_SECOND);
    }

    /**
     * Sound beats due by a given cinematic progress, the partner of {@link #soundBudget}.
     *
     * @param budget   sound beats for the whole cinematic (from {@link #soundBudget}).
     * @param progress fraction of the cinematic elapsed.
     * @return         sound beats due by now, within {@code [0, budget]}.
     */
    public static int soundsEarned(int budget, double progress) {
        // As in targetCount, NaN progress counts as not started, and the count is floored, so
        // budget 25 at progress 0.5 gives 12.
        if (budget < 1 || !(progress > 0)) {
            return 0;
        }
        if (!(progress < 1)) {
            return budget;
        }
        return Math.min(budget, (int) (budget * progress));
    }
}
