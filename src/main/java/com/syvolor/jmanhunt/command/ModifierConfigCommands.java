/*
 * Handles the modifier config subcommands. A permission check and a modifier lookup run first,
 * then configCommand picks a handler by the lowercased third argument. Each handler validates its
 * inputs, edits the modifier's settings or visibility through ConfigService, and answers with a
 * localized message from the sender's MessagesConfig view. Setting edits look up a leaf node,
 * parse the raw text by the node's declared type and allowed values, and store the parsed value.
 * Visibility edits go through small setters that return either the text to show or an error text
 * marked by a leading '!'. Every handler returns true, and completeConfigTab suggests words for
 * the same tree.
 */
package com.syvolor.jmanhunt.command;

import com.syvolor.jmanhunt.config.ConfigService;
import com.syvolor.jmanhunt.message.ListFormatter;
import com.syvolor.jmanhunt.message.MessagesConfig;
import com.syvolor.jmanhunt.message.WordsMessages;
import com.syvolor.jmanhunt.modifiers.EditErrors;
import com.syvolor.jmanhunt.modifiers.ModifierSettingInputs;
import com.syvolor.jmanhunt.modifiers.ModifierSettingStore;
import com.syvolor.jmanhunt.modifiers.ModifierSettings;
import com.syvolor.jmanhunt.modifiers.ModifierStore;
import com.syvolor.jmanhunt.modifiers.config.ModifierSettingNode;
import com.syvolor.jmanhunt.modifiers.config.ModifierSettingType;
import com.syvolor.jmhvalidator.core.share.HexColors;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.command.CommandSender;

/**
 * Dispatches the `/jm modifiers config ...` family. Package-private; receives
 * only the texts and config it needs via constructor.
 */
final class ModifierConfigCommands {
    /**
     * Source of modifier names, setting nodes and stored values; every read and write here goes
     * through it.
     */
    private final ConfigService config;
    /**
     * Supplies the messages service used both to resolve each sender's MessagesConfig view and to
     * send raw messages.
     */
    private final ModifiersCommand.ModifiersTexts texts;

    ModifierConfigCommands(ConfigService config, ModifiersCommand.ModifiersTexts texts) {
        this.config = config;
        this.texts = texts;
    }

    /**
     * Expects args[1] to be the modifier id, args[2] the subcommand and args[3] onward its
     * operands. For example, elements one to four of speed, setting, level, 3 set the level leaf
     * of speed to 3. The permission check runs before any lookup, so a sender without
     * jmanhunt.modifiers is not told whether a modifier exists.
     */
    boolean configCommand(CommandSender sender, String[] args) {
        MessagesConfig mc = this.texts.messages().viewFor(sender);
        if (!sender.hasPermission("jmanhunt.modifiers")) {
            this.texts.messages().messageRaw(sender, mc.getCommand().getNoPermission());
            return true;
        }
        // Fewer than three arguments or an unknown id both go to unknownModifierOrUsage, which
        // chooses between the unknown-modifier list and the usage text.
        if (args.length < 3 || !this.config.hasModifier(args[1])) {
            this.unknownModifierOrUsage(sender, args, mc.getModifiers().getConfigUsage());
            return true;
        }
        // A known modifier with a subcommand but no operand only gets the usage text, so every
        // branch below can rely on args[3] existing.
        if (args.length < 4) {
            this.texts.messages().messageRaw(sender, mc.getModifiers().getConfigUsage());
            return true;
        }
        String id = args[1];
        // The subcommand is trimmed and lowercased with the root locale, so SETTING and Setting
        // both match without locale-specific case rules changing letters.
        String leaf = args[2].trim().toLowerCase(Locale.ROOT);
        switch (leaf) {
            case "setting": {
                // Everything from args[4] on is rejoined with single spaces into the raw value, so
                // values containing spaces survive. With exactly four arguments raw is null, and
                // the current value is shown instead.
                return this.settingCommand(sender, id,
                        args.length >= 4 ? args[3] : null,
                        args.length >= 5 ? String.join(" ", Arrays.copyOfRange(args, 4, args.length)) : null);
            }
            case "reset": {
                return this.settingResetCommand(sender, id, args.length >= 4 ? args[3] : null);
            }
            case "define": {
                return this.settingDefineCommand(sender, id,
                        args.length >= 4 ? args[3] : null,
                        args.length >= 5 ? args[4] : null);
            }
            case "icon":
            case "color":
            case "broadcast": {
                // For visibility fields the value starts at args[3] and is rejoined with spaces;
                // leaf itself is passed on as the field name.
                return this.visibilityCommand(sender, id, leaf,
                        args.length >= 4 ? String.join(" ", Arrays.copyOfRange(args, 3, args.length)) : null);
            }
            default: {
                this.texts.messages().messageRaw(sender, mc.getModifiers().getConfigUsage());
                return true;
            }
        }
    }

