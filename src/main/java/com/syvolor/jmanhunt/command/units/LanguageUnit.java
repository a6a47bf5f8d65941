/*
 * Runs the language subcommand, which lets a player view, set or clear the language used for their
 * own messages. execute first refuses editions that block paid content, then non-players, then
 * sends control to show, to clear for "default", "server" or "auto", or to set for a normalized
 * supported code. set and clear read the stored code before writing, and changed calls the change
 * callback only when that value actually differs. Replies use the player's own command texts when
 * they can be loaded, and fall back to the shared texts otherwise.
 */
package com.syvolor.jmanhunt.command.units;

import com.syvolor.jmanhunt.command.CommandSupport;
import com.syvolor.jmanhunt.command.SubcommandUnit;
import com.syvolor.jmanhunt.edition.Edition;
import com.syvolor.jmanhunt.message.CommandMessages;
import com.syvolor.jmanhunt.message.MessageLanguages;
import com.syvolor.jmanhunt.message.MessageService;
import com.syvolor.jmanhunt.message.MessagesConfig;
import com.syvolor.jmanhunt.message.PlayerLanguage;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/** The {@code language} subcommand. */
public final class LanguageUnit implements SubcommandUnit {

    public static final String BASE_PERMISSION = "jmanhunt.command.language";

    public record LanguageDeps(
            PlayerLanguage languages,
            Edition edition,
            Supplier<String> serverLanguage,
            Consumer<Player> languageChanged) {}

    public record LanguageTexts(MessageService messages, CommandMessages command, CommandSupport support) {}

    private final PlayerLanguage languages;
    private final Edition edition;
    private final Supplier<String> serverLanguage;
    private final Consumer<Player> languageChanged;
    private final MessageService messages;
    private final CommandMessages commandTexts;
    private final CommandSupport support;

    public LanguageUnit(LanguageDeps deps, LanguageTexts texts) {
        this.languages = deps.languages();
        this.edition = deps.edition();
        this.serverLanguage = deps.serverLanguage();
        this.languageChanged = deps.languageChanged();
        this.messages = texts.messages();
        this.commandTexts = texts.command();
        this.support = texts.support();
    }

    @Override
    public String primaryName() {
        return "language";
    }

    @Override
    public Set<String> aliases() {
        return Set.of();
    }

    @Override
    public String usageArgs() {
        // Builds a hint such as "[en|de|default]" from the supported short codes.
        return "[" + String.join("|", MessageLanguages.SUPPORTED_SHORT) + "|default]";
    }

    @Override
    public boolean execute(CommandSender sender, String[] args) {
        // The edition check comes before the player check, so even the console receives the upsell
        // on a refusing edition.
        if (edition != null && edition.refusesPaidContent()) {
            return support.upsell(
                    sender, messages.upsell().getSubjectLanguage(), messages.upsell().getBlockerLanguage());
        }
        if (!(sender instanceof Player player)) {
            return support.message(sender, commandTexts.getPlayerOnly());
        }
        // "language" with no argument shows the current setting.
        if (args.length == 1) {
            return show(player);
        }
        if (args.length > 2) {
            return support.usage(sender, texts(player).getUsage(), this);
        }
        String verb = args[1].toLowerCase(Locale.ROOT);
        // These three words all reset to the server language. They are matched before normalize,
        // so they are never treated as language codes.
        if (verb.equals("default") || verb.equals("server") || verb.equals("auto")) {
            return clear(player);
        }
        // The normalized code is checked against the file list, while the error message lists the
        // short codes the player can type.
        String code = MessageLanguages.normalize(args[1]);
        if (!MessageLanguages.SUPPORTED_FILES.contains(code)) {
            support.message(
                    sender,
                    texts(player).getLanguageUnknown(),
                    Map.of("code", args[1], "codes", String.join(", ", MessageLanguages.SUPPORTED_SHORT)));
            return true;
        }
        return set(player, code);
    }

    @Override
    public List<String> complete(CommandSender sender, String[] args) {
        if (args.length != 2) {
            return List.of();
        }
        // Only the second argument is completed. Matching is by case-insensitive prefix, and
        // "default" is offered alongside the codes.
        String prefix = args[1].toLowerCase(Locale.ROOT);
        List<String> options = new ArrayList<>(MessageLanguages.SUPPORTED_SHORT);
        options.add("default");
        options.removeIf(option -> !option.startsWith(prefix));
        return options;
    }

    private boolean show(Player player) {
        // A null stored code means the player has made no choice, so the server language is named
        // instead.
        String code = languages == null ? null : languages.get(player.getUniqueId());
        if (code == null) {
            support.message(
                    player, texts(player).getLanguageShowDefault(), Map.of("name", serverLanguageLabel()));
        } else {
            support.message(player, texts(player).getLanguageShow(), Map.of("name", label(code)));
        }
        return true;
    }

    private boolean set(Player player, String code) {
        // The previous value is read before the write so that changed can skip the callback when
        // nothing differs.
        String before = languages == null ? null : languages.get(player.getUniqueId());
        if (languages != null) {
            languages.set(player.getUniqueId(), code);
        }
        support.message(player, texts(player).getLanguageSet(), Map.of("name", label(code)));
        support.neutralSound(player);
        changed(player, before, code);
        return true;
    }

    private boolean clear(Player player) {
        String before = languages == null ? null : languages.get(player.getUniqueId());
        if (languages != null) {
            // Storing null removes the personal choice, so show then reports the server language.
            languages.set(player.getUniqueId(), null);
        }
        support.message(player, texts(player).getLanguageCleared(), Map.of("name", serverLanguageLabel()));
        support.neutralSound(player);
        changed(player, before, null);
        return true;
    }

    private void changed(Player player, String before, String code) {
        // Nothing happens when no callback is set or when the value is unchanged, for example
        // setting the same code twice or clearing when nothing was stored.
        if (languageChanged == null || Objects.equals(before, code)) {
            return;
        }
        try {
            // A failing callback is swallowed, so the confirmation already sent still stands and
            // the command returns true.
            languageChanged.accept(player);
        } catch (RuntimeException ignored) {
        }
    }

    private static String label(String code) {
        // Formats a label such as the native name followed by the display name in parentheses.
        return MessageLanguages.nativeName(code) + " (" + MessageLanguages.display(code) + ")";
    }

    private String serverLanguageLabel() {
        String raw = null;
        if (serverLanguage != null) {
            try {
                raw = serverLanguage.get();
            } catch (RuntimeException bad) {
                raw = null;
            }
        }
        return label(MessageLanguages.normalize(raw));
    }

    private CommandMessages texts(CommandSender sender) {
        // A failure or null config while loading the player's texts falls back to the shared
        // command texts, so replies never fail for that reason.
        if (sender instanceof Player player && messages != null) {
            try {
                MessagesConfig config = messages.configFor(player);
                if (config != null) {
                    return config.getCommand();
                }
            } catch (RuntimeException ignored) {
            }
        }
        return commandTexts;
    }
}
