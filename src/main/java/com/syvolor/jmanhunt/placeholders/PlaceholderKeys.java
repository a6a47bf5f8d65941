/*
 * Defines every supported placeholder pattern with its value type and description, and turns
 * concrete placeholder keys into typed Key records. registry() fills an insertion-ordered map
 * family by family, and the static fields read that map to derive the stat names for match-player,
 * top and player lookups, so for those families a registered pattern also becomes parseable.
 * parse() first tries an exact registry hit, then dispatches on the key prefix to a family parser
 * that splits off ids, ranks or player names and checks what remains against the registry or a
 * derived set. Key.pattern() maps a parsed key back to its registry pattern, and phaseFor()
 * separately picks a phase label for a match state.
 */
package com.syvolor.jmanhunt.placeholders;

import com.syvolor.jmanhunt.match.GameInstance;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

public final class PlaceholderKeys {

  /**
   * Family decides which Key fields carry meaning and which shape pattern() rebuilds.
   */
  public enum Family {
    CAREER, CURRENT, COMPASS, MATCH, MATCH_PLAYER, LOBBY, LIVE, LIVE_INDEX, TOP, LOOKUP, GLOBAL, PLAYLIST, TOURNAMENT, RANKED
  }

  /**
   * type is the value-type label (LONG, INTEGER, DECIMAL or TEXT in the rows defined in this
   * class) and description is the help text shown for the pattern.
   */
  public record Def(String type, String description) {}

  /**
   * Parsed form of a concrete key. base is the registry prefix without its variable parts. num
   * holds the match or lobby id, the 1-based top rank, or the modifier line index, depending on
   * family. who holds the player name or uuid, the top kind "name" or "value", or for LIVE_INDEX
   * the lobby id digits. Exact keys carry num 0 and an empty who.
   */
  public record Key(Family family, String base, long num, String who) {
    /**
     * Rebuilds the registry pattern from the parsed parts: a MATCH_PLAYER key with base
     * "match_player_kills" gives "match_player_kills_<id>_<who>", and a TOP key with who "value"
     * gives "top_kills_<rank>_value". The switch has no default, so a new Family constant must be
     * added here or this will not compile.
     */
    public String pattern() {
      return switch (family) {
        case CAREER, CURRENT, COMPASS, GLOBAL -> base;
        case MATCH, LOBBY, LIVE, PLAYLIST -> base + "_<id>";
        case MATCH_PLAYER -> base + "_<id>_<who>";
        case LIVE_INDEX -> base + "_<n>_<id>";
        case TOP -> base + "_<rank>_" + who;
        case LOOKUP -> base + "_<who>";
        // TOURNAMENT and RANKED keys may be bare or parameterized: an empty who or a num of 0
        // selects the bare base.
        case TOURNAMENT -> who.isEmpty() ? base : base + "_<who>";
        case RANKED -> num > 0 ? base + "_<n>" : base;
      };
    }

    public long matchId() {
      return num;
    }

    /**
     * The int cast keeps the value for LOBBY and LIVE keys because parseNumbered bounds their ids
     * to Integer.MAX_VALUE; a MATCH id can exceed that, so read it through matchId. For
     * LIVE_INDEX, num is the modifier line index and the lobby id sits in who.
     */
    public int lobbyId() {
      return (int) num;
    }

    public String playlistId() {
      return who;
    }

    /**
     * parseTop limits ranks to 1 through Integer.MAX_VALUE, so this cast keeps the value.
     */
    public int rank() {
      return (int) num;
    }

    /**
     * Relies on base starting with "top_", as every TOP key from parseTop does; base
     * "top_kdr_as_runner" gives "kdr_as_runner".
     */
    public String board() {
      return base.substring("top_".length());
    }

    /**
     * Relies on base starting with "player_", as every LOOKUP key from parsePlayer does; base
     * "player_win_rate" gives "win_rate".
     */
    public String lookupStat() {
      return base.substring("player_".length());
    }
  }

  /**
   * Each row is {stat suffix, value type, leaderboard label}. top() reads this during REGISTRY's
   * initialization, so the array must stay declared above REGISTRY or class loading fails on a
   * null array.
   */
  private static final String[][] TOP_BOARDS = {
      {"score", "LONG", "match score"},
      {"score_as_hunter", "LONG", "hunter match score"},
      {"score_as_runner", "LONG", "runner match score"},
      {"kills", "INTEGER", "kills"},
      {"kills_as_hunter", "INTEGER", "hunter kills"},
      {"kills_as_runner", "INTEGER", "runner kills"},
      {"wins", "INTEGER", "wins"},
      {"wins_as_hunter", "INTEGER", "hunter wins"},
      {"wins_as_runner", "INTEGER", "runner wins"},
      {"mvps", "INTEGER", "MVP awards"},
      {"mvps_as_hunter", "INTEGER", "hunter MVP awards"},
      {"mvps_as_runner", "INTEGER", "runner MVP awards"},
      {"kdr", "DECIMAL", "kdr"},
      {"kdr_as_hunter", "DECIMAL", "hunter kdr"},
      {"kdr_as_runner", "DECIMAL", "runner kdr"},
      {"win_streak", "INTEGER", "best win streak"},
      {"win_streak_as_hunter", "INTEGER", "best win streak"},
      {"win_streak_as_runner", "INTEGER", "best win streak"}
  };