    /**
     * Sets one setting leaf from a raw value, parsed by the leaf's type.
     * A `null` raw value shows the current value instead.
     */
    private boolean settingCommand(CommandSender sender, String id, String path, String raw) {
        MessagesConfig mc = this.texts.messages().viewFor(sender);
        if (path == null) {
            this.texts.messages().messageRaw(sender, mc.getModifiers().getSettingUsage());
            return true;
        }
        // settingNode resolves the path in the modifier's setting tree; only leaves hold values,
        // so folders are rejected the same way as missing paths.
        ModifierSettingNode node = this.config.modifiers().settings().settingNode(id, path);
        if (node == null || node.isFolder()) {
            // Unknown paths and folders are rejected.
            this.texts.messages().messageRaw(sender, mc.getModifiers().getUnknownSetting(),
                    Map.of("path", path));
            return true;
        }
        if (raw == null) {
            this.texts.messages().messageRaw(sender, mc.getModifiers().getSettingShow(),
                    Map.of("path", path, "value",
                            orNull(this.config.modifiers().settings().settingValue(id, path))));
            return true;
        }
        // An undefined leaf edits as a STRING.
        ModifierSettingType type = ModifierSettings.typeOf(node);
        if (type == null) {
            type = ModifierSettingType.STRING;
        }
        // The allowed constraint is read from the node definition's value spec. Without a
        // definition or value spec, null is passed to parseInput.
        Object allowed = node.getDef() == null || node.getDef().getValue() == null
                ? null
                : node.getDef().getValue().getAllowed();
        // Parsing happens before any write, so invalid input leaves the stored value untouched.
        // The error is turned into text by EditErrors using the sender's modifier messages.
        ModifierSettingInputs.SettingParsed parsed = ModifierSettingInputs.parseInput(type, raw, allowed);
        if (!parsed.ok()) {
            this.texts.messages().messageRaw(sender, mc.getModifiers().getSettingInvalid(),
                    Map.of("error", EditErrors.render(mc.getModifiers(), parsed.error())));
            return true;
        }
        // The parsed object, not the raw text, is stored, and the reply renders that same object
        // with chatValue.
        this.config.modifiers().settings().updateSettingValue(id, path, parsed.value());
        this.texts.messages().messageRaw(sender,
                mc.getModifiers().getSettingSet(),
                Map.of("path", path, "value",
                        ModifierSettings.chatValue(parsed.value())));
        return true;
    }

    /** Resets one setting value back to its default; unknown paths are rejected. */
    private boolean settingResetCommand(CommandSender sender, String id, String path) {
        MessagesConfig mc = this.texts.messages().viewFor(sender);
        if (path == null) {
            this.texts.messages().messageRaw(sender, mc.getModifiers().getSettingresetUsage());
            return true;
        }
        ModifierSettingNode node = this.config.modifiers().settings().settingNode(id, path);
        if (node == null || node.isFolder()) {
            this.texts.messages().messageRaw(sender, mc.getModifiers().getUnknownSetting(), Map.of("path", path));
            return true;
        }
        // Only existing leaves reach the reset; which default then applies is decided inside
        // resetSettingValue.
        this.config.modifiers().settings().resetSettingValue(id, path);
        this.texts.messages().messageRaw(sender, mc.getModifiers().getSettingReset(),
                Map.of("path", path));
        return true;
    }

