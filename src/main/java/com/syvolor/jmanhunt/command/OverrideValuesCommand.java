/*
 * Implements the override values get, set and clear verbs for one lobby. execute lowercases the
 * verb, drops it, and hands the rest to the matching handler. Reads resolve each setting leaf
 * through three layers: the lobby override from OverrideService, then its global value, then the
 * modifier's configured setting value. Each read reports which of these layers answered. Writes
 * parse the raw text by the leaf's type before storing a lobby value, and clears first ask the
 * injected ClearConfirm and stop when it returns true. Replies, sounds and localized texts come
 * from the injected SettingFeedback and OverrideTexts.
 */
package com.syvolor.jmanhunt.command;

import com.syvolor.jmanhunt.config.ConfigService;
import com.syvolor.jmanhunt.lobby.config.OverrideService;
import com.syvolor.jmanhunt.message.ListFormatter;
import com.syvolor.jmanhunt.message.MessagesConfig;
import com.syvolor.jmanhunt.modifiers.EditErrors;
import com.syvolor.jmanhunt.modifiers.ModifierSettingInputs;
import com.syvolor.jmanhunt.modifiers.ModifierSettings;
import com.syvolor.jmanhunt.modifiers.config.ModifierSettingNode;
import com.syvolor.jmanhunt.modifiers.config.ModifierSettingType;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * The `override values` tree: get/set/clear one modifier setting value per
 * lobby through the override store, with the confirmation check injected.
 */
final class OverrideValuesCommand {
    /** Confirmation check for clears; true means the command stops here. */
    @FunctionalInterface
    interface ClearConfirm {
        /**
         * Receives a key specific to the clear target, such as values|2|speed|level for one leaf
         * or values|2|speed for a whole modifier, plus a readable description of what would be
         * cleared.
         */
        boolean required(CommandSender sender, int lobby, String key, String description);
    }

    /**
     * Holds the per-lobby and global values that are read, written and cleared here.
     */
    private final OverrideService overrides;
    private final ConfigService config;
    private final OverrideCommand.OverrideTexts texts;
    /**
     * Sends the success replies for sets and clears.
     */
    private final SettingFeedback feedback;
    private final ClearConfirm confirm;

    OverrideValuesCommand(OverrideService overrides, ConfigService config,
                          OverrideCommand.OverrideTexts texts, SettingFeedback feedback,
                          ClearConfirm confirm) {
        this.overrides = overrides;
        this.config = config;
        this.texts = texts;
        this.feedback = feedback;
        this.confirm = confirm;
    }

    /**
     * rest starts with the verb, and lobby arrives already parsed as an int. Every path returns
     * true, and a missing or unknown verb shows the override usage.
     */
    boolean execute(CommandSender sender, int lobby, String[] rest) {
        if (rest.length < 1) {
            return this.usage(sender);
        }
        return switch (rest[0].toLowerCase(Locale.ROOT)) {
            // tailList(rest, 1) strips the verb, so each handler sees the modifier id at index 0.
            case "get" -> this.valuesGet(sender, lobby, tailList(rest, 1));
            case "set" -> this.valuesSet(sender, lobby, tailList(rest, 1));
            case "clear" -> this.valuesClear(sender, lobby, tailList(rest, 1));
            default -> this.usage(sender);
        };
    }

    /** `get <modifier> [setting]`: effective value plus its source. */
    private boolean valuesGet(CommandSender sender, int lobby, List<String> rest) {
        // Accepts one or two operands; a third one makes it a usage error rather than being
        // ignored.
        if (rest.isEmpty() || rest.size() > 2) {
            return this.usage(sender);
        }
        String mod = rest.get(0);
        // The id is checked with contains against modifierNames; no case folding is applied here.
        if (!this.config.modifierNames().contains(mod)) {
            return this.unknownModifier(sender, mod);
        }
        // With only a modifier given, every leaf path is printed as its own message, and the
        // neutral sound plays once after all of them.
        if (rest.size() == 1) {
            for (String path : this.config.modifiers().settings().leafPaths(mod)) {
                this.showValue(sender, lobby, mod, path);
            }
            this.neutralSound(sender);
            return true;
        }
        String path = rest.get(1);
        // Folders and unknown paths are both rejected through isValueLeaf.
        if (!this.isValueLeaf(mod, path)) {
            return this.unknownValue(sender, path);
        }
        this.showValue(sender, lobby, mod, path);
        this.neutralSound(sender);
        return true;
    }

