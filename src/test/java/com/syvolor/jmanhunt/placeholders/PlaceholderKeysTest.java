/*
 * Checks that PlaceholderKeys.parse splits a raw placeholder key into a family, a base name, a
 * number and a trailing name part. It also checks that Key.pattern rebuilds the registry pattern,
 * with the values replaced by slots such as <id>, <who>, <n> or <rank>. A second test lists
 * malformed keys, each of which must parse to an empty Optional.
 */
package com.syvolor.jmanhunt.placeholders;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.syvolor.jmanhunt.placeholders.PlaceholderKeys.Family;
import com.syvolor.jmanhunt.placeholders.PlaceholderKeys.Key;

import java.util.Optional;

import org.junit.jupiter.api.Test;

class PlaceholderKeysTest {

    /**
     * Families with no number expect num 0, and families with no trailing part expect who "".
     */
    private static void parses(String key, Family family, String base, long num, String who, String pattern) {
        Key parsed = PlaceholderKeys.parse(key).orElseThrow(() -> new AssertionError(key + " did not parse"));
        // Key equality compares all four parts, so a wrong family, base, number or trailing part
        // fails here with the key as the message.
        assertEquals(new Key(family, base, num, who), parsed, key);
        assertEquals(pattern, parsed.pattern(), key);
    }

    @Test
    void eachFamilyParsesAndRebuildsItsRegistryPattern() {
        parses("career_kills", Family.CAREER, "career_kills", 0, "", "career_kills");
        parses("match_kills", Family.CURRENT, "match_kills", 0, "", "match_kills");
        parses("compass_distance", Family.COMPASS, "compass_distance", 0, "", "compass_distance");
        parses("global_kills", Family.GLOBAL, "global_kills", 0, "", "global_kills");
        parses("match_winner_12", Family.MATCH, "match_winner", 12, "", "match_winner_<id>");
        // The trailing part keeps its underscores: "a_b" follows id 12 whole.
        parses("match_player_kills_12_a_b", Family.MATCH_PLAYER, "match_player_kills", 12, "a_b",
                "match_player_kills_<id>_<who>");
        parses("lobby_matches_3", Family.LOBBY, "lobby_matches", 3, "", "lobby_matches_<id>");
        parses("live_phase_3", Family.LIVE, "live_phase", 3, "", "live_phase_<id>");
        // With two numbers, the first (2) goes to num and the second stays as the text "7" in who.
        parses("live_modifier_2_7", Family.LIVE_INDEX, "live_modifier", 2, "7", "live_modifier_<n>_<id>");
        // The rank 3 goes to num and the literal "name" is kept in both who and the pattern.
        parses("top_kills_as_hunter_3_name", Family.TOP, "top_kills_as_hunter", 3, "name",
                "top_kills_as_hunter_<rank>_name");
        // The trailing "_2" stays part of the name "Steve_2" rather than being read as a number,
        // so num is 0.
        parses("player_win_rate_Steve_2", Family.LOOKUP, "player_win_rate", 0, "Steve_2", "player_win_rate_<who>");
        parses("tournament_score_Steve", Family.TOURNAMENT, "tournament_score", 0, "Steve", "tournament_score_<who>");
        parses("ranked_top_3", Family.RANKED, "ranked_top", 3, "", "ranked_top_<n>");
        assertEquals(Family.PLAYLIST, PlaceholderKeys.parse("playlist_queued_solo").orElseThrow().family());
    }

    @Test
    void malformedKeysParseToNothing() {
        // In order: null, empty, no number, a non-numeric id, an empty who, a missing who, an id
        // past the int range, an index of 0, a rank of 0, a top key without its field, an unknown
        // top stat, an empty name and an unknown prefix.
        for (String key : new String[] {null, "", "match_5", "match_winner_x", "match_player_kills__bob",
                "match_player_kills_12", "lobby_matches_99999999999", "live_modifier_0_7", "top_kills_0_name",
                "top_kills_3", "top_nothing_1_name", "player_kills_", "unknown_key"}) {
            assertEquals(Optional.empty(), PlaceholderKeys.parse(key), key);
        }
    }
}
