// Stand-in for the Bukkit server API (before Bukkit 1.1): keeps the registered listeners and hands them events.
package org.bukkit.plugin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.event.Event;
import org.bukkit.event.Listener;
import org.getspout.spoutapi.event.inventory.InventoryCloseEvent;
import org.getspout.spoutapi.event.inventory.InventoryListener;

public class PluginManager {
    private final Map<Event.Type, List<Listener>> listeners = new HashMap<Event.Type, List<Listener>>();

    public void registerEvent(Event.Type type, Listener listener, Event.Priority priority, Plugin plugin) {
        listeners.computeIfAbsent(type, key -> new ArrayList<Listener>()).add(listener);
    }

    // Spout's inventory close event goes to each inventory listener registered for the event's type.
    public void callEvent(Event event) {
        for (Listener listener : listeners.getOrDefault(event.getType(), new ArrayList<Listener>())) {
            if (listener instanceof InventoryListener && event instanceof InventoryCloseEvent) {
                ((InventoryListener) listener).onInventoryClose((InventoryCloseEvent) event);
            }
        }
    }
}
