package com.syvolor.jmanhunt.message;

import com.syvolor.jmanhunt.config.ConfigService;
import com.syvolor.jmanhunt.config.SoundOverrides;
import com.syvolor.jmanhunt.config.SoundsConfig;
import com.syvolor.jmanhunt.core.JManhuntLogger;
import com.syvolor.jmanhunt.lobby.LobbyService;
import com.syvolor.libs.okaeri.configs.OkaeriConfig;

import java.util.HashSet;
import java.util.Set;

import org.bukkit.entity.Player;

/**
 * Plays the configured sounds. A sound is named by its config key, the dotted path of its entry in
 * the sounds file (for example {@code game.match-summary}); the player's lobby may override it.
 */
public final class SoundService {

    /** The entry of the neutral click, played on accepted input. */
    static final String NEUTRAL = "gui.neutral";
    /** The entry of the angry sound, played on refused input. */
    static final String ANGRY = "gui.angry";
    /** The entry of the sound played when something is deleted. */
    static final String DESTRUCTIVE = "gui.destructive";

    private final JManhuntLogger log;
    private final SoundsConfig sounds;
    private final LobbyService lobbies;
    /** Keys already warned about as unknown, so a bad key warns once. */
    private final Set<String> warned = new HashSet<>();

    public SoundService(JManhuntLogger log, SoundsConfig sounds, LobbyService lobbies) {
        this.log = log;
        this.sounds = sounds;
        this.lobbies = lobbies;
    }

    public void playNeutralSound(Player player) {
        playSound(player, NEUTRAL);
    }

    public void playAngrySound(Player player) {
        playSound(player, ANGRY);
    }

    public void playDestructiveSound(Player player) {
        playSound(player, DESTRUCTIVE);
    }

    /**
     * Plays the entry at {@code configKey} to the player alone, at the player's position, with the
     * player's lobby override applied. A disabled entry plays nothing; an unknown key warns once.
     */
    public void playSound(Player player, String configKey) {
        // A null player, key or sounds file returns silently, without the unknown-key warning.
        if (player == null || configKey == null || sounds == null) return;
        SoundsConfig.SoundEntry global = entryAt(sounds, configKey);
        if (global == null) {
            warnOnce(configKey);
            return;
        }
        SoundsConfig.SoundEntry entry = global;
        Integer lobby = lobbyOf(player);
        if (lobby != null) {
            // Overrides are consulted only for a player in a lobby. A null result plays nothing.
            entry = SoundOverrides.entry(sounds.getOverrides(), lobby, global, configKey);
        }
        // A disabled entry or a blank sound name plays nothing.
        if (entry == null || !entry.isEnabled() || entry.getSound() == null || entry.getSound().isBlank()) return;
        // Stripping lets a name with stray spaces in the file still resolve. Volume and pitch are
        // narrowed to the float the Bukkit call takes, and this overload plays to this player
        // alone.
        player.playSound(player.getLocation(), entry.getSound().strip(),
                (float) entry.getVolume(), (float) entry.getPitch());
    }

    private Integer lobbyOf(Player player) {
        if (lobbies == null) return null;
        try {
            // Any runtime failure in the lobby lookup counts as no lobby, so the global entry
            // still plays.
            return lobbies.lobbyOf(player.getUniqueId()).map(lobby -> lobby.id()).orElse(null);
        } catch (RuntimeException broken) {
            return null;
        }
    }

    /** The sound entry at the dotted file key of the sounds file, or null when there is none. */
    private static SoundsConfig.SoundEntry entryAt(OkaeriConfig root, String configKey) {
        // A key that points at a section or at a value that is not a sound entry counts as
        // unknown.
        return ConfigService.valueAt(root, configKey) instanceof SoundsConfig.SoundEntry entry ? entry : null;
    }

    private void warnOnce(String configKey) {
        // The HashSet is not thread-safe, so adds are synchronized. The log call stays outside the
        // lock. Keys are never removed, so each warns once for the life of this service.
        synchronized (warned) {
            if (!warned.add(configKey)) return;
        }
        if (log != null) log.warning("Unknown sound '" + configKey + "' in sounds; playing nothing.");
    }
}
