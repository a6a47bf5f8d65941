/*
 * Manages each lobby's overrides of global settings and modifier toggles through OverrideService.
 * execute checks the permission and the edition's lobbyOverrides flag. It then parses the lobby id
 * and dispatches on the third word to a values, setting, modifier or clear handler. Every clear is
 * gated by PendingConfirmations under a key that holds the sender, the kind of clear, the lobby
 * and the target. The first run of a clear only asks; a rerun within CONFIRM_MILLIS does the
 * removal. OverrideValuesCommand gets confirmRequired as a callback, so its clears ask the same
 * way.
 */
package com.syvolor.jmanhunt.command;

import com.syvolor.jmanhunt.config.ConfigService;
import com.syvolor.jmanhunt.edition.Edition;
import com.syvolor.jmanhunt.edition.EditionUpsell;
import com.syvolor.jmanhunt.lobby.LobbyService;
import com.syvolor.jmanhunt.lobby.config.OverrideService;
import com.syvolor.jmanhunt.message.ListFormatter;
import com.syvolor.jmanhunt.message.MessageService;
import com.syvolor.jmanhunt.message.MessagesConfig;
import com.syvolor.jmanhunt.message.ModifiersMessages;
import com.syvolor.jmanhunt.message.SoundService;
import com.syvolor.jmanhunt.message.WordsMessages;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.OptionalInt;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * {@code /manhunt override <lobby> ...}: a lobby's own settings and modifier toggles over the
 * global ones. {@code setting <path> [value]} shows or sets a setting override,
 * {@code modifier <id> [on|off]} a modifier toggle, {@code values ...} goes to
 * {@link OverrideValuesCommand}, and {@code clear <setting <path>|modifier <id>|preset <id>|modifiers|all>}
 * drops overrides after the sender runs it a second time. Needs {@value #PERMISSION}; per-lobby
 * overrides are a premium feature.
 */
public final class OverrideCommand {
    /**
     * Checked by both execute and complete.
     */
    public static final String PERMISSION = "jmanhunt.command.override";

    /** How long a clear waits for its rerun. */
    private static final long CONFIRM_MILLIS = 10_000L;

    /** The message wiring of the override tree. */
    public record OverrideTexts(MessageService messages, ModifiersMessages modifiers, SoundService sounds) {}

    private final OverrideService overrides;
    private final ConfigService config;
    private final LobbyService lobbies;
    private final Edition edition;
    private final OverrideTexts texts;
    private final SettingFeedback feedback;
    /**
     * Every key this class stores here starts with "override|".
     */
    private final PendingConfirmations confirms;
    private final OverrideValuesCommand values;

    public OverrideCommand(OverrideService overrides, ConfigService config, LobbyService lobbies, Edition edition,
                           OverrideTexts texts, SettingFeedback feedback, PendingConfirmations confirms) {
        this.overrides = overrides;
        this.config = config;
        this.lobbies = lobbies;
        this.edition = edition;
        this.texts = texts;
        this.feedback = feedback;
        this.confirms = confirms;
        // Passing confirmRequired lets the values branch share this class's confirmation keys and
        // ask message.
        this.values = new OverrideValuesCommand(overrides, config, texts, feedback, this::confirmRequired);
    }

    /** Runs the tree; {@code args[0]} is the {@code override} word. Always true. */
    public boolean execute(CommandSender sender, String[] args) {
        MessagesConfig view = texts.messages().viewFor(sender);
        if (!sender.hasPermission(PERMISSION)) {
            texts.messages().messageRaw(sender, view.getCommand().getNoPermission());
            return true;
        }
        // A null edition skips the gate; a refusal plays the angry sound and stops before any
        // argument is read.
        if (edition != null && !edition.lobbyOverrides()) {
            texts.messages().messageRaw(sender, new EditionUpsell(view.getUpsell())
                    .refusal(view.getUpsell().getSubjectLobbyOverrides(), view.getUpsell().getBlockerLobbyOverrides()));
            angry(sender);
            return true;
        }
        // At least a lobby id and a branch word are needed after "override".
        if (args.length < 3) {
            return usage(sender);
        }
        // An id that LobbyService cannot parse shows the usage, the same as a missing word.
        OptionalInt parsed = LobbyService.parseId(args[1]);
        if (parsed.isEmpty()) {
            return usage(sender);
        }
        int lobby = parsed.getAsInt();
        // For "override 2 setting a.b 5", lobby is 2 and rest is ["a.b", "5"].
        String[] rest = Arrays.copyOfRange(args, 3, args.length);
        // The branch word is matched in any case.
        return switch (args[2].toLowerCase(Locale.ROOT)) {
            case "values" -> values.execute(sender, lobby, rest);
            case "setting" -> setting(sender, lobby, rest);
            case "modifier" -> modifier(sender, lobby, rest, view);
            case "clear" -> clear(sender, lobby, rest, view);
            default -> usage(sender);
        };
    }

    /** {@code setting <path> [value...]}: shows the lobby's override, or stores a new one. */
    private boolean setting(CommandSender sender, int lobby, String[] rest) {
        if (rest.length < 1) {
            return usage(sender);
        }
        String path = rest[0];
        // With only a path, the reply shows the lobby's own override, or otherwise the global
        // value from config.getValue(path).
        if (rest.length == 1) {
            Optional<Object> own = overrides.setting(lobby, path);
            if (own.isPresent()) {
                feedback.settingShown(sender, path, ConfigService.displayValue(own.get()));
            } else {
                texts.messages().messageRaw(sender, texts.messages().viewFor(sender).getManhunt().getOverrideSettingNone(),
                        Map.of("lobby", String.valueOf(lobby), "path", path,
                                "value", ConfigService.displayValue(config.getValue(path))));
            }
            return true;
        }
        // The remaining words are joined with single spaces, so ["p", "x", "y"] sets path p to "x
        // y"; OverrideService parses and checks the value.
        String raw = String.join(" ", Arrays.copyOfRange(rest, 1, rest.length));
        ConfigService.SetOutcome outcome = overrides.setSetting(lobby, path, raw);
        if (!outcome.ok()) {
            // A refusal passes on the service's message key and placeholders unchanged.
            feedback.refused(sender, outcome.messageKey(), outcome.placeholders());
            return true;
        }
        // The reply shows the stored newValue, not the raw text typed.
        feedback.overrideSettingSet(sender, lobby, path, ConfigService.displayValue(outcome.newValue()));
        return true;
    }

    /** {@code modifier <id> [on|off]}: shows or sets the lobby's toggle of a modifier. */
    private boolean modifier(CommandSender sender, int lobby, String[] rest, MessagesConfig view) {
        if (rest.length < 1 || rest.length > 2) {
            return usage(sender);
        }
        String id = rest[0];
        // An unknown id stops here with no sound and no change.
        if (!config.hasModifier(id)) {
            texts.messages().messageRaw(sender, view.getModifiers().getUnknownModifier(), Map.of("name", id,
                    "valid", validNames(view)));
            return true;
        }
        // When a state is given, it is stored first and execution falls through to the same state
        // reply as a plain query.
        if (rest.length == 2) {
            Boolean state = ModifiersCommand.parseState(rest[1]);
            if (state == null) {
                return usage(sender);
            }
            if (!overrides.setModifierOverride(lobby, id, state)) {
                // The enable guard refused: the edition's cap of enabled modifiers is reached.
                texts.messages().messageRaw(sender, new EditionUpsell(view.getUpsell())
                        .refusal(view.getUpsell().getSubjectEnabling().replace("{name}", config.modifiers().metaName(id)),
                                view.getUpsell().getBlockerEditionModifierLimit()));
                angry(sender);
                return true;
            }
        }
        // The reply shows the effective state from modifierEnabled and names its source: the
        // lobby's own toggle when one exists, else the global state.
        boolean own = overrides.hasModifierOverride(lobby, id);
        WordsMessages words = view.getWords();
        texts.messages().messageRaw(sender, view.getManhunt().getOverrideModifierState(),
                Map.of("lobby", String.valueOf(lobby),
                        "name", config.modifiers().metaName(id),
                        "state", overrides.modifierEnabled(lobby, id) ? words.getStateOn() : words.getStateOff(),
                        "source", own ? view.getManhunt().getOverrideSourceOverride() : view.getManhunt().getOverrideSourceGlobal()));
        neutral(sender);
        return true;
    }

    /** {@code clear ...}: drops overrides once the sender confirmed by running it again. */
    private boolean clear(CommandSender sender, int lobby, String[] rest, MessagesConfig view) {
        WordsMessages words = view.getWords();
        // "all" uses an empty path, which matches every setting override, and clears every
        // modifier toggle together with its values. For example, 3 settings, 2 toggles and 4
        // values report 9 removed.
        if (rest.length == 1 && rest[0].equalsIgnoreCase("all")) {
            if (confirmRequired(sender, lobby, "all|" + lobby, words.getOverrideWhatEveryOverride())) {
                return true;
            }
            int removed = clearSettingsUnder(lobby, "") + clearModifiers(lobby, config.modifierNames(), true);
            feedback.overrideCleared(sender, lobby, words.getOverrideWhatEveryOverride(), removed);
            return true;
        }
        // "modifiers" clears toggles only; withValues is false, so per-lobby values stay.
        if (rest.length == 1 && rest[0].equalsIgnoreCase("modifiers")) {
            String what = words.getOverrideWhatAllModifierOverrides();
            if (confirmRequired(sender, lobby, "modifiers|" + lobby, what)) {
                return true;
            }
            feedback.overrideCleared(sender, lobby, what, clearModifiers(lobby, config.modifierNames(), false));
            return true;
        }
        // The remaining forms need exactly a kind and a target.
        if (rest.length != 2) {
            return usage(sender);
        }
        String target = rest[1];
        switch (rest[0].toLowerCase(Locale.ROOT)) {
            case "setting" -> {
                String what = words.getOverrideWhatOverridesUnder().replace("{path}", target);
                // The target is part of the key, so confirming one path never confirms a clear of
                // another path.
                if (confirmRequired(sender, lobby, "setting|" + lobby + "|" + target, what)) {
                    return true;
                }
                feedback.overrideCleared(sender, lobby, what, clearSettingsUnder(lobby, target));
                return true;
            }
            case "modifier" -> {
                // The id is checked before confirmRequired, so an unknown id never starts a
                // pending confirmation.
                if (!config.hasModifier(target)) {
                    texts.messages().messageRaw(sender, view.getModifiers().getUnknownModifier(),
                            Map.of("name", target, "valid", validNames(view)));
                    return true;
                }
                String what = words.getOverrideWhatModifierOverride().replace("{id}", target);
                if (confirmRequired(sender, lobby, "modifier|" + lobby + "|" + target, what)) {
                    return true;
                }
                feedback.overrideCleared(sender, lobby, what, clearModifiers(lobby, List.of(target), false));
                return true;
            }
            case "preset" -> {
                // An unknown preset shows the usage rather than the unknown-modifier list.
                if (!config.modifiers().presetNames().contains(target)) {
                    return usage(sender);
                }
                String what = words.getOverrideWhatPresetOverrides().replace("{id}", target);
                if (confirmRequired(sender, lobby, "preset|" + lobby + "|" + target, what)) {
                    return true;
                }
                // A preset clear walks its transitive members and drops their values as well as
                // their toggles.
                feedback.overrideCleared(sender, lobby, what,
                        clearModifiers(lobby, config.modifiers().transitiveMembers(target), true));
                return true;
            }
            default -> {
                return usage(sender);
            }
        }
    }

    /** Removes the lobby's setting overrides at or under {@code path} (all of them for ""). */
    private int clearSettingsUnder(int lobby, String path) {
        // The count is the number of removals clearSetting reports, not the number of keys that
        // matched.
        int removed = 0;
        for (String key : overrides.settings(lobby).keySet()) {
            // Matches the path itself or anything below it at a dot: "a" matches "a" and "a.b" but
            // not "ab".
            if (path.isEmpty() || key.equals(path) || key.startsWith(path + ".")) {
                if (overrides.clearSetting(lobby, key)) {
                    removed++;
                }
            }
        }
        return removed;
    }

    /** Removes the lobby's toggles of the modifiers, and with {@code withValues} their values too. */
    private int clearModifiers(int lobby, Iterable<String> ids, boolean withValues) {
        int removed = 0;
        for (String id : ids) {
            // A toggle adds one when the service reports a removal; clearLobbyValues adds its own
            // count.
            if (overrides.clearModifierOverride(lobby, id)) {
                removed++;
            }
            if (withValues) {
                removed += overrides.clearLobbyValues(lobby, id);
            }
        }
        return removed;
    }

    /**
     * True when the clear must stop here: the first run of a clear asks for its rerun. The key
     * holds the sender, so one sender's ask never confirms another's.
     */
    private boolean confirmRequired(CommandSender sender, int lobby, String key, String description) {
        // A true answer from confirm lets the clear go on. Otherwise the ask is sent with a
        // neutral sound. A full key reads like "override|<sender>|setting|3|a.b".
        if (confirms.confirm("override|" + sender.getName() + "|" + key, CONFIRM_MILLIS)) {
            return false;
        }
        texts.messages().messageRaw(sender, texts.messages().viewFor(sender).getManhunt().getOverrideClearConfirm(),
                Map.of("what", description, "lobby", String.valueOf(lobby)));
        neutral(sender);
        return true;
    }

    /** Completes the tree; {@code args[0]} is the {@code override} word. */
    public List<String> complete(CommandSender sender, String[] args) {
        if (!sender.hasPermission(PERMISSION)) {
            return List.of();
        }
        // Second word: lobby ids from LobbyService. Third word: the four branch names.
        if (args.length == 2) {
            return CommandSupport.partial(args[1], CommandSupport.lobbyIdOptions(lobbies));
        }
        if (args.length == 3) {
            return CommandSupport.partial(args[2], List.of("setting", "modifier", "values", "clear"));
        }
        String branch = args[2].toLowerCase(Locale.ROOT);
        // Values completes get, set and clear at the fourth word; later words go to its own
        // completer, and a null answer becomes an empty list.
        if (branch.equals("values")) {
            if (args.length == 4) {
                return CommandSupport.partial(args[3], List.of("get", "set", "clear"));
            }
            List<String> out = values.completeValuesTab(args);
            return out == null ? List.of() : out;
        }
        // Only the path is completed; setting values get no suggestions.
        if (branch.equals("setting") && args.length == 4) {
            return CommandSupport.partial(args[3], ManhuntCommand.settingPaths(config));
        }
        if (branch.equals("modifier")) {
            if (args.length == 4) {
                return CommandSupport.partial(args[3], sortedNames());
            }
            if (args.length == 5) {
                return CommandSupport.partial(args[4], List.of("on", "off"));
            }
        }
        if (branch.equals("clear")) {
            if (args.length == 4) {
                return CommandSupport.partial(args[3], List.of("setting", "modifier", "preset", "modifiers", "all"));
            }
            // The fifth word depends on the clear kind; "modifiers" and "all" take no target, so
            // they get nothing.
            if (args.length == 5) {
                return switch (args[3].toLowerCase(Locale.ROOT)) {
                    case "setting" -> CommandSupport.partial(args[4], ManhuntCommand.settingPaths(config));
                    case "modifier" -> CommandSupport.partial(args[4], sortedNames());
                    // The preset names are copied into a list before being passed to partial.
                    case "preset" -> CommandSupport.partial(args[4], new ArrayList<>(config.modifiers().presetNames()));
                    default -> List.of();
                };
            }
        }
        return List.of();
    }

    /**
     * The names are modifier ids only, sorted, and joined with the view's list words.
     */
    private String validNames(MessagesConfig view) {
        return ListFormatter.joinOxford(sortedNames(), view.getWords().getListComma(), view.getWords().getListAnd());
    }

    /**
     * A fresh copy is sorted case-insensitively on each call.
     */
    private List<String> sortedNames() {
        List<String> names = new ArrayList<>(config.modifierNames());
        names.sort(String.CASE_INSENSITIVE_ORDER);
        return names;
    }

    /**
     * Every malformed form ends here with the root usage text and the angry sound.
     */
    private boolean usage(CommandSender sender) {
        texts.messages().messageRaw(sender, texts.messages().viewFor(sender).getManhunt().getOverrideRootUsage());
        angry(sender);
        return true;
    }

    /**
     * Sounds are optional; only player senders hear them.
     */
    private void neutral(CommandSender sender) {
        if (texts.sounds() != null && sender instanceof Player player) {
            texts.sounds().playNeutralSound(player);
        }
    }

    private void angry(CommandSender sender) {
        if (texts.sounds() != null && sender instanceof Player player) {
            texts.sounds().playAngrySound(player);
        }
    }
}