  /**
   * Static fields initialize in textual order: REGISTRY must stay above the three stat sets, which
   * iterate it, and TOP_STATS above PAID_PATTERNS, which is built from it. Reordering them hands a
   * null to the builders and class loading fails.
   */
  private static final Map<String, Def> REGISTRY = registry();
  private static final Set<String> MATCH_PLAYER_STATS = matchPlayerStats();
  private static final Set<String> TOP_STATS = topStats();
  private static final Set<String> PLAYER_STATS = playerStats();
  /**
   * Built once at class load from the top-board stat names.
   */
  private static final Set<String> PAID_PATTERNS =
      PlaceholderPaidPatterns.patterns(TOP_STATS);

  /**
   * Only static members are used; the private constructor blocks instances.
   */
  private PlaceholderKeys() {}

  /**
   * Returns the set held since class load, not a copy.
   */
  public static Set<String> paidPatterns() {
    return PAID_PATTERNS;
  }

  /**
   * Tests pattern strings such as those from Key.pattern(), not concrete keys; null gives false
   * instead of reaching the set.
   */
  public static boolean isPaidPattern(String pattern) {
    return pattern != null && PAID_PATTERNS.contains(pattern);
  }

  /**
   * Recovers stat names from patterns shaped match_player_<stat>_<id>_<who>;
   * "match_player_is_mvp_<id>_<who>" yields "is_mvp". The set keeps registry order, which is the
   * order parseMatchPlayer tries the stats.
   */
  private static Set<String> matchPlayerStats() {
    Set<String> stats = new LinkedHashSet<>();
    for (String pattern : REGISTRY.keySet()) {
      if (pattern.startsWith("match_player_") && pattern.endsWith("_<id>_<who>")) {
        stats.add(pattern.substring("match_player_".length(),
            pattern.length() - "_<id>_<who>".length()));
      }
    }
    return stats;
  }

  /**
   * Takes the text between "top_" and the first "_<rank>_", so a board's _name and _value rows
   * give the same stat and the set keeps it once; "top_kills_as_hunter_<rank>_name" yields
   * "kills_as_hunter".
   */
  private static Set<String> topStats() {
    Set<String> stats = new LinkedHashSet<>();
    for (String pattern : REGISTRY.keySet()) {
      if (pattern.startsWith("top_") && pattern.contains("_<rank>_")) {
        stats.add(pattern.substring("top_".length(), pattern.indexOf("_<rank>_")));
      }
    }
    return stats;
  }

  /**
   * Same extraction for player_<stat>_<who> rows; "player_playtime_formatted_<who>" yields
   * "playtime_formatted". Registry order becomes the order parsePlayer tries stats.
   */
  private static Set<String> playerStats() {
    Set<String> stats = new LinkedHashSet<>();
    for (String pattern : REGISTRY.keySet()) {
      if (pattern.startsWith("player_") && pattern.endsWith("_<who>")) {
        stats.add(pattern.substring("player_".length(),
            pattern.length() - "_<who>".length()));
      }
    }
    return stats;
  }

  /**
   * Builds a fresh map on each call; the class uses its own map in REGISTRY, built at class load.
   * Call order here sets iteration order for every derived stat set. A pattern put twice keeps its
   * first position but takes the later Def.
   */
  public static Map<String, Def> registry() {
    Map<String, Def> rows = new LinkedHashMap<>();
    career(rows);
    current(rows);
    compass(rows);
    match(rows);
    matchPlayer(rows);
    lobby(rows);
    live(rows);
    top(rows);
    lookup(rows);
    global(rows);
    // The playlist, tournament and ranked helpers add their rows into this same map.
    PlaceholderPlaylistKeys.addAll(rows);
    PlaceholderTournamentKeys.addAll(rows);
    PlaceholderRankedKeys.addAll(rows);
    return rows;
  }

