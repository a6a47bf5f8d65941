// Stand-in for the Paper API: how a placed structure is turned.
package org.bukkit.block.structure;

public enum StructureRotation {
    NONE
}
