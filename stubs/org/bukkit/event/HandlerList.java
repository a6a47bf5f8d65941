// Stand-in for the Paper API: the listeners registered for one event class.
package org.bukkit.event;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.RegisteredListener;

public class HandlerList {
    private static final List<HandlerList> ALL = new ArrayList<>();
    private final List<RegisteredListener> listeners = new ArrayList<>();

    public HandlerList() {
        synchronized (ALL) {
            ALL.add(this);
        }
    }

    public synchronized void register(RegisteredListener listener) {
        // Registering the same listener twice adds it twice here, where Bukkit throws
        // IllegalStateException instead.
        listeners.add(listener);
        listeners.sort(Comparator.comparing(RegisteredListener::getPriority));
    }

    public synchronized void unregister(Plugin plugin) {
        listeners.removeIf(l -> l.getPlugin() == plugin);
    }

    public synchronized RegisteredListener[] getRegisteredListeners() {
        return listeners.toArray(new RegisteredListener[0]);
    }

    public static void unregisterAll(Plugin plugin) {
        synchronized (ALL) {
            for (HandlerList list : ALL) list.unregister(plugin);
        }
    }
}
