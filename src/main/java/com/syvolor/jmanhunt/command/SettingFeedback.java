package com.syvolor.jmanhunt.command;

import com.syvolor.jmanhunt.config.ConfigService;
import com.syvolor.jmanhunt.message.MessageService;
import com.syvolor.jmanhunt.message.MessagesConfig;
import com.syvolor.jmanhunt.message.SoundService;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * The replies to setting edits of {@code /manhunt config} and {@code /manhunt override}: a value
 * shown, set or cleared, and a refusal named by a message key such as
 * {@code manhunt.setting-unknown}. A refusal key is looked up in the sender's catalogue by its
 * section and file key.
 */
public final class SettingFeedback {

    /**
     * The config path that turns the admin announcement on or off.
     */
    static final String ANNOUNCE_CHANGES = "settings.server.announce.config-changes";

    private final MessageService messages;
    private final SoundService sounds;
    private final ConfigService config;

    public SettingFeedback(MessageService messages, SoundService sounds, ConfigService config) {
        this.messages = messages;
        this.sounds = sounds;
        this.config = config;
    }

    /** Shows a setting's current value. */
    public void settingShown(CommandSender sender, String path, String value) {
        // Each reply is worded from the sender's own catalogue view.
        messages.messageRaw(sender, view(sender).getManhunt().getSettingShown(), Map.of("path", path, "value", value));
        neutral(sender);
    }

    /**
     * Confirms a global setting change, and tells the other online admins who changed what while
     * {@code settings.server.announce.config-changes} is on.
     */
    public void settingChanged(CommandSender sender, String path, String oldValue, String value) {
        messages.messageRaw(sender, view(sender).getManhunt().getSettingChanged(),
                Map.of("path", path, "old", oldValue, "value", value));
        neutral(sender);
        // A missing setting counts as on.
        if (!config.getBoolean(ANNOUNCE_CHANGES, true)) {
            return;
        }
        for (Player admin : Bukkit.getOnlinePlayers()) {
            // The sender already got its own confirmation above, so it is skipped. The console is
            // never among online players, so a console edit reaches every admin with the
            // permission.
            if (admin != sender && admin.hasPermission(ManhuntCommand.ADMIN_PERMISSION)) {
                // Each admin reads the notice from their own catalogue view.
                messages.messageRaw(admin, view(admin).getManhunt().getSettingChangedBy(),
                        Map.of("player", sender.getName(), "path", path, "old", oldValue, "value", value));
            }
        }
    }

    /** Confirms a per-lobby setting override. */
    public void overrideSettingSet(CommandSender sender, int lobby, String path, String value) {
        messages.messageRaw(sender, view(sender).getManhunt().getOverrideSettingSet(),
                Map.of("lobby", String.valueOf(lobby), "path", path, "value", value));
        neutral(sender);
    }

    /** Confirms a per-lobby modifier setting value. */
    public void overrideValueSet(CommandSender sender, int lobby, String mod, String path, String value) {
        messages.messageRaw(sender, view(sender).getManhunt().getOverrideValueSet(),
                Map.of("lobby", String.valueOf(lobby), "modifier", mod, "path", path, "value", value));
        neutral(sender);
    }

    /** Confirms that one per-lobby modifier setting value was removed. */
    public void overrideValueCleared(CommandSender sender, int lobby, String mod, String path) {
        messages.messageRaw(sender, view(sender).getManhunt().getOverrideValueCleared(),
                Map.of("lobby", String.valueOf(lobby), "modifier", mod, "path", path));
        neutral(sender);
    }

    /** Reports how many overrides a clear of {@code what} removed (zero when there were none). */
    public void overrideCleared(CommandSender sender, int lobby, String what, int removed) {
        messages.messageRaw(sender, view(sender).getManhunt().getOverrideCleared(),
                Map.of("lobby", String.valueOf(lobby), "what", what, "count", String.valueOf(removed)));
        neutral(sender);
    }

    /** Sends the refusal a setting write reported through its message key. */
    public void refused(CommandSender sender, String messageKey, Map<String, String> placeholders) {
        // A key the message file does not carry is shown as the key itself.
        String template = lookup(view(sender), messageKey);
        // Copying into a HashMap lets the bounds entry be added, and lets null placeholders read
        // as none.
        Map<String, String> values = new HashMap<>(placeholders == null ? Map.of() : placeholders);
        // Bounds read as the language words them, an open side left out ("at least 0", not "0 to none").
        if (values.containsKey("min") || values.containsKey("max")) {
            // A missing bound reaches span as null. The last argument is true only for
            // manhunt.setting-invalid-length.
            values.put("allowed", view(sender).getWords().bounds().span(values.get("min"), values.get("max"),
                    "manhunt.setting-invalid-length".equals(messageKey)));
        }
        // The fallback prints the raw key after the prefix and the error colour.
        messages.messageRaw(sender, template == null ? "{prefix}{error-color}" + messageKey : template, values);
        // Without a sound service, or for the console, the refusal is silent.
        if (sounds != null && sender instanceof Player player) {
            sounds.playAngrySound(player);
        }
    }

    private MessagesConfig view(CommandSender sender) {
        return messages.viewFor(sender);
    }

    private void neutral(CommandSender sender) {
        if (sounds != null && sender instanceof Player player) {
            sounds.playNeutralSound(player);
        }
    }

    /** The string at a dotted file-key path of the catalogue, or null when there is none. */
    private static String lookup(MessagesConfig view, String key) {
        // A section, a list or a number at the path counts as absent.
        return ConfigService.valueAt(view, key) instanceof String text ? text : null;
    }
}
