package com.syvolor.jmanhunt.particles;

import java.util.List;

/// Wave membership on the unit-interval progress axis: given a shape's
/// [ParticleShapes.Generation#waveU() u values], decides which points a
/// waving effect shows at a given traversal progress.
public final class ParticleWave {

    /// Axis-length floor (blocks) so a degenerate waving shape still
    /// traverses at the authored velocity.
    public static final double AXIS_FLOOR = 0.05;

    private ParticleWave() {
    }

    /// Whether a point at unit-space `u` is lit when the wave has
    /// completed progress `p` of the traversal, for a wave emitted at
    /// `t`. From an interior start the lit band grows in both directions
    /// by `p * max(t, 1-t)`, so it covers the whole shape at `p = 1`.
    public static boolean visible(double u, double t, double p) {
        // Any progress of 1 or more lights every point regardless of start, so the final frame is
        // complete.
        if (p >= 1.0) {
            return true; // shape full; every point lit (clean frame)
        }
        if (t <= 0.0) {
            return u <= p; // start 0: uniform sweep from u=0
        }
        if (t >= 1.0) {
            return u >= 1.0 - p; // start 1: uniform sweep down from u=1
        }
        // Interior start: lit iff within the growing band around the start.
        return Math.abs(u - t) <= p * Math.max(t, 1.0 - t);
    }

    /// The analytic length (blocks) of a shape's traversal axis, floored
    /// at [#AXIS_FLOOR]:
    ///
    /// - Line: endpoint distance.
    /// - Point: the floor.
    /// - Sphere: its diameter `2r`.
    /// - Circle: its circumference `2πr`.
    /// - Rectangle: the XZ diagonal.
    /// - Box: the min-to-max diagonal.
    /// - Fountain: `2 * height` plus the non-negative spread.
    /// - Custom: the diagonal of the points' bounding box.
    public static double axisLen(ParticleShape shape) {
        return switch (shape) {
            case ParticleShape.Line line -> floored(distance(line.p1(), line.p2()));
            case ParticleShape.Point ignored -> AXIS_FLOOR;
            case ParticleShape.Sphere sphere -> floored(2.0 * sphere.radius());
            case ParticleShape.Circle circle -> floored(2.0 * Math.PI * circle.radius());
            case ParticleShape.Rectangle rect -> floored(Math.hypot(rect.x2() - rect.x1(), rect.z2() - rect.z1()));
            case ParticleShape.Box box -> floored(distance(box.min(), box.max()));
            case ParticleShape.Fountain fountain -> floored(2.0 * fountain.height() + Math.max(0.0, fountain.spread()));
            case ParticleShape.Custom custom -> floored(boundingDiagonal(custom.points()));
        };
    }

    private static double floored(double length) {
        // Also catches NaN and infinity, so the per-tick division in tickSystem never divides by
        // zero or a non-finite length.
        return Double.isFinite(length) && length >= AXIS_FLOOR ? length : AXIS_FLOOR;
    }

    private static double distance(double[] p, double[] q) {
        // Malformed endpoints read as length 0 and so collapse to the floor.
        if (p == null || q == null || p.length != 3 || q.length != 3) {
            return 0.0;
        }
        double x = p[0] - q[0];
        double y = p[1] - q[1];
        double z = p[2] - q[2];
        return Math.sqrt((x * x) + (y * y) + (z * z));
    }

    private static double boundingDiagonal(java.util.List<double[]> points) {
        if (points == null || points.isEmpty()) {
            return 0.0;
        }
        double minX = Double.MAX_VALUE;
        double minY = Double.MAX_VALUE;
        double minZ = Double.MAX_VALUE;
        // -MAX_VALUE, not MIN_VALUE, which is the smallest positive double.
        double maxX = -Double.MAX_VALUE;
        double maxY = -Double.MAX_VALUE;
        double maxZ = -Double.MAX_VALUE;
        for (double[] point : points) {
            // One bad point makes the whole diagonal 0, which floors to AXIS_FLOOR.
            if (point == null || point.length != 3 || !finite(point)) {
                return 0.0;
            }
            minX = Math.min(minX, point[0]);
            minY = Math.min(minY, point[1]);
            minZ = Math.min(minZ, point[2]);
            maxX = Math.max(maxX, point[0]);
            maxY = Math.max(maxY, point[1]);
            maxZ = Math.max(maxZ, point[2]);
        }
        double x = maxX - minX;
        double y = maxY - minY;
        double z = maxZ - minZ;
        return Math.sqrt((x * x) + (y * y) + (z * z));
    }

    private static boolean finite(double[] value) {
        return Double.isFinite(value[0]) && Double.isFinite(value[1]) && Double.isFinite(value[2]);
    }
}
