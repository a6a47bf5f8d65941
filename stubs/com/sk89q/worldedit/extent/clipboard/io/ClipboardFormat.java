// Stand-in for WorldEdit (plain, over the stand-in server's worlds); not part of the plugin.
package com.sk89q.worldedit.extent.clipboard.io;

import java.io.IOException;
import java.io.InputStream;

public interface ClipboardFormat {
    ClipboardReader getReader(InputStream in) throws IOException;
}
