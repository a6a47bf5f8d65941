/*
 * Runs modifier script lines end to end. match writes a modifier file t.yml with the given
 * behavior blocks, enables it, sets up a match of one speedrunner and one hunter and plays further
 * lines through StandInPlay, while a handler copies the JManhunt log into logged for asserts on
 * warnings. A test reads results from the chat transcript or, through a look callback that sees
 * each line before it is played, from live Bukkit state gathered at a "# look" line. One test
 * builds a TagContext by hand inside a PaidBench and calls CommandPlaceholders.replace directly.
 */
package com.syvolor.jmanhunt.match;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syvolor.jmanhunt.PaidBench;
import com.syvolor.jmanhunt.StandInPlay;
import com.syvolor.jmanhunt.command.CommandPlaceholders;
import com.syvolor.jmanhunt.command.ModifierTagScope;
import com.syvolor.jmanhunt.command.PaidArgGate;
import com.syvolor.jmanhunt.command.TagContext;
import com.syvolor.jmanhunt.config.ConfigService;
import com.syvolor.jmanhunt.edition.Edition;
import com.syvolor.jmanhunt.edition.EditionUpsell;
import com.syvolor.jmanhunt.message.UpsellMessages;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.function.Consumer;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.entity.BlockDisplay;
import org.bukkit.entity.Creeper;
import org.bukkit.entity.Entity;
import org.bukkit.entity.ItemDisplay;
import org.bukkit.entity.Player;
import org.bukkit.entity.TNTPrimed;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.structure.Structure;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A modifier's script lines, written into the data folder and run by the match at their trigger:
 * what each tag family does to the players and the world.
 */
class ModifierLineRunnerTest {

    /**
     * A fresh folder per test, used as the server's root.
     */
    @TempDir
    Path server;

    /** The plugin's log lines (warnings about the lines go there). */
    private final List<String> logged = new ArrayList<>();
    /**
     * The same named logger every test attaches to, so detach has to take this instance's handler
     * off again.
     */
    private final Logger log = Logger.getLogger("JManhunt");
    private final Handler capture = new Handler() {
        @Override
        public void publish(LogRecord record) {
            // Keeps each record's raw message text, without formatting.
            logged.add(record.getMessage());
        }

        @Override
        public void flush() {
        }

        @Override
        public void close() {
        }
    };

    @AfterEach
    void detach() {
        // Removing the handler after each test keeps handlers from earlier test instances from
        // piling up on the shared logger.
        log.removeHandler(capture);
    }

    /** One behavior block: its trigger and one command list. */
    private static String behavior(String id, String trigger, String list, String... lines) {
        // Builds YAML at fixed indents: two spaces for the id, four for runs-on and commands, six
        // for the list name, eight for each item; the result nests under the "behavior:" line that
        // match writes.
        StringBuilder yml = new StringBuilder("  " + id + ":\n    runs-on: [" + trigger + "]\n    commands:\n      "
                + list + ":\n");
        for (String line : lines) {
            // Each line is single-quoted with inner quotes doubled, the YAML escape, so tags full
            // of commas, brackets and colons stay plain strings: "<gmsg:it's>" becomes -
            // '<gmsg:it''s>'.
            yml.append("        - '").append(line.replace("'", "''")).append("'\n");
        }
        return yml.toString();
    }

    /** Whether the match keeps the speedrunner's headstart, which holds the hunter. */
    private boolean headstart;

    /**
     * Writes modifier {@code t} with the behaviors, enables it and starts a match of speedrunner
     * Alice and hunter Bob without a headstart unless {@link #headstart}, then plays {@code more};
     * {@code look} sees each line before it runs.
     */
    private String match(String behaviors, Consumer<String> look, String... more) throws Exception {
        // Each call rewrites the same t.yml, so only the behaviors given in that call reach the
        // modifier.
        Path file = server.resolve("plugins/JManhunt/mods/modifiers/t.yml");
        Files.createDirectories(file.getParent());
        Files.writeString(file, "behavior:\n" + behaviors);
        // Attached here rather than before each test, so tests that skip match capture nothing in
        // logged.
        log.addHandler(capture);
        // No headstart: held as a fake spectator, Bob would be out of the tags' reach while it runs.
        List<String> lines = new ArrayList<>(List.of("join Alice", "join Bob", "op Alice", "Alice /mh modifiers t on",
                "Alice /mh config settings.match.headstart.speedrunner.enabled " + headstart,
                "Alice /mh lobby join 1 Alice", "Alice /mh lobby join 1 Bob",
                "Alice /mh setplayer Alice speedrunner", "Alice /mh setplayer Bob hunter", "Alice /mh start"));
        // The test's lines follow the start, so they run inside the match.
        lines.addAll(List.of(more));
        return StandInPlay.play(server, look, lines.toArray(String[]::new));
    }