    /** Declares a type for a setting path. */
    private boolean settingDefineCommand(CommandSender sender, String id,
                                         String path, String rawType) {
        MessagesConfig mc = this.texts.messages().viewFor(sender);
        if (path == null || rawType == null) {
            this.texts.messages().messageRaw(sender, mc.getModifiers().getSettingdefineUsage());
            return true;
        }
        // An unrecognized type name yields null and is reported through the setting-invalid
        // message, with {type} replaced by the raw input.
        ModifierSettingType type = ModifierSettingType.parse(rawType);
        if (type == null) {
            this.texts.messages().messageRaw(sender, mc.getModifiers().getSettingInvalid(),
                    Map.of("error", mc.getModifiers().getSettingInvalidUnknownType()
                            .replace("{type}", rawType)));
            return true;
        }
        // defineSetting signals failure by returning false, which is shown as an unknown setting
        // for the path; no node lookup is done here beforehand.
        if (!this.config.modifiers().settings().defineSetting(id, path, type)) {
            this.texts.messages().messageRaw(sender, mc.getModifiers().getUnknownSetting(),
                    Map.of("path", path));
            return true;
        }
        this.texts.messages().messageRaw(sender, mc.getModifiers().getSettingDefined(),
                Map.of("type", type.name(), "path", path));
        return true;
    }

    /**
     * Each setter returns the text to show on success, an error text prefixed with '!', or null
     * for an unrecognized field, which falls back to the usage message.
     */
    private boolean visibilityCommand(CommandSender sender, String id, String field, String raw) {
        MessagesConfig mc = this.texts.messages().viewFor(sender);
        if (raw == null) {
            this.texts.messages().messageRaw(sender, mc.getModifiers().getVisibilityUsage());
            return true;
        }
        String result = switch (field) {
            case "icon" -> this.setVisibilityIcon(id, raw);
            case "color" -> this.setVisibilityColor(id, raw);
            case "broadcast" -> this.setVisibilityBroadcast(id, raw, mc.getWords());
            default -> null;
        };
        if (result == null) {
            this.texts.messages().messageRaw(sender, mc.getModifiers().getVisibilityUsage());
            return true;
        }
        // A leading "!" marks an error message.
        if (result.startsWith("!")) {
            // The marker is stripped with substring(1) before the text is placed into the
            // setting-invalid message.
            this.texts.messages().messageRaw(sender,
                    mc.getModifiers().getSettingInvalid(), Map.of("error", result.substring(1)));
            return true;
        }
        this.texts.messages().messageRaw(sender, mc.getModifiers().getVisibilitySet(),
                Map.of("field", field, "value", result));
        return true;
    }

    private String setVisibilityIcon(String id, String raw) {
        // Both an unparseable name and AIR are rejected, so the icon is never empty. The stored
        // and echoed value is the enum constant name, such as DIAMOND_SWORD.
        Material material = ModifierStore.parseMaterial(raw);
        if (material == null || material == Material.AIR) {
            return "!Unknown item '" + raw + "'.";
        }
        // updateModifier applies the lambda to the modifier entry, and the setter writes into the
        // visibility object that ensureVisibility returns for it.
        this.config.modifiers().updateModifier(id,
                entry -> ModifierSettingStore.ensureVisibility(entry).setIcon(material.name()));
        return material.name();
    }

    private String setVisibilityColor(String id, String raw) {
        // normalize returns an Optional; an empty one means the input was not accepted as a hex
        // color.
        var color = HexColors.normalize(raw);
        if (color.isEmpty()) {
            return "!Expected a hex color like ff00aa, got '" + raw + "'.";
        }
        this.config.modifiers().updateModifier(id,
                entry -> ModifierSettingStore.ensureVisibility(entry).setColor(color.get()));
        // The reply prefixes # to the normalized value, while the normalized string itself is what
        // gets stored.
        return "#" + color.get();
    }

