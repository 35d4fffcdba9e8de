// Stand-in for the Bukkit 1.12 API (org.bukkit.Location): a point in a world (null for the one
// world of a server that names none).
package org.bukkit;

public class Location implements Cloneable {
    private World world;
    private double x;
    private double y;
    private double z;

    public Location(double x, double y, double z) {
        this(null, x, y, z);
    }

    public Location(World world, double x, double y, double z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public World getWorld() {
        return world;
    }

    public Location add(double x, double y, double z) {
        this.x += x;
        this.y += y;
        this.z += z;
        return this;
    }

    /**
     * Throws IllegalArgumentException for a point in another world, as the server does.
     */
    public double distance(Location o) {
        if (o.world != world) {
            throw new IllegalArgumentException("Cannot measure distance between " + (world == null ? null : world.getName()) + " and "
                    + (o.world == null ? null : o.world.getName()));
        }
        return Math.sqrt((x - o.x) * (x - o.x) + (y - o.y) * (y - o.y) + (z - o.z) * (z - o.z));
    }

    @Override
    public Location clone() {
        return new Location(world, x, y, z);
    }
}
