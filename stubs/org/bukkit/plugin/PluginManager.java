// Stand-in for the Paper plugin manager: registers listeners, calls events by priority and
// knows which plugins are enabled.
package org.bukkit.plugin;

import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.server.PluginDisableEvent;

public class PluginManager {
    private final Map<String, Plugin> plugins = new LinkedHashMap<>();

    public void registerEvents(Listener listener, Plugin plugin) {
        for (Class<?> c = listener.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                EventHandler handler = m.getAnnotation(EventHandler.class);
                if (handler == null || m.getParameterCount() != 1
                        || !Event.class.isAssignableFrom(m.getParameterTypes()[0])) continue;
                m.setAccessible(true);
                handlerList(m.getParameterTypes()[0]).register(
                        new RegisteredListener(listener, plugin, m, handler.priority(), handler.ignoreCancelled()));
            }
        }
    }

    public void callEvent(Event event) {
        // Listeners of disabled plugins still receive the event here; Paper skips them.
        for (RegisteredListener l : event.getHandlers().getRegisteredListeners()) {
            l.callEvent(event);
        }
    }

    public Plugin getPlugin(String name) { return plugins.get(name); }
    public Plugin[] getPlugins() { return plugins.values().toArray(new Plugin[0]); }

    public boolean isPluginEnabled(String name) {
        Plugin p = plugins.get(name);
        return p != null && p.isEnabled();
    }

    public boolean isPluginEnabled(Plugin plugin) {
        // Paper also requires the plugin to be one this manager knows; this stub checks only its
        // enabled flag.
        return plugin != null && plugin.isEnabled();
    }

    // ---- driving the stand-in ----

    public void addPlugin(Plugin plugin) {
        plugins.put(plugin.getName(), plugin);
    }

    public void enablePlugin(Plugin plugin) {
        // Unlike Paper, no PluginEnableEvent is called here.
        if (plugin instanceof org.bukkit.plugin.java.JavaPlugin java) java.setEnabled(true);
    }

    public void disablePlugin(Plugin plugin) {
        if (!plugin.isEnabled()) return;
        if (plugin instanceof org.bukkit.plugin.java.JavaPlugin java) java.setEnabled(false);
        callEvent(new PluginDisableEvent(plugin));
        org.bukkit.Bukkit.getScheduler().cancelTasks(plugin);
        // Paper also withdraws the plugin's service providers at this point; this stub leaves them
        // in the services manager.
        HandlerList.unregisterAll(plugin);
    }

    /** The event class's own handler list, found through its static getHandlerList(). */
    private static HandlerList handlerList(Class<?> eventClass) {
        for (Class<?> c = eventClass; c != null; c = c.getSuperclass()) {
            try {
                Method m = c.getDeclaredMethod("getHandlerList");
                m.setAccessible(true);
                return (HandlerList) m.invoke(null);
            } catch (NoSuchMethodException next) {
                // the list is declared higher up
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalArgumentException(eventClass.getName() + " has no static getHandlerList()");
    }
}
