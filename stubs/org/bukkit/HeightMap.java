// Stand-in for the Paper API: which blocks count when finding the highest one.
package org.bukkit;

public enum HeightMap {
    MOTION_BLOCKING, WORLD_SURFACE
}
