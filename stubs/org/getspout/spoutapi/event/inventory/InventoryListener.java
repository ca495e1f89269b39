// Stand-in for the Spout plug-in's API: a listener for inventory events; each handler does nothing unless
// overridden.
package org.getspout.spoutapi.event.inventory;

import org.bukkit.event.Listener;

public class InventoryListener implements Listener {
    public void onInventoryClose(InventoryCloseEvent event) {
    }
}