    private String match(String behaviors, String... more) throws Exception {
        // A look that does nothing, for tests that read only the transcript.
        return match(behaviors, line -> { }, more);
    }

    @Test
    void teleportsGivesItemsAndFillsBlocks() throws Exception {
        List<Object> seen = new ArrayList<>();
        // The fill box is inclusive on each axis, 0..2 in x and z and 80..82 in y, so (2,82,2)
        // turns to stone while (3,82,2), one block outside, stays air.
        match(behavior("start", "ON_START", "console",
                        "<tp:Alice,[10, 70, 20, world]>",
                        "<give:Alice,[gold_ingot, 3]>",
                        "<fill:world,[0,80,0],[2,82,2],stone,set>"),
                line -> {
                    // The snapshot is taken when "# look" comes up, after tick 5 has let the
                    // ON_START lines run.
                    if (line.equals("# look")) {
                        Player alice = Bukkit.getPlayerExact("Alice");
                        World world = Bukkit.getWorld("world");
                        seen.add(alice.getLocation());
                        // Sums every gold ingot stack, so the count is 3 however the inventory
                        // splits it.
                        seen.add(Arrays.stream(alice.getInventory().getContents())
                                .filter(stack -> stack != null && stack.getType() == Material.GOLD_INGOT)
                                .mapToInt(stack -> stack.getAmount()).sum());
                        seen.add(List.of(world.getBlockAt(0, 80, 0).getType(), world.getBlockAt(2, 82, 2).getType(),
                                world.getBlockAt(3, 82, 2).getType()));
                    }
                },
                "tick 5", "# look");
        Location at = (Location) seen.get(0);
        assertEquals(List.of("world", 10.0, 70.0, 20.0),
                List.of(at.getWorld().getName(), at.getX(), at.getY(), at.getZ()), seen.toString());
        assertEquals(3, seen.get(1));
        assertEquals(List.of(Material.STONE, Material.STONE, Material.AIR), seen.get(2));
    }

    @Test
    void flagsOutlastTheirRunAndStatsAndRandomDrawsReadTheMatch() throws Exception {
        // The y flag set under "alice" is read back under ?player?, which is Alice, so the name
        // match ignores case; Bob never got y, so his read yields null.
        String out = match(behavior("start", "ON_START", "console",
                        "<gflag:x,5>", "<pf:alice,y,7>", "<rflag:hunter,z,h>")
                        + behavior("broke", "ON_BLOCK_BROKEN", "player",
                        "<pmsg:?player?,flags <gf:x> <pf:?player?,y> <pf:Bob,y> <rflag:hunter,z>>",
                        "<pmsg:?player?,stats <pstat:?player?,health> <pstat:Bob,health> <gstat:duration>>",
                        "<pmsg:?player?,draws <random-num:1,6> <random-pick:a,b> <random-runner> <random-hunter>>"),
                "tick 5", "Alice damage 4", "Alice break 0 63 0");
        // Alice took 4 damage from 20 and reads 16, while Bob stays at 20.
        assertTrue(out.contains("[Alice] chat: flags 5 7 null h\n[Alice] chat: stats 16 20 0\n"), out);
        // The number and pick draws are random, so the regex accepts any value in range; the
        // runner and hunter draws are fixed because each role has a single player.
        assertTrue(out.matches("(?s).*\\[Alice] chat: draws [1-6] [ab] Alice Bob\n.*"), out);
    }

