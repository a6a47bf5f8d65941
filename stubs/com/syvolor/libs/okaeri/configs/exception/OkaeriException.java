// Stand-in for the config library the plugin bundles relocated (written from its callers), over SnakeYAML.
package com.syvolor.libs.okaeri.configs.exception;

/** Any failure to read, convert or write a config. */
public class OkaeriException extends RuntimeException {
    public OkaeriException(String message, Throwable cause) {
        super(message, cause);
    }
}
