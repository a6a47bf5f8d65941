package com.syvolor.jmanhunt.cinematic;

import com.syvolor.jmanhunt.raycast.BukkitWorldQuery;
import com.syvolor.jmanhunt.raycast.RayHit;
import com.syvolor.jmanhunt.raycast.RaycastCore;
import com.syvolor.jmanhunt.raycast.WorldQuery;
import com.syvolor.jmhvalidator.core.script.RayMask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Set;

import org.bukkit.Location;
import org.bukkit.World;

/**
 * The camera angles of animations.yml as paths: each take is planned once at its start (its
 * random heading, and for the cave and raycast angles the pocket and waypoints found in the
 * world), then framed at its progress t in 0..1. Every angle films the match cell from its centre
 * column; the chest-minecart search of the cave angles and the mob close-up have no subject
 * without an entity scan, so a cave angle without a pocket falls back to its open-air twin.
 */
final class CinematicShots {

    /** The angles flown; see animations.yml. */
    enum Shot { SCENERY, BIRDSEYE, DEEP_WITHIN, ORBIT, SKYWARD_DIVE, LOW_DOLLY, CRANE_UP, SWEEP, CARTOGRAPHER,
        RAYCAST_RUN, CAVE_RUN }

    /** Opening and closing angles: the wide establishing shots. */
    static final List<Shot> EDGE_SHOTS = List.of(Shot.BIRDSEYE, Shot.SKYWARD_DIVE, Shot.CRANE_UP, Shot.CARTOGRAPHER);
    /** Angles for the middle of the film. */
    static final List<Shot> MIDDLE_SHOTS = List.of(Shot.SCENERY, Shot.DEEP_WITHIN, Shot.ORBIT, Shot.LOW_DOLLY,
            Shot.SWEEP, Shot.RAYCAST_RUN, Shot.CAVE_RUN);

    /** Hops of a raycast flight. */
    private static final int RUN_HOPS = 6;
    /** Candidate rays cast per hop. */
    private static final int RUN_SAMPLES = 24;
    /** Blocks a waypoint keeps off the wall its ray hit. */
    private static final double WALL_GAP = 2.0;
    /** Longest vista searched from a cave pocket. */
    private static final double VISTA_REACH = 64.0;

    /** One planned take. */
    static final class Take {
        final Shot shot;
        final double yaw;
        final double jitter;
        /** Waypoints of a flight, or the single spot of a still. */
        final List<double[]> path;
        /** Gaze of a still, or the smoothed gaze of a flight as it goes. */
        double[] gaze;

        Take(Shot shot, double yaw, double jitter, List<double[]> path, double[] gaze) {
            this.shot = shot;
            this.yaw = yaw;
            this.jitter = jitter;
            this.path = path;
            this.gaze = gaze;
        }
    }

    private CinematicShots() {
    }

    /**
     * The film's angles: an opening and a closing edge shot, the middle drawn without repeats
     * where the pool allows.
     */
    static List<Shot> pick(int count, Random random) {
        List<Shot> picked = new ArrayList<>(count);
        List<Shot> edges = new ArrayList<>(EDGE_SHOTS);
        Collections.shuffle(edges, random);
        picked.add(edges.remove(0));
        // A count of 0 or less still yields the opening shot, so a film always has at least one
        // angle.
        if (count <= 1) {
            return picked;
        }
        // The closing shot is removed before the leftover edge shots join the middle pool, so
        // neither chosen edge shot can reappear in the middle.
        Shot closing = edges.remove(0);
        List<Shot> middle = new ArrayList<>(MIDDLE_SHOTS);
        middle.addAll(edges);
        Collections.shuffle(middle, random);
        // The middle pool holds 9 shots (7 middle plus 2 spare edges). Past 9 middle slots it
        // wraps in the same shuffled order. For example, count 12 gives 10 middle slots, and the
        // tenth repeats the first.
        for (int index = 0; index < count - 2; index++) {
            picked.add(middle.get(index % middle.size()));
        }
        picked.add(closing);
        return picked;
    }