    @Test
    void aRandomBiomeIsOneTheExecutorsOrTheNamedWorldOffers() throws Exception {
        // The sixteen bare draws come from Alice's world far, which holds ice_spikes around 3 3,
        // and the contains check requires at least one of them to land there; the draw after the
        // bar names world, which yields plains.
        String out = match(behavior("broke", "ON_BLOCK_BROKEN", "player",
                        "<pmsg:?player?,biomes " + "<random-biome> ".repeat(16) + "| <random-biome:world>>",
                        "<pmsg:?player?,<random-biome:world,far>>", "<pmsg:?player?,unknown <random-biome:nowhere>>"),
                "biome far 3 3 minecraft:ice_spikes", "tick 5", "Alice move far 0 64 0", "Alice break 0 63 0");
        // The main world holds plains only; Alice's holds ice spikes too.
        assertTrue(out.matches("(?s).*\\[Alice] chat: biomes ((plains|ice_spikes) ){16}\\| plains\n.*")
                && out.contains("ice_spikes "), out);
        // A world that does not exist yields null, and naming two worlds leaves only a warning in
        // the log.
        assertTrue(out.contains("[Alice] chat: unknown null") && logged.stream().anyMatch(line -> line.contains(
                "Tag <random-biome> takes at most one world like <random-biome:world>.")), out + logged);
    }

    @Test
    void messagesGoToTheirAddresseesAndADelayHoldsBackTheRestOfTheList() throws Exception {
        // The delay tag holds back the rest of the list: "before" goes out at once while "after",
        // the next line, waits.
        String out = match(behavior("start", "ON_START", "console",
                        "<rmsg:hunter,to hunters>", "<perror:Alice,oops>", "<ptitle:Alice,Big,small>",
                        "<gsound:entity.player.levelup>", "<pmsg:Alice,before><delay:1>", "<gmsg:after>"),
                "tick 10", "tick 15");
        // The hunter role message reaches Bob alone, and perror reaches Alice alone.
        assertTrue(out.contains("[Bob] chat: to hunters") && !out.contains("[Alice] chat: to hunters"), out);
        assertTrue(out.contains("[Alice] chat: oops") && !out.contains("[Bob] chat: oops"), out);
        assertTrue(out.contains("[Alice] title: Big | small"), out);
        // The global sound reaches Bob too, not just the console's first player.
        assertTrue(out.contains("[Bob] sound: entity.player.levelup"), out);
        int before = out.indexOf("[Alice] chat: before");
        int after = out.indexOf("[Alice] chat: after");
        // "after" shows up only in the output of tick 15, so the one-unit delay outlasts the first
        // 10 ticks.
        assertTrue(before >= 0 && after > out.indexOf("> tick 15"), out);
    }

    @Test
    void mathConditionsLoopsAndFunctionsYieldTheirText() throws Exception {
        // The while loop adds 1 to n three times, 0 to 3, so the later if sees 3 > 2 and yields
        // big; cheer:team,12 fills args 0 and 1, and max(12, 9) keeps 12; sum gives 6 and round
        // takes 2.6 to 3.
        String out = match(behavior("start", "ON_START", "console",
                "<gflag:n,0>",
                "<while:<gf:n> != 3,<gflag:n,<sum:<gf:n>,1>>>",
                "<def:cheer,<gmsg:go <args:0> <max:<args:1>,9>>>",
                "<cheer:team,12>",
                "<gmsg:<sum:1,2,3> <if:<gf:n> > 2,big,small> <round:2.6>>"), "tick 5");
        assertTrue(out.contains("[Alice] chat: go team 12\n[Alice] chat: 6 big 3\n"), out);
    }

    @Test
    void aMalformedLineIsReportedWithItsPositionAndTheRestOfTheModifierRuns() throws Exception {
        // The second line's unclosed "<gmsg:two" starts at column 11, after the ten characters of
        // "<gmsg:ok> "; the whole line is skipped, so even its well-formed "ok" never prints.
        String out = match(behavior("start", "ON_START", "console",
                "<gmsg:one>", "<gmsg:ok> <gmsg:two", "<gmsg:three>"), "tick 5");
        assertTrue(out.contains("[Alice] chat: one\n[Alice] chat: three\n"), out);
        assertTrue(logged.stream().anyMatch(line -> line.contains(
                "Skipping a line with an unclosed '<' at modifier 't': t/start/console @ 2:11")), logged.toString());
    }