  /**
   * Prefix order matters: "match_player_" must be tested before "match_" and "live_modifier_"
   * before "live_", since the shorter prefix also matches. "live_modifiers_3" has an 's' where
   * "live_modifier_" has '_', so it reaches the LIVE branch. Null, empty and unknown keys give
   * empty rather than throwing.
   */
  public static Optional<Key> parse(String key) {
    if (key == null || key.isEmpty()) {
      return Optional.empty();
    }
    // Exact hits cover keys with no variable part, such as "career_kills" or "match_kills";
    // testing them first keeps "match_kills" out of parseNumbered, where it would fail. The result
    // of parseExact is returned as is, with no fallback to the prefix parsers.
    if (REGISTRY.containsKey(key)) {
      return parseExact(key);
    }
    if (key.startsWith("match_player_")) {
      return parseMatchPlayer(key);
    }
    if (key.startsWith("match_")) {
      return parseNumbered(key, "match_".length(), Family.MATCH, false);
    }
    if (key.startsWith("lobby_")) {
      return parseNumbered(key, "lobby_".length(), Family.LOBBY, true);
    }
    if (key.startsWith("live_modifier_")) {
      return parseLiveIndexed(key);
    }
    if (key.startsWith("live_")) {
      return parseNumbered(key, "live_".length(), Family.LIVE, true);
    }
    if (key.startsWith("top_")) {
      return parseTop(key);
    }
    if (key.startsWith("player_")) {
      return parsePlayer(key);
    }
    if (key.startsWith("playlist_")) {
      // These family parsers receive a registry membership test rather than the map itself.
      return PlaceholderPlaylistKeys.parse(key, REGISTRY::containsKey);
    }
    if (key.startsWith("tournament_")) {
      return PlaceholderTournamentKeys.parse(key, REGISTRY::containsKey);
    }
    if (key.startsWith("ranked_")) {
      return PlaceholderRankedKeys.parse(key, REGISTRY::containsKey);
    }
    return Optional.empty();
  }

  /**
   * Chooses the family by prefix for a key already found in the registry. Prefixes not tested
   * here, such as top_, player_, lobby_ or live_, give empty.
   */
  private static Optional<Key> parseExact(String key) {
    if (key.startsWith("career_")) {
      return Optional.of(new Key(Family.CAREER, key, 0, ""));
    }
    // An exact match_ key describes the viewer's current match, so it becomes CURRENT, not MATCH.
    if (key.startsWith("match_")) {
      return Optional.of(new Key(Family.CURRENT, key, 0, ""));
    }
    if (key.startsWith("compass_")) {
      return Optional.of(new Key(Family.COMPASS, key, 0, ""));
    }
    if (key.startsWith("global_")) {
      return Optional.of(new Key(Family.GLOBAL, key, 0, ""));
    }
    if (key.startsWith("ranked_")) {
      return Optional.of(new Key(Family.RANKED, key, 0, ""));
    }
    if (key.startsWith("tournament_")) {
      return Optional.of(new Key(Family.TOURNAMENT, key, 0, ""));
    }
    return Optional.empty();
  }

  /**
   * Splits a key shaped <base>_<digits> at its last underscore, so the base may hold underscores:
   * "match_hunter_kills_42" gives base "match_hunter_kills" and num 42, accepted because
   * "match_hunter_kills_<id>" is registered. lobbyRange bounds the id to the int range for
   * families read through lobbyId().
   */
  private static Optional<Key> parseNumbered(String key, int prefixLength,
      Family family, boolean lobbyRange) {
    int split = key.lastIndexOf('_');
    // A last underscore inside the prefix leaves no base: in "match_5" it sits at index 5, below
    // the prefix length 6.
    if (split < prefixLength) {
      return Optional.empty();
    }
    String base = key.substring(0, split);
    String number = key.substring(split + 1);
    // Both checks must pass: the base must have a registered _<id> pattern and the tail must be a
    // non-empty run of digits.
    if (!REGISTRY.containsKey(base + "_<id>") || !isDigits(number)) {
      return Optional.empty();
    }
    try {
      long num = Long.parseLong(number);
      if (lobbyRange && (num < 0 || num > Integer.MAX_VALUE)) {
        return Optional.empty();
      }
      return Optional.of(new Key(family, base, num, ""));
    } catch (NumberFormatException overlarge) {
      return Optional.empty();
    }
  }

  /**
   * Reads keys shaped top_<stat>_<rank>_name or top_<stat>_<rank>_value.
   * "top_kills_as_hunter_3_name" loses "top_" and "_name" to leave "kills_as_hunter_3", splits at
   * the last '_' into stat "kills_as_hunter" and rank 3, and yields base "top_kills_as_hunter",
   * num 3, who "name".
   */
  private static Optional<Key> parseTop(String key) {
    String kind;
    String rest;
    if (key.endsWith("_name")) {
      kind = "name";
      rest = key.substring("top_".length(), key.length() - "_name".length());
    } else if (key.endsWith("_value")) {
      kind = "value";
      rest = key.substring("top_".length(), key.length() - "_value".length());
    } else {
      return Optional.empty();
    }
    int split = rest.lastIndexOf('_');
    // split 0 leaves an empty stat, as in "top__1_name"; -1 means there is no rank part.
    if (split <= 0) {
      return Optional.empty();
    }
    String stat = rest.substring(0, split);
    String rank = rest.substring(split + 1);
    if (!TOP_STATS.contains(stat) || !isDigits(rank)) {
      return Optional.empty();
    }
    try {
      long num = Long.parseLong(rank);
      // Ranks are 1-based, so 0 is refused; the upper bound keeps rank() from truncating.
      if (num < 1 || num > Integer.MAX_VALUE) {
        return Optional.empty();
      }
      return Optional.of(new Key(Family.TOP, "top_" + stat, num, kind));
    } catch (NumberFormatException overlarge) {
      return Optional.empty();
    }
  }

