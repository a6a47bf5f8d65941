/*
 * Checks that PaidFirstJoinLocalizer stores a language from a player's client locale only when
 * that language is supported, and leaves a choice already made alone. Austrian German becomes
 * de-de, Finnish becomes fi-fi, Brazilian Portuguese stores nothing, and a player who already
 * chose es-es keeps it.
 */
package com.syvolor.jmanhunt.message.paid;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.syvolor.jmanhunt.PaidBench;
import com.syvolor.jmanhunt.message.PlayerLanguage;

import java.nio.file.Path;
import java.util.Locale;

import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** First-join language, built as ListenerModule builds the localizer on the premium edition. */
class PaidFirstJoinLocalizerTest {

    @Test
    void aNewPlayerGetsTheLanguageOfTheirClientWhenItIsSupported(@TempDir Path dir) throws Exception {
        try (PaidBench bench = new PaidBench(dir)) {
            PlayerLanguage languages = bench.get(PlayerLanguage.class);
            PaidFirstJoinLocalizer localizer = new PaidFirstJoinLocalizer(languages);
            Player austrian = bench.join("Anna");
            austrian.setLocale(Locale.of("de", "AT"));
            Player finn = bench.join("Aino");
            finn.setLocale(Locale.of("fi", "FI"));
            Player brazilian = bench.join("Bruno");
            brazilian.setLocale(Locale.of("pt", "BR"));
            Player chosen = bench.join("Chen");
            chosen.setLocale(Locale.of("zh", "CN"));
            // Chen's choice is stored before localize runs, so it must win over the zh-CN client
            // locale.
            languages.set(chosen.getUniqueId(), "es-es");

            for (Player player : new Player[] {austrian, finn, brazilian, chosen}) {
                localizer.localize(player);
            }
            assertEquals("de-de", languages.get(austrian.getUniqueId()));
            assertEquals("fi-fi", languages.get(finn.getUniqueId()));
            // For the pt-BR client no language is stored, so get returns null.
            assertNull(languages.get(brazilian.getUniqueId()));
            assertEquals("es-es", languages.get(chosen.getUniqueId()));
        }
    }
}
