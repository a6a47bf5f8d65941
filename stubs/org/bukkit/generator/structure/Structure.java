// Stand-in for the Paper API: a kind of generated structure; the registry holds those named.
package org.bukkit.generator.structure;

import java.util.List;

import org.bukkit.Keyed;

public interface Structure extends Keyed {
    List<Structure> ALL = List.of();
}
