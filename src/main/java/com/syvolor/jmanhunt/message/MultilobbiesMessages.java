/*
 * Supplies each playlist's display name and lore lines, keyed by playlist id, under the single
 * config key playlists. The default map comes from defaultPlaylists and holds six entries,
 * standard and ranked variants of 1v1, 2v2 and 4v4, each wrapped in a PlaylistLocale whose
 * constructor copies the lore list into a new ArrayList.
 */
package com.syvolor.jmanhunt.message;

import com.syvolor.libs.okaeri.configs.OkaeriConfig;
import com.syvolor.libs.okaeri.configs.annotation.Comment;
import com.syvolor.libs.okaeri.configs.annotation.CustomKey;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import lombok.Getter;

/**
 * Playlist display text: a display name and lore per playlist id (for example {@code ranked-2v2}).
 */
@Getter
public class MultilobbiesMessages extends OkaeriConfig {

    /**
     * Looking up an id that is not in this map with Map.get returns null, so callers must handle
     * playlists that have no display text.
     */
    @CustomKey("playlists")
    @Comment("Fancy names and lore per playlist id.")
    private Map<String, PlaylistLocale> playlists = defaultPlaylists();

    // Defaults for the standard and ranked playlists up to 4v4.
    private static Map<String, PlaylistLocale> defaultPlaylists() {
        // A LinkedHashMap keeps insertion order, so iteration yields the standard playlists before
        // the ranked ones, each running 1v1, 2v2, 4v4.
        Map<String, PlaylistLocale> playlists = new LinkedHashMap<>();
        playlists.put("standard-1v1", new PlaylistLocale(
                "Standard 1v1", List.of("One speedrunner against one hunter.")));
        playlists.put("standard-2v2", new PlaylistLocale(
                "Standard 2v2", List.of("Two speedrunners against two hunters.")));
        playlists.put("standard-4v4", new PlaylistLocale(
                "Standard 4v4", List.of("Four speedrunners against four hunters.")));
        // Ranked lore differs from standard lore only by the added sentence saying the match
        // affects Elo.
        playlists.put("ranked-1v1", new PlaylistLocale(
                "Ranked 1v1", List.of("One speedrunner against one hunter. Affects your Elo.")));
        playlists.put("ranked-2v2", new PlaylistLocale(
                "Ranked 2v2", List.of("Two speedrunners against two hunters. Affects your Elo.")));
        playlists.put("ranked-4v4", new PlaylistLocale(
                "Ranked 4v4", List.of("Four speedrunners against four hunters. Affects your Elo.")));
        return playlists;
    }
}
