package com.syvolor.jmhvalidator.adapters.files;

/**
 * A share file that could not be read into the internal share model; the message names
 * exactly what is wrong.
 */
public final class ShareYamlException extends Exception {

    /**
     * Package-private: only this package's readers create it.
     */
    ShareYamlException(final String message) {
        super(message);
    }
}