    /**
     * Plans a take over the cell whose centre column is at ({@code cx}, {@code cz}) with its
     * highest block at {@code top}. A cave or raycast angle that finds no room in the world
     * plays its open-air twin instead.
     */
    static Take plan(Shot shot, AnimationsConfig config, World world, double cx, double top, double cz,
            Random random) {
        // Each call draws its own heading and jitter, so a fallback to another angle draws fresh
        // values from the same random.
        double yaw = random.nextDouble() * 360.0;
        double jitter = random.nextDouble() * 2.0 - 1.0;
        WorldQuery query = new BukkitWorldQuery(world, List::of);
        switch (shot) {
            case DEEP_WITHIN -> {
                var deep = config.getDeepWithin();
                double[] pocket = cavePocket(world, cx, top, cz, deep.getCaveRadius(), deep.getCaveAttempts(), random);
                double[] gaze = pocket == null ? null
                        : vista(query, pocket, deep.getMinDistance(), deep.getSearchPitch());
                if (gaze == null) {
                    // Fallbacks always end at an angle that plans without the world: DEEP_WITHIN
                    // falls to SCENERY, and CAVE_RUN falls to RAYCAST_RUN, then to BIRDSEYE.
                    return plan(Shot.SCENERY, config, world, cx, top, cz, random);
                }
                return new Take(shot, yaw, jitter, List.of(pocket), gaze);
            }
            case RAYCAST_RUN -> {
                var run = config.getRaycastRun();
                List<double[]> path = flight(query, new double[] {cx, top + 2.0, cz}, yaw,
                        run.getMinLength(), run.getMaxLength(), run.getBackwardCone(), random);
                // A flight needs at least two waypoints, because the curve reads the point after
                // each segment start.
                if (path.size() < 2) {
                    return plan(Shot.BIRDSEYE, config, world, cx, top, cz, random);
                }
                // A flight starts with no gaze; its first frame takes the curve's heading as is.
                return new Take(shot, yaw, jitter, path, null);
            }
            case CAVE_RUN -> {
                var cave = config.getCaveRun();
                double[] pocket = cavePocket(world, cx, top, cz, cave.getCaveRadius(), cave.getCaveAttempts(), random);
                List<double[]> path = pocket == null ? List.of() : flight(query, pocket, yaw,
                        cave.getMinLength(), cave.getMaxLength(), cave.getBackwardCone(), random);
                if (path.size() < 2) {
                    return plan(Shot.RAYCAST_RUN, config, world, cx, top, cz, random);
                }
                return new Take(shot, yaw, jitter, path, null);
            }
            default -> {
                return new Take(shot, yaw, jitter, List.of(), null);
            }
        }
    }

    /** Whether the camera aims this take, or viewers look freely while it flies. */
    static boolean controlsRotation(Shot shot, AnimationsConfig config) {
        return switch (shot) {
            case SCENERY -> config.getScenery().isControlRotation();
            case BIRDSEYE -> config.getBirdseye().isControlRotation();
            case DEEP_WITHIN -> config.getDeepWithin().isControlRotation();
            case ORBIT -> config.getOrbit().isControlRotation();
            case SKYWARD_DIVE -> config.getSkywardDive().isControlRotation();
            case LOW_DOLLY -> config.getLowDolly().isControlRotation();
            case CRANE_UP -> config.getCraneUp().isControlRotation();
            case SWEEP -> config.getSweep().isControlRotation();
            case CARTOGRAPHER -> config.getCartographer().isControlRotation();
            case RAYCAST_RUN -> config.getRaycastRun().isControlRotation();
            case CAVE_RUN -> config.getCaveRun().isControlRotation();
        };
    }

