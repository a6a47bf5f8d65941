package com.syvolor.jmanhunt.world.cell;

/**
 * A claimed match cell: its index in the layout and the block coordinates of its centre.
 *
 * @param index cell index
 * @param x     centre block x
 * @param z     centre block z
 */
public record CellOrigin(long index, int x, int z) {
}
