// Stand-in for WorldEdit (plain, over the stand-in server's worlds); not part of the plugin.
package com.sk89q.worldedit;

import com.sk89q.worldedit.session.SessionManager;
import com.sk89q.worldedit.world.World;

public final class WorldEdit {
    private static final WorldEdit INSTANCE = new WorldEdit();
    private final SessionManager sessions = new SessionManager();

    private WorldEdit() {
    }

    public static WorldEdit getInstance() {
        return INSTANCE;
    }

    public SessionManager getSessionManager() {
        return sessions;
    }

    public EditSessionBuilder newEditSessionBuilder() {
        return new EditSessionBuilder();
    }

    public static final class EditSessionBuilder {
        private World world;
        private int maxBlocks = -1;

        public EditSessionBuilder world(World world) {
            this.world = world;
            return this;
        }

        public EditSessionBuilder maxBlocks(int maxBlocks) {
            this.maxBlocks = maxBlocks;
            return this;
        }

        public EditSession build() {
            return new EditSession(world, maxBlocks);
        }
    }
}
