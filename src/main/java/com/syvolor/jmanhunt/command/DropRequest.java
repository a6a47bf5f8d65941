package com.syvolor.jmanhunt.command;

import java.util.List;

/**
 * A runtime item drop: one or more items dropped in a world at a coordinate.
 *
 * @param worldAlias       the world alias the items drop in
 * @param x                drop x
 * @param y                drop y
 * @param z                drop z
 * @param specs            the items to drop
 * @param pickupDelayTicks pickup delay in server ticks
 */
public record DropRequest(String worldAlias, double x, double y, double z, List<ItemSpec> specs, int pickupDelayTicks) {
}