    @Test
    void playerReadsSeeUuidSlotsGroundMovementAndItemUseAndClearSlotAndRemoveItemTakeItems() throws Exception {
        List<String> uuid = new ArrayList<>();
        // Three ingots given and two removed leave 1; slot 0, reached through <sum:0,0>, holds
        // gold before mainhand is cleared and air after, so mainhand is slot 0 here.
        String out = match(behavior("start", "ON_START", "console",
                        "<give:Alice,[gold_ingot, 3]>", "<premoveitem:Alice,gold_ingot,2>",
                        "<gmsg:reads <pslot:Alice,<sum:0,0>> <pslot:Alice,feet> <pismoving:Alice> <len:<guuid>>"
                                + " <pcountitem:Alice,gold_ingot>>",
                        "<clearslot:Alice,mainhand>",
                        "<gmsg:cleared <pslot:Alice,0> <pstandingon:Alice> <gstandingon>>")
                        + behavior("broke", "ON_BLOCK_BROKEN", "player",
                        "<pmsg:?player?,again <pismoving:?player?> <pismoving:?player?> <puuid:?player?>>",
                        "<pmsg:?player?,using <pisusinghanditem:?player?> <pisusinghanditem:?player?,compass> "
                                + "<pisusinghanditem:?player?,gold_ingot> <pisusinghanditem:Bob>>"),
                line -> {
                    // The look runs before the break line is played, so the ON_BLOCK_BROKEN lines
                    // see the ingot in hand and the item in use.
                    Player alice = Bukkit.getPlayerExact("Alice");
                    if (line.equals("Alice break 0 63 0")) {
                        // Alice's UUID is kept to compare with what <puuid> prints.
                        uuid.add(alice.getUniqueId().toString());
                        alice.getInventory().setItemInMainHand(new ItemStack(Material.GOLD_INGOT, 1));
                        alice.startUsingItem(EquipmentSlot.HAND);
                    }
                },
                "tick 5", "Alice move world 3 64 3", "Alice break 0 63 0");
        // len reads 2 from what <guuid> yields; standing on stone shows for Alice and for both
        // players in the global read.
        assertTrue(out.contains("[Alice] chat: reads gold_ingot air false 2 1\n"
                + "[Alice] chat: cleared air stone [stone, stone]\n"), out);
        // After the move, the first <pismoving> read yields true and the second, in the same line,
        // false; only the check for the held gold_ingot and the bare check hold for Alice, none
        // for Bob.
        assertTrue(out.contains("[Alice] chat: again true false " + uuid.get(0) + "\n"
                + "[Alice] chat: using true false true false\n"), out);
    }

    @Test
    void lineOfSightNeedsReachAngleAndNoBlockBetween() throws Exception {
        // Alice at yaw 0 faces Bob 10 blocks away along z, so sight holds but reach 5 fails; the
        // point at z -10 lies behind her, outside a 90 angle even within reach 20; the stone wall
        // filled at z 5 then cuts both sight lines.
        String out = match(behavior("start", "ON_START", "console",
                "<tp:Alice,[0, 70, 0, world, 0, 0]>", "<tp:Bob,[0, 70, 10, world, 180, 0]>",
                "<gmsg:open <plos:Alice,Bob> <plos:Alice,Bob,5> <plos:Alice,[0, 71, -10],20,90> <glos:[0, 71, 5]>>",
                "<fill:world,[-2,70,5],[2,73,5],stone,set>",
                "<gmsg:walled <plos:Alice,Bob> <rlos:hunter,Alice>>"), "tick 5");
        // The role read lists one result per hunter, hence [false] for Bob alone.
        assertTrue(out.contains("[Alice] chat: open true false false [true, true]\n"
                + "[Alice] chat: walled false [false]\n"), out);
    }

