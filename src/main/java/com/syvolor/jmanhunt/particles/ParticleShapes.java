package com.syvolor.jmanhunt.particles;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns a {@link ParticleShape} into the points to draw, spaced about {@code spacing} blocks
 * apart. Each point carries a u value in [0, 1] along the shape's traversal axis, which the wave
 * effect reads (see {@link ParticleWave}).
 */
public final class ParticleShapes {

    /** Most points one shape may draw; larger shapes are resampled down to this count. */
    public static final int MAX_POINTS = 4096;

    /**
     * A generated shape. {@code points} and {@code waveU} are aligned index for index;
     * {@code anchor} is the centre the shape rotates about, {@code boundingRadius} the farthest
     * point's distance from it, {@code axisLen} the traversal length in blocks, and
     * {@code truncated} tells that the shape exceeded {@link #MAX_POINTS} and was resampled.
     */
    public record Generation(List<double[]> points, double[] waveU, double[] anchor,
            double boundingRadius, double axisLen, boolean truncated) {
    }

    private ParticleShapes() {
    }

    /**
     * Generates the points of {@code shape}. Spacing is floored at {@link ParticleSettings#MIN_STEP};
     * a non-finite spacing uses {@link ParticleSettings#DEFAULT_SPACING}.
     */
    public static Generation generate(ParticleShape shape, double spacing) {
        // The finite check comes first because Math.max returns NaN for a NaN spacing. An infinite
        // spacing also falls back to the default.
        double step = !Double.isFinite(spacing) ? ParticleSettings.DEFAULT_SPACING
                : Math.max(ParticleSettings.MIN_STEP, spacing);
        Generation raw = switch (shape) {
            case ParticleShape.Line line -> line(line.p1(), line.p2(), step);
            case ParticleShape.Point point -> point(point.p());
            case ParticleShape.Sphere sphere -> sphere(sphere.center(), sphere.radius(), step);
            case ParticleShape.Circle circle -> circle(circle, step);
            case ParticleShape.Rectangle rect -> rectangle(rect, step);
            case ParticleShape.Box box -> box(box.min(), box.max(), step);
            case ParticleShape.Fountain fountain ->
                    ParticleFountain.generate(fountain.origin(), fountain.height(), fountain.spread(), step);
            case ParticleShape.Custom custom -> custom(custom.points(), custom.anchor());
        };
        // Every generator returns ParticleWave.AXIS_FLOOR as its axis length. capped swaps in the
        // length computed from the shape itself.
        return capped(raw, ParticleWave.axisLen(shape));
    }

    private static Generation line(double[] p1, double[] p2, double step) {
        if (!finite(p1) || !finite(p2)) {
            return empty();
        }
        double length = distance(p1, p2);
        // There is at least one segment, so a zero-length line still gives two points and t never
        // divides by zero. With length 10 and step 0.25 there are 40 segments and 41 points.
        int segments = Math.max(1, (int) Math.round(length / step));
        List<double[]> points = new ArrayList<>(segments + 1);
        double[] u = new double[segments + 1];
        for (int index = 0; index <= segments; index++) {
            double t = (double) index / segments;
            points.add(lerp(p1, p2, t));
            u[index] = t;
        }
        double[] anchor = lerp(p1, p2, 0.5);
        return built(points, u, anchor);
    }

    private static Generation point(double[] p) {
        if (!finite(p)) {
            return empty();
        }
        // The point is copied, so the caller's array is not shared.
        return built(List.of(new double[] {p[0], p[1], p[2]}), new double[] {0.0}, p.clone());
    }

