package com.syvolor.jmanhunt.command;

import com.syvolor.jmanhunt.edition.Edition;
import com.syvolor.jmanhunt.edition.EditionUpsell;
import com.syvolor.jmanhunt.message.UpsellMessages;

import java.util.HashSet;
import java.util.Set;
import java.util.function.Consumer;

/**
 * The edition gate for paid /jm arguments and their tab completion.
 */
public final class PaidArgGate {
    /** The running edition. */
    private final Edition edition;
    /** Source of the upsell texts. */
    private final EditionUpsell upsell;
    /** Keys already warned about. */
    private final Set<String> warned;

    /**
     * The warned set is shared by reference, so gates built over one set warn at most once per key
     * between them.
     */
    public PaidArgGate(Edition edition, EditionUpsell upsell,
                       Set<String> warned) {
        this.edition = edition;
        this.upsell = upsell;
        this.warned = warned;
    }

    /**
     * A gate for the PAID edition with default upsell texts and a fresh warned set.
     */
    public static PaidArgGate open() {
        return new PaidArgGate(Edition.PAID, new EditionUpsell(new UpsellMessages()), new HashSet<>());
    }

    /**
     * Whether paid arguments may be used: true when no edition is set or the
     * edition does not refuse paid content.
     */
    public boolean allowsPaidArgs() {
        // A null edition is treated as permissive.
        return this.edition == null || !this.edition.refusesPaidContent();
    }

    /** The message source the gate's upsell refusals render from. */
    public UpsellMessages texts() {
        return upsell.texts();
    }

    /** The upsell engine. */
    public EditionUpsell upsell() {
        return upsell;
    }

    /**
     * Passes the message to the sink only the first time the key is seen.
     */
    public void warnOnce(Consumer<String> sink, String key, String message) {
        // Set.add returns false for a key that is already present, so that key's message is
        // dropped; in effect this is deduplication per key.
        if (this.warned.add(key)) {
            sink.accept(message);
        }
    }
}
