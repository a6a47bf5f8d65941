/*
 * Runs CommandPlaceholders.replace and SelectorExpansion against a hand-built context in which
 * only the flag and cooldown stores are real sinks. Warnings land in a list, and tests compare the
 * whole list, so the order and count of warnings matter. Under JUnit's default lifecycle each test
 * method gets a new instance, so the list and the stores start empty in each test.
 */
package com.syvolor.jmanhunt.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syvolor.jmanhunt.edition.Edition;
import com.syvolor.jmanhunt.edition.EditionUpsell;
import com.syvolor.jmanhunt.message.UpsellMessages;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import org.bukkit.entity.EntityType;
import org.junit.jupiter.api.Test;

/**
 * The rules the tags stand on, in a context built as the match builds it for a console line of
 * modifier {@code t} with speedrunner Alice and hunter Bob, on the free edition.
 */
class CommandPlaceholdersTest {

    private final List<String> warned = new ArrayList<>();
    private final ModifierTagScope scope = new ModifierTagScope(null, List.of(
            new ModifierTagScope.Participant("Alice", "SPEEDRUNNER"),
            new ModifierTagScope.Participant("Bob", "HUNTER")), warned::add);
    /**
     * Both stores persist across run calls within one test, so a later line sees an earlier
     * map.set or cooldown.
     */
    private final FlagStore flags = new FlagStore();
    private final TagCooldownStore cooldowns = new TagCooldownStore();

    /**
     * The match id and the modifier are parameters, so the cooldown test can show that keys are
     * split by both.
     */
    private TagContext context(long matchId, String modifier) {
        return new TagContext(scope, matchId, modifier,
                new PaidArgGate(Edition.FREE, new EditionUpsell(new UpsellMessages()), new HashSet<>()),
                new TagContext.Sinks(null, null, null, null, flags, cooldowns, null, null, null, null, null, null,
                        null, null, null, null, null, null, null, null, null, null, null), null);
    }

    private String run(String line) {
        return CommandPlaceholders.replace(line, null, 0, 0, 0, context(1, "t"));
    }

    @Test
    void listsKeepNestedAndQuotedItemsWhole() {
        // Index 1 of [a, [b, c], "d,e"] is [b, c], and appending the quoted "b, c" makes 2 items.
        // Index -1 takes the last item, c, while index 5 is out of range, which gives "null" and
        // the one warning.
        assertEquals("[b, c] 2 true c null", run("<list.get:[a, [b, c], \"d,e\"],1> <len:<list.append:[a],\"b, c\">>"
                + " <list.contains:[a, \"b, c\"],\"b, c\"> <list.get:[a, b, c],-1> <list.get:[a, b],5>"));
        assertEquals(List.of("Tag <list.get> needs an index within the list's 2 items, got '5': <list.get:[a, b],5>"),
                warned);
    }

    @Test
    void mapsReadTheirPairsAndWriteBackToAStoredFlag() {
        assertEquals("[1, 2] 1", run("<map.get:[[k, v], [x, [1, 2]]],x> <map.get:[[\"a b\", 1]],a b>"));
        // "gflag:m" and "gf:m" name the same stored flag. The quoted value keeps its comma and
        // reads back with its quotes, and the keys come back in insertion order, [k, b].
        run("<map.set:gflag:m,k,\"v, w\">");
        run("<map.set:gflag:m,b,2>");
        assertEquals("2 \"v, w\" [k, b]", run("<map.size:gf:m> <map.get:gf:m,k> <map.keys:gf:m>"));
        assertEquals(List.of(), warned);
    }

    @Test
    void aLineWithAllPlayersRunsOncePerSelectedParticipant() {
        // The line is copied once per participant in the scope, and the hunters filter leaves Bob
        // only.
        assertEquals(List.of("say Alice hi", "say Bob hi"), SelectorExpansion.expandAllPlayers("say <all-players> hi", scope));
        assertEquals(List.of("say Bob"), SelectorExpansion.expandAllPlayers("say <all-players:hunters>", scope));
        // Every selector of the line follows the first filter, so the names stay in step.
        assertEquals(List.of("tp Alice Alice"),
                SelectorExpansion.expandAllPlayers("tp <all-players> <all-players:runner>", scope));
        // A selector nested inside another tag is left unexpanded, and the line stays as one.
        assertEquals(List.of("<gmsg:<all-players>>"), SelectorExpansion.expandAllPlayers("<gmsg:<all-players>>", scope));
    }

