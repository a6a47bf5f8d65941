package com.syvolor.jmanhunt.command;

import java.util.Optional;

/**
 * The live values the stat tags read, as text. Empty when a value cannot be read (no loaded world,
 * offline player, unknown key).
 */
public interface StatValues {

    /** A global value, such as {@code duration}, {@code daytime} or {@code weather}. */
    Optional<String> global(String key);

    /** A player value, such as {@code health} or a Bukkit statistic, for the named player. */
    Optional<String> player(String name, String key);
}
