package com.syvolor.jmanhunt.config;

/**
 * The value kinds of config.yml settings, as {@link SettingRegistry} checks them and the settings
 * menus name them.
 */
public enum SettingType {
    /** true or false. */
    BOOL,
    /** A whole number, optionally bounded. */
    INT,
    /** A decimal number, optionally bounded. */
    FLOAT,
    /** Free text, optionally of a fixed length. */
    STRING,
    /** One value out of a fixed list of options. */
    OPTION,
    /** Any number of values out of a fixed list, stored comma-separated. */
    MULTI,
    /** Icon data, checked by IconDataValidator. */
    MATERIAL
}
