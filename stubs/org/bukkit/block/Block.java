// Stand-in for the Bukkit server API: a block, whose state is a plain BlockState until something is set there.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.World;

public class Block {
    private final World world;
    private final Location location;
    private BlockState state = new BlockState();

    public Block(World world, Location location) {
        this.world = world;
        this.location = location;
    }

    public BlockState getState() {
        return state;
    }

    public void setState(BlockState state) {
        this.state = state;
    }

    public Location getLocation() {
        return location;
    }

    public World getWorld() {
        return world;
    }
}
