/*
 * Checks how MessagesRegistrar loads lang/<code>.yml files from a data folder for a server
 * language and an edition. On the free edition, an edited prefix is set back to the default and a
 * premium server language reads as English. A language with no file falls back to the English
 * config, with one warning per code asked for. Each translation shipped as a class-path resource
 * loads with English's placeholders and no warning.
 */
package com.syvolor.jmanhunt.message;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syvolor.jmanhunt.edition.Edition;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MessagesRegistrarTest {

    @TempDir Path data;

    /**
     * setEdition comes before register so the load already sees the edition. The resource lookup
     * returns null for any name, so only files written under data count.
     */
    private MessagesRegistrar registrar(String language, Edition edition, Logger log) {
        MessagesRegistrar files = new MessagesRegistrar(data, log, () -> language, name -> null);
        files.setEdition(edition);
        files.register();
        return files;
    }

    /** A logger whose records land in {@code into}. */
    private static Logger capturing(String name, List<String> into) {
        Logger log = Logger.getLogger(name);
        // Parent handlers are off so records go only into the list. Only getMessage is kept: the
        // raw text with no level.
        log.setUseParentHandlers(false);
        log.addHandler(new Handler() {
            @Override public void publish(LogRecord record) { into.add(record.getMessage()); }
            @Override public void flush() { }
            @Override public void close() { }
        });
        return log;
    }

    /**
     * Makes the lang folder if needed and writes or replaces lang/<code>.yml.
     */
    private void write(String code, String text) throws IOException {
        Files.createDirectories(data.resolve("lang"));
        Files.writeString(data.resolve("lang/" + code + ".yml"), text);
    }

    @Test
    void theFreeEditionPutsTheDefaultPrefixBackAndPremiumKeepsTheEditedOne() throws IOException {
        String edited = "prefix: '[Mine] '\nmanhunt:\n  lobby-joined: 'You joined lobby {lobby}.'\n";
        // The default prefix is read from a new MessagesConfig, so the test does not fix its text.
        String defaultPrefix = new MessagesConfig().getPrefix();
        write("en-us", edited);
        MessagesConfig free = registrar("EN_US", Edition.FREE, Logger.getLogger("test")).getMessagesConfig();
        assertEquals(defaultPrefix, free.getPrefix());
        // The free edition keeps the edited lobby-joined text but puts "{prefix}" in front of it,
        // since the edited line had none.
        assertEquals("{prefix}You joined lobby {lobby}.", free.getManhunt().getLobbyJoined());

        // The same text is written again so the paid run starts from the edited file, whatever the
        // free run left on disk.
        write("en-us", edited);
        MessagesConfig paid = registrar("EN_US", Edition.PAID, Logger.getLogger("test")).getMessagesConfig();
        assertEquals("[Mine] ", paid.getPrefix());
        assertEquals("You joined lobby {lobby}.", paid.getManhunt().getLobbyJoined());
    }

    @Test
    void aLanguageWithoutMessagesFallsBackToEnglishWithOneWarning() {
        List<String> warnings = new ArrayList<>();
        Logger log = capturing("messages-fallback", warnings);
        // "fr_FR" is looked up as "fr-fr", lower case with a hyphen, as the first warning shows.
        MessagesRegistrar files = registrar("fr_FR", Edition.PAID, log);
        assertEquals("{prefix}{plain-color}You joined lobby <white>{lobby}</white>{plain-color}.",
                files.getMessagesConfig().getManhunt().getLobbyJoined());
        // An unknown code gets the very same English config object. Asking for "fr" twice logs
        // only one warning for it, three warnings in all.
        assertSame(files.getMessagesConfig(), files.configFor("fr"));
        assertSame(files.getMessagesConfig(), files.configFor("fr"));
        // "ru-ru" falls back here because this registrar finds no resources, although the last
        // test shows a ru-ru translation shipped with the classes.
        assertSame(files.getMessagesConfig(), files.configFor("ru-ru"));
        assertEquals(List.of("No messages for language 'fr-fr'; using English.",
                "No messages for language 'fr'; using English.",
                "No messages for language 'ru-ru'; using English."), warnings);
    }

    @Test
    void onTheFreeEditionAPremiumServerLanguageReadsAsEnglish() throws IOException {
        write("de-de", "manhunt:\n  lobby-joined: '{prefix}Du bist Lobby {lobby} beigetreten.'\n");
        // On FREE the German server language gives the default English text; on PAID the file's
        // text is used as written.
        assertEquals("{prefix}{plain-color}You joined lobby <white>{lobby}</white>{plain-color}.",
                registrar("DE_DE", Edition.FREE, Logger.getLogger("test")).getMessagesConfig().getManhunt().getLobbyJoined());
        assertEquals("{prefix}Du bist Lobby {lobby} beigetreten.",
                registrar("DE_DE", Edition.PAID, Logger.getLogger("test")).getMessagesConfig().getManhunt().getLobbyJoined());
    }

    @Test
    void everyShippedTranslationLoadsFromTheJarWithEnglishsPlaceholders() {
        List<String> warnings = new ArrayList<>();
        Logger log = capturing("messages-shipped", warnings);
        // Resources come from the test class loader, so translations packaged with the classes are
        // found.
        MessagesRegistrar files = new MessagesRegistrar(data, log, () -> "EN_US",
                name -> getClass().getClassLoader().getResourceAsStream(name));
        files.setEdition(Edition.PAID);
        files.register();
        String english = files.getMessagesConfig().getManhunt().getLobbyJoined();
        for (String code : List.of("es-es", "de-de", "fi-fi", "zh-cn", "ru-ru")) {
            String joined = files.configFor(code).getManhunt().getLobbyJoined();
            // Each translation must differ from English yet keep {lobby}. The empty warning list
            // shows that every code was found.
            assertTrue(!joined.equals(english) && joined.contains("{lobby}"), code + ": " + joined);
        }
        assertEquals(List.of(), warnings);
    }
}
