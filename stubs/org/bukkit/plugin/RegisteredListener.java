// Stand-in for the Paper API: one @EventHandler method of a registered listener.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;

public class RegisteredListener {
    private final Listener listener;
    private final Plugin plugin;
    private final Method method;
    private final EventPriority priority;
    private final boolean ignoreCancelled;

    public RegisteredListener(Listener listener, Plugin plugin, Method method, EventPriority priority,
                              boolean ignoreCancelled) {
        this.listener = listener;
        this.plugin = plugin;
        this.method = method;
        this.priority = priority;
        this.ignoreCancelled = ignoreCancelled;
    }

    public Plugin getPlugin() { return plugin; }
    public EventPriority getPriority() { return priority; }

    public void callEvent(Event event) {
        if (!method.getParameterTypes()[0].isInstance(event)) return;
        if (ignoreCancelled && event instanceof Cancellable c && c.isCancelled()) return;
        try {
            method.invoke(listener, event);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        } catch (InvocationTargetException e) {
            // Paper logs a handler's exception through the server logger; this stub prints it to
            // standard error and carries on.
            System.err.println("Could not pass " + event.getEventName() + " to " + plugin.getName() + ": " + e.getCause());
            e.getCause().printStackTrace();
        }
    }
}