    @Test
    void aCooldownHoldsItsKeyPerModifierAndMatch() {
        // Within 5 seconds the second use of key k is refused, while a 0-second cooldown lets key
        // j pass twice.
        assertEquals("true false true true", run("<cooldown:k,5> <cooldown:k,5> <cooldown:j,0> <cooldown:j,0>"));
        // A different modifier or match id gives the key a fresh cooldown.
        assertEquals("true", CommandPlaceholders.replace("<cooldown:k,5>", null, 0, 0, 0, context(1, "u")));
        assertEquals("true", CommandPlaceholders.replace("<cooldown:k,5>", null, 0, 0, 0, context(2, "t")));
        assertEquals("null", run("<cooldown:k,-1>"));
        assertEquals(List.of("Tag <cooldown> needs 0 or more seconds: <cooldown:k,-1>"), warned);
    }

    @Test
    void aPaidTagIsLeftAsWrittenOnTheFreeEditionWithTheUpsell() {
        // On the free edition a free tag like sum still evaluates, while the paid tag stays as
        // written and warns once.
        assertEquals("3 <itemtag:Alice,0>", run("<sum:1,2> <itemtag:Alice,0>"));
        assertEquals(List.of("Tag <itemtag> needs premium: paid tags. Leaving untouched."), warned);
    }

    @Test
    void aRandomMobIsASpawnableLivingKind() {
        for (int draw = 0; draw < 20; draw++) {
            // Each draw must name an EntityType constant once upper-cased, or valueOf throws.
            EntityType kind = EntityType.valueOf(run("<random-mob>").toUpperCase(Locale.ROOT));
            assertTrue(kind.isAlive() && kind.isSpawnable(), kind.name());
        }
        assertEquals("null", run("<random-mob:x>"));
        assertEquals(List.of("Skipping <random-mob> that takes no args, using null: random-mob:x"), warned);
    }

    @Test
    void aRandomSoundYieldsASoundVolumeAndPitchInTheOrderGsoundTakesThem() {
        // Single-item ranges fix the values: the output puts volume 0.5 before pitch 1.5, the
        // reverse of the argument order.
        String[] drawn = run("<random-sound:[1.5],[0.5]>").split(",");
        assertTrue(List.of("ui.button.click", "entity.player.levelup", "entity.villager.no").contains(drawn[0]));
        assertEquals(List.of("0.5", "1.5"), List.of(drawn[1], drawn[2]));
        // A two-item range draws the pitch from within its bounds.
        double pitch = Double.parseDouble(run("<random-sound:[0.8,1.2]>").split(",")[2]);
        assertTrue(pitch >= 0.8 && pitch <= 1.2, "pitch " + pitch);
    }

    @Test
    void aListFormatsAsASentence() {
        // Three items get commas and a final "and", and the quoted "Steve, Jr" stays one item. Two
        // items are joined by "and" alone, one item stands as it is, and a non-list gives null.
        assertEquals("Alex, Steve, Jr, and Bob|Alice and Bob|x|null",
                run("<string.listformat:[Alex, \"Steve, Jr\", Bob]>|<s.lformat:<active-players>>|<s.lformat:[x]>"
                        + "|<s.lformat:x>"));
        assertEquals(List.of("Tag <s.lformat> needs a list like <s.lformat:[Alex, Steve]>: <s.lformat:x>"), warned);
    }

    @Test
    void placeAndSummonWarnAboutTheirArguments() {
        // Each malformed place yields null: two coordinates, ^ mixed with plain numbers, and ~
        // with no online executor. The paid schematic key is left as written.
        assertEquals("null null null <place:0 64 0,schematic:tower>",
                run("<place:1 2,stone> <place:^1 2 3,stone> <place:~ 64 0,stone> <place:0 64 0,schematic:tower>"));
        // A loc with only two numbers gives an empty string and skips the line, while spawn's
        // extras a and b each warn before it fails for lack of a live match.
        assertEquals("", run("<summon:[0, 64],zombie>"));
        String spawn = "<spawn:[0, 64, 0, world],creeper,[name],a,b>";
        assertEquals("null", run(spawn));
        assertEquals(List.of("Tag <place> needs a loc like 0 64 0 or [0, 64, 0, world]: <place:1 2,stone>",
                "Tag <place> needs coordinates like 0, ~2 or ^1 (^ on all three), got '2': <place:^1 2 3,stone>",
                "Tag <place> counts ~ and ^ from an online executor: <place:~ 64 0,stone>",
                "Tag <place> key 'schematic' needs premium: paid tags. Leaving untouched.",
                "Tag <summon> needs a loc like [0, 64, 0, world]. Skipping the line at modifier 't': t: <summon:[0, 64],zombie>",
                "Tag <spawn> skips an extra that is no [key, value] entry or a second native data string: " + spawn,
                "Tag <spawn> skips an extra that is no [key, value] entry or a second native data string: " + spawn,
                "Tag <spawn> needs a live match to summon: " + spawn), warned);
    }
}
