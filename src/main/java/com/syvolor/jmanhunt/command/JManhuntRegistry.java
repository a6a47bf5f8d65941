/*
 * Wraps CommandSyntax's known and paid tag sets and ModifierTriggers.KNOWN in the validator's
 * TagRegistry and KnownTriggers types, so both draw on one source of tags and triggers.
 */
package com.syvolor.jmanhunt.command;

import com.syvolor.jmanhunt.match.ModifierTriggers;
import com.syvolor.jmhvalidator.core.ports.KnownTriggers;
import com.syvolor.jmhvalidator.core.ports.TagRegistry;

import java.util.Set;

public final class JManhuntRegistry {

    private JManhuntRegistry() {
    }

    /** The tag registry built from {@link CommandSyntax}'s known and paid tags. */
    public static TagRegistry live() {
        return TagRegistry.of(CommandSyntax.knownTags(), CommandSyntax.paidTags());
    }

    public static Set<String> paidTags() {
        // This is the same set that live() passes to the registry as its paid tags.
        return CommandSyntax.paidTags();
    }

    public static KnownTriggers liveTriggers() {
        return KnownTriggers.of(ModifierTriggers.KNOWN);
    }
}
