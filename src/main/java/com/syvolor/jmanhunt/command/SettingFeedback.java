package com.syvolor.jmanhunt.command;

import com.syvolor.jmanhunt.message.MessageService;
import com.syvolor.jmanhunt.message.MessagesConfig;
import com.syvolor.jmanhunt.message.SoundService;
import com.syvolor.libs.okaeri.configs.OkaeriConfig;
import com.syvolor.libs.okaeri.configs.annotation.CustomKey;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Map;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * The replies to setting edits of {@code /manhunt config} and {@code /manhunt override}: a value
 * shown, set or cleared, and a refusal named by a message key such as
 * {@code manhunt.setting-unknown}. A refusal key is looked up in the sender's catalogue by its
 * section and file key; the lines the catalogue does not carry yet fall back to the English
 * templates below.
 */
public final class SettingFeedback {

    /** English lines for the keys and replies the message catalogue has no entry for. */
    private static final Map<String, String> FALLBACK = Map.ofEntries(
            Map.entry("manhunt.setting-unknown", "{prefix}{error-color}Unknown setting: <white>{path}</white>{error-color}."),
            Map.entry("manhunt.setting-not-editable", "{prefix}{error-color}The setting <white>{path}</white>{error-color} cannot be changed by command."),
            Map.entry("manhunt.setting-save-failed", "{prefix}{error-color}The settings file could not be saved: {reason}"),
            Map.entry("manhunt.setting-invalid-boolean", "{prefix}{error-color}Expected true or false."),
            Map.entry("manhunt.setting-invalid-number", "{prefix}{error-color}Expected a number."),
            Map.entry("manhunt.setting-invalid-length", "{prefix}{error-color}The text must be between {min} and {max} characters long."),
            Map.entry("manhunt.setting-invalid-option", "{prefix}{error-color}Pick one of: <white>{valid}</white>{error-color}."),
            Map.entry("manhunt.setting-invalid-material", "{prefix}{error-color}Unknown material: <white>{input}</white>{error-color}."),
            Map.entry("manhunt.setting-out-of-range", "{prefix}{error-color}The value must be between {min} and {max}."),
            Map.entry("setting-shown", "{prefix}{plain-color}<white>{path}</white> = <white>{value}</white>"),
            Map.entry("setting-changed", "{prefix}{plain-color}Set <white>{path}</white> from <white>{old}</white> to <white>{value}</white>{plain-color}."),
            Map.entry("override-setting-set", "{prefix}{plain-color}Lobby <white>{lobby}</white>{plain-color}: <white>{path}</white> = <white>{value}</white>{plain-color}."),
            Map.entry("override-value-set", "{prefix}{plain-color}Lobby <white>{lobby}</white>{plain-color}: <white>{modifier}</white> {path} = <white>{value}</white>{plain-color}."),
            Map.entry("override-value-cleared", "{prefix}{plain-color}Lobby <white>{lobby}</white>{plain-color}: cleared <white>{modifier}</white> {path}{plain-color}."),
            Map.entry("override-cleared", "{prefix}{plain-color}Lobby <white>{lobby}</white>{plain-color}: cleared <white>{count}</white>{plain-color} override(s) of <white>{what}</white>{plain-color}."));

    private final MessageService messages;
    private final SoundService sounds;

    public SettingFeedback(MessageService messages, SoundService sounds) {
        this.messages = messages;
        this.sounds = sounds;
    }

    /** Shows a setting's current value. */
    public void settingShown(CommandSender sender, String path, String value) {
        send(sender, "setting-shown", Map.of("path", path, "value", value));
        neutral(sender);
    }

    /** Confirms a global setting change. */
    public void settingChanged(CommandSender sender, String path, String oldValue, String value) {
        send(sender, "setting-changed", Map.of("path", path, "old", oldValue, "value", value));
        neutral(sender);
    }

    /** Confirms a per-lobby setting override. */
    public void overrideSettingSet(CommandSender sender, int lobby, String path, String value) {
        send(sender, "override-setting-set", Map.of("lobby", String.valueOf(lobby), "path", path, "value", value));
        neutral(sender);
    }

    /** Confirms a per-lobby modifier setting value. */
    public void overrideValueSet(CommandSender sender, int lobby, String mod, String path, String value) {
        send(sender, "override-value-set",
                Map.of("lobby", String.valueOf(lobby), "modifier", mod, "path", path, "value", value));
        neutral(sender);
    }

    /** Confirms that one per-lobby modifier setting value was removed. */
    public void overrideValueCleared(CommandSender sender, int lobby, String mod, String path) {
        send(sender, "override-value-cleared", Map.of("lobby", String.valueOf(lobby), "modifier", mod, "path", path));
        neutral(sender);
    }

    /** Reports how many overrides a clear of {@code what} removed (zero when there were none). */
    public void overrideCleared(CommandSender sender, int lobby, String what, int removed) {
        send(sender, "override-cleared",
                Map.of("lobby", String.valueOf(lobby), "what", what, "count", String.valueOf(removed)));
        neutral(sender);
    }

    /** Sends the refusal a setting write reported through its message key. */
    public void refused(CommandSender sender, String messageKey, Map<String, String> placeholders) {
        send(sender, messageKey, placeholders == null ? Map.of() : placeholders);
        if (sounds != null && sender instanceof Player player) {
            sounds.playAngrySound(player);
        }
    }

    private void send(CommandSender sender, String key, Map<String, String> values) {
        String template = lookup(messages.viewFor(sender), key);
        if (template == null) {
            template = FALLBACK.getOrDefault(key, "{prefix}{error-color}" + key);
        }
        messages.messageRaw(sender, template, values);
    }

    private void neutral(CommandSender sender) {
        if (sounds != null && sender instanceof Player player) {
            sounds.playNeutralSound(player);
        }
    }

    /** The string at a dotted file-key path of the catalogue, or null when there is none. */
    private static String lookup(MessagesConfig view, String key) {
        if (view == null || key == null) {
            return null;
        }
        Object node = view;
        for (String part : key.split("\\.")) {
            if (!(node instanceof OkaeriConfig section)) {
                return null;
            }
            node = child(section, part);
            if (node == null) {
                return null;
            }
        }
        return node instanceof String text ? text : null;
    }

    private static Object child(OkaeriConfig section, String key) {
        for (Class<?> type = section.getClass(); type != null && type != OkaeriConfig.class;
                type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic()) {
                    continue;
                }
                CustomKey custom = field.getAnnotation(CustomKey.class);
                String name = custom == null ? field.getName() : custom.value();
                if (!name.equals(key)) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    return field.get(section);
                } catch (IllegalAccessException | RuntimeException unreadable) {
                    return null;
                }
            }
        }
        return null;
    }
}