    /**
     * Evenly spread points on the sphere surface (a Fibonacci lattice); the count gives each point
     * about {@code step * step} of area. u runs from the bottom (0) to the top (1).
     */
    private static Generation sphere(double[] center, double radius, double step) {
        if (!finite(center) || !Double.isFinite(radius)) {
            return empty();
        }
        if (radius <= 0.0) {
            return point(center);
        }
        // The count is the surface area divided by step². With radius 2 and step 0.5 that is
        // 4π·4/0.25 ≈ 201 points. With radius 10 and step 0.25 it is ≈ 20106, which is cut to
        // 4096.
        long wanted = Math.round(4.0 * Math.PI * radius * radius / (step * step));
        // The lattice is even at any count, so an oversized sphere is drawn straight at the cap
        // rather than built in full and resampled.
        int count = (int) Math.max(1L, Math.min(wanted, MAX_POINTS));
        List<double[]> points = new ArrayList<>(count);
        double[] u = new double[count];
        // The golden angle is about 2.39996 rad.
        double golden = Math.PI * (3.0 - Math.sqrt(5.0));
        for (int index = 0; index < count; index++) {
            // y steps from just below 1 to just above -1 at half-step offsets, so index 0 is near
            // the top and the poles are never repeated. A single point sits at the centre height.
            double y = count == 1 ? 0.0 : 1.0 - 2.0 * (index + 0.5) / count;
            double ring = Math.sqrt(Math.max(0.0, 1.0 - y * y));
            double angle = golden * index;
            points.add(new double[] {
                center[0] + Math.cos(angle) * ring * radius,
                center[1] + y * radius,
                center[2] + Math.sin(angle) * ring * radius
            });
            u[index] = (y + 1.0) / 2.0;
        }
        Generation built = built(points, u, center.clone());
        // The flag is set here because no resampling happens. capped then sees at most MAX_POINTS
        // and keeps true.
        return wanted <= MAX_POINTS ? built : new Generation(built.points(), built.waveU(), built.anchor(),
                built.boundingRadius(), built.axisLen(), true);
    }

    /**
     * Points around the circle in the plane of {@code normal}, starting at the direction of
     * {@code ref} (its part across the normal); u is the fraction of the turn.
     */
    private static Generation circle(ParticleShape.Circle circle, double step) {
        double[] center = circle.center();
        double radius = circle.radius();
        if (!finite(center) || !Double.isFinite(radius)) {
            return empty();
        }
        if (radius <= 0.0) {
            return point(center);
        }
        double[] normal = unit(circle.normal(), new double[] {0.0, 1.0, 0.0});
        double[] first = across(circle.ref(), normal);
        // normal and first are orthonormal, so their cross product is a unit vector at right
        // angles to both.
        double[] second = cross(normal, first);
        // At least 3 points, so a tiny circle is still a triangle. With radius 3 and step 0.5,
        // 37.7 rounds to 38 points.
        int count = Math.max(3, (int) Math.round(2.0 * Math.PI * radius / step));
        List<double[]> points = new ArrayList<>(count);
        double[] u = new double[count];
        for (int index = 0; index < count; index++) {
            double angle = 2.0 * Math.PI * index / count;
            double cos = Math.cos(angle) * radius;
            double sin = Math.sin(angle) * radius;
            points.add(new double[] {
                center[0] + first[0] * cos + second[0] * sin,
                center[1] + first[1] * cos + second[1] * sin,
                center[2] + first[2] * cos + second[2] * sin
            });
            // u never reaches 1 because the start point is not repeated at the end.
            u[index] = (double) index / count;
        }
        return built(points, u, center.clone());
    }

    /** The outline of the rectangle at height y; u is the projection on its x/z diagonal. */
    private static Generation rectangle(ParticleShape.Rectangle rect, double step) {
        double minX = Math.min(rect.x1(), rect.x2());
        double maxX = Math.max(rect.x1(), rect.x2());
        double minZ = Math.min(rect.z1(), rect.z2());
        double maxZ = Math.max(rect.z1(), rect.z2());
        double y = rect.y();
        if (!Double.isFinite(minX) || !Double.isFinite(maxX) || !Double.isFinite(minZ)
                || !Double.isFinite(maxZ) || !Double.isFinite(y)) {
            return empty();
        }
        double[][] corners = {
            {minX, y, minZ}, {maxX, y, minZ}, {maxX, y, maxZ}, {minX, y, maxZ}
        };
        List<double[]> points = new ArrayList<>();
        for (int side = 0; side < 4; side++) {
            // Each edge stops before its end corner, and the next edge begins there, so each
            // corner is drawn once.
            edge(corners[side], corners[(side + 1) % 4], step, points);
        }
        double[] low = {minX, y, minZ};
        double[] high = {maxX, y, maxZ};
        return built(points, projected(points, low, high), lerp(low, high, 0.5));
    }

