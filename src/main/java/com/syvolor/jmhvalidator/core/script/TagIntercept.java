package com.syvolor.jmhvalidator.core.script;

import java.util.Optional;

/**
 * Validates the {@code <intercept>} tag: exactly one argument, whose tag values obey the item tag-value cap.
 *
 * <p>Returns the error when invalid.</p>
 */
public final class TagIntercept {

    private TagIntercept() {
    }

    /**
     * Validates an {@code <intercept>} tag's arguments.
     *
     * @param name the tag name
     * @param args the tag's arguments
     * @return the argument-shape error or empty
     */
    public static Optional<String> opError(String name, String args) {
        if (args == null || args.isBlank()) {
            return Optional.of("Tag <intercept> needs 1 arg like " + example() + ".");
        }
        var argList = TagLists.splitTopLevel(args);
        if (argList.size() != 1) {
            return Optional.of("Tag <intercept> needs 1 arg like " + example() + ".");
        }
        // The one argument is measured as an item payload under the TagItemOps cap, with
        // "intercept" in the message.
        return TagItemOps.tagLengthError("intercept", argList.get(0));
    }

    /**
     * An example usage of {@code <intercept>}.
     *
     * @return the example string
     */
    public static String example() {
        return "<intercept:item>";
    }
}
