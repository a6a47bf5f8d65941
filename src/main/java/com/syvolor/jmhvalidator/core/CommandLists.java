package com.syvolor.jmhvalidator.core;

import com.syvolor.jmhvalidator.core.model.Diagnostic;
import com.syvolor.jmhvalidator.core.model.DiagnosticCode;
import com.syvolor.jmhvalidator.core.model.Provenance;
import com.syvolor.jmhvalidator.core.model.Severity;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Flags an unknown commands-section list name, which never runs.
 */
public final class CommandLists {

    /**
     * Matching is exact and case-sensitive, so "Console" or " player" is reported as unknown.
     */
    private static final Set<String> KNOWN = Set.of("console", "player", "hunter", "speedrunner");

    private CommandLists() {
    }

    /**
     * Warnings for every list that is not one of the known sections, in iteration order. Null names
     * and the "$$__value__$$" sentinel key are skipped.
     */
    public static List<Diagnostic> check(String modifierId, String blockId, Iterable<String> lists) {
        List<Diagnostic> found = new ArrayList<>();
        if (lists == null) {
            return found;
        }
        for (String list : lists) {
            // The sentinel key is a parser artifact rather than a user list, so flagging it would
            // warn on every file that carries it.
            if (list == null || KNOWN.contains(list) || "$$__value__$$".equals(list)) {
                continue;
            }
            // Line -1 and column -1 mark a list-level finding with no single command line to point
            // at; the list name goes in the provenance.
            found.add(new Diagnostic(new Provenance(modifierId, blockId, list, -1), -1, Severity.WARNING,
                    DiagnosticCode.W_UNKNOWN_LIST,
                    "Unknown commands list '" + list + "' in behavior '" + blockId + "'; it never runs."));
        }
        return found;
    }
}