    /** The twelve edges of the box; u is the projection on its min-to-max diagonal. */
    private static Generation box(double[] min, double[] max, double step) {
        if (!finite(min) || !finite(max)) {
            return empty();
        }
        double[] low = {Math.min(min[0], max[0]), Math.min(min[1], max[1]), Math.min(min[2], max[2])};
        double[] high = {Math.max(min[0], max[0]), Math.max(min[1], max[1]), Math.max(min[2], max[2])};
        double[][] corners = new double[8][];
        // Bit 0 picks x, bit 1 picks y and bit 2 picks z. Corner 0 is low and corner 7 is high.
        for (int corner = 0; corner < 8; corner++) {
            corners[corner] = new double[] {
                (corner & 1) == 0 ? low[0] : high[0],
                (corner & 2) == 0 ? low[1] : high[1],
                (corner & 4) == 0 ? low[2] : high[2]
            };
        }
        List<double[]> points = new ArrayList<>();
        for (int a = 0; a < 8; a++) {
            for (int bit = 1; bit < 8; bit <<= 1) {
                // Each edge joins two corners that differ in one axis; walking it only from the
                // corner with that bit clear draws every edge once.
                if ((a & bit) == 0) {
                    // 8 corners × 3 axes / 2 gives the 12 edges.
                    edge(corners[a], corners[a | bit], step, points);
                }
            }
        }
        return built(points, projected(points, low, high), lerp(low, high, 0.5));
    }

    /** Custom points as given, minus malformed ones; u runs along their bounding-box diagonal. */
    private static Generation custom(List<double[]> given, double[] anchor) {
        List<double[]> points = new ArrayList<>();
        if (given != null) {
            for (double[] point : given) {
                if (finite(point)) {
                    points.add(new double[] {point[0], point[1], point[2]});
                }
            }
        }
        if (points.isEmpty()) {
            return empty();
        }
        // The starting bounds are extremes, so the first point sets both low and high.
        double[] low = {Double.MAX_VALUE, Double.MAX_VALUE, Double.MAX_VALUE};
        double[] high = {-Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE};
        for (double[] point : points) {
            for (int axis = 0; axis < 3; axis++) {
                low[axis] = Math.min(low[axis], point[axis]);
                high[axis] = Math.max(high[axis], point[axis]);
            }
        }
        // A given anchor is used only when it is finite. Otherwise the anchor is the centre of the
        // bounding box.
        double[] centre = finite(anchor) ? anchor.clone() : lerp(low, high, 0.5);
        return built(points, projected(points, low, high), centre);
    }

    /** Points along a segment, from {@code from} up to but not including {@code to}. */
    private static void edge(double[] from, double[] to, double step, List<double[]> points) {
        double length = distance(from, to);
        // A zero-length edge still adds its start point once.
        int segments = Math.max(1, (int) Math.round(length / step));
        for (int index = 0; index < segments; index++) {
            points.add(lerp(from, to, (double) index / segments));
        }
    }

    /** Each point's projection on the segment low→high, clamped to [0, 1]. */
    private static double[] projected(List<double[]> points, double[] low, double[] high) {
        double[] axis = {high[0] - low[0], high[1] - low[1], high[2] - low[2]};
        double lengthSq = axis[0] * axis[0] + axis[1] * axis[1] + axis[2] * axis[2];
        double[] u = new double[points.size()];
        for (int index = 0; index < points.size(); index++) {
            // When low equals high, every point gets u 0, which avoids dividing by zero.
            if (lengthSq == 0.0) {
                u[index] = 0.0;
                continue;
            }
            double[] point = points.get(index);
            double t = ((point[0] - low[0]) * axis[0] + (point[1] - low[1]) * axis[1]
                    + (point[2] - low[2]) * axis[2]) / lengthSq;
            // The clamp keeps u within [0, 1] against rounding.
            u[index] = Math.max(0.0, Math.min(1.0, t));
        }
        return u;
    }

