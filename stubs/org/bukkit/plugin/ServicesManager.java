// Stand-in for the Paper API: the registry where plugins publish service providers (Vault's
// economy, Chunky's API) for other plugins to load.
package org.bukkit.plugin;

import java.util.HashMap;
import java.util.Map;

public class ServicesManager {
    private final Map<Class<?>, Object> providers = new HashMap<>();
    private final Map<Class<?>, Plugin> owners = new HashMap<>();

    /** The registered provider of {@code service}, or null when none is registered. */
    public <T> T load(Class<T> service) {
        return service.cast(providers.get(service));
    }

    /** Publishes {@code provider} as the {@code service} of {@code plugin}. */
    public <T> void register(Class<T> service, T provider, Plugin plugin, ServicePriority priority) {
        // Only the last provider is kept and priority is ignored; Paper loads the highest-priority
        // one.
        providers.put(service, provider);
        owners.put(service, plugin);
    }

    /** Withdraws every provider {@code plugin} published. */
    public void unregisterAll(Plugin plugin) {
        owners.entrySet().removeIf(e -> {
            if (e.getValue() != plugin) return false;
            providers.remove(e.getKey());
            return true;
        });
    }

    // ---- driving the stand-in ----

    public <T> void register(Class<T> service, T provider) {
        providers.put(service, provider);
    }

    public void unregister(Class<?> service) {
        providers.remove(service);
    }
}