    private String setVisibilityBroadcast(String id, String raw, WordsMessages words) {
        // parseState returns null for anything it does not accept as a state, which becomes the
        // '!' error.
        Boolean state = ModifiersCommand.parseState(raw);
        if (state == null) {
            return "!State must be true or false.";
        }
        this.config.modifiers().updateModifier(id,
                entry -> ModifierSettingStore.ensureVisibility(entry).setBroadcast(state));
        // On success the reply is the localized on or off word rather than the raw true or false.
        return state != false ? words.getStateOn() : words.getStateOff();
    }

    /**
     * An args length of 1 gets the usage text, and so does a length of 2 with a known id. With
     * args[1] present and unknown, the reply names it and lists every valid modifier joined with
     * the localized comma and and words.
     */
    private void unknownModifierOrUsage(CommandSender sender, String[] args, String usage) {
        MessagesConfig mc = this.texts.messages().viewFor(sender);
        if (args.length >= 2 && !this.config.hasModifier(args[1])) {
            this.texts.messages().messageRaw(sender, mc.getModifiers().getUnknownModifier(),
                    Map.of("name", args[1], "valid", ListFormatter.joinOxford(this.sortedNames(),
                            mc.getWords().getListComma(), mc.getWords().getListAnd()))
            );
        } else {
            this.texts.messages().messageRaw(sender, usage);
        }
    }

    private List<String> sortedNames() {
        // Copies the names before sorting, so the collection from modifierNames is not reordered.
        // The case-insensitive order puts Beta between alpha and gamma.
        List<String> names = new ArrayList<>(this.config.modifiers().modifierNames());
        names.sort(String.CASE_INSENSITIVE_ORDER);
        return names;
    }

    /**
     * Map.of rejects null values, so a missing value needs a printable text before it reaches the
     * placeholders.
     */
    private static String orNull(String value) {
        return value == null ? "null" : value;
    }

    /**
     * Receives the array starting at modifiers config, so the id is args[2] and the subcommand
     * args[3], one position later than in configCommand. Returns null when no rule matches, which
     * includes the path argument of define at args[4].
     */
    List<String> completeConfigTab(String[] args) {
        if (args.length == 4 && args[0].equalsIgnoreCase("modifiers") && args[1].equalsIgnoreCase("config")) {
            return CommandSupport.partial(args[3], List.of("setting", "reset", "define", "icon", "color", "broadcast"));
        }
        if (args.length == 5 && args[0].equalsIgnoreCase("modifiers") && args[1].equalsIgnoreCase("config")) {
            if (args[3].equalsIgnoreCase("broadcast")) {
                return CommandSupport.partial(args[4], List.of("true", "false"));
            }
            if (args[3].equalsIgnoreCase("setting") || args[3].equalsIgnoreCase("reset")) {
                // For setting and reset, only the top-level entries of the modifier named by
                // args[2] are suggested.
                return CommandSupport.partial(args[4], this.settingPathOptions(args[2]));
            }
        }
        if (args.length == 6 && args[0].equalsIgnoreCase("modifiers") && args[1].equalsIgnoreCase("config")) {
            if (args[3].equalsIgnoreCase("define")) {
                // For define, the sixth argument is the type, suggested from the fixed
                // settingTypes list.
                return CommandSupport.partial(args[5], settingTypes());
            }
        }
        return null;
    }

    /** Every declarable setting type, for the tab completion. */
    private static java.util.List<String> settingTypes() {
        // A fixed list of names; ModifierSettingType.parse is what decides which names define
        // accepts.
        return java.util.List.of("BOOLEAN", "INTEGER", "DOUBLE", "STRING", "ENUM",
                "MATERIAL", "BLOCK", "SOLID_BLOCK", "COLOR", "LIST", "EFFECTS",
                "ITEMS", "WEIGHTED_ITEM", "MESSAGE", "SOUND");
    }

    /** The top-level setting entries of a modifier, for tab completion. */
    private List<String> settingPathOptions(String id) {
        List<String> options = new ArrayList<>();
        for (var child : this.config.modifiers().settings().settingLevel(id, null)) {
            options.add(child.getKey());
        }
        // Sorted ignoring case so the suggestion order does not depend on how settingLevel orders
        // its children.
        options.sort(String.CASE_INSENSITIVE_ORDER);
        return options;
    }
}
