// Stand-in for the Bukkit server API (before Bukkit 1.1): an event, with the types and priorities that listeners
// are registered under.
package org.bukkit.event;

public class Event {
    public enum Type { CUSTOM_EVENT }

    public enum Priority { Normal }

    private final Type type;

    public Event(Type type) {
        this.type = type;
    }

    public Type getType() {
        return type;
    }
}
