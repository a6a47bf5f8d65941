/*
 * Validates scripts in two ways: it checks each preset's member ids against the host's known
 * modifiers, and it walks every behavior block's command lists line by line. All diagnostics go
 * into one list created in validateBehavior and passed down through validateBlock, validateList
 * and validateLine, so results follow the maps' iteration order of blocks, then lists, then line
 * index. Each line passes through three stages: bracket balance, then syntax, then warnings. The
 * first stage that reports a problem ends the checks for that line. The functions in scope for a
 * list are computed once per list, before any of its lines are checked.
 */
package com.syvolor.jmhvalidator.core;

import com.syvolor.jmhvalidator.core.model.BehaviorFile;
import com.syvolor.jmhvalidator.core.model.Diagnostic;
import com.syvolor.jmhvalidator.core.model.DiagnosticCode;
import com.syvolor.jmhvalidator.core.model.Provenance;
import com.syvolor.jmhvalidator.core.model.Severity;
import com.syvolor.jmhvalidator.core.ports.KnownModifiers;
import com.syvolor.jmhvalidator.core.ports.TagRegistry;
import com.syvolor.jmhvalidator.core.script.BracketCheck;
import com.syvolor.jmhvalidator.core.script.CommandSyntax;
import com.syvolor.jmhvalidator.core.script.ErrorLocate;
import com.syvolor.jmhvalidator.core.script.PresetRefs;
import com.syvolor.jmhvalidator.core.script.TagFunctionScope;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

/**
 * Stateless script validator. Pure and side-effect free.
 */
public final class JmhValidator {

    private JmhValidator() {
    }

    /**
     * Unknown-member warnings for one preset, in member order. A null member never flags.
     */
    public static List<Diagnostic> validatePreset(String presetId, List<String> members, KnownModifiers known) {
        List<Diagnostic> found = new ArrayList<>();
        if (members == null || known == null) {
            return found;
        }
        for (int m = 0; m < members.size(); m++) {
            String member = members.get(m);
            if (member == null || known.isKnown(member)) {
                continue;
            }
            // The preset id fills the modifier slot of the provenance, with an empty block and the
            // fixed list name "modifiers"; m is the member's index, and column -1 marks the whole
            // entry rather than a character.
            found.add(new Diagnostic(new Provenance(presetId, "", "modifiers", m), -1, Severity.WARNING,
                    DiagnosticCode.W_UNKNOWN_MODIFIER, PresetRefs.unknownMessage(presetId, member)));
        }
        return found;
    }

    /** Validation with the free edition off. */
    public static List<Diagnostic> validateBehavior(String modifierId, BehaviorFile file, TagRegistry registry) {
        return validateBehavior(modifierId, file, registry, false);
    }

    /**
     * Validates every command list of a parsed behavior file in order; the free-edition flag is
     * passed on to the warning checks.
     */
    public static List<Diagnostic> validateBehavior(String modifierId, BehaviorFile file,
                                                    TagRegistry registry, boolean freeEdition) {
        List<Diagnostic> found = new ArrayList<>();
        for (Map.Entry<String, BehaviorFile.BehaviorBlock> blockEntry : file.blocks().entrySet()) {
            String blockId = blockEntry.getKey();
            validateBlock(modifierId, blockId, blockEntry.getValue(), registry, freeEdition, found);
        }
        return found;
    }

    private static void validateBlock(String modifierId, String blockId, BehaviorFile.BehaviorBlock block,
                                      TagRegistry registry, boolean freeEdition, List<Diagnostic> found) {
        // A block or list map that is null adds nothing and raises no error.
        if (block == null || block.lists() == null) {
            return;
        }
        for (Map.Entry<String, List<String>> listEntry : block.lists().entrySet()) {
            validateList(modifierId, blockId, listEntry.getKey(), listEntry.getValue(),
                    block.lists(), registry, freeEdition, found);
        }
    }

    private static void validateList(String modifierId, String blockId, String listName,
                                     List<String> lines, Map<String, List<String>> lists,
                                     TagRegistry registry, boolean freeEdition, List<Diagnostic> found) {
        if (lines == null) {
            return;
        }
        // This is computed once per list, not once per line, because every line in the list shares
        // the same function scope.
        Set<String> functions = functions(lists, listName);
        for (int line = 0; line < lines.size(); line++) {
            validateLine(modifierId, blockId, listName, line, lines.get(line), functions, registry, freeEdition, found);
        }
    }

