/*
 * Checks message text in three ways. Two scripted sessions show placeholder filling and that an
 * edited language file is picked up by /mh reload. A MessageService built by hand shows that each
 * recipient gets their own chosen language on the paid edition, while the free edition sends only
 * the server language.
 */
package com.syvolor.jmanhunt.message;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syvolor.jmanhunt.StandInPlay;
import com.syvolor.jmanhunt.edition.Edition;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MessageServiceTest {

    @Test
    void aPlayerIsSentTheServerLanguageTextWithItsPlaceholdersFilled(@TempDir Path server) throws Exception {
        String out = StandInPlay.play(server, "join Alice", "op Alice", "Alice /mh lobby join 1 Alice", "stop");
        assertTrue(out.contains("[Alice] chat: [Manhunt] You joined lobby 1.\n"), out);
    }

    @Test
    void aTextChangedInTheMessagesFileShowsAfterAReload(@TempDir Path server) throws Exception {
        Path lang = server.resolve("plugins/JManhunt/lang/en-us.yml");
        String out = StandInPlay.play(server, line -> {
            // The file is rewritten only as the reload line is reached. By then the first join has
            // already shown the old text, so only the reload can bring in the new wording.
            if (!line.equals("Alice /mh reload")) return;
            try {
                Files.writeString(lang, Files.readString(lang).replace("You joined lobby", "Welcome to lobby"));
            } catch (IOException failed) {
                throw new UncheckedIOException(failed);
            }
        }, "join Alice", "op Alice", "Alice /mh lobby join 1 Alice", "Alice /mh lobby leave",
                "Alice /mh reload", "tick 5", "Alice /mh lobby join 1 Alice", "stop");
        String afterReload = out.substring(out.indexOf("> Alice /mh reload"));
        // The first assertion searches the whole log for the old text; the second searches only
        // from the reload on.
        assertTrue(out.contains("[Alice] chat: [Manhunt] You joined lobby 1."), out);
        assertTrue(afterReload.contains("[Alice] chat: [Manhunt] Welcome to lobby 1."), out);
    }

    @Test
    void eachLanguageAmongTheRecipientsGetsItsOwnTextAndTheFreeEditionSendsOnlyTheServerLanguage(@TempDir Path data)
            throws IOException {
        Files.createDirectories(data.resolve("lang"));
        // The German file holds only lobby-joined, the one text sent below.
        Files.writeString(data.resolve("lang/de-de.yml"), "manhunt:\n  lobby-joined: '{prefix}Du bist Lobby {lobby} beigetreten.'\n");
        // The server language is EN_US, and the resource lookup returns null for any name. So only
        // lang files on disk and built-in defaults are used.
        MessagesRegistrar files = new MessagesRegistrar(data, Logger.getLogger("test"), () -> "EN_US", name -> null);
        files.register();
        MessageService messages = new MessageService();
        messages.reload(files.getMessagesConfig());
        // A new Server is set so Alice and Bob start with no received messages.
        Bukkit.setServer(new Server());
        Player alice = Bukkit.getServer().join("Alice");
        Player bob = Bukkit.getServer().join("Bob");
        // Only Alice has a chosen language, "de". chosen::get gives null for Bob, so he gets the
        // server language.
        Map<UUID, String> chosen = Map.of(alice.getUniqueId(), "de");

        // PAID runs before FREE, so each player's received list holds the paid send first and then
        // the free one.
        for (Edition edition : List.of(Edition.PAID, Edition.FREE)) {
            // The third argument is true only for an edition that does not refuse paid content.
            // For FREE it is false, and Alice gets English as well. Her bare "de" still finds
            // lang/de-de.yml.
            messages.setLocalization(new MessageService.Localization(files::configFor, chosen::get,
                    () -> !edition.refusesPaidContent()));
            messages.sendToEach(List.of(alice, bob), texts -> texts.getManhunt().getLobbyJoined(), Map.of("lobby", "2"));
        }
        assertEquals(List.of("chat: [Manhunt] Du bist Lobby 2 beigetreten.", "chat: [Manhunt] You joined lobby 2."),
                alice.takeReceived());
        assertEquals(List.of("chat: [Manhunt] You joined lobby 2.", "chat: [Manhunt] You joined lobby 2."),
                bob.takeReceived());
    }
}
