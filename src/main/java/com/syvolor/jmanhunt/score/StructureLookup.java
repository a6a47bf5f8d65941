package com.syvolor.jmanhunt.score;

import java.util.List;

/** Resolves the tagged structures containing a position. */
@FunctionalInterface
public interface StructureLookup {

    /**
     * May return several tags for one position, or an empty list.
     */
    List<String> structuresAt(PositionSnapshot position);
}
