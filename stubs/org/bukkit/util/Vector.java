// Stand-in for the Paper API: a 3D vector.
package org.bukkit.util;

/**
 * Equality here is identity; Paper compares coordinates within a small epsilon.
 */
public class Vector implements Cloneable {
    private double x;
    private double y;
    private double z;

    public Vector(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }

    @Override
    public Vector clone() {
        return new Vector(x, y, z);
    }
}
