/*
 * Produces a randomly moved copy of a shape's generated point layout, so that each spawner
 * repetition can land somewhere new. The public dispatcher chooses a move by shape type and draws
 * every random value from the caller's generator. Each helper builds new point arrays and a cloned
 * or rebuilt u array, leaving the base generation untouched. Only the line case can return fewer
 * points than it received, and it drops each removed point's u value too, so indices stay aligned.
 */
package com.syvolor.jmanhunt.particles;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/// The random-spread transform: per-shape random moves of the base
/// layout, computed without mutating the base points.
public final class ParticleTransforms {

    /// A transformed point set aligned index-for-index with its u-axis.
    public record Spread(List<double[]> points, double[] u) {
    }

    private ParticleTransforms() {
    }

    /// Transforms `base` per its shape: Line shifts by a random offset
    /// and drops points that leave the segment, Rectangle shifts
    /// horizontally, Box/Custom shift in a random direction,
    /// Sphere/Circle/Fountain rotate about their anchor (random axis,
    /// the circle's normal, +Y), Point jitters each point within ±0.5.
    /// u values are carried over unchanged.
    public static Spread spread(ParticleShape shape, ParticleShapes.Generation base, boolean flat, Random random) {
        return switch (shape) {
            case ParticleShape.Line line -> line(base, line, flat, random);
            case ParticleShape.Point ignored -> point(base, random);
            // Arguments are evaluated left to right, so the axis is drawn before the angle;
            // swapping them changes the spreads a fixed seed produces.
            case ParticleShape.Sphere ignored -> rotated(base, base.anchor(), randomAxis(random), randomAngle(random));
            case ParticleShape.Circle circle -> rotated(base, base.anchor(), circle.normal(), randomAngle(random));
            case ParticleShape.Rectangle ignored -> shifted(base, randomOffset(random, true));
            case ParticleShape.Box ignored -> shifted(base, randomOffset(random, false));
            // Spinning about the vertical through the anchor keeps the fountain's height profile
            // and changes only its horizontal heading.
            case ParticleShape.Fountain ignored -> rotated(base, base.anchor(), new double[] {0.0, 1.0, 0.0}, randomAngle(random));
            case ParticleShape.Custom ignored -> shifted(base, randomOffset(random, false));
        };
    }

    private static Spread line(ParticleShapes.Generation base, ParticleShape.Line line, boolean flat, Random random) {
        double[] offset = randomOffset(random, flat);
        List<double[]> points = new ArrayList<>(base.points().size());
        List<Double> kept = new ArrayList<>(base.points().size());
        double[] delta = {
            line.p2()[0] - line.p1()[0],
            line.p2()[1] - line.p1()[1],
            line.p2()[2] - line.p1()[2]
        };
        // When both endpoints coincide, lengthSq is zero and the projection test is skipped, so
        // every moved point is kept and nothing divides by zero.
        double lengthSq = (delta[0] * delta[0]) + (delta[1] * delta[1]) + (delta[2] * delta[2]);
        for (int index = 0; index < base.points().size(); index++) {
            double[] point = base.points().get(index);
            double[] moved = {point[0] + offset[0], point[1] + offset[1], point[2] + offset[2]};
            // Example: from (0,0,0) to (10,0,0), lengthSq is 100. A point at (9.8,0,0) shifted by
            // (0.5,0,0) reaches (10.3,0,0), projects to t = 1.03 and is dropped. A purely sideways
            // shift leaves t unchanged and keeps the point.
            if (lengthSq == 0.0 || onSegment(moved, line.p1(), delta, lengthSq)) {
                points.add(moved);
                kept.add(base.waveU()[index]);
            }
        }
        // Points and u values were appended together, so index i in each refers to the same point.
        return new Spread(List.copyOf(points), toArray(kept));
    }

    /// Whether a shifted point still projects onto the segment from
    /// `start` along `delta`.
    private static boolean onSegment(double[] point, double[] start, double[] delta, double lengthSq) {
        // t is 0 at start and 1 at start + delta; only this projection is tested, not the distance
        // from the line.
        double t = (((point[0] - start[0]) * delta[0])
                + ((point[1] - start[1]) * delta[1])
                + ((point[2] - start[2]) * delta[2])) / lengthSq;
        return t >= 0.0 && t <= 1.0;
    }

