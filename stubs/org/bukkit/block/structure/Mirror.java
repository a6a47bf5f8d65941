// Stand-in for the Paper API: how a placed structure is mirrored.
package org.bukkit.block.structure;

public enum Mirror {
    NONE
}
