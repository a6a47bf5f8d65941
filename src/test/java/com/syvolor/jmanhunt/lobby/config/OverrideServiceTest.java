/*
 * Tests per-lobby setting overrides. On the free edition, the /mh override command is refused and
 * lobbies.yml never gets the key. A premium OverrideService, built directly over fresh config
 * files, applies an override only in its own lobby and refuses unknown keys and bad values. Built
 * again over the same data folder, it reads the override back.
 */
package com.syvolor.jmanhunt.lobby.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syvolor.jmanhunt.StandInPlay;
import com.syvolor.jmanhunt.config.ConfigRegistrar;
import com.syvolor.jmanhunt.config.ConfigService;
import com.syvolor.jmanhunt.edition.Edition;
import com.syvolor.jmanhunt.modifiers.ModifierStore;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Optional;
import java.util.logging.Logger;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class OverrideServiceTest {

    /**
     * An integer setting, used as the override target in both tests.
     */
    private static final String LIMBO = "settings.match.leaving.limbo-broadcast-interval";
    private static final Logger LOG = Logger.getLogger("test");

    @Test
    void onTheFreeEditionALobbyOverrideIsRefusedWithTheUpsell(@TempDir Path server) throws Exception {
        String out = StandInPlay.play(server, "join Alice", "op Alice",
                "Alice /mh override 1 setting " + LIMBO + " 30", "stop");
        assertTrue(out.contains("[Alice] chat: [Manhunt] Lobby overrides needs premium: per-lobby setting overrides."), out);
        assertFalse(Files.readString(server.resolve("plugins/JManhunt/lobbies.yml")).contains(LIMBO));
    }

    /** Premium, built behind the gate as ServicesModule builds it. */
    private static OverrideService premium(Path data) {
        // Each call builds new registrars over the given folder, so a second call reads what the
        // first saved; the test below uses this as a restart.
        ConfigRegistrar config = new ConfigRegistrar(data, LOG, Edition.PAID);
        config.register();
        LobbyConfigRegistrar lobbies = new LobbyConfigRegistrar(data);
        lobbies.register();
        ConfigService settings = new ConfigService(config.getRoot(), new ModifierStore(data, LOG, Edition.PAID),
                config::saveRoot);
        // The service is handed the lobby config's save method, which is how an override reaches
        // lobbies.yml.
        return new OverrideService(settings, lobbies.getLobbyConfig(), lobbies.getLobbyConfig()::save, Edition.PAID, LOG);
    }

    @Test
    void aPremiumLobbyOverrideWinsInItsLobbyAndIsKeptInTheLobbyFile(@TempDir Path data) {
        OverrideService overrides = premium(data);
        assertTrue(overrides.setSetting(1, LIMBO, "30").ok());
        // Lobby 1 reads its override of 30, while lobby 2, with none, gets 10.
        assertEquals(30, overrides.getInt(1, LIMBO, -1));
        assertEquals(10, overrides.getInt(2, LIMBO, -1));
        // An unknown key is refused with the manhunt.setting-unknown message key, and "many" is
        // refused as a value for this integer setting.
        assertEquals("manhunt.setting-unknown", overrides.setSetting(1, "settings.nope", "1").messageKey());
        assertFalse(overrides.setSetting(1, LIMBO, "many").ok());

        // A restart reads the override back from lobbies.yml.
        assertEquals(30, premium(data).getInt(1, LIMBO, -1));
        // Lobby 2 was never overridden, so setting gives an empty Optional rather than the global
        // value.
        assertEquals(Optional.empty(), premium(data).setting(2, LIMBO));
    }
}