    /** Resamples a shape above {@link #MAX_POINTS} evenly, and sets the analytic axis length. */
    private static Generation capped(Generation raw, double axisLen) {
        List<double[]> points = raw.points();
        double[] u = raw.waveU();
        if (points.size() <= MAX_POINTS) {
            return new Generation(points, u, raw.anchor(), raw.boundingRadius(), axisLen, raw.truncated());
        }
        List<double[]> kept = new ArrayList<>(MAX_POINTS);
        double[] keptU = new double[MAX_POINTS];
        for (int index = 0; index < MAX_POINTS; index++) {
            // The multiplication is done in long so that index × size cannot overflow int. For
            // 10000 points the stride is about 2.44. The first point is always kept, and the last
            // kept source is 9997.
            int source = (int) ((long) index * points.size() / MAX_POINTS);
            kept.add(points.get(source));
            keptU[index] = u[source];
        }
        // boundingRadius still describes the full shape, not only the kept points.
        return new Generation(List.copyOf(kept), keptU, raw.anchor(), raw.boundingRadius(), axisLen, true);
    }

    private static Generation built(List<double[]> points, double[] u, double[] anchor) {
        double maxSq = 0.0;
        for (double[] point : points) {
            double dx = point[0] - anchor[0];
            double dy = point[1] - anchor[1];
            double dz = point[2] - anchor[2];
            maxSq = Math.max(maxSq, dx * dx + dy * dy + dz * dz);
        }
        // The radius is measured from the anchor, so a custom anchor far from the points increases
        // it.
        return new Generation(List.copyOf(points), u, anchor, Math.sqrt(maxSq), ParticleWave.AXIS_FLOOR, false);
    }

    private static Generation empty() {
        // An empty shape anchors at the origin with a radius of 0.
        return new Generation(List.of(), new double[0], new double[3], 0.0, ParticleWave.AXIS_FLOOR, false);
    }

    /** The part of {@code ref} across {@code normal}, as a unit vector; any perpendicular when none. */
    private static double[] across(double[] ref, double[] normal) {
        if (finite(ref)) {
            double dot = ref[0] * normal[0] + ref[1] * normal[1] + ref[2] * normal[2];
            double[] flat = {ref[0] - normal[0] * dot, ref[1] - normal[1] * dot, ref[2] - normal[2] * dot};
            double length = Math.sqrt(flat[0] * flat[0] + flat[1] * flat[1] + flat[2] * flat[2]);
            // When ref is parallel to the normal, almost nothing remains across it, so a
            // perpendicular is chosen instead.
            if (length > 1e-9) {
                return new double[] {flat[0] / length, flat[1] / length, flat[2] / length};
            }
        }
        // Crossing with the axis the normal leans on least always gives a non-zero vector.
        double[] helper = Math.abs(normal[0]) < 0.9 ? new double[] {1.0, 0.0, 0.0} : new double[] {0.0, 0.0, 1.0};
        return unit(cross(normal, helper), new double[] {1.0, 0.0, 0.0});
    }

    private static double[] cross(double[] a, double[] b) {
        return new double[] {
            a[1] * b[2] - a[2] * b[1],
            a[2] * b[0] - a[0] * b[2],
            a[0] * b[1] - a[1] * b[0]
        };
    }

    private static double[] unit(double[] vector, double[] fallback) {
        if (!finite(vector)) {
            return fallback;
        }
        double length = Math.sqrt(vector[0] * vector[0] + vector[1] * vector[1] + vector[2] * vector[2]);
        // Vectors shorter than 1e-9 are treated as having no direction.
        return length < 1e-9 ? fallback
                : new double[] {vector[0] / length, vector[1] / length, vector[2] / length};
    }

    private static double[] lerp(double[] a, double[] b, double t) {
        return new double[] {a[0] + (b[0] - a[0]) * t, a[1] + (b[1] - a[1]) * t, a[2] + (b[2] - a[2]) * t};
    }

    private static double distance(double[] a, double[] b) {
        double x = a[0] - b[0];
        double y = a[1] - b[1];
        double z = a[2] - b[2];
        return Math.sqrt(x * x + y * y + z * z);
    }

    /**
     * null, a length other than 3, NaN and infinite coordinates are all rejected.
     */
    private static boolean finite(double[] point) {
        return point != null && point.length == 3 && Double.isFinite(point[0])
                && Double.isFinite(point[1]) && Double.isFinite(point[2]);
    }
}
