package com.syvolor.jmanhunt.command;

import java.util.Optional;

/**
 * Where the named players of a match stand.
 */
public interface RosterValues {

    /**
     * An inventory slot a tag addresses: a numbered slot ({@link Kind#INDEX}, 0 to 40) or an
     * equipment slot by name.
     */
    record InventorySlot(Kind kind, int index) {

        /** The slot kinds. */
        public enum Kind { INDEX, MAINHAND, OFFHAND, HEAD, CHEST, LEGS, FEET }
    }

    /** The named online player's location; empty when offline. */
    Optional<TagLocations.TeleportRequest> locationOf(String name);
}
