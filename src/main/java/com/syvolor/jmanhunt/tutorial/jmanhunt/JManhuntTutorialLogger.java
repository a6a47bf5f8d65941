/*
 * Adapts TutorialService.Logger to the plugin's JManhuntLogger, passing each info and warning line
 * through unchanged, so the guide logs where the rest of the plugin does.
 */
package com.syvolor.jmanhunt.tutorial.jmanhunt;

import com.syvolor.jmanhunt.core.JManhuntLogger;
import com.syvolor.jmanhunt.tutorial.TutorialService;

/** Writes the setup guide's log lines to the plugin's {@link JManhuntLogger}. */
public final class JManhuntTutorialLogger implements TutorialService.Logger {

    private final JManhuntLogger log;

    public JManhuntTutorialLogger(JManhuntLogger log) {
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