  /**
   * Tries each lookup stat in registry order and stops at the first whose name plus '_' starts the
   * rest; everything after it is who, underscores included. "player_win_rate_Alex_2" gives stat
   * "win_rate" and who "Alex_2". who is checked only for being non-empty.
   */
  private static Optional<Key> parsePlayer(String key) {
    String rest = key.substring("player_".length());
    for (String stat : PLAYER_STATS) {
      if (!rest.startsWith(stat + "_")) {
        continue;
      }
      String who = rest.substring(stat.length() + 1);
      // A key ending right after the stat, like "player_kills_", returns empty at once without
      // trying later stats.
      if (who.isEmpty()) {
        return Optional.empty();
      }
      return Optional.of(new Key(Family.LOOKUP, "player_" + stat, 0, who));
    }
    return Optional.empty();
  }

  /**
   * Shape is match_player_<stat>_<id>_<who>. The id ends at the first '_' after the stat, so who
   * keeps any underscores: "match_player_kills_12_Some_One" gives id 12 and who "Some_One". The
   * first stat that matches decides the result.
   */
  private static Optional<Key> parseMatchPlayer(String key) {
    String rest = key.substring("match_player_".length());
    for (String stat : MATCH_PLAYER_STATS) {
      if (!rest.startsWith(stat + "_")) {
        continue;
      }
      String tail = rest.substring(stat.length() + 1);
      int idEnd = tail.indexOf('_');
      // idEnd 0 means an empty id; -1 means there is no who part.
      if (idEnd <= 0) {
        return Optional.empty();
      }
      String base = "match_player_" + stat;
      String number = tail.substring(0, idEnd);
      String who = tail.substring(idEnd + 1);
      if (!isDigits(number) || who.isEmpty()) {
        return Optional.empty();
      }
      // Match ids take the full long range here, with no int bound, consistent with matchId().
      try {
        return Optional.of(new Key(Family.MATCH_PLAYER, base,
            Long.parseLong(number), who));
      } catch (NumberFormatException overlarge) {
        return Optional.empty();
      }
    }
    return Optional.empty();
  }

  /**
   * Shape is live_modifier_<n>_<id>, line index first: "live_modifier_2_5" gives num 2 and who
   * "5". A lobby part with further underscores, such as "5_6", fails isDigits.
   */
  private static Optional<Key> parseLiveIndexed(String key) {
    String rest = key.substring("live_modifier_".length());
    int split = rest.indexOf('_');
    if (split <= 0) {
      return Optional.empty();
    }
    String index = rest.substring(0, split);
    String lobby = rest.substring(split + 1);
    // Index "0" is refused because the index is 1-based. Other zero forms, such as "00", pass this
    // test.
    if (!isDigits(index) || !isDigits(lobby) || "0".equals(index)) {
      return Optional.empty();
    }
    try {
      // The index is bounded only by the long range, while the lobby id must fit an int like other
      // lobby ids.
      long number = Long.parseLong(index);
      long lobbyId = Long.parseLong(lobby);
      if (lobbyId < 0 || lobbyId > Integer.MAX_VALUE) {
        return Optional.empty();
      }
      // The lobby id stays in who as its original digit text, while num carries the line index.
      return Optional.of(new Key(Family.LIVE_INDEX, "live_modifier",
          number, lobby));
    } catch (NumberFormatException overlarge) {
      return Optional.empty();
    }
  }

  /**
   * Empty text gives false, so no caller parses an empty string. Character.isDigit accepts any
   * Unicode decimal digit, not only ASCII 0-9, and Long.parseLong reads those as well.
   */
  private static boolean isDigits(String value) {
    if (value.isEmpty()) {
      return false;
    }
    for (int index = 0; index < value.length(); index++) {
      if (!Character.isDigit(value.charAt(index))) {
        return false;
      }
    }
    return true;
  }

  /**
   * Checks run in priority order: no match gives the lobby name, an ending match gives ended even
   * if it never began, an unbegun match gives prestart only when prestart is enabled, and every
   * other case, including an unbegun match with prestart disabled, gives in-progress.
   */
  public static String phaseFor(GameInstance match, boolean prestartEnabled,
      PhaseNames phases) {
    if (match == null) {
      return phases.getLobby();
    }
    if (match.ending()) {
      return phases.getEnded();
    }
    if (!match.begun() && prestartEnabled) {
      return phases.getPrestart();
    }
    return phases.getInprogress();
  }

