package com.syvolor.jmhvalidator.core;

import com.syvolor.jmhvalidator.core.model.BehaviorFile;
import com.syvolor.jmhvalidator.core.model.Diagnostic;
import com.syvolor.jmhvalidator.core.model.DiagnosticCode;
import com.syvolor.jmhvalidator.core.model.Provenance;
import com.syvolor.jmhvalidator.core.model.Severity;
import com.syvolor.jmhvalidator.core.ports.InterceptableTriggers;
import com.syvolor.jmhvalidator.core.script.CommandSyntax;
import com.syvolor.jmhvalidator.core.script.ErrorLocate;
import com.syvolor.jmhvalidator.core.script.TagHeads;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Flags the <intercept> tag used in a block that runs on no interceptable trigger. The host supplies
 * the trigger list; this core only decides and formats. Pure and side-effect free.
 */
public final class InterceptCheck {

    private InterceptCheck() {
    }

    /**
     * At most one error for a block: none when the block has no command lists or runs on an
     * interceptable trigger. Otherwise an error for the first line holding an <intercept> tag, in
     * list then line order, else nothing.
     */
    public static List<Diagnostic> check(String modifierId, BehaviorFile.BehaviorBlock block,
                                         String blockId, InterceptableTriggers known) {
        List<Diagnostic> found = new ArrayList<>();
        // A null trigger source makes the check a no-op instead of flagging every <intercept>.
        if (block == null || block.lists() == null || known == null) {
            return found;
        }
        // One interceptable trigger anywhere in runs-on clears the whole block, so mixed blocks
        // are never flagged.
        if (hasInterceptable(block.runsOn(), known)) {
            return found;
        }
        for (Map.Entry<String, List<String>> list : block.lists().entrySet()) {
            // Null lists are skipped rather than treated as empty-but-present; either way they
            // hold no tags.
            if (list.getValue() == null) {
                continue;
            }
            for (int i = 0; i < list.getValue().size(); i++) {
                String line = list.getValue().get(i);
                if (line == null || !intercepts(line)) {
                    continue;
                }
                Provenance provenance = new Provenance(modifierId, blockId, list.getKey(), i);
                // Column -1 when the literal "<intercept>" is not found, for example when it
                // carries arguments like "<intercept:x>".
                int at = ErrorLocate.charInLine(line, "<intercept>").orElse(-1);
                found.add(new Diagnostic(provenance, at, Severity.ERROR, DiagnosticCode.E_INTERCEPT_CONTEXT,
                        "Tag <intercept> runs only in an interceptable block " + triggerList(known) + "."));
                // Stops at the first hit so a block yields at most one error, however many lines
                // intercept.
                return found;
            }
        }
        return found;
    }

    /** The host trigger list written for the message: "(none)", "(A)", "(A, or B)" or "(A, B, or C)". */
    private static String triggerList(InterceptableTriggers known) {
        // Copied so subList and indexing work whatever collection the host returns; insertion
        // order of triggers() sets the message order.
        List<String> names = new ArrayList<>(known.triggers());
        if (names.isEmpty()) {
            return "(none)";
        }
        if (names.size() == 1) {
            return "(" + names.get(0) + ")";
        }
        // Two names give "(A, or B)" with the comma kept, e.g. [A,B,C] gives "(A, B, or C)".
        return "(" + String.join(", ", names.subList(0, names.size() - 1)) + ", or "
                + names.get(names.size() - 1) + ")";
    }

    /** True when any runs-on trigger is interceptable. */
    private static boolean hasInterceptable(List<String> runsOn, InterceptableTriggers known) {
        if (runsOn == null) {
            return false;
        }
        for (String trigger : runsOn) {
            // Null entries are ignored rather than passed to the host.
            if (trigger != null && known.isInterceptable(trigger)) {
                return true;
            }
        }
        return false;
    }

    /** True when a line holds an <intercept> tag, whatever its arguments. */
    public static boolean intercepts(String line) {
        for (String body : CommandSyntax.tagBodies(line)) {
            if ("intercept".equals(TagHeads.tagName(body))) {
                return true;
            }
        }
        return false;
    }
}
