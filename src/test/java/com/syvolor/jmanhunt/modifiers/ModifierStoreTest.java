/*
 * Checks ModifierStore, which reads modifier and preset YAML from mods/<kind>/<id>.yml under a
 * data folder. A live session must load bundled and hand-written files on start and on /mh reload.
 * Presets must keep their known members, report unknown ones, and break a cycle. A reload must
 * report only changed files and keep enabled state. loadSnapshot reads files into a ModLoadResult
 * with its problem lines, and apply puts that result into the store. reload reads and applies in
 * one call and returns a ReloadDiff.
 */
package com.syvolor.jmanhunt.modifiers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syvolor.jmanhunt.StandInPlay;
import com.syvolor.jmanhunt.edition.Edition;
import com.syvolor.jmanhunt.modifiers.files.ModFileKind;
import com.syvolor.jmanhunt.modifiers.files.ModLoadResult;
import com.syvolor.jmanhunt.modifiers.files.ReloadDiff;


import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ModifierStoreTest {

    private static final Logger LOG = Logger.getLogger("ModifierStoreTest");

    @TempDir
    Path data;

    /**
     * Writes data/mods/<kind>/<id>.yml, making the folders first. An IOException is rethrown
     * unchecked so the method can be called from the play callback.
     */
    private void write(String kind, String id, String text) {
        Path file = data.resolve("mods").resolve(kind).resolve(id + ".yml");
        try {
            Files.createDirectories(file.getParent());
            Files.writeString(file, text);
        } catch (IOException failed) {
            throw new UncheckedIOException(failed);
        }
    }

    @Test
    void pluginLoadsBundledAndHandWrittenFilesOnStartAndOnReload(@TempDir Path server) throws Exception {
        // The modifier files are read off the main thread on a reload.
        List<String> logged = new CopyOnWriteArrayList<>();
        // The handler goes on the logger named JManhunt and keeps only each record's raw message
        // text.
        Logger plugin = Logger.getLogger("JManhunt");
        plugin.addHandler(new Handler() {
            @Override public void publish(LogRecord record) { logged.add(record.getMessage()); }
            @Override public void flush() { }
            @Override public void close() { }
        });
        // data now points at the plugin folder, so write puts files where the running plugin reads
        // them.
        data = server.resolve("plugins/JManhunt");
        String out = StandInPlay.play(server, line -> {
            // The files are added while the server runs, just before the reload.
            if (line.equals("Alice /mh reload")) {
                write("modifiers", "speedy", "meta:\n  name: Speedy\n");
                write("modifiers", "broken", "meta:\n  name: [Broken\n  author: x\n");
            }
        }, "join Alice", "op Alice", "Alice /mh modifiers", "Alice /mh reload", "tick 5", "Alice /mh modifiers");
        // Before the reload only the two bundled modifiers show, joined with "and". After it,
        // speedy is added and broken is skipped, so the diff counts exactly 1 added.
        assertTrue(out.contains("> Alice /mh modifiers\n[Alice] chat: [Manhunt] Modifiers (2): death-echo and welcome-message"), out);
        assertTrue(out.contains("Reloaded. Modifier files: 1 added, 0 removed, 0 changed."), out);
        assertTrue(out.contains("Modifiers (3): death-echo, speedy, and welcome-message"), out);
        assertTrue(logged.stream().anyMatch(line -> line.startsWith("Skipping modifier 'broken'")
                && line.contains("line 3, column 9")), logged.toString());

        // A second session on the same folder still lists three, so the hand-written file is
        // loaded again on start.
        out = StandInPlay.play(server, "join Alice", "op Alice", "Alice /mh modifiers");
        assertTrue(out.contains("Modifiers (3): death-echo, speedy, and welcome-message"), out);
    }

    @Test
    void presetNamingAnUnknownModifierKeepsItsKnownMembers() throws Exception {
        write("modifiers", "fast", "meta:\n  name: Fast\n");
        // party names fast, which has a file, and ghost, which has none.
        write("presets", "party", "modifiers: [fast, ghost]\n");
        ModifierStore store = new ModifierStore(data, LOG, Edition.FREE);
        ModLoadResult result = store.loadSnapshot();
        // The unknown member is reported as a problem, but the preset still loads.
        assertEquals(List.of("Preset 'party' names unknown modifier 'ghost'; skipping it."), result.problems());
        store.apply(result);
        // transitiveMembers drops ghost and presetMissing keeps it. Enabling fast alone then makes
        // party count as enabled.
        assertEquals(List.of("fast"), store.transitiveMembers("party"));
        assertEquals(List.of("ghost"), store.presets().presetMissing("party"));
        store.setEnabled("fast", true);
        assertTrue(store.presets().presetEnabled("party"));
    }

    @Test
    void nestedPresetsGatherTheirMembersAndACycleIsBroken() throws Exception {
        write("modifiers", "a", "meta:\n  name: A\n");
        write("modifiers", "b", "meta:\n  name: B\n");
        // all includes base and base includes all, so the presets form a cycle.
        write("presets", "all", "modifiers: [a]\npresets: [base]\n");
        write("presets", "base", "modifiers: [b]\npresets: [all]\n");
        ModifierStore store = new ModifierStore(data, LOG, Edition.FREE);
        ModLoadResult result = store.loadSnapshot();
        // The cycle gives exactly one problem, reported from all's side.
        assertEquals(1, result.problems().size(), result.problems().toString());
        assertTrue(result.problems().get(0).startsWith("Preset cycle detected: all -> base -> all"), result.problems().get(0));
        store.apply(result);
        // The back link base -> all is cut. So all gathers its own a plus base's b, while base
        // keeps only b.
        assertEquals(List.of("a", "b"), store.transitiveMembers("all"));
        assertEquals(List.of("b"), store.transitiveMembers("base"));
        // Only all is outermost, since base lies inside it.
        assertEquals(List.of("all"), store.outermostPresets(List.of("base", "all")));
        store.setEnabled("a", true);
        // A preset counts as enabled only when every member of its transitive list is on: a alone
        // leaves all off, and a with b turns it on.
        assertFalse(store.presets().presetEnabled("all"));
        store.setEnabled("b", true);
        assertTrue(store.presets().presetEnabled("all"));
    }

    @Test
    void reloadReportsAndTakesUpTheOneChangedFileButNotTheGamesOwnSave() throws Exception {
        write("modifiers", "a", "meta:\n  name: A\n");
        write("modifiers", "b", "meta:\n  name: B\n");
        ModifierStore store = new ModifierStore(data, LOG, Edition.FREE);
        // On the first reload both files count as added.
        assertEquals(List.of("a", "b"), store.reload().added(ModFileKind.MODIFIER));
        store.setEnabled("a", true);
        write("modifiers", "b", "meta:\n  name: Bee\n");
        ReloadDiff diff = store.reload();
        assertEquals(List.of("b"), diff.changed(ModFileKind.MODIFIER));
        // The summary reads "kind: +added -removed ~changed": here 0 added, 0 removed, 1 changed.
        assertEquals("modifiers: +0 -0 ~1", diff.summary());
        assertEquals("Bee", store.metaName("b"));
        // a was enabled before the reload and is still enabled after it.
        assertTrue(store.isEnabled("a"));
    }
}
