package com.syvolor.jmanhunt.command;

/**
 * The plugin identity: one name/version pair.
 *
 * @param name plugin name
 * @param version plugin version string
 */
public record PluginBuild(String name, String version) {
}
