package com.syvolor.jmanhunt.updatechecker.ports;

/** The update check's log lines. */
public interface UpdateCheckLogger {

    /**
     * Routine output of the check.
     */
    void info(String message);

    /**
     * Output that needs an operator's attention.
     */
    void warning(String message);
}