    /** The camera of a take at its progress {@code t}. */
    static Location frame(Take take, AnimationsConfig config, World world, double cx, double top, double cz,
            double t) {
        double startYaw = take.yaw;
        return switch (take.shot) {
            case SCENERY -> {
                var scenery = config.getScenery();
                yield at(world, cx, top + scenery.getCameraHeight(), cz, startYaw,
                        take.jitter * clampAngle(scenery.getPitchRange()));
            }
            case BIRDSEYE -> {
                var birdseye = config.getBirdseye();
                double height = lerp(birdseye.getStartHeight(), birdseye.getEndHeight(),
                        Easing.eval(birdseye.getDescent(), t));
                double yaw = startYaw + birdseye.getYawSweep() * Easing.eval(birdseye.getRotation(), t);
                // Pitch 90 looks straight down. The absolute jitter only lifts the view by up to
                // tilt-jitter degrees, never past vertical.
                yield at(world, cx, top + height, cz, yaw, 90.0 - Math.abs(take.jitter) * birdseye.getTiltJitter());
            }
            case DEEP_WITHIN -> {
                double[] spot = take.path.get(0);
                yield aimed(world, spot, take.gaze);
            }
            case ORBIT -> {
                var orbit = config.getOrbit();
                double radius = Math.max(orbit.getMinRadius(), orbit.getOrbitRadius());
                double angle = Math.toRadians(startYaw + orbit.getSweepDegrees() * Easing.eval(orbit.getRotation(), t));
                // The camera stands one radius out along the yaw direction (yaw 0 puts it at cz +
                // radius) and looks back at the centre.
                double x = cx - Math.sin(angle) * radius;
                double z = cz + Math.cos(angle) * radius;
                yield lookingAt(world, x, top + orbit.getHeightOffset(), z, cx, top, cz);
            }
            case SKYWARD_DIVE -> {
                var dive = config.getSkywardDive();
                double height = lerp(dive.getStartHeight(), dive.getEndHeight(), Easing.eval(dive.getHeight(), t));
                double pitch = lerp(dive.getStartPitch(), dive.getEndPitch(), Easing.eval(dive.getPitch(), t));
                // The yaw drift is linear in t; it is not eased.
                yield at(world, cx, top + height, cz, startYaw + dive.getYawDrift() * t, clampAngle(pitch));
            }
            case LOW_DOLLY -> {
                var dolly = config.getLowDolly();
                double facing = Math.toRadians(startYaw);
                // The camera starts side-distance back from the centre and slides across it.
                double backX = -Math.sin(facing) * dolly.getSideDistance();
                double backZ = Math.cos(facing) * dolly.getSideDistance();
                // The slide runs from minus half to plus half the slide distance. With distance
                // 10, an eased 0 gives -5 and 1 gives +5, so the camera crosses the centre line
                // midway.
                double slide = (Easing.eval(dolly.getSlide(), t) - 0.5) * dolly.getSlideDistance();
                double x = cx + backX + Math.cos(facing) * slide;
                double z = cz + backZ + Math.sin(facing) * slide;
                Location camera = lookingAt(world, x, top + dolly.getCameraHeight(), z, cx, top, cz);
                // Only the yaw of lookingAt is kept; the configured pitch replaces the aimed one.
                camera.setPitch((float) clampAngle(dolly.getPitch()));
                yield camera;
            }
            case CRANE_UP -> {
                var crane = config.getCraneUp();
                double height = lerp(crane.getStartHeight(), crane.getEndHeight(), Easing.eval(crane.getHeight(), t));
                double pitch = lerp(crane.getStartPitch(), crane.getEndPitch(), Easing.eval(crane.getPitch(), t));
                yield at(world, cx, top + height, cz, startYaw, clampAngle(pitch));
            }
            case SWEEP -> {
                var sweep = config.getSweep();
                double angle = Math.toRadians(startYaw + sweep.getYawSweep() * Easing.eval(sweep.getSweep(), t));
                double x = cx - Math.sin(angle) * sweep.getRadius();
                double z = cz + Math.cos(angle) * sweep.getRadius();
                Location camera = lookingAt(world, x, top + sweep.getHeight(), z, cx, top, cz);
                // Negative pitch looks up in Minecraft, so a positive gaze lift raises the view
                // above the centre.
                camera.setPitch((float) clampAngle(camera.getPitch() - sweep.getGazeLift()));
                yield camera;
            }
            case CARTOGRAPHER -> {
                var map = config.getCartographer();
                double slide = map.getSlideDistance() * Easing.eval(map.getSlide(), t);
                // This angle ignores the take's heading: it always looks straight down and slides
                // along +x.
                yield at(world, cx + slide, top + map.getHeight(), cz, 0.0, 90.0);
            }
            case RAYCAST_RUN -> flown(take, world, Easing.eval(config.getRaycastRun().getPace(), t),
                    config.getRaycastRun().getGazeResponse());
            case CAVE_RUN -> flown(take, world, Easing.eval(config.getCaveRun().getPace(), t),
                    config.getCaveRun().getGazeResponse());
        };
    }

