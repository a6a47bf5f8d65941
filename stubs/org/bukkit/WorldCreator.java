// Stand-in for the Paper API: what to load or create a world as (its name and environment).
package org.bukkit;

public class WorldCreator {
    private final String name;
    private World.Environment environment = World.Environment.NORMAL;

    public WorldCreator(String name) { this.name = name; }

    public String name() { return name; }
    public World.Environment environment() { return environment; }

    public WorldCreator environment(World.Environment environment) {
        this.environment = environment;
        return this;
    }
}
