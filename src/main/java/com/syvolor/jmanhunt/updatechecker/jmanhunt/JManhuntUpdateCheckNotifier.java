/*
 * Sends one player a chat notice of a found release, filling that player's update-available text
 * with the release's severity, version and link.
 */
package com.syvolor.jmanhunt.updatechecker.jmanhunt;

import com.syvolor.jmanhunt.message.MessageService;
import com.syvolor.jmanhunt.updatechecker.UpdateCheckService;
import com.syvolor.jmanhunt.updatechecker.ports.UpdateCheckNotifier;

import java.util.Locale;
import java.util.Map;

import org.bukkit.entity.Player;

/** Tells a player of a newer release in chat, with a link to its page. */
public final class JManhuntUpdateCheckNotifier implements UpdateCheckNotifier {

    private final MessageService messages;

    public JManhuntUpdateCheckNotifier(MessageService messages) {
        this.messages = messages;
    }

    @Override
    public void tell(Player player, UpdateCheckService.Found release) {
        // The template comes from this player's own view. Severity is the enum name lowercased
        // with Locale.ROOT, so the server locale cannot change it. Map.of throws on a null version
        // or url.
        messages.messageRaw(player, messages.viewFor(player).getManhunt().getUpdateAvailable(), Map.of(
                "severity", release.severity().name().toLowerCase(Locale.ROOT),
                "version", release.version(),
                "url", release.url()));
    }
}
