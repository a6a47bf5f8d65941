package com.syvolor.jmanhunt.message;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Renders one message template per distinct recipient language, then fans
 * the result out. The template and slot values are resolved once per language
 * group, and only groups that actually have a recipient get an entry.
 */
final class PerLanguageFanout {

    /**
     * Static helpers only; never instantiated.
     */
    private PerLanguageFanout() {}

    /**
     * Groups recipients by their resolved catalogue, preserving encounter order.
     * Null recipients are skipped.
     */
    private static Map<MessagesConfig, List<Player>> groups(
            MessageService messages, Collection<? extends Player> recipients) {
        // Catalogues are the map keys, so recipients are grouped by catalogue instance rather than
        // by language code.
        Map<MessagesConfig, List<Player>> grouped = new LinkedHashMap<>();
        for (Player recipient : recipients) {
            if (recipient == null) {
                continue;
            }
            // A null catalogue for a recipient is still a valid key, so those players form a group
            // of their own.
            grouped.computeIfAbsent(messages.configFor(recipient), key -> new ArrayList<>())
                    .add(recipient);
        }
        return grouped;
    }

    /** Renders once per language group present in {@code recipients}, then sends. */
    static void sendToEach(
            MessageService messages,
            Collection<? extends Player> recipients,
            Function<MessagesConfig, String> template,
            Map<String, String> values) {
        // The fixed map is wrapped as a function returning the same values for every language.
        sendToEach(messages, recipients, template, language -> values);
    }

    /**
     * The catalogue view the sender should read lines from: the player's
     * resolved language, or the server-language catalogue for a console sender
     * or a player without a view. Never null.
     */
    static MessagesConfig viewFor(MessageService messages, CommandSender sender) {
        if (sender instanceof Player player) {
            MessagesConfig view = messages.configFor(player);
            if (view != null) {
                return view;
            }
        }
        MessagesConfig server = messages.serverConfig();
        // Without a server catalogue, fall back to the built-in defaults.
        return server == null ? new MessagesConfig() : server;
    }

    /**
     * Renders once per language group present in {@code recipients}, then sends. A
     * template or value function that throws skips just that group; the remaining
     * languages still receive their line. Blank templates are skipped as well.
     */
    static void sendToEach(
            MessageService messages,
            Collection<? extends Player> recipients,
            Function<MessagesConfig, String> template,
            Function<MessagesConfig, Map<String, String>> values) {
        // A null template or no recipients sends nothing and does not even build the groups.
        if (recipients == null || recipients.isEmpty() || template == null) {
            return;
        }
        for (Map.Entry<MessagesConfig, List<Player>> group
                : groups(messages, recipients).entrySet()) {
            String raw;
            Map<String, String> slots;
            try {
                raw = template.apply(group.getKey());
                slots = values == null ? Map.of() : values.apply(group.getKey());
            } catch (RuntimeException bad) {
                continue;
            }
            // A value function returning null is treated as having no slots.
            if (slots == null) {
                slots = Map.of();
            }
            if (messages.blank(raw)) {
                continue;
            }
            // Rendered once per group, so three players sharing a language cost one render.
            Component rendered = messages.componentRaw(raw, slots);
            for (Player recipient : group.getValue()) {
                recipient.sendMessage(rendered);
            }
        }
    }

    /**
     * Renders {@code template} for every online player in that player's language,
     * and once more in the server language for the console.
     */
    static void broadcastEach(
            MessageService messages,
            Function<MessagesConfig, String> template,
            Map<String, String> values) {
        broadcastEach(messages, template, language -> values);
    }

    /**
     * Renders a line for a single player: in the player's resolved language, or
     * the server-language catalogue when the player has no view.
     */
    static void messageEach(
            MessageService messages,
            Player viewer,
            Function<MessagesConfig, String> template,
            Function<MessagesConfig, Map<String, String>> values) {
        if (viewer == null || template == null) {
            return;
        }
        // Unlike viewFor, there is no built-in fallback here, so the view can still be null if the
        // server catalogue is also null.
        MessagesConfig view = messages.configFor(viewer);
        if (view == null) {
            view = messages.serverConfig();
        }
        String raw;
        Map<String, String> slots;
        try {
            raw = template.apply(view);
            slots = values == null ? Map.of() : values.apply(view);
        } catch (RuntimeException bad) {
            return; // a failing template or value function drops the line
        }
        if (slots == null) {
            slots = Map.of();
        }
        if (messages.blank(raw)) {
            return;
        }
        viewer.sendMessage(messages.componentRaw(raw, slots));
    }

    /**
     * Sends an already-built component line to each recipient, building the
     * line once per recipient language.
     */
    static void sendToEachComponent(
            MessageService messages,
            Collection<? extends Player> recipients,
            Function<MessagesConfig, Component> line) {
        if (recipients == null || recipients.isEmpty() || line == null) {
            return;
        }
        for (Map.Entry<MessagesConfig, List<Player>> group
                : groups(messages, recipients).entrySet()) {
            Component rendered;
            try {
                rendered = line.apply(group.getKey());
            } catch (RuntimeException bad) {
                continue; // a broken line skips that group, not the fan-out
            }
            // A null component skips the group the same way a thrown exception does.
            if (rendered == null) {
                continue;
            }
            for (Player recipient : group.getValue()) {
                recipient.sendMessage(rendered);
            }
        }
    }

    /**
     * The per-language broadcast, with per-language slot values computed against
     * the same view the line is rendered from. Online players get their own
     * language; the console gets one render in the server language. A throwing
     * template or value function skips that language's line, never the fan-out.
     */
    static void broadcastEach(
            MessageService messages,
            Function<MessagesConfig, String> template,
            Function<MessagesConfig, Map<String, String>> values) {
        // Players are sent to first, so a failing console render never holds back the players'
        // lines.
        sendToEach(messages, Bukkit.getOnlinePlayers(), template, values);

        if (template == null) {
            return;
        }
        // The console always uses the server catalogue, even when no player shares that language.
        MessagesConfig server = messages.serverConfig();
        String raw;
        Map<String, String> slots;
        try {
            raw = template.apply(server);
            slots = values == null ? Map.of() : values.apply(server);
        } catch (RuntimeException bad) {
            return;
        }
        if (slots == null) {
            slots = Map.of();
        }
        if (!messages.blank(raw)) {
            Bukkit.getConsoleSender()
                    .sendMessage(messages.componentRaw(raw, slots));
        }
    }
}
