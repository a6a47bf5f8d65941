package com.syvolor.jmhvalidator.core;

import com.syvolor.jmhvalidator.core.model.Diagnostic;
import com.syvolor.jmhvalidator.core.model.DiagnosticCode;
import com.syvolor.jmhvalidator.core.model.Provenance;
import com.syvolor.jmhvalidator.core.model.Severity;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns already detected duplicate-YAML-key facts into {@link Diagnostic}s.
 */
public final class DupKeys {

    /** A duplicate key: the YAML path holding it, the key, and the 1-indexed line of the repeat. */
    public record Hit(String path, String key, int line) {
    }

    private DupKeys() {
    }

    /** The warning text for one duplicate key at {@code line} in {@code path} ("" means the root). */
    public static String message(String path, String key, int line) {
        // Null and empty paths both mean the root, so a top-level repeat reads "in the file root"
        // instead of "in ''".
        String where = (path == null || path.isEmpty()) ? "the file root" : "'" + path + "'";
        return "Duplicate YAML key '" + key + "' in " + where
                + " (line " + line + "); keeping the last.";
    }

    /** One warning per duplicate key hit, in list order, attributed to the modifier. */
    public static List<Diagnostic> diagnostics(String modifierId, List<Hit> hits) {
        List<Diagnostic> found = new ArrayList<>();
        if (hits == null) {
            return found;
        }
        for (Hit hit : hits) {
            // Normalized once so the provenance and the message agree on the root path.
            String path = hit.path() == null ? "" : hit.path();
            // Hits carry 1-indexed lines while provenance is 0-indexed, so line 7 is stored as 6;
            // the message still shows 7.
            found.add(new Diagnostic(new Provenance(modifierId, "", path, hit.line() - 1), -1, Severity.WARNING,
                    DiagnosticCode.W_DUPLICATE_KEY,
                    message(path, hit.key(), hit.line())));
        }
        return found;
    }
}
