package com.syvolor.jmanhunt.command;

/**
 * The inputs of a validated `/jm lobby place`: where and what gets built.
 *
 * @param worldAlias world alias the build targets
 * @param x the validated X coordinate
 * @param y the validated Y coordinate
 * @param z the validated Z coordinate
 * @param target the built id
 * @param kind dispatch kind — block, structure, or schematic
 */
public record PlaceRequest(String worldAlias, double x, double y, double z, String target, Kind kind) {
    /** Placement kinds. */
    public enum Kind {
        /** Single block placement. */
        BLOCK,
        /** Structure build. */
        STRUCTURE,
        /** Schematic build. */
        SCHEMATIC
    }
}