    /** `set <modifier> <setting> <value...>`: parses and stores a lobby value. */
    private boolean valuesSet(CommandSender sender, int lobby, List<String> rest) {
        MessagesConfig mc = this.texts.messages().viewFor(sender);
        // Needs a modifier, a setting and at least one value word. A value like hello world
        // arrives as two words and is rejoined with single spaces below.
        if (rest.size() < 3) {
            return this.usage(sender);
        }
        String mod = rest.get(0);
        if (!this.config.modifierNames().contains(mod)) {
            return this.unknownModifier(sender, mod);
        }
        String path = rest.get(1);
        ModifierSettingNode node = this.valueNode(mod, path);
        if (node == null) {
            return this.unknownValue(sender, path);
        }
        String raw = String.join(" ", rest.subList(2, rest.size()));
        // Typing mirrors settingCommand in ModifierConfigCommands: an untyped leaf parses as
        // STRING, and a missing definition passes null as the allowed constraint.
        ModifierSettingType type = ModifierSettings.typeOf(node);
        if (type == null) {
            type = ModifierSettingType.STRING;
        }
        Object allowed = node.getDef() == null || node.getDef().getValue() == null
                ? null
                : node.getDef().getValue().getAllowed();
        ModifierSettingInputs.SettingParsed parsed = ModifierSettingInputs.parseInput(type, raw, allowed);
        if (!parsed.ok()) {
            this.texts.messages().messageRaw(sender, mc.getModifiers().getSettingInvalid(),
                    Map.of("error", EditErrors.render(this.texts.modifiers(), parsed.error())));
            return true;
        }
        // Storing happens only after a successful parse, so rejected input never reaches the
        // override store.
        this.overrides.setLobbyValue(lobby, mod, path, parsed.value());
        this.feedback.overrideValueSet(sender, lobby, mod, path,
                ModifierSettings.chatValue(parsed.value()));
        return true;
    }

    /** `clear <modifier> [setting]` drops value overrides after confirmation. */
    private boolean valuesClear(CommandSender sender, int lobby, List<String> rest) {
        if (rest.isEmpty() || rest.size() > 2) {
            return this.usage(sender);
        }
        String mod = rest.get(0);
        if (!this.config.modifierNames().contains(mod)) {
            return this.unknownModifier(sender, mod);
        }
        if (rest.size() == 1) {
            return this.valuesClearAll(sender, lobby, mod);
        }
        String path = rest.get(1);
        if (!this.isValueLeaf(mod, path)) {
            return this.unknownValue(sender, path);
        }
        // Confirmation is asked only after the modifier and path are validated. When required
        // returns true, the method returns before anything is cleared.
        if (this.confirm.required(sender, lobby, "values|" + lobby + "|" + mod + "|" + path,
                "the " + mod + "." + path + " setting value")) {
            return true;
        }
        // clearLobbyValue reports whether an override was removed. If none was, the generic
        // cleared message is sent with a count of 0 instead of the per-value message.
        boolean removed = this.overrides.clearLobbyValue(lobby, mod, path);
        if (removed) {
            this.feedback.overrideValueCleared(sender, lobby, mod, path);
        } else {
            this.feedback.overrideCleared(sender, lobby, "values." + mod + "." + path, 0);
        }
        return true;
    }

    private boolean valuesClearAll(CommandSender sender, int lobby, String mod) {
        // Whole-modifier clears use a key without the path segment, so they are distinct from any
        // single-leaf key.
        if (this.confirm.required(sender, lobby, "values|" + lobby + "|" + mod,
                "all " + mod + " setting values")) {
            return true;
        }
        // The number of removed overrides is reported as returned, including 0.
        int removed = this.overrides.clearLobbyValues(lobby, mod);
        this.feedback.overrideCleared(sender, lobby, "values." + mod, removed);
        return true;
    }

