// Stand-in for the Paper API: one block position of a stand-in world.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;

public class Block {
    private final World world;
    private final int x;
    private final int y;
    private final int z;

    public Block(World world, int x, int y, int z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public World getWorld() { return world; }
    public int getX() { return x; }
    public int getY() { return y; }
    public int getZ() { return z; }
    public Material getType() { return world.getType(x, y, z); }
    public void setType(Material type) { world.setType(x, y, z, type); }
    public boolean isLiquid() { return getType() == Material.WATER || getType() == Material.LAVA; }
    public Biome getBiome() { return world.getBiome(x, y, z); }
    public byte getLightFromSky() { return (byte) world.getSkyLight(x, y, z); }
    public byte getLightFromBlocks() { return (byte) world.getBlockLight(x, y, z); }
    public Location getLocation() { return new Location(world, x, y, z); }
}
