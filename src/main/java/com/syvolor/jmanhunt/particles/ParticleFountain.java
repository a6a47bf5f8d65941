/*
 * Builds a fountain: evenly spaced jets around the vertical axis, each a parabolic arc running
 * from the origin out to the spread distance and peaking near the height. Jet and step counts come
 * from spacing and are clamped. The result carries the points, each point's arc fraction u as the
 * axis value, an anchor at mid-height and a bounding radius. Non-finite input gives an empty
 * generation, and a height of zero or less gives a single point at the origin.
 */
package com.syvolor.jmanhunt.particles;

import java.util.ArrayList;
import java.util.List;

/**
 * The {@code fountain} shape geometry: radial parabolic arcs rising from the origin and falling
 * back down.
 */
public final class ParticleFountain {

    /**
     * Clamp bounds for the jet count when spread is positive, and for the points per arc.
     */
    static final int MIN_JETS = 4;
    static final int MAX_JETS = 32;
    static final int MIN_STEPS = 2;
    static final int MAX_STEPS = 64;

    private ParticleFountain() {
    }

    public static ParticleShapes.Generation generate(double[] origin, double height, double spread,
            double spacing) {
        if (!finite(origin) || !Double.isFinite(height) || !Double.isFinite(spread)
                || !Double.isFinite(spacing)) {
            return empty();
        }
        if (height <= 0D) {
            return single(origin);
        }
        // Spacing is floored at MIN_STEP, so zero or negative spacing cannot blow up the counts.
        double step = Math.max(spacing, ParticleSettings.MIN_STEP);
        double reach = Math.max(0D, spread);
        // With spread 6 and step 1.5 there are round(4) + 3 = 7 jets. A spread of zero or less
        // gives one jet that goes straight up.
        int jets = reach <= 0D ? 1
                : Math.min(MAX_JETS,
                        Math.max(MIN_JETS, (int) Math.round(reach / step) + MIN_JETS - 1));
        // With height 4 and step 1.5 there are round(2.67) + 1 = 4 steps, never fewer than 2.
        int steps = Math.min(MAX_STEPS,
                Math.max(MIN_STEPS, (int) Math.round(height / step) + 1));
        List<double[]> points = new ArrayList<>(jets * steps);
        List<Double> axis = new ArrayList<>(jets * steps);
        for (int jet = 0; jet < jets; jet++) {
            arc(origin, height, reach, jets, jet, steps, points, axis);
        }
        // Halfway up the nominal height. The bounding radius is measured from this point.
        double[] anchor = {origin[0], origin[1] + height / 2D, origin[2]};
        return new ParticleShapes.Generation(List.copyOf(points), toArray(axis), anchor,
                boundingRadius(points, anchor), ParticleWave.AXIS_FLOOR, false);
    }

    private static void arc(double[] origin, double height, double reach, int jets, int jet, int steps,
            List<double[]> points, List<Double> axis) {
        // Jets are spaced evenly around the full circle. A single jet points along +x but has no
        // reach.
        double angle = jets == 1 ? 0D : 2D * Math.PI * jet / jets;
        double dx = Math.cos(angle);
        double dz = Math.sin(angle);
        // Each jet peaks between 0.85 and 1.0 of the height, varying by jet index but the same on
        // every call.
        double lift = height * (0.85D + 0.15D * hash(jet));
        for (int tick = 0; tick < steps; tick++) {
            double u = steps == 1 ? 0D : (double) tick / (steps - 1);
            double out = reach * u;
            // The height rises from 0 at u=0 to lift at u=0.5 and back to 0 at u=1. At u=0.25 it
            // is 0.75 of lift.
            double up = lift * (1D - (2D * u - 1D) * (2D * u - 1D));
            points.add(new double[] {origin[0] + dx * out, origin[1] + up, origin[2] + dz * out});
            // Holds u in the same order as the points, so index i of both arrays describes the
            // same particle.
            axis.add(Double.valueOf(u));
        }
    }

    /** Deterministic per-jet variation in [0,1): same inputs, same geometry. */
    private static double hash(int jet) {
        double wave = Math.sin(jet * 12.9898D) * 43758.55D;
        // Subtracting the floor keeps only the fractional part.
        return wave - Math.floor(wave);
    }

    private static boolean finite(double[] point) {
        // The origin must have exactly three finite coordinates.
        return point != null && point.length == 3 && Double.isFinite(point[0])
                && Double.isFinite(point[1]) && Double.isFinite(point[2]);
    }

    private static ParticleShapes.Generation single(double[] origin) {
        // Copies the origin so the generation shares no array with the caller.
        double[] anchor = {origin[0], origin[1], origin[2]};
        return new ParticleShapes.Generation(List.of(new double[] {origin[0], origin[1], origin[2]}),
                new double[] {0D}, anchor, 0D, ParticleWave.AXIS_FLOOR, false);
    }

    private static ParticleShapes.Generation empty() {
        // The anchor is all zeros with radius 0, and no points.
        return new ParticleShapes.Generation(List.of(), new double[0], new double[3], 0D,
                ParticleWave.AXIS_FLOOR, false);
    }

    /**
     * Returns the largest point distance from the anchor, or 0 when there are no points.
     */
    private static double boundingRadius(List<double[]> points, double[] anchor) {
        double maxSq = 0D;
        for (double[] point : points) {
            double dx = point[0] - anchor[0];
            double dy = point[1] - anchor[1];
            double dz = point[2] - anchor[2];
            maxSq = Math.max(maxSq, dx * dx + dy * dy + dz * dz);
        }
        return Math.sqrt(maxSq);
    }

    private static double[] toArray(List<Double> axis) {
        // Unboxes the axis list into a primitive array of the same length and order.
        double[] values = new double[axis.size()];
        for (int index = 0; index < axis.size(); index++) {
            values[index] = axis.get(index);
        }
        return values;
    }
}