  /**
   * Single write point for every row; put replaces the Def of a pattern already present.
   */
  private static void def(Map<String, Def> rows, String pattern, String type,
      String description) {
    rows.put(pattern, new Def(type, description));
  }

  /**
   * Exact career_ rows, parsed as CAREER. The helper calls place the win-rate, cosmetics and depth
   * rows at these points in registry order.
   */
  private static void career(Map<String, Def> rows) {
    def(rows, "career_score", "LONG", "Career total match score.");
    def(rows, "career_score_as_hunter", "LONG",
        "Career match score earned as a hunter.");
    def(rows, "career_score_as_runner", "LONG",
        "Career match score earned as a runner.");
    def(rows, "career_mvps", "INTEGER", "Career MVP awards.");
    def(rows, "career_mvps_as_hunter", "INTEGER",
        "Career MVP awards earned as a hunter.");
    def(rows, "career_mvps_as_runner", "INTEGER",
        "Career MVP awards earned as a runner.");
    def(rows, "career_kills", "INTEGER", "Career kills.");
    def(rows, "career_kills_as_hunter", "INTEGER", "Career kills while a hunter.");
    def(rows, "career_kills_as_runner", "INTEGER", "Career kills while a runner.");
    def(rows, "career_deaths", "INTEGER", "Career deaths.");
    def(rows, "career_deaths_as_hunter", "INTEGER", "Career deaths while a hunter.");
    def(rows, "career_deaths_as_runner", "INTEGER", "Career deaths while a runner.");
    def(rows, "career_kdr", "DECIMAL", "Career kills over deaths, 2dp.");
    def(rows, "career_kdr_as_hunter", "DECIMAL",
        "Career hunter kills over deaths, 2dp.");
    def(rows, "career_kdr_as_runner", "DECIMAL",
        "Career runner kills over deaths, 2dp.");
    def(rows, "career_final_kills", "INTEGER", "Career final kills.");
    def(rows, "career_damage", "DECIMAL", "Career damage dealt in hearts.");
    def(rows, "career_wins", "INTEGER", "Career wins.");
    def(rows, "career_wins_as_hunter", "INTEGER", "Career wins as a hunter.");
    def(rows, "career_wins_as_runner", "INTEGER", "Career wins as a runner.");
    def(rows, "career_matches", "INTEGER",
        "Career matches played as a participant.");
    def(rows, "career_matches_as_hunter", "INTEGER",
        "Career matches played as a hunter.");
    def(rows, "career_matches_as_runner", "INTEGER",
        "Career matches played as a runner.");
    def(rows, "career_playtime", "LONG", "Career playtime in milliseconds.");
    def(rows, "career_playtime_as_hunter", "LONG",
        "Career hunter playtime in milliseconds.");
    def(rows, "career_playtime_as_runner", "LONG",
        "Career runner playtime in milliseconds.");
    def(rows, "career_playtime_formatted", "TEXT",
        "Career playtime formatted as days, hours, minutes, seconds.");
    careerWinRates(rows);
    def(rows, "career_role", "TEXT",
        "Player's current role with its configured color.");
    careerCosmetics(rows);
    careerDepth(rows);
  }

  private static void careerWinRates(Map<String, Def> rows) {
    def(rows, "career_win_streak", "INTEGER", "Career current win streak.");
    def(rows, "career_best_win_streak", "INTEGER", "Career best win streak.");
    def(rows, "career_win_rate", "DECIMAL",
        "Career wins over matches as a percent, 1dp.");
    def(rows, "career_win_rate_as_hunter", "DECIMAL",
        "Career hunter wins over hunter matches as a percent, 1dp.");
    def(rows, "career_win_rate_as_runner", "DECIMAL",
        "Career runner wins over runner matches as a percent, 1dp.");
  }

  private static void careerCosmetics(Map<String, Def> rows) {
    def(rows, "career_cosmetics_owned", "INTEGER",
        "Cosmetics the viewer owns, ranks and admin included.");
    def(rows, "career_cosmetics_obtainable", "INTEGER",
        "Cosmetics the viewer may unlock with their permissions.");
    def(rows, "career_xp", "TEXT",
        "Viewer's lifetime XP, crunched and grouped with the suffix.");
    def(rows, "career_xp_level", "INTEGER", "Viewer's XP level.");
    def(rows, "career_xp_to_next", "TEXT",
        "XP still needed for the next level, formatted with the suffix.");
  }

