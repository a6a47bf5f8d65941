package com.syvolor.jmanhunt.compass;

import com.syvolor.jmanhunt.command.PlayerSinks;
import com.syvolor.jmanhunt.lobby.config.CompassSettingsFacade;
import com.syvolor.jmanhunt.message.CompassMessages;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.bukkit.entity.Player;

/**
 * The right-click refresh ({@code settings.compass.actions.manual}): a cooldown between accepted
 * clicks and, with the analysis on, a delayed reading with tick sounds, a cost in hunger, health
 * or levels, debuffs while it runs, and an early end for a run that is doomed to fail.
 */
final class CompassAnalysis {

    private static final String ROOT = "actions.manual.analysis.";
    private static final String PAY = ROOT + "cost.payment.";
    /** The effect ledger entry holding the analysis debuffs. */
    private static final String DEBUFFS = "compass-analysis";

    private final CompassManager compass;
    private final Random random;

    CompassAnalysis(CompassManager compass, Random random) {
        this.compass = compass;
        this.random = random;
    }

    /** A right click with the compass: refreshes at once, or starts an analysis. */
    void click(Player holder, CompassHolder state, CompassSettingsFacade.Reader s, int now) {
        // Clicks during the cooldown, the failure cooldown or a running analysis are ignored:
        // nothing is charged and nothing restarts.
        if (now < state.nextRefresh || now < state.failedUntil || state.analysis != null) {
            return;
        }
        // The cooldown is set before the enabled check and before payment, so a refused payment
        // still uses up the click cooldown.
        state.nextRefresh = now + ticks(s.number(ROOT + "timing.cooldown"));
        if (!s.flag(ROOT + "enabled")) {
            compass.refreshCompass(holder);
            return;
        }
        // The charge is taken at start only when cost-on is INITIATE or BOTH. A refused payment
        // starts no run.
        if (charges(s, "INITIATE") && !pay(holder, state, s, now)) {
            return;
        }
        CompassHolder.Analysis run = new CompassHolder.Analysis();
        // The jitter is uniform in [-deviation, +deviation). With a delay of 3 s and a deviation
        // of 1 s, the run lasts 2 to 4 s, which is 40 to 80 ticks. The clamp keeps a large
        // deviation from going below zero.
        double jitter = s.number(ROOT + "timing.delay-deviation-seconds") * (2 * random.nextDouble() - 1);
        run.endsAt = now + ticks(Math.max(0, s.number(ROOT + "timing.delay-seconds") + jitter));
        run.nextTick = now + soundTicks(s);
        state.analysis = run;
        compass.hooks(h -> h.onAnalysisStart(holder));
        if (s.flag(ROOT + "debuffs.enabled")) {
            compass.game().effects().setEntry(holder, DEBUFFS, DEBUFFS,
                    List.of(new PlayerSinks.Effect("slowness", 1, -1, true)), false);
        }
        // The check runs at start as well, so a doomed run can be cut before its first tick sound.
        cutIfDoomed(holder, run, s, now);
    }

    /** One server tick of the holder's analysis: its tick sound, then the reading once it is due. */
    void tick(Player holder, CompassHolder state, CompassSettingsFacade.Reader s, int now) {
        CompassHolder.Analysis run = state.analysis;
        if (run == null) {
            return;
        }
        // Sounds play only before endsAt. After a cut, endsAt may arrive before the next sound is
        // due.
        if (now >= run.nextTick && now < run.endsAt) {
            run.nextTick = now + soundTicks(s);
            compass.texts().sounds().playSound(holder, "compass.analysis-tick");
            compass.hooks(h -> h.onAnalysisTick(holder));
            cutIfDoomed(holder, run, s, now);
        }
        if (now < run.endsAt) {
            return;
        }
        // The run is cleared and its debuffs lifted before the reading, so a refused success
        // payment still ends the analysis.
        cancel(holder, state);
        CompassManager.Reading reading = compass.read(holder);
        // A success charge applies only when the reading tracks, so a failed reading is shown
        // free. When the charge is refused, nothing is shown.
        if (reading.status().tracking() && charges(s, "SUCCESS") && !pay(holder, state, s, now)) {
            return;
        }
        compass.show(holder, reading);
    }

    /** Ends the holder's analysis without a reading and lifts its debuffs. */
    void cancel(Player holder, CompassHolder state) {
        if (state.analysis != null) {
            state.analysis = null;
            compass.game().effects().clearEntry(holder, DEBUFFS);
        }
    }

