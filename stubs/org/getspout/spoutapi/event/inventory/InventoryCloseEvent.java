// Stand-in for the Spout plug-in's API: a player closed an inventory at a location.
package org.getspout.spoutapi.event.inventory;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.inventory.Inventory;

public class InventoryCloseEvent extends Event {
    private final Player player;
    private final Inventory inventory;
    private final Location location;

    public InventoryCloseEvent(Player player, Inventory inventory, Location location) {
        super(Type.CUSTOM_EVENT);
        this.player = player;
        this.inventory = inventory;
        this.location = location;
    }

    public Player getPlayer() {
        return player;
    }

    public Inventory getInventory() {
        return inventory;
    }

    public Location getLocation() {
        return location;
    }
}