    /**
     * A flight frame: the point at {@code u} along the smooth curve through the waypoints, gazing
     * where the curve heads; the gaze closes {@code response} of its gap to that heading per frame.
     */
    private static Location flown(Take take, World world, double u, double response) {
        // Progress u in 0..1 maps onto the curve parameter 0..waypoints-1. For example, 4
        // waypoints give a span of 3.
        double span = take.path.size() - 1;
        double[] here = curve(take.path, u * span);
        // The look-ahead is a quarter segment. At the end it clamps to the last point, where the
        // heading vanishes and the previous gaze is kept.
        double[] ahead = curve(take.path, Math.min(span, u * span + 0.25));
        double[] heading = normalized(new double[] {ahead[0] - here[0], ahead[1] - here[1], ahead[2] - here[2]});
        if (heading == null) {
            heading = take.gaze != null ? take.gaze : new double[] {0.0, 0.0, 1.0};
        }
        // Response is held to 0.05..1, so the gaze always moves. With 0.2, each frame closes 20%
        // of the gap to the heading.
        double blend = Math.max(0.05, Math.min(1.0, response));
        double[] gaze = take.gaze == null ? heading : normalized(new double[] {
            take.gaze[0] + (heading[0] - take.gaze[0]) * blend,
            take.gaze[1] + (heading[1] - take.gaze[1]) * blend,
            take.gaze[2] + (heading[2] - take.gaze[2]) * blend});
        // The smoothed gaze is stored on the take. Frames must therefore be computed once each and
        // in order, or the smoothing shifts.
        take.gaze = gaze == null ? heading : gaze;
        return aimed(world, here, take.gaze);
    }

    /** The Catmull-Rom curve through the points at parameter {@code s} in 0..points-1. */
    private static double[] curve(List<double[]> points, double s) {
        int last = points.size() - 1;
        // The segment is clamped to 0..last-1, so the point after it always exists. An s of
        // exactly last gives the final segment at t = 1.
        int segment = Math.max(0, Math.min(last - 1, (int) Math.floor(s)));
        double t = Math.max(0.0, Math.min(1.0, s - segment));
        // At the ends, the first or last point doubles as the missing outer control point.
        double[] p0 = points.get(Math.max(0, segment - 1));
        double[] p1 = points.get(segment);
        double[] p2 = points.get(segment + 1);
        double[] p3 = points.get(Math.min(last, segment + 2));
        double t2 = t * t;
        double t3 = t2 * t;
        double[] out = new double[3];
        for (int axis = 0; axis < 3; axis++) {
            // At t = 0 the curve passes through p1, and at t = 1 through p2, so the camera touches
            // every waypoint.
            out[axis] = 0.5 * ((2.0 * p1[axis]) + (-p0[axis] + p2[axis]) * t
                    + (2.0 * p0[axis] - 5.0 * p1[axis] + 4.0 * p2[axis] - p3[axis]) * t2
                    + (-p0[axis] + 3.0 * p1[axis] - 3.0 * p2[axis] + p3[axis]) * t3);
        }
        return out;
    }

