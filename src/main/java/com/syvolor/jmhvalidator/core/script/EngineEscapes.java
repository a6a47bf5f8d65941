package com.syvolor.jmhvalidator.core.script;

/**
 * The engine's backslash escapes. {@link #substitute} turns each escaped syntax char into a
 * stand-in that no tag, list or quote scan reacts to; {@link #restore} turns stand-ins back into
 * the plain chars once a value is taken apart.
 */
public final class EngineEscapes {

    /** The escapable syntax chars; each has its own stand-in, in this order. */
    private static final String ESCAPABLE = "<>[],\"'";

    /** Unicode noncharacters, which never occur in authored text, serve as stand-ins. */
    private static final char FIRST_STAND_IN = '\uFDD0';

    private EngineEscapes() {
    }

    /**
     * Replaces "\x" for each escapable x with its stand-in. Other escapes, such as "\\" or "\n",
     * stay as written for later readers; both their chars are kept, so "\\<" still opens a tag.
     */
    public static String substitute(String text) {
        // Text with no backslash comes back unchanged.
        if (text == null || text.indexOf('\\') < 0) {
            return text;
        }
        StringBuilder out = new StringBuilder(text.length());
        for (int index = 0; index < text.length(); index++) {
            char letter = text.charAt(index);
            // A trailing lone backslash has nothing to escape and is kept.
            if (letter != '\\' || index + 1 == text.length()) {
                out.append(letter);
                continue;
            }
            char next = text.charAt(++index);
            int slot = ESCAPABLE.indexOf(next);
            if (slot >= 0) {
                out.append((char) (FIRST_STAND_IN + slot));
            } else {
                out.append(letter).append(next);
            }
        }
        return out.toString();
    }

    /** Turns every stand-in back into the plain char it escaped; other text is kept. */
    public static String restore(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder out = new StringBuilder(text.length());
        for (int index = 0; index < text.length(); index++) {
            char letter = text.charAt(index);
            int slot = letter - FIRST_STAND_IN;
            out.append(slot >= 0 && slot < ESCAPABLE.length() ? ESCAPABLE.charAt(slot) : letter);
        }
        return out.toString();
    }
}
