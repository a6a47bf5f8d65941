package com.syvolor.jmanhunt.command;

import java.util.Map;

/**
 * Thrown by a unit's parser when the input does not fit the unit's syntax; it carries the message
 * template to send and the values of its slots.
 */
public final class UnitSyntaxException extends Exception {

    private final String template;
    private final Map<String, String> placeholders;

    public UnitSyntaxException(String template, Map<String, String> placeholders) {
        super(template);
        this.template = template;
        // A null map becomes empty. A given map is copied, so later changes made by the thrower do
        // not reach the message.
        this.placeholders = placeholders == null ? Map.of() : Map.copyOf(placeholders);
    }

    /** The message template to send the sender. */
    public String template() {
        return template;
    }

    /** The values of the template's slots. */
    public Map<String, String> placeholders() {
        return placeholders;
    }
}
