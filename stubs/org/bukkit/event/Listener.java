// Stand-in for the Bukkit server API: what a plug-in registers for events.
package org.bukkit.event;

public interface Listener {
}