    /**
     * Waypoints of a raycast flight from {@code start}: each hop casts rays in random directions
     * and follows the longest one that hits a wall within the length window and does not turn
     * back within the backward cone, stopping short of the wall.
     */
    private static List<double[]> flight(WorldQuery query, double[] start, double yaw, double minLength,
            double maxLength, double backwardCone, Random random) {
        List<double[]> path = new ArrayList<>();
        path.add(start);
        double[] heading = direction(yaw, 0.0);
        double[] here = start;
        // The cone is held to 0..180 degrees. At 0, only an exactly backward ray is dropped. At
        // 180 the cosine is -1, so every ray is dropped and the flight stays at its start.
        double cosCone = Math.cos(Math.toRadians(Math.max(0.0, Math.min(180.0, backwardCone))));
        for (int hop = 0; hop < RUN_HOPS; hop++) {
            double[] best = null;
            double bestLength = -1.0;
            for (int sample = 0; sample < RUN_SAMPLES; sample++) {
                // Candidate rays tilt at most 30 degrees above or below level.
                double[] dir = direction(random.nextDouble() * 360.0, random.nextDouble() * 60.0 - 30.0);
                // Rays within the cone around exact backward are discarded.
                double backward = -(dir[0] * heading[0] + dir[1] * heading[1] + dir[2] * heading[2]);
                if (backward >= cosCone) {
                    continue;
                }
                RayHit hit = RaycastCore.cast(here, dir, maxLength + 1.0, RayMask.BLOCK, query, Set.of());
                // A miss is a sky ray or one longer than the window; both are discarded.
                if (!hit.hit() || hit.distance() < minLength || hit.distance() > maxLength) {
                    continue;
                }
                if (hit.distance() > bestLength) {
                    bestLength = hit.distance();
                    best = dir;
                }
            }
            // With no usable ray the flight ends early, possibly with the start point alone.
            if (best == null) {
                break;
            }
            // Each hop stops WALL_GAP short of the wall, but always moves at least 0.5. A wall at
            // 10 gives a travel of 8; a wall at 2 gives 0.5.
            double travel = Math.max(0.5, bestLength - WALL_GAP);
            here = new double[] {here[0] + best[0] * travel, here[1] + best[1] * travel, here[2] + best[2] * travel};
            path.add(here);
            heading = best;
        }
        return path;
    }

    /**
     * An enclosed air pocket under the surface near the centre: random columns within
     * {@code radius} are scanned down from below the surface for two blocks of air standing on
     * rock with a roof at most ten blocks up. The
     * eye point of the pocket, or null when none of the {@code attempts} columns has one.
     */
    private static double[] cavePocket(World world, double cx, double top, double cz, int radius, int attempts,
            Random random) {
        for (int attempt = 0; attempt < Math.max(0, attempts); attempt++) {
            double angle = random.nextDouble() * 2.0 * Math.PI;
            // A radius below 1 is treated as 1, so columns stay near the centre rather than
            // collapsing onto it.
            double distance = random.nextDouble() * Math.max(1, radius);
            int x = (int) Math.floor(cx + Math.cos(angle) * distance);
            int z = (int) Math.floor(cz + Math.sin(angle) * distance);
            // Columns in unloaded chunks are skipped instead of being read. The shift by 4 gives
            // the chunk coordinate.
            if (!world.isChunkLoaded(x >> 4, z >> 4)) {
                continue;
            }
            int surface = world.getHighestBlockYAt(x, z, org.bukkit.HeightMap.MOTION_BLOCKING);
            // The scan starts 6 below the lower of the column's surface and the cell top, so it
            // does not find open air just under the ground. It stops above min height + 1, so the
            // floor block below y stays in the world.
            for (int y = Math.min(surface - 6, (int) top - 6); y > world.getMinHeight() + 1; y--) {
                boolean air = !world.getBlockAt(x, y, z).getType().isOccluding()
                        && !world.getBlockAt(x, y + 1, z).getType().isOccluding();
                boolean roofed = false;
                // The roof must be an occluding block 2 to 10 blocks above y, right over the two
                // air blocks.
                for (int above = y + 2; above <= y + 10 && !roofed; above++) {
                    roofed = world.getBlockAt(x, above, z).getType().isOccluding();
                }
                boolean floored = world.getBlockAt(x, y - 1, z).getType().isOccluding();
                // Non-occluding blocks include liquids, so water at the feet block is rejected
                // here.
                if (air && roofed && floored && !world.getBlockAt(x, y, z).isLiquid()) {
                    // The eye sits at the block centre, 1.2 above the floor.
                    return new double[] {x + 0.5, y + 1.2, z + 0.5};
                }
            }
        }
        return null;
    }

