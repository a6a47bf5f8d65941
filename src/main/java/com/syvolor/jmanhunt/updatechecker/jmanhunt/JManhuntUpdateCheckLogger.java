/*
 * Adapts the update check's logging port to the plugin's JManhuntLogger: info and warning lines
 * pass through unchanged at the matching level, with no formatting or filtering added here.
 */
package com.syvolor.jmanhunt.updatechecker.jmanhunt;

import com.syvolor.jmanhunt.core.JManhuntLogger;
import com.syvolor.jmanhunt.updatechecker.ports.UpdateCheckLogger;

/** Writes the update check's log lines to the plugin's {@link JManhuntLogger}. */
public final class JManhuntUpdateCheckLogger implements UpdateCheckLogger {

    private final JManhuntLogger log;

    public JManhuntUpdateCheckLogger(JManhuntLogger log) {
        this.log = log;
    }

    @Override
    public void info(String message) {
        log.info(message);
    }

    @Override
    public void warning(String message) {
        log.warning(message);
    }
}
