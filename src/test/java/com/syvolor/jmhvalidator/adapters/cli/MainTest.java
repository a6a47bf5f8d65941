/*
 * Exercises the validator's command-line entry point end to end. Each test calls Main.run, or the
 * export and import commands directly, with arguments over the test resources. It then checks the
 * exit code and the captured standard output or error. Exit 0 means success, 1 means findings or a
 * refused import, and 2 means a usage or setup error. Before each test the standard streams are
 * swapped for in-memory buffers and afterwards they are put back; run clears both buffers, so each
 * check sees only the last command's output.
 */
package com.syvolor.jmhvalidator.adapters.cli;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syvolor.jmhvalidator.adapters.files.DefaultsFetch;
import com.syvolor.jmhvalidator.adapters.files.ShareYaml;
import dev.standin.ContentsApiServer;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MainTest {

    /**
     * The path is relative, so it resolves against the working directory and the tests must run
     * from the project root.
     */
    private static final Path DATA = Paths.get("src/test/resources/validator");
    private static final String REGISTRY = DATA.resolve("registry.yml").toString();

    @TempDir
    Path tmp;

    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private final ByteArrayOutputStream err = new ByteArrayOutputStream();
    /**
     * The real streams are kept so release can restore them; otherwise later tests would keep
     * printing into this test's buffers.
     */
    private PrintStream realOut;
    private PrintStream realErr;

    @BeforeEach
    void capture() {
        realOut = System.out;
        realErr = System.err;
        // With autoflush on, each println reaches the buffer at once, so out() sees it right after
        // the call returns.
        System.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
        System.setErr(new PrintStream(err, true, StandardCharsets.UTF_8));
    }

    @AfterEach
    void release() {
        System.setOut(realOut);
        System.setErr(realErr);
    }

    /**
     * Clears both buffers before delegating, then returns Main.run's exit code unchanged.
     */
    private int run(String... args) {
        out.reset();
        err.reset();
        return Main.run(args);
    }

    private String out() {
        return out.toString(StandardCharsets.UTF_8);
    }

    private String err() {
        return err.toString(StandardCharsets.UTF_8);
    }

    @Test
    void validateExitsZeroOnCleanFilesAndOneOnFindings() {
        // The clean folder holds a single file, so the summary reads 1 files: 1 clean.
        assertEquals(0, run("--registry", REGISTRY, DATA.resolve("clean").toString()));
        assertTrue(out().contains("1 files: 1 clean"), out());

        assertEquals(1, run("--registry", REGISTRY, DATA.resolve("glowing.yml").toString()));
        assertTrue(out().contains("W_UNKNOWN_TAG: Unknown tag '<sparkle>'."), out());
        assertFalse(out().contains("W_PAID_TAG"), "a paid tag is fine outside --free");
    }

    @Test
    void freeEditionWarnsOfPaidTags() {
        // Adding --free enables the paid-tag warning; the unknown tag still makes the run exit 1.
        assertEquals(1, run("--registry", REGISTRY, "--free", DATA.resolve("glowing.yml").toString()));
        assertTrue(out().contains("W_PAID_TAG: Paid tag '<glow>'"), out());
    }

    @Test
    void jsonReportCarriesEngineAndFindings() {
        assertEquals(1, run("--registry", REGISTRY, "--format", "json", DATA.resolve("glowing.yml").toString()));
        String json = out();
        // The same engine version 2.0 is what docs prints and what --expect-engine-version is
        // compared against.
        assertTrue(json.contains("\"engineVersion\": \"2.0\""), json);
        assertTrue(json.contains("\"code\": \"W_UNKNOWN_TAG\""), json);
        assertTrue(json.contains("\"warnings\": 1"), json);
    }

    @Test
    void scriptRulesFlagEachBrokenLineOnce() {
        assertEquals(1, run("--registry", REGISTRY, DATA.resolve("rules.yml").toString()));
        String report = out();
        // Three errors plus two warnings make exactly the five findings listed, so no broken line
        // can be reported twice; the 'exit' finding carries no column.
        for (String expected : List.of(
                "console:1:1 error E_BRACKET_UNCLOSED_OPEN",
                "console:2:1 error E_SYNTAX: Tag <delay> seconds \"abc\" is not a number.",
                "console:4:1 warning W_RANDOM_PICK_ITEM",
                "console:7 error E_SYNTAX: 'exit' must stand alone",
                "player:1:9 warning W_UNKNOWN_TAG: Unknown tag '<boo>'.")) {
            assertTrue(report.contains(expected), expected + " in\n" + report);
        }
        // A nested tag as an argument, a <def> and an <if> comparison are fine, and the
        // console's function <cheer> is known in the player list.
        assertTrue(report.contains("(errors: 3, warnings: 2)"), report);
    }

    @Test
    void usageAndSetupErrorsExitTwo() {
        String clean = DATA.resolve("clean").toString();
        // Without --registry nothing is validated and the usage error goes to standard error.
        assertEquals(2, run(clean));
        assertTrue(err().contains("missing --registry"), err());
        // Each following call breaks one input: an unknown format, an unknown option, an empty
        // temporary folder, a missing registry file, and a mismatched engine version.
        assertEquals(2, run("--registry", REGISTRY, "--format", "xml", clean));
        assertEquals(2, run("--registry", REGISTRY, "--bogus", "x", clean));
        assertEquals(2, run("--registry", REGISTRY, tmp.toString()));
        assertEquals(2, run("--registry", tmp.resolve("none.yml").toString(), clean));
        assertEquals(2, run("--registry", REGISTRY, "--expect-engine-version", "1.0", clean));
        assertTrue(err().contains("does not match expected 1.0"), err());
        // The matching version exits 0 on the same clean folder, so only the mismatch made the
        // previous call fail.
        assertEquals(0, run("--registry", REGISTRY, "--expect-engine-version", "2.0", clean));
    }

    @Test
    void duplicateIdKeepsTheFirstFileInNaturalOrder() {
        assertEquals(1, run("--registry", REGISTRY, DATA.resolve("dup").toString()));
        // The pattern accepts either path separator, and (?s) lets .* run across the report's line
        // breaks.
        String report = out();
        // v2 sorts before v10 by number, so v2's file wins and v10's is skipped.
        assertTrue(report.matches("(?s).*v10[/\\\\]twin\\.yml warning W_DUPLICATE_ID: .*'[^']*v2[/\\\\]twin\\.yml' wins.*"),
                report);
    }

    @Test
    void fetchDefaultsFromTheContentsApiThenValidatePresetsAgainstThem() throws Exception {
        // Builds a repository tree with one modifier and one preset that names it, for the local
        // contents API server to serve.
        Path repo = tmp.resolve("repo/engine-defaults");
        Files.createDirectories(repo.resolve("modifiers"));
        Files.createDirectories(repo.resolve("presets"));
        Files.copy(DATA.resolve("clean/speedy.yml"), repo.resolve("modifiers/speedy.yml"));
        Files.writeString(repo.resolve("presets/starter.yml"), "modifiers: [speedy]\n");
        Path defaults = tmp.resolve("defaults");
        try (ContentsApiServer server = new ContentsApiServer(tmp.resolve("repo"), 0)) {
            // The fetch reads its API base from this system property; it is cleared in finally so
            // later tests never reach a closed server.
            System.setProperty(DefaultsFetch.API_PROPERTY, server.base());
            // The revision v7 is recorded in engine-defaults.json, which is checked below.
            assertEquals(0, run("fetch-defaults", "--engine-rev", "v7", "--out", defaults.toString()));
        } finally {
            System.clearProperty(DefaultsFetch.API_PROPERTY);
        }
        assertTrue(out().contains("defaults: 1 modifiers, 1 presets"), out());
        assertTrue(Files.isRegularFile(defaults.resolve("modifiers/speedy.yml")));
        assertTrue(Files.readString(defaults.resolve("engine-defaults.json")).contains("v7"));

        // Against the fetched defaults, the ghost modifier is reported as unknown while speedy
        // resolves and is not named.
        assertEquals(1, run("--registry", REGISTRY, "--defaults", defaults.toString(), DATA.resolve("party.yml").toString()));
        assertTrue(out().contains("W_UNKNOWN_MODIFIER"), out());
        assertTrue(out().contains("ghost"), out());
        assertFalse(out().contains("'speedy'"), out());
    }

    @Test
    void fetchDefaultsFailsWhenTheApiHasNoSuchFolder() throws Exception {
        // This server serves tmp itself, which holds no defaults folder, so the request gets HTTP
        // 404 and the fetch exits 2.
        try (ContentsApiServer server = new ContentsApiServer(tmp, 0)) {
            System.setProperty(DefaultsFetch.API_PROPERTY, server.base());
            assertEquals(2, run("fetch-defaults", "--engine-rev", "v7", "--out", tmp.resolve("d").toString()));
        } finally {
            System.clearProperty(DefaultsFetch.API_PROPERTY);
        }
        assertTrue(err().contains("HTTP 404"), err());
        // Without --engine-rev the command also exits 2.
        assertEquals(2, run("fetch-defaults", "--out", tmp.toString()));
    }

    @Test
    void docsListsTheRegistryTagsSorted() throws Exception {
        assertEquals(0, run("docs", "--registry", REGISTRY));
        String markdown = out();
        assertTrue(markdown.contains("(engine 2.0)"), markdown);
        // The tags are listed sorted, so delay comes before glow.
        assertTrue(markdown.indexOf("- `delay`") < markdown.indexOf("- `glow`"), markdown);

        Path file = tmp.resolve("tags.md");
        assertEquals(0, run("docs", "--registry", REGISTRY, "--out", file.toString()));
        // Writing with --out gives exactly the text printed to standard output.
        assertEquals(markdown, Files.readString(file));
        // docs without --registry exits 2.
        assertEquals(2, run("docs"));
    }

    @Test
    void exportedModifierImportsBackTheSame() throws Exception {
        Path original = DATA.resolve("clean/speedy.yml");
        // These commands are called directly with a base folder; each run writes into a new
        // numbered folder below it.
        assertEquals(0, Main.exportCommand(List.of(original.toString()), tmp.resolve("export")));
        Path shared = only(tmp.resolve("export"));
        // The folder name is a yyyy-mm-dd date followed by -1-export for the first export into
        // this base.
        assertTrue(shared.getParent().getFileName().toString().matches("\\d{4}-\\d{2}-\\d{2}-1-export"));

        assertEquals(0, Main.importCommand(List.of(shared.toString()), tmp.resolve("imports")));
        Path imported = only(tmp.resolve("imports"));
        assertEquals("speedy.yml", imported.getFileName().toString());
        // Both files must parse to equal results, so the round trip keeps everything ShareYaml
        // reads.
        assertEquals(ShareYaml.parse(original), ShareYaml.parse(imported));

        // The same string given as text imports too, into the next numbered folder.
        assertEquals(0, Main.importCommand(List.of(Files.readString(shared)), tmp.resolve("imports")));
        // Direct calls skip run, so the buffer also holds earlier output; 2-import can only come
        // from this second import into the same base.
        assertTrue(out().contains("2-import"), out());
    }

    @Test
    void importRefusesWhatIsNotAShareString() throws Exception {
        Path base = tmp.resolve("imports");
        // A refused string exits 1 and is named on standard error.
        assertEquals(1, Main.importCommand(List.of("hello"), base));
        assertTrue(err().contains("hello: invalid share string"), err());
        assertEquals(1, Main.importCommand(List.of("jmh1:AAAA"), base));
        // Through run, import with no inputs and export with --all both exit 2.
        assertEquals(2, run("import"));
        assertEquals(2, run("export", "--all"));
    }

    @Test
    void thePluginsBundledModsPassTheFreeEditionsChecks() {
        // The mods folder shipped in the main resources must pass the free checks: three files,
        // all clean.
        assertEquals(0, run("--registry", REGISTRY, "--free", "src/main/resources/mods"), out());
        assertTrue(out().contains("3 files: 3 clean"), out());
    }

    @Test
    void helpAndVersion() {
        assertEquals(0, run("--help"));
        assertTrue(out().contains("Usage: validator --registry REGISTRY"), out());
        assertEquals(0, run("--version"));
        assertEquals("dev", out().strip());
    }

    /**
     * Walks the whole tree and returns its only regular file, failing on zero or several; the
     * stream is closed because Files.walk keeps directories open while it iterates.
     */
    private static Path only(Path base) throws Exception {
        try (Stream<Path> files = Files.walk(base)) {
            List<Path> found = files.filter(Files::isRegularFile).toList();
            assertEquals(1, found.size(), found.toString());
            return found.get(0);
        }
    }
}
