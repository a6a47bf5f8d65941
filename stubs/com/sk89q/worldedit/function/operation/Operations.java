// Stand-in for WorldEdit (plain, over the stand-in server's worlds); not part of the plugin.
package com.sk89q.worldedit.function.operation;

import com.sk89q.worldedit.WorldEditException;

public final class Operations {
    private Operations() {
    }

    public static void complete(Operation operation) throws WorldEditException {
        while (operation != null) operation = operation.resume();
    }
}
