// Stand-in for WorldEdit (plain, over the stand-in server's worlds); not part of the plugin.
package com.sk89q.worldedit;

public class WorldEditException extends Exception {
    public WorldEditException(String message) {
        super(message);
    }
}
