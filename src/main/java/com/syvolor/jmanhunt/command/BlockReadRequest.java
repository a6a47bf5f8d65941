package com.syvolor.jmanhunt.command;

/**
 * A scoped block read: asks what block occupies a single coordinate in the world named by an alias.
 *
 * @param worldAlias the world alias
 * @param x          the coordinate's x, as authored
 * @param y          the coordinate's y, as authored
 * @param z          the coordinate's z, as authored
 */
public record BlockReadRequest(String worldAlias, int x, int y, int z) {
}
