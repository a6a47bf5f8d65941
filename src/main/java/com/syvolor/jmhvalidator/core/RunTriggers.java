package com.syvolor.jmhvalidator.core;

import com.syvolor.jmhvalidator.core.model.Diagnostic;
import com.syvolor.jmhvalidator.core.model.DiagnosticCode;
import com.syvolor.jmhvalidator.core.model.Provenance;
import com.syvolor.jmhvalidator.core.model.Severity;
import com.syvolor.jmhvalidator.core.ports.KnownTriggers;

import java.util.ArrayList;
import java.util.List;

/**
 * Flags a runs-on trigger that never fires. One warning per unknown trigger: removed or renamed
 * triggers get their own wording, any other unknown name the unknown-trigger wording.
 */
public final class RunTriggers {

    private RunTriggers() {
    }

    /** Warnings for every trigger the host does not know, in runs-on order. */
    public static List<Diagnostic> check(String modifierId, String blockId, List<String> runsOn,
                                         KnownTriggers known) {
        List<Diagnostic> found = new ArrayList<>();
        if (runsOn == null || known == null) {
            return found;
        }
        for (String trigger : runsOn) {
            // Known triggers are tested before removed ones, so a name that is both is treated as
            // known.
            if (trigger == null || known.isKnown(trigger)) {
                continue;
            }
            if (known.isRemoved(trigger)) {
                // Provenance has no list and line -1 because runs-on sits at block level, not in a
                // command list.
                found.add(new Diagnostic(new Provenance(modifierId, blockId, "", -1), -1, Severity.WARNING,
                        DiagnosticCode.W_REMOVED_TRIGGER,
                        "Trigger '" + trigger.trim() + "' was removed or renamed; it never fires."));
                continue;
            }
            found.add(new Diagnostic(new Provenance(modifierId, blockId, "", -1), -1, Severity.WARNING,
                    DiagnosticCode.W_UNKNOWN_TRIGGER,
                    "Unknown trigger '" + trigger.trim() + "', it never fires."));
        }
        return found;
    }
}
