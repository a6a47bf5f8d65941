/*
 * Handles the modifiers subcommand and changes global modifier state. execute first resolves the
 * sender's message view and checks the permission. It then lists everything, hands the config
 * branch to ModifierConfigCommands, or reads or sets the state of one id. An id that names both a
 * modifier and a preset is treated as the modifier, both here and in the state reply. A refused
 * enable sends an upsell naming the edition's cap and plays the angry sound. Other finished
 * branches end with a reply and the neutral sound.
 */
package com.syvolor.jmanhunt.command;

import com.syvolor.jmanhunt.config.ConfigService;
import com.syvolor.jmanhunt.edition.Edition;
import com.syvolor.jmanhunt.edition.EditionUpsell;
import com.syvolor.jmanhunt.message.ListFormatter;
import com.syvolor.jmanhunt.message.MessageService;
import com.syvolor.jmanhunt.message.MessagesConfig;
import com.syvolor.jmanhunt.message.SoundService;
import com.syvolor.jmanhunt.message.UpsellMessages;
import com.syvolor.jmanhunt.modifiers.ModifierPresetStore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * {@code /manhunt modifiers [list | <modifier|preset> [on|off|toggle] | config <modifier> ...]}: lists the
 * loaded modifiers and presets with their global state, shows or flips one of them (a preset flips all
 * its members), and hands the
 * {@code config} branch to {@link ModifierConfigCommands}. Needs {@value #PERMISSION}.
 */
public final class ModifiersCommand {
    /**
     * Checked by both execute and complete; without it, complete offers nothing at all.
     */
    public static final String PERMISSION = "jmanhunt.modifiers";

    /** The message wiring the modifiers commands share. */
    public record ModifiersTexts(MessageService messages, SoundService sounds) {}

    private final ConfigService config;
    private final Edition edition;
    private final ModifiersTexts texts;
    private final ModifierConfigCommands configCommands;

    /**
     * The config branch shares this command's config service and message wiring.
     */
    public ModifiersCommand(ConfigService config, Edition edition, ModifiersTexts texts) {
        this.config = config;
        this.edition = edition;
        this.texts = texts;
        this.configCommands = new ModifierConfigCommands(config, texts);
    }

    /**
     * The words that read as a state: true/on/yes/enable(d) and false/off/no/disable(d). Null for
     * anything else.
     */
    public static Boolean parseState(String raw) {
        // A null word gives null, the same as an unknown word, so execute answers both with the
        // usage text.
        if (raw == null) {
            return null;
        }
        // Trimmed and lowercased first, so " On " reads as true and "1" reads as null.
        return switch (raw.trim().toLowerCase(Locale.ROOT)) {
            case "true", "on", "yes", "enable", "enabled" -> Boolean.TRUE;
            case "false", "off", "no", "disable", "disabled" -> Boolean.FALSE;
            default -> null;
        };
    }

    /** Runs the family; {@code args[0]} is the {@code modifiers} word. Always true. */
    public boolean execute(CommandSender sender, String[] args) {
        MessagesConfig view = texts.messages().viewFor(sender);
        if (!sender.hasPermission(PERMISSION)) {
            texts.messages().messageRaw(sender, view.getCommand().getNoPermission());
            return true;
        }
        // A bare "modifiers" or "modifiers list" lists; any other second word continues below.
        if (args.length == 1 || (args.length == 2 && args[1].equalsIgnoreCase("list"))) {
            return list(sender, view);
        }
        // Handled before the length cap, so config lines may run past three words; the config
        // handler sees "config" as its own first word.
        if (args[1].equalsIgnoreCase("config")) {
            return configCommands.configCommand(sender, Arrays.copyOfRange(args, 1, args.length));
        }
        if (args.length > 3) {
            return usage(sender);
        }
        String id = args[1];
        ModifierPresetStore presets = config.modifiers().presets();
        // A preset only counts when no modifier has the same id.
        boolean preset = !config.hasModifier(id) && presets.hasPreset(id);
        if (!config.hasModifier(id) && !preset) {
            // The valid names come from sortedNames, joined with the view's list comma and "and"
            // words.
            texts.messages().messageRaw(sender, view.getModifiers().getUnknownModifier(),
                    Map.of("name", id, "valid", ListFormatter.joinOxford(sortedNames(),
                            view.getWords().getListComma(), view.getWords().getListAnd())));
            return true;
        }
        // Two words only report the state; nothing is changed.
        if (args.length == 2) {
            return showState(sender, view, id);
        }
        boolean target;
        if (args[2].equalsIgnoreCase("toggle")) {
            // Toggle inverts the current state; for example, an enabled modifier gets a target of
            // false.
            target = !(preset ? presets.presetEnabled(id) : config.modifiers().isEnabled(id));
        } else {
            // Any third word other than toggle goes through parseState; an unreadable word changes
            // nothing and shows the usage.
            Boolean parsed = parseState(args[2]);
            if (parsed == null) {
                return usage(sender);
            }
            target = parsed;
        }
        // A preset's members change together: a refused enable leaves every one as it was.
        boolean allowed = preset ? config.modifiers().setPresetEnabled(id, target)
                : config.modifiers().setEnabled(id, target);
        if (!allowed) {
            // The enable guard refused: the edition's cap of enabled modifiers is reached.
            UpsellMessages upsell = view.getUpsell();
            // The subject uses the preset wording for a preset and the display name from name(id);
            // the blocker puts the edition's maxModsEnabled() into {count}.
            texts.messages().messageRaw(sender, new EditionUpsell(upsell).refusal(
                    (preset ? upsell.getSubjectEnablingPreset() : upsell.getSubjectEnabling())
                            .replace("{name}", name(id)),
                    upsell.getBlockerFreeLimitMods().replace("{count}", String.valueOf(edition.maxModsEnabled()))));
            angry(sender);
            return true;
        }
        // The state is read back from the config, so the reply shows what was stored.
        return showState(sender, view, id);
    }

    /** Completes the family; {@code args[0]} is the {@code modifiers} word. */
    public List<String> complete(CommandSender sender, String[] args) {
        if (!sender.hasPermission(PERMISSION)) {
            return List.of();
        }
        // The second word completes to list, config or a modifier name.
        if (args.length == 2) {
            List<String> options = new ArrayList<>(List.of("list", "config"));
            options.addAll(sortedNames());
            return CommandSupport.partial(args[1], options);
        }
        if (args[1].equalsIgnoreCase("config")) {
            if (args.length == 3) {
                return CommandSupport.partial(args[2], sortedNames());
            }
            // From the fourth word on, the config handler completes; a null answer becomes an
            // empty list.
            List<String> suggestions = configCommands.completeConfigTab(args);
            return suggestions == null ? List.of() : suggestions;
        }
        // on, off and toggle are offered only after a modifier id; a preset id gets no suggestions
        // here.
        if (args.length == 3 && config.hasModifier(args[1])) {
            return CommandSupport.partial(args[2], List.of("on", "off", "toggle"));
        }
        return List.of();
    }

    private boolean list(CommandSender sender, MessagesConfig view) {
        List<String> names = sortedNames();
        // With no modifiers the presets are not listed either, and no sound plays.
        if (names.isEmpty()) {
            texts.messages().messageRaw(sender, view.getModifiers().getListEmpty());
            return true;
        }
        List<String> shown = new ArrayList<>();
        for (String id : names) {
            // Each id is wrapped in green or red MiniMessage tags by its global state; an enabled
            // id "x" shows as "<green>x</green>".
            shown.add((config.modifiers().isEnabled(id) ? "<green>" : "<red>") + id
                    + (config.modifiers().isEnabled(id) ? "</green>" : "</red>"));
        }
        texts.messages().messageRaw(sender, view.getModifiers().getList(), Map.of("count", String.valueOf(names.size()),
                "modifiers", ListFormatter.joinOxford(shown, view.getWords().getListComma(), view.getWords().getListAnd())));
        // Presets keep the order of presetNames(), and their line is sent only when at least one
        // preset exists.
        List<String> presets = new ArrayList<>();
        for (String id : config.modifiers().presetNames()) {
            boolean on = config.modifiers().presets().presetEnabled(id);
            presets.add((on ? "<green>" : "<red>") + id + (on ? "</green>" : "</red>"));
        }
        if (!presets.isEmpty()) {
            texts.messages().messageRaw(sender, view.getModifiers().getListPresets(), Map.of("count", String.valueOf(presets.size()),
                    "modifiers", ListFormatter.joinOxford(presets, view.getWords().getListComma(), view.getWords().getListAnd())));
        }
        neutral(sender);
        return true;
    }

    private boolean showState(CommandSender sender, MessagesConfig view, String id) {
        // Modifier first, then preset, matching the lookup order in execute.
        boolean on = config.hasModifier(id) ? config.modifiers().isEnabled(id) : config.modifiers().presets().presetEnabled(id);
        String template = config.hasModifier(id) ? view.getModifiers().getState() : view.getModifiers().getPresetState();
        texts.messages().messageRaw(sender, template, Map.of("name", name(id),
                "state", on ? view.getWords().getStateOn() : view.getWords().getStateOff()));
        neutral(sender);
        return true;
    }

    /**
     * Resolves the view again, because callers do not pass theirs in.
     */
    private boolean usage(CommandSender sender) {
        texts.messages().messageRaw(sender, texts.messages().viewFor(sender).getModifiers().getUsage());
        angry(sender);
        return true;
    }

    /** The display name of a modifier, or else of a preset. */
    private String name(String id) {
        return config.hasModifier(id) ? config.modifiers().metaName(id) : config.modifiers().presetName(id);
    }

    /**
     * A fresh copy is made on each call, so sorting never touches the config's own collection.
     */
    private List<String> sortedNames() {
        List<String> names = new ArrayList<>(config.modifierNames());
        names.sort(String.CASE_INSENSITIVE_ORDER);
        return names;
    }

    /**
     * Sounds are optional; the console and other non-player senders never hear one.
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
