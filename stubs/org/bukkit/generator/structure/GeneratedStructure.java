// Stand-in for the Paper API: a structure generated in a world.
package org.bukkit.generator.structure;

public interface GeneratedStructure {
    Structure getStructure();
}
