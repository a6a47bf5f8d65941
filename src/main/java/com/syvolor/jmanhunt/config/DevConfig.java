package com.syvolor.jmanhunt.config;

import com.syvolor.libs.okaeri.configs.OkaeriConfig;

/**
 * The developer options file, dev.yml, read from the plugin jar only, never from the data folder.
 * It carries no keys that the plugin reads yet.
 */
public class DevConfig extends OkaeriConfig {
}