    @Test
    void maxHealthAmountsAddUpPerIdAndClearBackToTheDefault() throws Exception {
        // Amounts add up per id: a is set to 10 and modified by -4, giving 6, and the global b
        // gives every player 2, shown as [2, 2]; Alice's max health is 20 + 6 + 2 = 28.
        String out = match(behavior("start", "ON_START", "console",
                "<pmaxhp.set:Alice,a,10>", "<pmaxhp.modify:Alice,a,-4>", "<gmaxhp.set:b,2>",
                "<gmsg:hp <pmaxhp.get:Alice,a> <gmaxhp.get:b> <pstat:Alice,max-health> <pmaxhp.get:Bob,a>>",
                "<pmaxhp.clear:Alice,a>", "<rmaxhp.clear:hunter>",
                "<gmsg:cleared <pstat:Alice,max-health> <pstat:Bob,max-health> <pmaxhp.get:Alice,a>>"), "tick 5");
        // Clearing Alice's a leaves 20 + 2 = 22, and the role clear takes every amount off the
        // hunter Bob, back to 20; a cleared id reads null.
        assertTrue(out.contains("[Alice] chat: hp 6 [2, 2] 28 null\n[Alice] chat: cleared 22 20 null\n"), out);
    }

    @Test
    void anActionBarHoldsUntilItsStayRunsOutOrItIsCleared() throws Exception {
        // Alice's bar, given no stay, still shows after 50 ticks, while the hunter bar given 1,1
        // has run out by then and shows empty.
        String out = match(behavior("start", "ON_START", "console",
                        "<pactionbar.set:Alice,Go!>", "<ractionbar.set:hunter,Hunt,1,1>")
                        + behavior("broke", "ON_BLOCK_BROKEN", "player", "<pactionbar.clear:?player?>",
                        "<pactionbar.set:Bob,Still>"),
                "tick 50", "Alice break 0 63 0", "tick 100", "Alice /mh end", "tick 100");
        // Slices between echoed lines, so each assert sees only that stretch of the session.
        String held = out.substring(out.indexOf("> tick 50"), out.indexOf("> Alice break"));
        assertTrue(held.contains("[Alice] actionbar: Go!") && held.contains("[Bob] actionbar: \n"), out);
        String cleared = out.substring(out.indexOf("> Alice break"), out.indexOf("> Alice /mh end"));
        assertTrue(cleared.contains("[Alice] actionbar: \n") && !cleared.contains("Go!")
                && cleared.contains("[Bob] actionbar: Still"), out);
        // The match's end stops the bars the tags still hold.
        String ended = out.substring(out.indexOf("> Alice /mh end"));
        assertTrue(ended.contains("[Bob] actionbar: \n") && !ended.contains("Still"), out);
    }

    @Test
    void displaysShowItemsBlocksAndHeadsMoveAndGoByIdAndEndWithTheMatch() throws Exception {
        List<Object> seen = new ArrayList<>();
        // The item display with two items makes two entities at one spot; the second cancel of c
        // finds nothing left and only logs a warning.
        match(behavior("start", "ON_START", "console",
                        "<display.item:a,[0, 70, 0, world],[[gold_ingot, 1], [paper, 2]]>",
                        "<display.block:b,[1, 70, 0, world],tnt>", "<display.head:c,[2, 70, 0, world],red>",
                        "<display.teleport:b,[5, 71, 5, world]>", "<display.cancel:c>", "<display.cancel:c>"),
                line -> {
                    if (line.equals("# look")) {
                        // Collects each entity's type, shown material and x,y; after the match's
                        // end the list is empty.
                        seen.add(Bukkit.getWorld("world").getEntities().stream().map(entity -> entity.getType() + " "
                                + (entity instanceof ItemDisplay item ? item.getItemStack().getType()
                                : ((BlockDisplay) entity).getBlock().getMaterial()) + " "
                                + entity.getLocation().getX() + "," + entity.getLocation().getY()).toList());
                    }
                },
                "tick 5", "# look", "Alice /mh end", "# look");
        assertEquals(List.of(List.of("ITEM_DISPLAY GOLD_INGOT 0.0,70.0", "ITEM_DISPLAY PAPER 0.0,70.0",
                "BLOCK_DISPLAY TNT 5.0,71.0"), List.of()), seen);
        assertTrue(logged.stream().anyMatch(line -> line.contains("found no display 'c'")), logged.toString());
    }

