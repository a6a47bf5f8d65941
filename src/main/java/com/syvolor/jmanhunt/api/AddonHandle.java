package com.syvolor.jmanhunt.api;

import org.bukkit.plugin.Plugin;

/**
 * Handle for a registered {@link PrepareHook}. Close the handle (or call
 * {@link #unregister()}) when your addon disables.
 */
public interface AddonHandle extends AutoCloseable
{

    /** @return the plugin that registered this handle. */
    Plugin plugin();

    /** @return the API version this hook was registered against. */
    ApiVersion requiredVersion();

    /**
     * Registers a hook to run before the match cell is prepared; the handle decides where it is
     * stored.
     */
    void onPrepareBefore(PrepareHook hook);

    /**
     * Registers a hook to run after the match cell is prepared.
     */
    void onPrepareAfter(PrepareHook hook);

    /** Can be called from {@link org.bukkit.plugin.java.JavaPlugin#onDisable()} or automatically via {@link #close()}. */
    void unregister();

    /** Allows try-with-resources use; delegates to {@link #unregister()}. */
    @Override
    default void close()
    {
        // close() adds no logic of its own, so the result of closing twice is whatever
        // unregister() does when called twice.
        unregister();
    }

}
