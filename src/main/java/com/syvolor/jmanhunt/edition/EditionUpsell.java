package com.syvolor.jmanhunt.edition;

import com.syvolor.jmanhunt.message.MessageService;
import com.syvolor.jmanhunt.message.UpsellMessages;

import java.util.Map;

/**
 * Renders the upsell refusal texts from {@link UpsellMessages} templates.
 */
public final class EditionUpsell {

    private final UpsellMessages texts;

    public EditionUpsell(UpsellMessages texts) {
        this.texts = texts;
    }

    public UpsellMessages texts() {
        return texts;
    }

    /** The refusal template with its subject and blockers slots filled in. */
    public String refusal(String subject, String blockers) {
        // A null texts gives an empty template, so the result depends on fillReasonSlots's
        // handling of "".
        String template = texts == null ? "" : texts.getRefusal();
        // Both slots are turned into empty strings when null, which avoids Map.of rejecting null
        // values.
        return MessageService.fillReasonSlots(template, Map.of(
                "subject", orEmpty(subject),
                "blockers", orEmpty(blockers)
        ));
    }

    /** Same shape as {@link #refusal} for the console log line. */
    public String refusalLog(String subject, String blockers) {
        String template = texts == null ? "" : texts.getRefusalLog();
        return MessageService.fillReasonSlots(template, Map.of(
                "subject", orEmpty(subject),
                "blockers", orEmpty(blockers)
        ));
    }

    private static String orEmpty(String value) {
        return value == null ? "" : value;
    }
}