    @Test
    void aGhostRidesItsAnchorWhereItsControlsPushTakesNoHarmAndGoesHomeOnExit() throws Exception {
        List<String> seen = new ArrayList<>();
        // The ghost rides a vehicle placed at the anchor, and the control vector [1, 0.5, 0]
        // pushes it; exiting on a block break sends Alice home.
        String out = match(behavior("start", "ON_START", "console",
                        "<pghost.enter:Alice,drone,[0, 80, 0, world]>", "<pghost.control:drone,[1, 0.5, 0]>",
                        "<gmsg:ghost <pisghost:Alice> <pisghost:Bob>>")
                        + behavior("broke", "ON_BLOCK_BROKEN", "player", "<pghost.exit:drone>",
                        "<gmsg:after <pisghost:Alice>>"),
                line -> {
                    Player alice = Bukkit.getPlayerExact("Alice");
                    if (line.equals("# look")) {
                        Location at = alice.getLocation();
                        // Records x,y,z and whether Alice rides anything.
                        seen.add(at.getX() + "," + at.getY() + "," + at.getZ() + " " + (alice.getVehicle() != null));
                    }
                },
                "tick 5", "# look", "tick 2", "Alice sneak", "# look", "Alice damage 4", "Alice break 0 63 0",
                "# look");
        assertTrue(out.contains("[Alice] chat: ghost true false\n"), out);
        // Splits "x,y,z riding" on comma or space; limit 4 keeps the riding flag as the fourth
        // piece and limit(3) drops it.
        double[] first = Arrays.stream(seen.get(0).split("[, ]", 4)).limit(3).mapToDouble(Double::parseDouble)
                .toArray();
        assertTrue(seen.get(0).endsWith(" true") && first[1] > 80, seen.toString());
        // The second look lies 2 further in x and 1 higher, two steps of the [1, 0.5, 0] push,
        // with z still 0.0.
        assertEquals((first[0] + 2) + "," + (first[1] + 1) + ",0.0 true", seen.get(1));
        // Damage taken while a ghost is cancelled.
        assertTrue(out.contains("[server] damage cancelled"), out);
        // Home is where Alice stood on the ground when she became a ghost.
        assertTrue(out.contains("[Alice] chat: after false") && seen.get(2).matches("[-.0-9]+,64.0,[-.0-9]+ false"),
                seen + out);
    }

    @Test
    void placeBuildsBlocksAndStructuresAtLocsCountedFromTheExecutorButNoSchematicOnTheFreeEdition() throws Exception {
        List<Material> seen = new ArrayList<>();
        // Plain coordinates work with spaces or commas; hut is the structure registered below, and
        // schematic is refused on the free edition, so 6 64 6 stays air.
        match(behavior("start", "ON_START", "console", "<tp:Alice,[0, 64, 0, world, 90, 0]>", "<place:2 64 2,tnt>",
                        "<place:4,64,4,stone>", "<place:[5, 70, 5, world],hut>", "<place:6 64 6,schematic:tower>")
                        + behavior("broke", "ON_BLOCK_BROKEN", "player", "<place:~1 ~ ~,tnt>",
                        "<place:^ ^1 ^2,bookshelf>"),
                line -> {
                    // Registered on the first line, before the modifier runs, under minecraft:hut,
                    // with its jukebox one block up, so it lands at 5,71,5.
                    if (line.equals("join Alice")) {
                        Structure hut = new Structure();
                        hut.setBlock(0, 1, 0, Material.JUKEBOX);
                        Bukkit.getStructureManager().registerStructure(NamespacedKey.minecraft("hut"), hut);
                    }
                    if (line.equals("# look")) {
                        for (int[] at : new int[][] {{2, 64, 2}, {4, 64, 4}, {5, 71, 5}, {6, 64, 6}, {1, 64, 0},
                                {-2, 65, 0}}) {
                            seen.add(Bukkit.getWorld("world").getBlockAt(at[0], at[1], at[2]).getType());
                        }
                    }
                },
                "tick 5", "Alice break 9 63 9", "# look");
        assertEquals(List.of(Material.TNT, Material.STONE, Material.JUKEBOX, Material.AIR, Material.TNT,
                Material.BOOKSHELF), seen);
        assertTrue(logged.contains("Modifier 't': Tag <place> key 'schematic' needs premium: paid tags. Leaving untouched."),
                logged.toString());
    }

