package com.syvolor.jmhvalidator.core;

import com.syvolor.jmhvalidator.core.model.BehaviorFile;
import com.syvolor.jmhvalidator.core.ports.TagRegistry;
import com.syvolor.jmhvalidator.core.script.CommandSyntax;
import com.syvolor.jmhvalidator.core.script.EngineEscapes;
import com.syvolor.jmhvalidator.core.script.TagHeads;
import com.syvolor.jmhvalidator.core.script.TagPaidArgs;

import java.util.Iterator;
import java.util.List;

/**
 * Tells whether a behavior file uses tags that need the paid build. It uses the registry's paid flags
 * plus {@link EngineEscapes} substitution and the {@link TagPaidArgs} arg-sensitive table.
 */
public final class PaidContent {

    private PaidContent() {
    }

    /** True when any tag in the file triggers a paid tag or an arg-sensitive paid feature. */
    public static boolean isPremium(BehaviorFile file, TagRegistry registry) {
        if (file == null || file.blocks() == null || registry == null) {
            return false;
        }
        for (BehaviorFile.BehaviorBlock block : file.blocks().values()) {
            if (block == null || block.lists() == null) {
                continue;
            }
            for (List<String> lines : block.lists().values()) {
                if (lines == null) {
                    continue;
                }
                for (String line : lines) {
                    if (isPremiumLine(line, registry)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /** True when one line triggers a paid tag or a paid argument. */
    static boolean isPremiumLine(String line, TagRegistry registry) {
        if (line == null) {
            return false;
        }
        try {
            // Escapes are substituted first so tags hidden behind engine escapes are still seen.
            for (String body : CommandSyntax.tagBodies(EngineEscapes.substitute(line))) {
                String name = TagHeads.tagName(body);
                // A paid tag name decides alone; its arguments are checked only for tags that are
                // not paid by name.
                if (registry.isPaid(name)) {
                    return true;
                }
                int colon = body.indexOf(':');
                // Everything after the first colon is the argument string; no colon passes null,
                // meaning no arguments.
                String args = colon < 0 ? null : body.substring(colon + 1);
                if (TagPaidArgs.hasPaidArgs(name, args)) {
                    return true;
                }
            }
            return false;
        } catch (RuntimeException ignored) {
            // A malformed line must never abort the scan.
            return false;
        }
    }
}
