package com.syvolor.jmanhunt.api.event;

import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Fires when a modifier is enabled or disabled.
 */
public class ModifierToggleEvent extends Event
{
    /**
     * One list for every instance. getHandlers and getHandlerList must return this same list, or
     * listeners miss the event.
     */
    private static final HandlerList HANDLERS = new HandlerList();

    private final String modifierId;
    private final boolean enabled;

    /**
     * The id is stored as given, without a check.
     */
    public ModifierToggleEvent(String modifierId, boolean enabled)
    {
        this.modifierId = modifierId;
        this.enabled = enabled;
    }

    /** @return the id of the modifier that changed. */
    public String getModifierId() { return modifierId; }

    /** @return whether the modifier is now enabled. */
    public boolean isEnabled() { return enabled; }

    @Override
    public HandlerList getHandlers()
    {
        return HANDLERS;
    }

    /** Required by Bukkit's reflective handler registration. */
    public static HandlerList getHandlerList()
    {
        return HANDLERS;
    }

}
