/*
 * Locates a finding within a modifier by behavior id, list name and zero-based line index, and
 * renders that location as text.
 */
package com.syvolor.jmhvalidator.core.model;

public record Provenance(String modifierId, String behaviorId, String listName, int lineIndex) {

    public static Provenance of(String modifierId, String behaviorId, String listName) {
        // A line index of -1 marks a location without a line, and describe then omits both line
        // and column.
        return new Provenance(modifierId, behaviorId, listName, -1);
    }

    public Provenance withLine(int lineIndex) {
        return new Provenance(modifierId, behaviorId, listName, lineIndex);
    }

    public String describe() {
        return describe(-1);
    }

    public String describe(int charOneBased) {
        StringBuilder described = new StringBuilder("modifier '" + modifierId + "': ");
        described.append(modifierId);
        if (!behaviorId.isBlank()) described.append("/").append(behaviorId);
        if (!listName.isBlank()) described.append("/").append(listName);
        // Example: modifier m, behavior b, list run, line index 2 and char 5 give "modifier 'm':
        // m/b/run @ 3:5"; a blank behavior or list segment is dropped, and a char of zero or less
        // drops the column.
        if (lineIndex >= 0) {
            described.append(" @ ").append(lineIndex + 1);
            if (charOneBased > 0) described.append(":").append(charOneBased);
        }
        return described.toString();
    }
}