  private static void careerDepth(Map<String, Def> rows) {
    def(rows, "career_rank_score", "INTEGER",
        "Viewer's rank on the match-score leaderboard, -1 when unranked.");
    def(rows, "career_rank_kills", "INTEGER",
        "Viewer's rank on the kills leaderboard, -1 when unranked.");
    def(rows, "career_rank_wins", "INTEGER",
        "Viewer's rank on the wins leaderboard, -1 when unranked.");
    def(rows, "career_last_match_id", "LONG",
        "Viewer's most recent match id, 0 when they never played.");
    def(rows, "career_damage_taken", "DECIMAL", "Career damage taken in hearts.");
    def(rows, "career_damage_as_hunter", "DECIMAL",
        "Career damage dealt as a hunter in hearts.");
    def(rows, "career_damage_as_runner", "DECIMAL",
        "Career damage dealt as a runner in hearts.");
    def(rows, "career_final_kills_as_hunter", "INTEGER",
        "Career final kills while a hunter.");
    def(rows, "career_final_kills_as_runner", "INTEGER",
        "Career final kills while a runner.");
  }

  /**
   * Viewer-relative rows with no id. They share the match_ prefix with the per-match rows in
   * match(), and only the exact registry hit in parse tells them apart, giving CURRENT instead of
   * MATCH.
   */
  private static void current(Map<String, Def> rows) {
    def(rows, "match_score", "INTEGER",
        "Viewer's live match score, at minimum 0, -1 outside a match.");
    def(rows, "match_kills", "INTEGER",
        "Viewer's kills this match, -1 outside a match.");
    def(rows, "match_deaths", "INTEGER",
        "Viewer's deaths this match, -1 outside a match.");
    def(rows, "match_kdr", "DECIMAL", "Viewer's kills over deaths this match, 2dp.");
    def(rows, "match_damage", "DECIMAL",
        "Viewer's damage dealt this match in hearts.");
    def(rows, "match_damage_taken", "DECIMAL",
        "Viewer's damage taken this match in hearts.");
    def(rows, "match_role", "TEXT", "Viewer's match role with its configured color.");
    def(rows, "match_id", "LONG", "Viewer's match id, -1 outside a match.");
    def(rows, "match_duration", "LONG", "Running match duration in milliseconds.");
    def(rows, "match_duration_formatted", "TEXT", "Running match duration, formatted.");
    def(rows, "match_mvp", "TEXT",
        "Current score leader during the match, the official MVP once finalized.");
    def(rows, "match_mvp_score", "INTEGER",
        "Current top score during the match, the MVP score once finalized.");
    def(rows, "match_winner", "TEXT",
        "Winning team once decided, empty before that.");
    def(rows, "match_leader_hunter", "TEXT",
        "Hunter leader once finalized, empty before that.");
    def(rows, "match_leader_runner", "TEXT",
        "Runner leader once finalized, empty before that.");
    def(rows, "match_players", "INTEGER", "Live participants in the viewer's match.");
    def(rows, "match_hunters", "INTEGER", "Live hunters in the viewer's match.");
    def(rows, "match_runners", "INTEGER", "Live runners in the viewer's match.");
    def(rows, "match_spectators", "INTEGER", "Online spectators assigned to the match.");
    def(rows, "match_hunter_score", "INTEGER",
        "Live hunter match score in the viewer's match, -1 outside a match.");
    def(rows, "match_runner_score", "INTEGER",
        "Live runner match score in the viewer's match, -1 outside a match.");
    def(rows, "match_hunter_kills", "INTEGER",
        "Live hunter kills in the viewer's match, -1 outside a match.");
    def(rows, "match_runner_kills", "INTEGER",
        "Live runner kills in the viewer's match, -1 outside a match.");
  }

  /**
   * Exact compass_ rows, parsed as COMPASS.
   */
  private static void compass(Map<String, Def> rows) {
    def(rows, "compass_distance", "INTEGER",
        "Viewer's compass distance in whole meters, no suffix, -1 when not tracking.");
    def(rows, "compass_target", "TEXT",
        "Viewer's tracked compass target name, empty when not tracking.");
    def(rows, "compass_locked", "TEXT",
        "Whether the viewer's compass keeps a manual lock: true or false.");
    def(rows, "compass_bad_signal", "TEXT",
        "Whether the viewer's last compass render was a bad signal: true or false.");
    def(rows, "compass_state", "TEXT",
        "Viewer's compass state: TRACKING, LAST_SEEN, NEARBY, TOO_FAR, BAD_SIGNAL, or NO_TARGET.");
    def(rows, "compass_last_seen", "TEXT",
        "Whether the viewer's compass tracks a last-seen location: true or false.");
    def(rows, "compass_teammate_mode", "TEXT",
        "Whether the viewer tracks teammates instead of enemies: true or false.");
    def(rows, "compass_bad_signal_reason", "TEXT",
        "Viewer's last compass interference reason id, empty on a good signal.");
    def(rows, "compass_bad_signal_side", "TEXT",
        "Failing side of the viewer's last bad signal: SELF or TARGET, empty on a good signal.");
    def(rows, "compass_target_uuid", "TEXT",
        "Viewer's tracked compass target uuid, empty when not tracking.");
    def(rows, "compass_target_role", "TEXT",
        "Viewer's tracked compass side with its configured color.");
  }