    /**
     * The farthest open direction seen from a pocket, searched in a zigzag of headings and
     * pitches; null when nothing opens at least {@code minDistance} blocks.
     */
    private static double[] vista(WorldQuery query, double[] eye, double minDistance, double searchPitch) {
        double[] best = null;
        double bestLength = Math.max(0.5, minDistance);
        double pitchLimit = Math.max(0.0, Math.min(90.0, searchPitch));
        for (int step = 0; step < 24; step++) {
            double yaw = step * 15.0;
            // Over 24 steps of 15 degrees the full circle is covered, with pitch cycling 0, -1/3,
            // +2/3, -1 of the limit. A limit of 30 gives 0, -10, 20, -30.
            double pitch = (step % 2 == 0 ? 1 : -1) * pitchLimit * ((step % 4) / 3.0);
            double[] dir = direction(yaw, pitch);
            RayHit hit = RaycastCore.cast(eye, dir, VISTA_REACH, RayMask.BLOCK, query, Set.of());
            // A ray that hits nothing counts as the full reach of 64.
            double length = hit.hit() ? hit.distance() : VISTA_REACH;
            // The minimum distance is the first bar to beat. Because of >=, a later direction of
            // equal length replaces an earlier one.
            if (length >= bestLength) {
                bestLength = length;
                best = dir;
            }
        }
        return best;
    }

    /** The unit direction of a Minecraft yaw and pitch (pitch up is negative). */
    private static double[] direction(double yaw, double pitch) {
        double yawRad = Math.toRadians(yaw);
        double pitchRad = Math.toRadians(pitch);
        double flat = Math.cos(pitchRad);
        // Yaw 0 gives +z and yaw 90 gives -x. Pitch -90 gives straight up.
        return new double[] {-Math.sin(yawRad) * flat, -Math.sin(pitchRad), Math.cos(yawRad) * flat};
    }

    private static Location aimed(World world, double[] spot, double[] gaze) {
        return lookingAt(world, spot[0], spot[1], spot[2], spot[0] + gaze[0], spot[1] + gaze[1], spot[2] + gaze[2]);
    }

    private static Location at(World world, double x, double y, double z, double yaw, double pitch) {
        return new Location(world, x, y, z, (float) yaw, (float) pitch);
    }

    /** A camera at (x, y, z) aimed at the point (tx, ty, tz). */
    private static Location lookingAt(World world, double x, double y, double z, double tx, double ty, double tz) {
        double dx = tx - x;
        double dy = ty - y;
        double dz = tz - z;
        double flat = Math.sqrt(dx * dx + dz * dz);
        // This is the inverse of direction(). A target straight above or below gives yaw 0 and
        // pitch of -90 or 90.
        double yaw = Math.toDegrees(Math.atan2(-dx, dz));
        double pitch = Math.toDegrees(-Math.atan2(dy, flat));
        return at(world, x, y, z, yaw, pitch);
    }

    private static double[] normalized(double[] vector) {
        double length = Math.sqrt(vector[0] * vector[0] + vector[1] * vector[1] + vector[2] * vector[2]);
        return length < 1e-9 ? null : new double[] {vector[0] / length, vector[1] / length, vector[2] / length};
    }

    private static double lerp(double from, double to, double t) {
        return from + (to - from) * t;
    }

    private static double clampAngle(double degrees) {
        return Math.max(-90.0, Math.min(90.0, degrees));
    }

