// Stand-in for the Bukkit API.
package org.bukkit.util;

public class Vector {
    /**
     * Immutable here; Bukkit's Vector is mutable.
     */
    private final double x, y, z;

    public Vector(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }
    public double distanceSquared(Vector o) { return (x - o.x) * (x - o.x) + (y - o.y) * (y - o.y) + (z - o.z) * (z - o.z); }
    public double length() { return Math.sqrt(x * x + y * y + z * z); }
}
