package com.syvolor.jmanhunt.world.border;

import com.syvolor.jmanhunt.config.WorldEngineConfig;
import com.syvolor.jmanhunt.world.cell.CellOrigin;
import com.syvolor.jmanhunt.world.teleport.MatchTeleportService;

import java.util.Optional;

import org.bukkit.HeightMap;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Player;

/**
 * The border of a match's cell ({@code world-engine.world-border}): a square around the cell
 * centre, the whole cell once the game has begun. With {@code start-border} on it is the small
 * square of {@code start-border.radius} until then, and grows to the cell when the game begins.
 * The nether holds the cell at the 1:8 scale of its coordinates; an End has no cells. A player
 * outside is pulled back in, and one past the grace of {@code damage.buffer} blocks takes
 * {@code damage.amount} for each block beyond it, once a second.
 */
public final class CellBorder {

    /** The nether's coordinate scale. */
    private static final double NETHER_SCALE = 8.0;

    private CellBorder() {
    }

    /** The safe spawn height nearest {@code to}, below the nether roof; its own height if none. */
    private static double netherSafeY(Location to) {
        World world = to.getWorld();
        Location probe = to.clone();
        int bottom = world.getMinHeight();
        // The logical height ends below the nether roof. With a minimum of 0 and a logical height
        // of 128, the search spans y 0 to 127.
        int top = bottom + world.getLogicalHeight() - 1;
        for (int d = 0; d <= top - bottom; d++) {
            // At each distance it tries below before above, so the nearest safe height wins and a
            // tie goes downward.
            for (int y : new int[] {to.getBlockY() - d, to.getBlockY() + d}) {
                if (y >= bottom && y <= top) {
                    probe.setY(y);
                    if (MatchTeleportService.isSafeSpawn(probe)) {
                        return y;
                    }
                }
            }
        }
        return to.getY();
    }

    /** A border square on the x/z plane, {@code half} blocks from its centre to each wall. */
    public record Square(double centerX, double centerZ, double half) {

        /** How far (x, z) lies past the wall it is furthest out from; zero or less inside. */
        public double outside(double x, double z) {
            // The larger axis distance decides, which makes the shape a square. With centre 0,
            // half 100, the point (130, 20) is 30 out.
            return Math.max(Math.abs(x - centerX), Math.abs(z - centerZ)) - half;
        }

        /** The nearest point a block inside the walls, at a safe height. */
        Location inside(Location at) {
            // A one-block inset keeps the player from landing on the wall itself. The inset is
            // capped at half so the clamp bounds never cross, because Math.clamp throws when min >
            // max.
            double inset = Math.min(1.0, half);
            Location to = at.clone();
            to.setX(Math.clamp(at.getX(), centerX - half + inset, centerX + half - inset));
            to.setZ(Math.clamp(at.getZ(), centerZ - half + inset, centerZ + half - inset));
            // The height is kept when it is safe. Otherwise the nether searches below its roof and
            // other worlds take the surface.
            if (!MatchTeleportService.isSafeSpawn(to)) {
                if (to.getWorld().getEnvironment() == World.Environment.NETHER) {
                    to.setY(netherSafeY(to));
                } else {
                    to.setY(to.getWorld().getHighestBlockYAt(to.getBlockX(), to.getBlockZ(), HeightMap.MOTION_BLOCKING) + 1);
                }
            }
            return to;
        }
    }

    /** The square that confines the match's players in {@code world}; empty in an End. */
    public static Optional<Square> of(WorldEngineConfig.WorldBorder border, int cellSize, CellOrigin cell,
            boolean begun, World world) {
        double scale = switch (world.getEnvironment()) {
            case NORMAL -> 1.0;
            case NETHER -> NETHER_SCALE;
            default -> 0.0;
        };
        // Zero marks the End and any other environment: they have no cell square.
        if (scale == 0.0) {
            return Optional.empty();
        }
        double half = cellSize / 2.0;
        if (border.getStartBorder().isEnabled() && !begun) {
            // Cell 1000 with start radius 50 gives half 50 before the game begins and 500 after.
            // In the nether these become 6.25 and 62.5.
            half = Math.min(half, border.getStartBorder().getRadius());
        }
        // The cell origin serves as the square's centre.
        return Optional.of(new Square(cell.x() / scale, cell.z() / scale, half / scale));
    }

    /**
     * Pulls a player outside the square back in; past the grace, damages them by the amount per
     * block beyond it.
     */
    public static void confine(Player player, Square square, WorldEngineConfig.Damage damage) {
        Location at = player.getLocation();
        double outside = square.outside(at.getX(), at.getZ());
        // The negated test also treats NaN as inside.
        if (!(outside > 0)) {
            return;
        }
        player.teleport(square.inside(at));
        // 7 blocks out with buffer 5 and amount 2 gives 4 damage. The player is moved back in
        // before being damaged.
        double hurt = Math.max(0.0, outside - damage.getBuffer()) * damage.getAmount();
        if (hurt > 0) {
            player.damage(hurt);
        }
    }
}