    /**
     * The easing formulas of animations.yml over {t}: numbers, {t}, and the tags
     * {@code <easein:x>}, {@code <easeout:x>}, {@code <easeinout:x>}, {@code <smoothstep:a,b,x>},
     * {@code <smootherstep:a,b,x>} and {@code <lerp:a,b,x>}, nested freely. A blank or unreadable
     * formula falls back to linear {t}; results are clamped to 0..1.
     */
    static final class Easing {
        private final String text;
        private final double t;
        private int pos;

        private Easing(String text, double t) {
            this.text = text;
            this.t = t;
        }

        static double eval(String formula, double t) {
            if (formula == null || formula.isBlank()) {
                return t;
            }
            try {
                Easing parser = new Easing(formula.strip(), t);
                double value = parser.value();
                // Text left over after the formula counts as unreadable, as does a non-finite
                // result; both fall back to linear.
                if (parser.pos != parser.text.length() || !Double.isFinite(value)) {
                    return t;
                }
                return Math.max(0.0, Math.min(1.0, value));
            } catch (RuntimeException unreadable) {
                return t;
            }
        }

        private double value() {
            skipBlanks();
            if (text.startsWith("{t}", pos)) {
                pos += 3;
                return t;
            }
            if (pos < text.length() && text.charAt(pos) == '<') {
                return tag();
            }
            int start = pos;
            // The number scan is greedy over these characters, so "1-2" is read as one number,
            // fails to parse, and the formula falls back to linear.
            while (pos < text.length() && "+-.0123456789eE".indexOf(text.charAt(pos)) >= 0) {
                pos++;
            }
            return Double.parseDouble(text.substring(start, pos));
        }

        private double tag() {
            pos++;
            // Every tag needs a ':'. Without one the substring call throws, and eval falls back to
            // linear.
            int colon = text.indexOf(':', pos);
            String name = text.substring(pos, colon).strip().toLowerCase(Locale.ROOT);
            pos = colon + 1;
            List<Double> args = new ArrayList<>();
            args.add(value());
            skipBlanks();
            // A formula that ends inside a tag throws on charAt, which eval also catches.
            while (text.charAt(pos) == ',') {
                pos++;
                args.add(value());
                skipBlanks();
            }
            if (text.charAt(pos) != '>') {
                throw new IllegalArgumentException("unclosed tag " + name);
            }
            pos++;
            return apply(name, args);
        }

        private static double apply(String name, List<Double> args) {
            // The last argument is always x; extra arguments to easein, easeout and easeinout are
            // ignored.
            double x = args.get(args.size() - 1);
            return switch (name) {
                case "easein" -> x * x;
                case "easeout" -> 1.0 - (1.0 - x) * (1.0 - x);
                // For example, x = 0.25 gives 0.125 and x = 0.75 gives 0.875.
                case "easeinout" -> x < 0.5 ? 2.0 * x * x : 1.0 - Math.pow(-2.0 * x + 2.0, 2) / 2.0;
                case "smoothstep" -> {
                    double u = unit(args, x);
                    yield u * u * (3.0 - 2.0 * u);
                }
                case "smootherstep" -> {
                    double u = unit(args, x);
                    yield u * u * u * (u * (u * 6.0 - 15.0) + 10.0);
                }
                // With fewer than three arguments, lerp returns x unchanged.
                case "lerp" -> args.size() < 3 ? x : args.get(0) + (args.get(1) - args.get(0)) * x;
                default -> throw new IllegalArgumentException("unknown easing " + name);
            };
        }

        /** x placed between the edges a and b, clamped to 0..1; without edges x itself. */
        private static double unit(List<Double> args, double x) {
            if (args.size() < 3) {
                return Math.max(0.0, Math.min(1.0, x));
            }
            double span = args.get(1) - args.get(0);
            // When both edges are equal, the easing becomes a step at that edge: 0 below it, 1 at
            // or above it.
            double u = span == 0.0 ? (x < args.get(0) ? 0.0 : 1.0) : (x - args.get(0)) / span;
            return Math.max(0.0, Math.min(1.0, u));
        }

        private void skipBlanks() {
            while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
                pos++;
            }
        }
    }
}