    @Test
    void aSchematicFromModsSchemsPastesThroughWorldEditBehindTheGate() throws Exception {
        Path schem = server.resolve("plugins/JManhunt/mods/schems/tower.schem");
        Files.createDirectories(schem.getParent());
        Files.writeString(schem, "standin-schematic\n0 0 0 BOOKSHELF\n0 2 0 JUKEBOX\n");
        // The bench is closed by try-with-resources; the gate here is built for the PAID edition,
        // so the schematic key passes the premium check that refuses it in the match above.
        try (PaidBench bench = new PaidBench(server)) {
            List<String> warned = new ArrayList<>();
            // The schematic folder comes through a supplier from the bench's ConfigService.
            PlaceService places = new PlaceService(PlaceService::isWorldgenStructure, PlaceService.SchemBackend.live(
                    () -> bench.get(ConfigService.class).modifiers().schematics()));
            // Of the Sinks arguments only the eighth is set, to placeBlock; both the tag scope and
            // placeBlock report to warned.
            TagContext context = new TagContext(new ModifierTagScope(null, List.of(), warned::add), 1, "t",
                    new PaidArgGate(Edition.PAID, new EditionUpsell(new UpsellMessages()), new HashSet<>()),
                    new TagContext.Sinks(null, null, null, null, null, null, null,
                            request -> places.placeBlock("t", 1, request, warned::add), null, null, null, null, null,
                            null, null, null, null, null, null, null, null, null, null), null);
            String line = "<place:[0, 70, 0, world],schematic:tower>";
            // Without WorldEdit the tag yields "null" and warns once; after a plugin named
            // WorldEdit is registered and enabled, the same line yields an empty string and
            // pastes.
            assertEquals("null", CommandPlaceholders.replace(line, null, 0, 0, 0, context));
            JavaPlugin worldEdit = new JavaPlugin() { };
            worldEdit.init("WorldEdit", "7", server.resolve("plugins/WorldEdit").toFile());
            bench.server.getPluginManager().addPlugin(worldEdit);
            bench.server.getPluginManager().enablePlugin(worldEdit);
            assertEquals("", CommandPlaceholders.replace(line, null, 0, 0, 0, context));
            World world = Bukkit.getWorld("world");
            // The file's offsets 0 0 0 and 0 2 0 land at y 70 and 72 from the place point, leaving
            // y 71 as air.
            assertEquals(List.of(Material.BOOKSHELF, Material.AIR, Material.JUKEBOX), List.of(
                    world.getBlockAt(0, 70, 0).getType(), world.getBlockAt(0, 71, 0).getType(),
                    world.getBlockAt(0, 72, 0).getType()));
            // warned holds only the first attempt's warning, so the paste added none.
            assertEquals(List.of("modifier \"t\" place: schematic \"tower\" needs WorldEdit or FastAsyncWorldEdit"),
                    warned);
        }
    }

    @Test
    void aRaycastYieldsWhatItHitsAndTheExtendedOneSkipsPlayersAndWidensToACone() throws Exception {
        // The plain raycast starts where Alice stands and hits her at distance 0; raycastext with
        // Alice excluded reaches Bob instead, and at yaw 20 the 30 cone still finds him; the short
        // ray of reach 3 hits nothing.
        String out = match(behavior("start", "ON_START", "console",
                "<tp:Alice,[0, 64, 0, world, 0, 0]>", "<tp:Bob,[0, 64, 6, world, 180, 0]>",
                "<gmsg:a <raycast:[0, 64, 0, world, 0, 0],,20,player>>",
                "<gmsg:b <raycastext:<plocation:Alice>,,20,all,Alice>>",
                "<gmsg:c <raycastext:[0, 64, 0, world, 20, 0],,20,player,[Alice],30>>",
                "<gmsg:d <raycast:[0, 70, 0, world, 0, 0],[0, -3, 0],20,block> <raycast:[0, 64, 1, world, 20, 0],,3>>",
                "<gmsg:<raycast:[0, 64, 0, world, 0, 0],[1, 0],5>>", "<gmsg:<raycast:[0, 64, 0, world],,20>>"),
                "tick 5");
        // A miss yields null for every key but hit.
        assertTrue(out.contains("[Alice] chat: a [[hit, true], [kind, player], [distance, 0], [player, Alice]]\n"
                + "[Alice] chat: b [[hit, true], [kind, player], [distance, 5.7], [player, Bob]]\n"
                + "[Alice] chat: c [[hit, true], [kind, player], [distance, 5.638155724715451], [player, Bob]]\n"
                + "[Alice] chat: d [[hit, true], [kind, block], [distance, 6.5], [player, null]]"
                + " [[hit, false], [kind, null], [distance, null], [player, null]]\n"), out);
        // The point without yaw and pitch skips the whole line; its position is the eighth line of
        // the list, column 7, after the six characters of "<gmsg:".
        assertTrue(logged.contains("Modifier 't': Tag <raycast> needs numbers like [x, y, z]: "
                + "<raycast:[0, 64, 0, world, 0, 0],[1, 0],5>") && logged.contains("Modifier 't': Tag <raycast> needs a"
                + " point like [x, y, z, world, 0, 0]. Skipping the line at modifier 't': t/start/console @ 8:7:"
                + " <gmsg:<raycast:[0, 64, 0, world],,20>>"), logged.toString());
    }