  /**
   * Every pattern here ends in _<id>; parseNumbered accepts a key only when its base plus "_<id>"
   * is one of these.
   */
  private static void match(Map<String, Def> rows) {
    def(rows, "match_winner_<id>", "TEXT",
        "Winning team of the match, empty when none.");
    def(rows, "match_end_reason_<id>", "TEXT",
        "How the match ended: FINISHED or the cancel reason.");
    def(rows, "match_duration_<id>", "LONG", "Match duration in milliseconds.");
    def(rows, "match_mvp_<id>", "TEXT",
        "MVP name, empty when no MVP was picked.");
    def(rows, "match_mvp_score_<id>", "INTEGER",
        "MVP score, -1 when no MVP was picked.");
    def(rows, "match_score_<id>", "LONG",
        "Combined match score of every participant.");
    def(rows, "match_kills_<id>", "INTEGER", "Total kills in the match.");
    def(rows, "match_hunter_kills_<id>", "INTEGER",
        "Kills by hunters in the match.");
    def(rows, "match_runner_kills_<id>", "INTEGER",
        "Kills by runners in the match.");
    def(rows, "match_deaths_<id>", "INTEGER", "Total deaths in the match.");
    def(rows, "match_hunter_deaths_<id>", "INTEGER",
        "Deaths by hunters in the match.");
    def(rows, "match_runner_deaths_<id>", "INTEGER",
        "Deaths by runners in the match.");
    def(rows, "match_leader_hunter_<id>", "TEXT",
        "Hunter leader name, empty when none was picked.");
    def(rows, "match_leader_runner_<id>", "TEXT",
        "Runner leader name, empty when none was picked.");
    def(rows, "match_peak_hunters_<id>", "INTEGER",
        "Highest hunter count reached in the match.");
    def(rows, "match_peak_runners_<id>", "INTEGER",
        "Highest runner count reached in the match.");
    def(rows, "match_peak_spectators_<id>", "INTEGER",
        "Highest spectator count reached in the match.");
    def(rows, "match_modifiers_<id>", "INTEGER",
        "Enabled modifiers when the match ended.");
    def(rows, "match_lobby_<id>", "INTEGER", "Lobby id the match ran in.");
  }

  /**
   * Rows here must keep the match_player_<stat>_<id>_<who> shape, since matchPlayerStats reads
   * stat names from them; a row of another shape would be listed but never parsed.
   */
  private static void matchPlayer(Map<String, Def> rows) {
    def(rows, "match_player_score_<id>_<who>", "INTEGER",
        "One player's match score; who takes a uuid or a player name.");
    def(rows, "match_player_kills_<id>_<who>", "INTEGER",
        "One player's match kills.");
    def(rows, "match_player_deaths_<id>_<who>", "INTEGER",
        "One player's match deaths.");
    def(rows, "match_player_kdr_<id>_<who>", "DECIMAL",
        "One player's match kills over deaths, 2dp.");
    def(rows, "match_player_role_<id>_<who>", "TEXT",
        "One player's match role with its configured color.");
    def(rows, "match_player_damage_<id>_<who>", "DECIMAL",
        "One player's match damage dealt in hearts.");
    def(rows, "match_player_is_mvp_<id>_<who>", "TEXT",
        "Whether the player was the match MVP: true or false.");
  }

  /**
   * Parsed by parseNumbered with ids bounded to int; "lobby_match_players_3" gives base
   * "lobby_match_players" and lobby 3.
   */
  private static void lobby(Map<String, Def> rows) {
    def(rows, "lobby_players_<id>", "INTEGER",
        "Players in the lobby plus in its matches, combined.");
    def(rows, "lobby_match_players_<id>", "INTEGER",
        "Players currently playing matches inside the lobby.");
    def(rows, "lobby_score_<id>", "LONG", "Lobby lifetime match score.");
    def(rows, "lobby_matches_<id>", "LONG", "Recorded matches for the lobby.");
    def(rows, "lobby_sessions_started_<id>", "INTEGER",
        "Sessions started for the lobby since restart.");
    def(rows, "lobby_current_matches_<id>", "INTEGER",
        "Running matches for the lobby.");
    def(rows, "lobby_last_match_id_<id>", "LONG",
        "Most recent match id in the lobby, 0 when none.");
  }

