// Stand-in for the Paper API: the base of every event.
package org.bukkit.event;

public abstract class Event {
    /** Whether a part of an event is refused, left to the server, or let go ahead. */
    public enum Result { DENY, DEFAULT, ALLOW }

    public abstract HandlerList getHandlers();

    public String getEventName() {
        return getClass().getSimpleName();
    }
}
