// Stand-in for the Paper API: a sound event; the registry holds those the plugin names.
package org.bukkit;

import java.util.List;

public interface Sound extends Keyed {
    List<Sound> ALL = List.of();
}
