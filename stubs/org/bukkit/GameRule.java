// Stand-in for the Paper API: a named world rule.
package org.bukkit;

public record GameRule<T>(String name) {
}