    @Test
    void aSummonedMobTakesItsSummonDataAndItsNativeData() throws Exception {
        List<String> seen = new ArrayList<>();
        // pos moves the TNT from the given 5 to 6 on x, and owner makes Alice its source; the
        // potion attribute is dropped with a warning while the other attributes apply, and player
        // cannot be summoned at all.
        match(behavior("start", "ON_START", "console",
                        "<summon:[3, 64, 3, world],creeper,[name, Boomer],[glow, true],[tnt_fuse, 40],[tag, boomer],"
                                + "[potion, [speed, 1, 5]],NoAI:1b>",
                        "<spawn:[5, 64, 5, world],tnt,[pos, [6, 65, 6]],[owner, Alice]>", "<summon:[5, 64, 5, world],player>"),
                line -> {
                    if (line.equals("# look")) {
                        for (Entity entity : Bukkit.getWorld("world").getEntities()) {
                            seen.add(entity.getType() + " " + entity.getLocation().getX() + " " + entity.isGlowing() + " "
                                    + entity.getScoreboardTags() + " " + entity.createSnapshot().getAsString() + " "
                                    + (entity instanceof Creeper creeper ? Server.plain(creeper.customName()) + " "
                                    + creeper.getMaxFuseTicks() : ((Player) ((TNTPrimed) entity).getSource()).getName()));
                        }
                    }
                },
                "tick 5", "# look");
        // Only NoAI:1b and the id show in the snapshot, so the native data passes through beside
        // the summon data.
        assertEquals(List.of("CREEPER 3.0 true [boomer] {id:\"minecraft:creeper\",NoAI:1b} Boomer 40",
                "TNT 6.0 false [] {id:\"minecraft:tnt\"} Alice"), seen);
        assertTrue(logged.contains("Modifier 't': Tag <summon> key 'potion' needs premium: summon potions. Ignoring the"
                + " attribute.") && logged.stream().anyMatch(line -> line.contains("cannot summon 'player'")),
                logged.toString());
    }

    @Test
    void damageGoesThroughTheDamageEventSoTheHeadstartShieldHolds() throws Exception {
        // Set before match, so the speedrunner headstart is enabled and holds Bob.
        headstart = true;
        // Alice loses 4, down to 16; Bob's hit from Alice is cancelled by the headstart shield, so
        // he stays at 20; a negative amount yields null and logs a warning.
        String out = match(behavior("broke", "ON_BLOCK_BROKEN", "player", "<pdamage:?player?,4>",
                        "<pdamage:Bob,3,Alice>", "<gmsg:hp <pstat:Alice,health> <pstat:Bob,health> <pdamage:Alice,-1>>"),
                "tick 5", "Alice break 0 63 0");
        // The hunter, held by the headstart, is shielded, so the event is cancelled for him.
        assertTrue(out.contains("[Alice] chat: hp 16 20 null\n"), out);
        assertTrue(logged.stream().anyMatch(line -> line.contains("Tag <pdamage> needs an amount of 0 or more")),
                logged.toString());
    }
}