  /**
   * Lobby-scoped rows parsed as LIVE, except live_modifier_<n>_<id>, which parse routes to
   * parseLiveIndexed.
   */
  private static void live(Map<String, Def> rows) {
    def(rows, "live_duration_<id>", "LONG",
        "Running match duration in milliseconds, -1 when idle.");
    def(rows, "live_hunters_<id>", "INTEGER",
        "Live hunters in the lobby's match.");
    def(rows, "live_runners_<id>", "INTEGER",
        "Live runners in the lobby's match.");
    def(rows, "live_players_<id>", "INTEGER",
        "Live participants in the lobby's match.");
    def(rows, "live_spectators_<id>", "INTEGER",
        "Online spectators assigned to the match.");
    def(rows, "live_phase_<id>", "TEXT",
        "Lobby match phase: LOBBY, PRESTART, IN_PROGRESS, or ENDED.");
    def(rows, "live_modifiers_<id>", "TEXT",
        "Lobby overrides when present, else globals, as an mh-status style Oxford list.");
    def(rows, "live_modifier_<n>_<id>", "TEXT",
        "Nth match-broadcast line of the lobby's effective mods (1-based, no limit), --- when absent.");
    def(rows, "live_time_remaining_<id>", "LONG",
        "Survive clock left in milliseconds, -1 when none runs.");
    def(rows, "live_time_remaining_formatted_<id>", "TEXT",
        "Survive clock left, formatted; -1 when none runs.");
    def(rows, "live_hunter_kills_<id>", "INTEGER",
        "Live hunter kills in the lobby's match, -1 when idle.");
    def(rows, "live_runner_kills_<id>", "INTEGER",
        "Live runner kills in the lobby's match, -1 when idle.");
  }

  /**
   * Writes two rows per board: the name row is always TEXT, the value row takes the board's type
   * column, and the label column fills both descriptions. The 18 boards give 36 rows.
   */
  private static void top(Map<String, Def> rows) {
    for (String[] board : TOP_BOARDS) {
      String stat = board[0];
      def(rows, "top_" + stat + "_<rank>_name", "TEXT",
          "Name at rank <rank> on the " + board[2]
              + " leaderboard, empty past the last entry.");
      def(rows, "top_" + stat + "_<rank>_value", board[1],
          "Value at rank <rank> on the " + board[2]
              + " leaderboard, empty past the last entry.");
    }
  }

  /**
   * Rows here must keep the player_<stat>_<who> shape for playerStats to pick them up.
   */
  private static void lookup(Map<String, Def> rows) {
    def(rows, "player_score_<who>", "LONG",
        "Career match score for one player; who takes a uuid or a player name.");
    def(rows, "player_kills_<who>", "INTEGER", "Career kills for one player.");
    def(rows, "player_deaths_<who>", "INTEGER", "Career deaths for one player.");
    def(rows, "player_kdr_<who>", "DECIMAL",
        "Career kills over deaths for one player, 2dp.");
    def(rows, "player_wins_<who>", "INTEGER", "Career wins for one player.");
    def(rows, "player_matches_<who>", "INTEGER", "Career matches for one player.");
    def(rows, "player_win_rate_<who>", "DECIMAL",
        "Career wins over matches for one player as a percent, 1dp.");
    def(rows, "player_mvps_<who>", "INTEGER",
        "Career MVP awards for one player.");
    def(rows, "player_playtime_formatted_<who>", "TEXT",
        "Career playtime for one player formatted as days, hours, minutes, seconds.");
  }

  /**
   * Exact global_ rows, parsed as GLOBAL.
   */
  private static void global(Map<String, Def> rows) {
    def(rows, "global_score", "LONG", "Server-wide lifetime match score.");
    def(rows, "global_score_as_hunter", "LONG",
        "Server-wide match score earned by hunters.");
    def(rows, "global_score_as_runner", "LONG",
        "Server-wide match score earned by runners.");
    def(rows, "global_mvps", "INTEGER", "Server-wide MVP awards.");
    def(rows, "global_mvps_as_hunter", "INTEGER",
        "Server-wide MVP awards earned by hunters.");
    def(rows, "global_mvps_as_runner", "INTEGER",
        "Server-wide MVP awards earned by runners.");
    def(rows, "global_matches", "LONG", "Server-wide recorded matches.");
    def(rows, "global_kills", "INTEGER", "Server-wide kills.");
    def(rows, "global_kills_as_hunter", "INTEGER", "Server-wide kills by hunters.");
    def(rows, "global_kills_as_runner", "INTEGER", "Server-wide kills by runners.");
    def(rows, "global_deaths", "INTEGER", "Server-wide deaths.");
    def(rows, "global_deaths_as_hunter", "INTEGER", "Server-wide deaths by hunters.");
    def(rows, "global_deaths_as_runner", "INTEGER", "Server-wide deaths by runners.");
    def(rows, "global_wins_as_hunter", "INTEGER",
        "Server-wide matches won by hunters.");
    def(rows, "global_wins_as_runner", "INTEGER",
        "Server-wide matches won by runners.");
    def(rows, "global_playtime", "LONG", "Server-wide playtime in milliseconds.");
    def(rows, "global_playtime_formatted", "TEXT",
        "Server-wide playtime formatted as days, hours, minutes, seconds.");
    def(rows, "global_damage", "DECIMAL", "Server-wide damage dealt in hearts.");
    def(rows, "global_last_match_id", "LONG",
        "Most recent match id on the server, 0 when none.");
    def(rows, "global_cosmetics_total", "INTEGER",
        "Loaded cosmetics across every category.");
  }
}
