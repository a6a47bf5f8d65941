// Stand-in for WorldEdit (plain, over the stand-in server's worlds); not part of the plugin.
package com.sk89q.worldedit.session;

import com.sk89q.worldedit.extent.Extent;
import com.sk89q.worldedit.extent.clipboard.Clipboard;
import com.sk89q.worldedit.function.operation.Operation;
import com.sk89q.worldedit.math.BlockVector3;

public class ClipboardHolder {
    private final Clipboard clipboard;

    public ClipboardHolder(Clipboard clipboard) {
        this.clipboard = clipboard;
    }

    public PasteBuilder createPaste(Extent target) {
        return new PasteBuilder(target);
    }

    public final class PasteBuilder {
        private final Extent target;
        private BlockVector3 to = BlockVector3.at(0, 0, 0);
        private boolean ignoreAir;

        PasteBuilder(Extent target) {
            this.target = target;
        }

        public PasteBuilder to(BlockVector3 to) {
            this.to = to;
            return this;
        }

        public PasteBuilder ignoreAirBlocks(boolean ignore) {
            this.ignoreAir = ignore;
            return this;
        }

        /** Copies every clipboard block, placing the clipboard's origin at {@code to}. */
        public Operation build() {
            return () -> {
                for (var e : clipboard.blocks().entrySet()) {
                    if (ignoreAir && e.getValue().getBlockType().material().isAir()) continue;
                    target.setBlock(to.add(e.getKey()), e.getValue());
                }
                return null;
            };
        }
    }
}