    private static void validateLine(String modifierId, String blockId, String listName, int line,
                                     String text, Set<String> functions, TagRegistry registry,
                                     boolean freeEdition, List<Diagnostic> found) {
        if (text == null) {
            return;
        }
        Provenance provenance = new Provenance(modifierId, blockId, listName, line);
        // A bracket fault comes first and returns at once, so an unbalanced line gets exactly one
        // error and never reaches the syntax or warning checks.
        Optional<BracketCheck.Fault> fault = BracketCheck.firstFault(text);
        if (fault.isPresent()) {
            BracketCheck.Fault bracket = fault.get();
            // The column stored is the fault's index plus one, whereas the other stages take their
            // column from ErrorLocate.
            found.add(new Diagnostic(provenance, bracket.index() + 1, Severity.ERROR,
                    bracketCode(bracket.kind()), describe(bracket.kind())));
            return;
        }
        Optional<String> error = CommandSyntax.error(text);
        if (error.isPresent()) {
            // The column is found by matching the error message against the line text; it is -1
            // when ErrorLocate finds no position.
            int at = ErrorLocate.charInLine(text, error.get()).orElse(-1);
            found.add(new Diagnostic(provenance, at, Severity.ERROR, DiagnosticCode.E_SYNTAX, error.get()));
            return;
        }
        // Warnings are reached only when the line has no bracket fault and no syntax error. Each
        // warning keeps the order CommandSyntax returns it in, and warnCode classifies it.
        for (String warning : CommandSyntax.warnings(text, functions, registry, freeEdition)) {
            int at = ErrorLocate.charInLine(text, warning).orElse(-1);
            found.add(new Diagnostic(provenance, at, Severity.WARNING, warnCode(warning), warning));
        }
    }

    /** Every function defined in the lists whose functions are in scope for the given list. */
    private static Set<String> functions(Map<String, List<String>> lists, String listName) {
        // Lines from every scope list are concatenated in the order functionScopeLists gives them.
        // A scope list missing from this block's map is skipped, so it adds no functions.
        List<String> scopeLines = new ArrayList<>();
        for (String scopeList : TagFunctionScope.functionScopeLists(listName)) {
            List<String> lines = lists.get(scopeList);
            if (lines != null) {
                scopeLines.addAll(lines);
            }
        }
        return TagFunctionScope.definedFunctions(scopeLines);
    }

    private static DiagnosticCode bracketCode(BracketCheck.FaultKind kind) {
        // Any fault kind other than UNMATCHED_CLOSE maps to the unclosed-open code. describe
        // follows the same rule for its text.
        return kind == BracketCheck.FaultKind.UNMATCHED_CLOSE
                ? DiagnosticCode.E_BRACKET_UNMATCHED_CLOSE
                : DiagnosticCode.E_BRACKET_UNCLOSED_OPEN;
    }

    private static String describe(BracketCheck.FaultKind kind) {
        return kind == BracketCheck.FaultKind.UNMATCHED_CLOSE ? "Unmatched angle bracket"
                : "Unclosed angle bracket";
    }

    /** Maps a warning to its code by its distinctive wording; an unmapped warning throws. */
    private static DiagnosticCode warnCode(String warning) {
        // The code is chosen only by matching text, so these prefixes must stay in step with
        // CommandSyntax's wording. For example, "Tag 'x' was removed; use y" fails the first two
        // tests and matches the third, giving W_REMOVED_TAG. A warning matching none of the tests
        // throws IllegalStateException, which ends the whole validateBehavior call.
        if (warning.startsWith("Unknown tag '")) {
            return DiagnosticCode.W_UNKNOWN_TAG;
        }
        if (warning.startsWith("Paid tag '")) {
            return DiagnosticCode.W_PAID_TAG;
        }
        if (warning.startsWith("Tag '") && warning.contains("was removed; use")) {
            return DiagnosticCode.W_REMOVED_TAG;
        }
        if (warning.startsWith("Skipping invalid <random-pick>")) {
            return DiagnosticCode.W_RANDOM_PICK_ITEM;
        }
        if (warning.endsWith("filter should be letters only.")) {
            return DiagnosticCode.W_ALL_PLAYERS_FILTER;
        }
        throw new IllegalStateException("unmapped warning: " + warning);
    }
}
