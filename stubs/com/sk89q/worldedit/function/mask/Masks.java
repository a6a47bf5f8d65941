// Stand-in for WorldEdit (plain, over the stand-in server's worlds); not part of the plugin.
package com.sk89q.worldedit.function.mask;

public final class Masks {
    private Masks() {
    }

    public static Mask negate(Mask mask) {
        return at -> !mask.test(at);
    }
}
