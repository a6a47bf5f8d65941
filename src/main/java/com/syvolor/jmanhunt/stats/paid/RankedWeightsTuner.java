package com.syvolor.jmanhunt.stats.paid;

import com.syvolor.jmanhunt.config.RankedConfig;
import com.syvolor.jmanhunt.core.JManhuntLogger;
import com.syvolor.jmanhunt.stats.WeightSampleStore;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

/**
 * Tunes each ranked playlist's runner base weight from its finished matches. Every ranked result is
 * stored as a sample tagged with the current rules' fingerprint; the window keeps the newest
 * {@code auto-weights-window} samples. Once {@code auto-weights-min-games} samples share the current
 * fingerprint, the base weight is the value that best explains them (a recency-weighted logistic
 * fit around the ladder's skill and size terms, each sample's weight halving every
 * {@code auto-weights-half-life} matches). Until then, or with {@code auto-weights} off, the sides
 * weigh even.
 */
public final class RankedWeightsTuner {

    /** Even odds: neither side favoured. */
    public static final double EVEN = 0.5;

    /**
     * A fixed number of Newton steps; the loop ends early only when the curvature vanishes.
     */
    private static final int FIT_STEPS = 25;

    /** Log-odds bound, about 1% to 99%. */
    private static final double MAX_LOGIT = 4.6;

    private final WeightSampleStore store;
    private final RankedConfig settings;
    private final Function<String, String> fingerprints;
    private final JManhuntLogger log;

    public RankedWeightsTuner(WeightSampleStore store, RankedConfig settings, Function<String, String> fingerprints,
                              JManhuntLogger log) {
        this.store = store;
        this.settings = settings;
        this.fingerprints = fingerprints;
        this.log = log;
    }

    /** Stores one finished ranked match of the playlist and trims the playlist to the window. */
    public void record(String playlistId, boolean runnerWon, int runners, int hunters, int runnerAvg, int hunterAvg) {
        try {
            // The fingerprint is taken when the match is recorded, so a later rule change stops
            // this sample from counting.
            store.insert(playlistId, new WeightSampleStore.Sample(runnerWon, runners, hunters, runnerAvg, hunterAvg,
                    fingerprints.apply(playlistId)), System.currentTimeMillis());
            // The window is at least 1 and is trimmed after every insert.
            store.trim(playlistId, Math.max(1, settings.getAutoWeightsWindow()));
        } catch (SQLException failed) {
            log.warning("Ranked weight sample for " + playlistId + " could not be stored: " + failed.getMessage());
        }
    }

    /**
     * The playlist's tuned runner base weight (the runners' win chance at an even skill gap and
     * team sizes), or {@link #EVEN} while tuning is off or short of samples.
     */
    public double runnerBase(String playlistId, RankedEloService ladder) {
        if (!settings.isAutoWeights()) {
            return EVEN;
        }
        List<WeightSampleStore.Sample> samples;
        try {
            samples = matching(store.load(playlistId), fingerprints.apply(playlistId));
        } catch (SQLException failed) {
            log.warning("Ranked weight samples for " + playlistId + " could not be read: " + failed.getMessage());
            return EVEN;
        }
        // At least one matching sample is needed, even when the minimum is set to 0.
        if (samples.size() < Math.max(1, settings.getAutoWeightsMinGames())) {
            return EVEN;
        }
        return fit(samples, ladder);
    }

    /** How many stored samples of the playlist match the current rules. */
    public int sampleCount(String playlistId) {
        try {
            return matching(store.load(playlistId), fingerprints.apply(playlistId)).size();
        } catch (SQLException failed) {
            log.warning("Ranked weight samples for " + playlistId + " could not be read: " + failed.getMessage());
            return 0;
        }
    }

    /** Drops every sample of the playlist. */
    public void clear(String playlistId) {
        try {
            store.clear(playlistId);
        } catch (SQLException failed) {
            log.warning("Ranked weight samples for " + playlistId + " could not be cleared: " + failed.getMessage());
        }
    }

    private static List<WeightSampleStore.Sample> matching(List<WeightSampleStore.Sample> all, String fingerprint) {
        List<WeightSampleStore.Sample> out = new ArrayList<>();
        for (WeightSampleStore.Sample sample : all) {
            // A null fingerprint counts every sample, whatever rules it was played under.
            if (fingerprint == null || fingerprint.equals(sample.fingerprint())) {
                out.add(sample);
            }
        }
        return out;
    }

    /** Newton steps on the weighted log-likelihood of the intercept; samples are oldest first. */
    private double fit(List<WeightSampleStore.Sample> samples, RankedEloService ladder) {
        int n = samples.size();
        double halfLife = Math.max(1, settings.getAutoWeightsHalfLife());
        double[] weight = new double[n];
        double[] offset = new double[n];
        for (int i = 0; i < n; i++) {
            WeightSampleStore.Sample s = samples.get(i);
            // The newest sample weighs 1; with half-life 10, a sample 10 matches older weighs 0.5
            // and one 20 older weighs 0.25.
            weight[i] = Math.pow(0.5, (n - 1 - i) / halfLife);
            offset[i] = ladder.offset(s.runnerAvg(), s.hunterAvg(), s.runners(), s.hunters());
        }
        // Starts at even odds, log-odds 0.
        double b = 0.0;
        for (int step = 0; step < FIT_STEPS; step++) {
            double gradient = 0.0;
            double curvature = 0.0;
            for (int i = 0; i < n; i++) {
                double p = 1.0 / (1.0 + Math.exp(-(b + offset[i])));
                double y = samples.get(i).runnerWon() ? 1.0 : 0.0;
                // Gradient and curvature of the weighted log-likelihood in b are sum w(y - p) and
                // sum w p(1 - p); the step is their ratio.
                gradient += weight[i] * (y - p);
                curvature += weight[i] * p * (1.0 - p);
            }
            // When all predictions sit near 0 or 1, the curvature vanishes and the step would blow
            // up, so b stays.
            if (curvature < 1e-9) {
                break;
            }
            // Bounded so that a window of only runner wins, which has no finite best fit, ends at
            // 4.6, about 0.99.
            b = Math.clamp(b + gradient / curvature, -MAX_LOGIT, MAX_LOGIT);
        }
        // Returned as a probability; the ladder takes its log-odds again.
        return 1.0 / (1.0 + Math.exp(-b));
    }
}