    /** With cancel-early on, a run whose reading would fail now keeps only a share of its time left. */
    private void cutIfDoomed(Player holder, CompassHolder.Analysis run, CompassSettingsFacade.Reader s, int now) {
        // A run is cut at most once. With 60 ticks left and a multiplier of 0.5, it ends 30 ticks
        // from now.
        if (run.shortened || !s.flag(ROOT + "cancel-early.enabled") || compass.read(holder).status().tracking()) {
            return;
        }
        run.shortened = true;
        run.endsAt = now + (int) Math.round((run.endsAt - now) * s.number(ROOT + "cancel-early.time-multiplier"));
    }

    private static boolean charges(CompassSettingsFacade.Reader s, String when) {
        String on = s.text(PAY + "terms.cost-on");
        // cost-on is compared ignoring case; BOTH charges both at start and on success.
        return s.flag(ROOT + "cost.enabled") && (on.equalsIgnoreCase(when) || on.equalsIgnoreCase("BOTH"));
    }

    /**
     * Charges the holder. One who lacks a charge is refused (told which, when show-reason is on,
     * and held off for the failure cooldown) unless cancel-when-poor is off; then what they have is
     * taken, and health never to death unless the charge can kill.
     */
    private boolean pay(Player holder, CompassHolder state, CompassSettingsFacade.Reader s, int now) {
        CompassMessages texts = compass.texts().compass();
        boolean hunger = s.flag(PAY + "saturation.enabled");
        boolean health = s.flag(PAY + "health.enabled");
        boolean levels = s.flag(PAY + "exp-level.enabled");
        double food = s.number(PAY + "saturation.value");
        double hearts = s.number(PAY + "health.value");
        int exp = s.whole(PAY + "exp-level.value");
        boolean canKill = s.flag(PAY + "health.can-kill");
        List<String> lacking = new ArrayList<>();
        // The hunger charge counts saturation and food level together.
        if (hunger && holder.getSaturation() + holder.getFoodLevel() < food) {
            lacking.add(texts.getCostHunger());
        }
        // When the charge can kill, health is never counted as lacking.
        if (health && !canKill && holder.getHealth() <= hearts) {
            lacking.add(texts.getCostHealth());
        }
        if (levels && holder.getLevel() < exp) {
            lacking.add(texts.getCostLevels());
        }
        // With cancel-when-poor off, a lacking holder still pays, and each charge takes only as
        // much as they have.
        if (!lacking.isEmpty() && s.flag(ROOT + "cost.poverty-behavior.cancel-when-poor")) {
            state.failedUntil = now + ticks(s.whole(PAY + "terms.failure-cooldown"));
            boolean named = s.flag(ROOT + "cost.poverty-behavior.show-reason");
            compass.texts().messages().messageRaw(holder, named ? texts.getChatCannotPayReason() : texts.getChatCannotPay(),
                    Map.of("missing", String.join(", ", lacking)));
            return false;
        }
        if (hunger) {
            // Saturation is taken first and the rest comes from food, rounded up. Charge 5 with
            // saturation 2.5 and food 10 leaves saturation 0 and food 7.
            float fromSaturation = (float) Math.min(holder.getSaturation(), food);
            holder.setSaturation(holder.getSaturation() - fromSaturation);
            holder.setFoodLevel(Math.max(0, holder.getFoodLevel() - (int) Math.ceil(food - fromSaturation)));
        }
        if (health) {
            // Without can-kill, health floors at 1 or at the current health if that is lower.
            // Health 3 with charge 5 leaves 1; health 0.5 stays 0.5.
            holder.setHealth(Math.max(holder.getHealth() - hearts, canKill ? 0 : Math.min(holder.getHealth(), 1)));
        }
        if (levels) {
            holder.setLevel(Math.max(0, holder.getLevel() - exp));
        }
        return true;
    }

    private static int soundTicks(CompassSettingsFacade.Reader s) {
        // The sound interval is never below one tick.
        return Math.max(1, ticks(s.number(ROOT + "timing.sound-interval-seconds")));
    }

    static int ticks(double seconds) {
        // The server runs 20 ticks per second and the result is rounded. 1.5 s gives 30 ticks;
        // 0.02 s gives 0.
        return (int) Math.round(seconds * 20);
    }
}
