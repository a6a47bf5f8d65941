package com.syvolor.jmanhunt.command;

import com.syvolor.jmanhunt.items.JmhSummonData;

import java.util.Optional;

/**
 * The argument set of a validated `/jm lobby summon` / `spawn`.
 *
 * @param worldAlias world alias the mob spawns in
 * @param x the validated X coordinate
 * @param y the validated Y coordinate
 * @param z the validated Z coordinate
 * @param mobType validated entity type id
 * @param summon the built summon data
 * @param nativeBlob optional native argument string
 */
public record SummonRequest(String worldAlias, double x, double y, double z, String mobType,
                            JmhSummonData summon, Optional<String> nativeBlob) {
}
