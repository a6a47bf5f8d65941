// Stand-in for WorldEdit (plain, over the stand-in server's worlds); not part of the plugin.
package com.sk89q.worldedit.extent.clipboard.io;

import java.io.Closeable;
import java.io.IOException;

import com.sk89q.worldedit.extent.clipboard.Clipboard;

public interface ClipboardReader extends Closeable {
    Clipboard read() throws IOException;
}