    /** Shows one leaf's effective value and which layer produced it. */
    private void showValue(CommandSender sender, int lobby, String mod, String path) {
        // Precedence is lobby override, then global value, then the configured value. With only a
        // global value present, the line shows the rendered global value with the global source
        // label.
        MessagesConfig mc = this.texts.messages().viewFor(sender);
        var lobbyValue = this.overrides.lobbyValue(lobby, mod, path);
        var globalValue = this.overrides.globalValue(mod, path);
        String value;
        String source;
        if (lobbyValue.isPresent()) {
            value = ModifierSettings.renderRaw(lobbyValue.get());
            source = mc.getManhunt().getOverrideSourceOverride();
        } else if (globalValue.isPresent()) {
            value = ModifierSettings.renderRaw(globalValue.get());
            source = mc.getManhunt().getOverrideSourceGlobal();
        } else {
            // When neither override layer has a value, the configured setting value is shown, and
            // a missing one is printed as null.
            value = orNull(this.config.modifiers().settings().settingValue(mod, path));
            source = mc.getManhunt().getOverrideSourceDefault();
        }
        this.texts.messages().messageRaw(sender, mc.getManhunt().getOverrideValueShown(),
                Map.of("modifier", mod, "path", path, "value", value, "source", source));
    }

    /**
     * Returns the node only for leaves; folders and unknown paths both give null, which callers
     * report as an unknown setting.
     */
    private ModifierSettingNode valueNode(String mod, String path) {
        ModifierSettingNode node = this.config.modifiers().settings().settingNode(mod, path);
        return node == null || node.isFolder() ? null : node;
    }

    private boolean isValueLeaf(String mod, String path) {
        return this.valueNode(mod, path) != null;
    }

    private boolean unknownValue(CommandSender sender, String path) {
        MessagesConfig mc = this.texts.messages().viewFor(sender);
        this.texts.messages().messageRaw(sender, mc.getModifiers().getUnknownSetting(), Map.of("path", path));
        return true;
    }

    private boolean unknownModifier(CommandSender sender, String id) {
        MessagesConfig mc = this.texts.messages().viewFor(sender);
        this.texts.messages().messageRaw(sender, mc.getModifiers().getUnknownModifier(),
                Map.of("name", id, "valid", ListFormatter.joinOxford(sortedNames(this.config.modifierNames()),
                        mc.getWords().getListComma(), mc.getWords().getListAnd())));
        return true;
    }

    /**
     * Copies from any Iterable into a new list before the case-insensitive sort, leaving the
     * source untouched.
     */
    private static List<String> sortedNames(Iterable<String> names) {
        List<String> sorted = new ArrayList<>();
        names.forEach(sorted::add);
        sorted.sort(String.CASE_INSENSITIVE_ORDER);
        return sorted;
    }

    /**
     * Copies from index from to the end. A from at or past the length gives an empty list, which
     * each handler treats as a usage error.
     */
    private static List<String> tailList(String[] rest, int from) {
        List<String> out = new ArrayList<>();
        for (int index = from; index < rest.length; index++) {
            out.add(rest[index]);
        }
        return out;
    }

    /**
     * Map.of rejects null values, so a missing configured value is shown as the text null.
     */
    private static String orNull(String value) {
        return value == null ? "null" : value;
    }

    /** Plays the neutral sound to players, when sounds are available. */
    private void neutralSound(CommandSender sender) {
        // No sound plays when no sound service is set, or when the sender is not a player, such as
        // the console.
        if (this.texts.sounds() != null
                && sender instanceof Player player) {
            this.texts.sounds().playNeutralSound(player);
        }
    }

    /**
     * Always returns true, so callers can end with return this.usage(sender).
     */
    private boolean usage(CommandSender sender) {
        MessagesConfig mc = this.texts.messages().viewFor(sender);
        this.texts.messages().messageRaw(sender, mc.getManhunt().getOverrideUsage());
        return true;
    }

    // -- tab completion -------------------------------------------------------

    /** Completes the `values` sub-tree, or returns null when it does not own the input. */
    List<String> completeValuesTab(String[] args) {
        // Reads args[3] before any length check, so the array must hold at least four elements.
        String verb = args[3].toLowerCase(Locale.ROOT);
        if (!verb.equals("get") && !verb.equals("set") && !verb.equals("clear")) {
            return null;
        }
        if (args.length == 5) {
            // At position five, all modifier names are suggested, sorted ignoring case.
            return CommandSupport.partial(args[4], sortedNames(this.config.modifierNames()));
        }
        // Setting paths are suggested only for a known modifier, and here the full leafPaths list
        // is offered rather than only top-level entries.
        if (args.length == 6 && this.config.modifierNames().contains(args[4])) {
            return CommandSupport.partial(args[5],
                    this.config.modifiers().settings().leafPaths(args[4]));
        }
        // An owned verb at any other position gives an empty list rather than null, marking the
        // input as handled but with no suggestions.
        return List.of();
    }
}