    private static Spread point(ParticleShapes.Generation base, Random random) {
        List<double[]> points = new ArrayList<>(base.points().size());
        for (double[] point : base.points()) {
            // nextDouble is in [0, 1), so each coordinate moves independently by an amount in
            // [-0.5, 0.5).
            points.add(new double[] {
                point[0] + random.nextDouble() - 0.5,
                point[1] + random.nextDouble() - 0.5,
                point[2] + random.nextDouble() - 0.5
            });
        }
        // The clone keeps writes to the returned u array from reaching the base generation.
        return new Spread(List.copyOf(points), base.waveU().clone());
    }

    /// Rodrigues rotation of every offset from `center` about the
    /// normalized `axis`.
    private static Spread rotated(ParticleShapes.Generation base, double[] center, double[] axis, double angle) {
        double[] unit = normalized(axis);
        double cos = Math.cos(angle);
        double sin = Math.sin(angle);
        List<double[]> points = new ArrayList<>(base.points().size());
        for (double[] point : base.points()) {
            double[] relative = {point[0] - center[0], point[1] - center[1], point[2] - center[2]};
            double dot = (relative[0] * unit[0]) + (relative[1] * unit[1]) + (relative[2] * unit[2]);
            double[] cross = {
                (unit[1] * relative[2]) - (unit[2] * relative[1]),
                (unit[2] * relative[0]) - (unit[0] * relative[2]),
                (unit[0] * relative[1]) - (unit[1] * relative[0])
            };
            // Rodrigues form: v cos + (k × v) sin + k (k · v)(1 − cos). Example: v = (1,0,0), k =
            // +Y, angle π/2 gives (0,0,−1) plus center.
            points.add(new double[] {
                center[0] + (relative[0] * cos) + (cross[0] * sin) + (unit[0] * dot * (1.0 - cos)),
                center[1] + (relative[1] * cos) + (cross[1] * sin) + (unit[1] * dot * (1.0 - cos)),
                center[2] + (relative[2] * cos) + (cross[2] * sin) + (unit[2] * dot * (1.0 - cos))
            });
        }
        return new Spread(List.copyOf(points), base.waveU().clone());
    }

    private static Spread shifted(ParticleShapes.Generation base, double[] offset) {
        List<double[]> points = new ArrayList<>(base.points().size());
        for (double[] point : base.points()) {
            points.add(new double[] {point[0] + offset[0], point[1] + offset[1], point[2] + offset[2]});
        }
        // One shared offset moves every point, so the shape and its u order are unchanged.
        return new Spread(List.copyOf(points), base.waveU().clone());
    }

    /// A random offset of length in [0, 1); flat shapes shift along a
    /// horizontal (XZ-plane) direction only.
    private static double[] randomOffset(Random random, boolean flat) {
        // The length is drawn before the direction; offsets are always shorter than one unit.
        double length = random.nextDouble();
        if (flat) {
            double angle = random.nextDouble() * 2.0 * Math.PI;
            return new double[] {Math.cos(angle) * length, 0.0, Math.sin(angle) * length};
        }
        double[] axis = randomAxis(random);
        return new double[] {axis[0] * length, axis[1] * length, axis[2] * length};
    }

    private static double[] randomAxis(Random random) {
        // Uniform on the sphere via spherical coordinates.
        double z = (random.nextDouble() * 2.0) - 1.0;
        double angle = random.nextDouble() * 2.0 * Math.PI;
        // A uniform z in [-1, 1) with a uniform longitude gives a direction uniform over the
        // sphere; max guards against rounding below zero.
        double radius = Math.sqrt(Math.max(0.0, 1.0 - (z * z)));
        return new double[] {radius * Math.cos(angle), radius * Math.sin(angle), z};
    }

    private static double randomAngle(Random random) {
        return random.nextDouble() * 2.0 * Math.PI;
    }

    private static double[] normalized(double[] axis) {
        double length = Math.sqrt((axis[0] * axis[0]) + (axis[1] * axis[1]) + (axis[2] * axis[2]));
        // A zero-length axis has no direction, so +Y is used instead.
        return length == 0.0 ? new double[] {0.0, 1.0, 0.0}
                : new double[] {axis[0] / length, axis[1] / length, axis[2] / length};
    }

    /**
     * Unboxes the kept u values in list order.
     */
    private static double[] toArray(List<Double> values) {
        double[] array = new double[values.size()];
        for (int index = 0; index < values.size(); index++) {
            array[index] = values.get(index);
        }
        return array;
    }
}
