package com.syvolor.jmanhunt.command;

import java.util.List;
import java.util.function.Consumer;

/**
 * The display-entity-session port: spawns, moves and removes display entities per match and id.
 */
public interface DisplaySessions {

    /**
     * Spawn an item display with one or more items. A single item is still a one-item list.
     */
    void spawnItem(long matchId, String id, TagLocations.TeleportRequest at, List<ItemSpec> items, Consumer<String> warn, String ownerLabel);

    /** Spawn a block display showing {@code materialRef}. */
    void spawnBlock(long matchId, String id, TagLocations.TeleportRequest at, String materialRef, Consumer<String> warn, String ownerLabel);

    /** Spawn a head display carrying the given skin texture. */
    void spawnHead(long matchId, String id, TagLocations.TeleportRequest at, String skinheadRef, Consumer<String> warn, String ownerLabel);

    /** Remove a display session of the match. */
    void cancel(long matchId, String maybeId, Consumer<String> warn, String ownerLabel);

    /** Move a live display entity to the given location. */
    void teleport(long matchId, String id, TagLocations.TeleportRequest to, Consumer<String> warn, String ownerLabel);

    /** Drop every session of the match. */
    void clearMatch(long matchId);

    /** Does nothing: a stand-in when no real sessions are wired. */
    static DisplaySessions inert() {
        // Every method is a no-op, so spawns, moves and cancels are dropped without calling warn,
        // and nothing is ever tracked per match.
        return new DisplaySessions() {
            @Override
            public void spawnItem(long matchId, String id, TagLocations.TeleportRequest at, List<ItemSpec> items, Consumer<String> warn, String ownerLabel) {
            }

            @Override
            public void spawnBlock(long matchId, String id, TagLocations.TeleportRequest at, String materialRef, Consumer<String> warn, String ownerLabel) {
            }

            @Override
            public void spawnHead(long matchId, String id, TagLocations.TeleportRequest at, String skinheadRef, Consumer<String> warn, String ownerLabel) {
            }

            @Override
            public void cancel(long matchId, String maybeId, Consumer<String> warn, String ownerLabel) {
            }

            @Override
            public void teleport(long matchId, String id, TagLocations.TeleportRequest to, Consumer<String> warn, String ownerLabel) {
            }

            @Override
            public void clearMatch(long matchId) {
            }
        };
    }
}
