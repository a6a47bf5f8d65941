/*
 * Validates a modifier's settings tree and reports diagnostics for duplicate names, folders
 * without icons, unknown types, defaults and values that coercion would change, and stored values
 * set beside a default. check walks each root depth-first through visit, which recurses into
 * folder children or hands a leaf to checkLeaf. Paths are built by joining names with dots. A
 * duplicate name anywhere stops the walk at once and sets dropped, and the findings already
 * collected are kept. The message builders are public, so their text can be built outside this
 * class.
 */
package com.syvolor.jmhvalidator.core;

import com.syvolor.jmhvalidator.core.model.Diagnostic;
import com.syvolor.jmhvalidator.core.model.DiagnosticCode;
import com.syvolor.jmhvalidator.core.model.Provenance;
import com.syvolor.jmhvalidator.core.model.SettingsTree;
import com.syvolor.jmhvalidator.core.model.Severity;
import com.syvolor.jmhvalidator.core.ports.KnownMaterials;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public final class SettingsNormalize {

    /**
     * findings holds warnings and errors in walk order; dropped is true when a duplicate name
     * means the whole settings block is discarded.
     */
    public record Result(List<Diagnostic> findings, boolean dropped) {}

    private SettingsNormalize() {}

    public static String atMessage(String modifierId, String path) {
        return "Modifier '" + modifierId + "' has duplicate setting names at '" + path + "'.";
    }

    public static String dropMessage(String modifierId) {
        return "Modifier '" + modifierId + "' has duplicate setting names; dropping its config.settings block.";
    }

    public static String typeMessage(String modifierId, String path, String upperType) {
        return "Modifier '" + modifierId + "' setting '" + path + "' has unknown type '" + upperType + "'.";
    }

    public static String defaultMessage(String modifierId, String path) {
        return "Modifier '" + modifierId + "' setting '" + path + "' default is outside allowed; clamped.";
    }

    public static String iconMessage(String modifierId, String path) {
        return "Modifier '" + modifierId + "' folder '" + path + "' has no icon; add meta.icon.";
    }

    public static String valueMessage(String modifierId, String path) {
        return "Modifier '" + modifierId + "' setting '" + path + "' value is invalid; reset to default.";
    }

    public static String redundantMessage(String modifierId, String path) {
        return "Modifier '" + modifierId + "' setting '" + path + "' value repeats the default; omit it.";
    }

    public static String differsMessage(String modifierId, String path) {
        return "Modifier '" + modifierId + "' setting '" + path
                + "' value differs from the default; shipped files must not carry overrides.";
    }

    public static String ambiguousMessage(String modifierId, String path) {
        return "Modifier '" + modifierId + "' setting '" + path
                + "' defines both value and folder; using the value.";
    }

    public static Result check(String modifierId, SettingsTree tree, KnownMaterials known) {
        List<Diagnostic> out = new ArrayList<>();
        if (tree == null || tree.roots() == null) return new Result(out, false);
        Set<String> seenRoot = new HashSet<>();
        for (SettingsTree.SettingsNode root : tree.roots()) {
            // A repeated root name ends the check with a single drop finding and no path-specific
            // one, unlike duplicates inside folders.
            if (!seenRoot.add(root.name())) {
                out.add(drop(modifierId));
                return new Result(out, true);
            }
            // visit returns true once a duplicate turns up deeper down, which ends this loop too.
            if (visit(modifierId, root, root.name(), known, out)) {
                return new Result(out, true);
            }
        }
        return new Result(out, false);
    }

    private static boolean visit(
            String modifierId,
            SettingsTree.SettingsNode node,
            String path,
            KnownMaterials known,
            List<Diagnostic> out) {
        if (!node.folder()) {
            checkLeaf(modifierId, path, node, known, out);
            return false;
        }
        // A blank icon counts as missing, the same as a null one.
        if (node.icon() == null || node.icon().isBlank()) {
            out.add(new Diagnostic(
                    new Provenance(modifierId, "", path, -1),
                    -1,
                    Severity.WARNING,
                    DiagnosticCode.W_FOLDER_ICON,
                    iconMessage(modifierId, path)));
        }
        // Sibling names are compared exactly as given, so "Speed" and "speed" count as distinct
        // here.
        List<SettingsTree.SettingsNode> children = node.children() == null ? List.of() : node.children();
        Set<String> seen = new HashSet<>();
        for (SettingsTree.SettingsNode ch : children) {
            if (!seen.add(ch.name())) {
                out.add(at(modifierId, path));
                // A nested duplicate yields two findings, one naming the folder path and one
                // announcing the drop.
                out.add(drop(modifierId));
                return true;
            }
            // Child paths are joined with a dot, so root "combat" with child "speed" gives
            // "combat.speed".
            if (visit(modifierId, ch, path + "." + ch.name(), known, out)) return true;
        }
        return false;
    }

    private static void checkLeaf(
            String modifierId,
            String path,
            SettingsTree.SettingsNode leaf,
            KnownMaterials known,
            List<Diagnostic> out) {
        // Ambiguity is reported before the spec check, so it appears even for a leaf without a
        // spec.
        if (leaf.ambiguous()) {
            out.add(new Diagnostic(
                    new Provenance(modifierId, "", path, -1),
                    -1,
                    Severity.WARNING,
                    DiagnosticCode.W_AMBIGUOUS_SETTING,
                    ambiguousMessage(modifierId, path)));
        }
        SettingsTree.SettingSpec spec = leaf.spec();
        if (spec == null) return;
        SettingType type = SettingType.parse(spec.type());
        // A type string that SettingType.parse cannot map is reported in trimmed upper case and
        // skips all value checks; a leaf with no type string at all is skipped without a finding.
        if (spec.type() != null && type == null) {
            out.add(new Diagnostic(
                    new Provenance(modifierId, "", path, -1),
                    -1,
                    Severity.WARNING,
                    DiagnosticCode.W_UNKNOWN_SETTING_TYPE,
                    typeMessage(modifierId, path, spec.type().trim().toUpperCase(Locale.ROOT))));
            return;
        }
        if (type == null) return;
        // The default is coerced and compared raw; with an allowed max of 100, a default of 150
        // becomes 100, which differs and triggers the warning.
        Object clamped = SettingCoerce.clampDefault(type, spec.defaultValue(), spec.allowed(), known);
        if (!SettingCoerce.sameRaw(clamped, spec.defaultValue())) {
            out.add(new Diagnostic(
                    new Provenance(modifierId, "", path, -1),
                    -1,
                    Severity.WARNING,
                    DiagnosticCode.W_DEFAULT_OUTSIDE_ALLOWED,
                    defaultMessage(modifierId, path)));
        }
        // A null live value coerces to null and matches itself, so an absent value raises no
        // warning here.
        Object coerced = SettingCoerce.coerce(type, spec.liveValue(), spec.allowed(), known);
        if (!SettingCoerce.sameRaw(coerced, spec.liveValue())) {
            out.add(new Diagnostic(
                    new Provenance(modifierId, "", path, -1),
                    -1,
                    Severity.WARNING,
                    DiagnosticCode.W_VALUE_INVALID,
                    valueMessage(modifierId, path)));
        }
        checkStoredValue(modifierId, path, spec, out);
    }

    private static void checkStoredValue(
            String modifierId, String path, SettingsTree.SettingSpec spec, List<Diagnostic> out) {
        // The stored value is compared raw against the default, without coercion; a match is only
        // redundant, while any difference is an error.
        if (!spec.valuePresent() || spec.defaultValue() == null) return;
        if (SettingCoerce.sameRaw(spec.liveValue(), spec.defaultValue())) {
            out.add(new Diagnostic(
                    new Provenance(modifierId, "", path, -1),
                    -1,
                    Severity.WARNING,
                    DiagnosticCode.W_REDUNDANT_VALUE,
                    redundantMessage(modifierId, path)));
            return;
        }
        out.add(new Diagnostic(
                new Provenance(modifierId, "", path, -1),
                -1,
                Severity.ERROR,
                DiagnosticCode.E_VALUE_DIFFERS,
                differsMessage(modifierId, path)));
    }

    private static Diagnostic at(String modifierId, String path) {
        return new Diagnostic(
                new Provenance(modifierId, "", path, -1),
                -1,
                Severity.WARNING,
                DiagnosticCode.W_DUPLICATE_SETTING,
                atMessage(modifierId, path));
    }

    /**
     * The drop finding has an empty path because it concerns the modifier's whole block.
     */
    private static Diagnostic drop(String modifierId) {
        return new Diagnostic(
                new Provenance(modifierId, "", "", -1),
                -1,
                Severity.WARNING,
                DiagnosticCode.W_DUPLICATE_SETTING,
                dropMessage(modifierId));
    }
}
