package com.syvolor.jmanhunt.config;

/**
 * A service built from settings sections that must take up new values after the settings files
 * were read again.
 */
public interface SettingsListener {

    /**
     * Called after each settings reload, in registration order.
     *
     * @param root the settings root as now loaded
     */
    void onSettingsReload(JManhuntConfig root);
}
