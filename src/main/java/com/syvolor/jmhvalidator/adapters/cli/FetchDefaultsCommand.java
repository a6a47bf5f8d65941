/*
 * Reads the fetch-defaults flags, requires an engine revision and an output directory, downloads
 * defaults through DefaultsFetch and prints a summary, returning exit code 0 on success or 2 on
 * any usage or I/O error.
 */
package com.syvolor.jmhvalidator.adapters.cli;

import com.syvolor.jmhvalidator.adapters.files.DefaultsFetch;

import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

final class FetchDefaultsCommand {
    private FetchDefaultsCommand() {}

    static int fetchDefaults(List<String> args) {
        Path out = null;
        String rev = null;
        String repo = DefaultsFetch.DEFAULT_REPO;
        // Flags may come in any order and a repeated flag keeps its last value; unknown tokens, or
        // a flag given last with no value (such as a trailing "--out"), are ignored.
        for (int i = 0; i < args.size(); i++) {
            if (args.get(i).equals("--engine-rev") && i + 1 < args.size()) {
                rev = args.get(++i);
            } else if (args.get(i).equals("--out") && i + 1 < args.size()) {
                out = Paths.get(args.get(++i));
            } else if (args.get(i).equals("--repo") && i + 1 < args.size()) {
                repo = args.get(++i);
            }
        }
        // A blank revision counts as missing.
        if (rev == null || rev.isBlank()) {
            System.err.println("error: fetch-defaults needs --engine-rev REV");
            return 2;
        }
        if (out == null) {
            System.err.println("error: fetch-defaults needs --out DIR");
            return 2;
        }
        DefaultsFetch.Fetched fetched;
        try {
            fetched = DefaultsFetch.fetch(repo, rev, out);
        } catch (IOException e) {
            System.err.println("error: " + e.getMessage());
            return 2;
        }
        System.out.println("defaults: " + fetched.modifiers().size()
                + " modifiers, " + fetched.presets().size()
                + " presets from " + repo + "@" + rev);
        // The path is taken from the directory the fetch reports, not from the --out argument.
        System.out.println("manifest: " + fetched.dir().resolve("engine-defaults.json"));
        return 0;
    }
}
