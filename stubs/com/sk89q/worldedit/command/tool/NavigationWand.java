// Stand-in for WorldEdit (plain, over the stand-in server's worlds); not part of the plugin.
package com.sk89q.worldedit.command.tool;

public class NavigationWand implements Tool {
}
