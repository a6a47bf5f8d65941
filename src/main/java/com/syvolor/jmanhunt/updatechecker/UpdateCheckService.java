package com.syvolor.jmanhunt.updatechecker;

import com.syvolor.jmanhunt.updatechecker.ports.UpdateCheckHttp;
import com.syvolor.jmanhunt.updatechecker.ports.UpdateCheckLogger;
import com.syvolor.jmanhunt.updatechecker.ports.UpdateCheckNotifier;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;

/**
 * Checks the plugin's release list for a release newer than the running version, among the
 * severities the settings report. The newest such release is kept for {@link #latest()}: the
 * log tells of it at once, online operators are told, and operators who join later are told by
 * {@link UpdateCheckJoinListener}.
 */
public final class UpdateCheckService {

    /** The permission of the players told about new releases. */
    public static final String NOTIFY_PERMISSION = "jmanhunt.admin";

    /** How far a release is ahead of the running version. */
    public enum Severity { MAJOR, MINOR, HOTFIX }

    /** A newer release: its version text as tagged, its page, and its severity. */
    public record Found(String version, String url, Severity severity) {}

    private final UpdateCheckHttp http;
    private final UpdateCheckNotifier notifier;
    private final UpdateCheckLogger log;
    /** Written by the asynchronous check, read by join handlers on the main thread. */
    private volatile Found latest;

    public UpdateCheckService(UpdateCheckHttp http, UpdateCheckNotifier notifier, UpdateCheckLogger log) {
        this.http = http;
        this.notifier = notifier;
        this.log = log;
    }

    /** The newest reported release of the last check; empty when none is newer. */
    public Optional<Found> latest() {
        return Optional.ofNullable(latest);
    }

    /**
     * Runs one check. A switched-off checker does nothing; a failed fetch or an unreadable answer
     * logs a warning and keeps the last result.
     */
    public void checkNow(UpdateCheckSettings settings, String currentVersion) {
        if (!settings.enabled()) {
            return;
        }
        List<Map<String, Object>> releases;
        try {
            releases = parse(http.releasesJson());
        } catch (Exception failed) {
            // The failure itself, not its message: a refused connection has none.
            log.warning("Could not check for updates: " + failed);
            return;
        }
        Optional<Found> found = newest(releases, currentVersion, settings);
        // Cleared when nothing newer is reported, so joiners stop hearing of an old find. A failed
        // fetch returns above and keeps the old result.
        latest = found.orElse(null);
        if (found.isEmpty()) {
            log.info("JManhunt " + currentVersion + " is up to date.");
            return;
        }
        Found release = found.get();
        log.info("A new " + release.severity().name().toLowerCase(java.util.Locale.ROOT) + " release of JManhunt is out: "
                + release.version() + " (running " + currentVersion + "). " + release.url());
        for (Player player : Bukkit.getOnlinePlayers()) {
            if (player.hasPermission(NOTIFY_PERMISSION)) {
                notifier.tell(player, release);
            }
        }
    }

    /**
     * The newest published release ahead of {@code currentVersion} whose severity the settings
     * report. Drafts, pre-releases and tags that read as no version are passed over.
     */
    static Optional<Found> newest(List<Map<String, Object>> releases, String currentVersion,
            UpdateCheckSettings settings) {
        int[] current = version(currentVersion);
        // An unreadable running version reports nothing rather than comparing against zeros.
        if (current == null) {
            return Optional.empty();
        }
        Found best = null;
        int[] bestVersion = null;
        for (Map<String, Object> release : releases) {
            if (Boolean.TRUE.equals(release.get("draft")) || Boolean.TRUE.equals(release.get("prerelease"))) {
                continue;
            }
            Object tag = release.get("tag_name");
            // The tag is kept as written, so "v1.5.0" is shown with its v.
            int[] candidate = tag == null ? null : version(String.valueOf(tag));
            if (candidate == null || compare(candidate, current) <= 0) {
                continue;
            }
            // Severity is measured from the running version, not from the best so far. Running
            // 1.4.2 with minor off skips 1.5.0 but still reports 1.4.3.
            Severity severity = severity(current, candidate);
            if (!settings.reports(severity)) {
                continue;
            }
            // Only a strictly newer version replaces the best, so of two equal versions the first
            // listed wins.
            if (bestVersion == null || compare(candidate, bestVersion) > 0) {
                bestVersion = candidate;
                Object url = release.get("html_url");
                best = new Found(String.valueOf(tag), url == null ? "" : String.valueOf(url), severity);
            }
        }
        return Optional.ofNullable(best);
    }

    /** MAJOR when the first number is ahead, MINOR when the second is, HOTFIX otherwise. */
    static Severity severity(int[] current, int[] newer) {
        // Callers pass a newer version, so a different number here means it is ahead. Running
        // 1.4.2, 2.0.0 is MAJOR, 1.5.0 MINOR and 1.4.3 HOTFIX.
        if (newer[0] != current[0]) {
            return Severity.MAJOR;
        }
        if (newer[1] != current[1]) {
            return Severity.MINOR;
        }
        return Severity.HOTFIX;
    }

    /**
     * Reads {@code 1.4.2}, {@code v1.4} or {@code 2.0.0-beta} as three numbers (missing parts are
     * 0, anything after the numbers is ignored); null when the text starts with no number.
     */
    static int[] version(String text) {
        if (text == null) {
            return null;
        }
        String rest = text.strip();
        if (rest.startsWith("v") || rest.startsWith("V")) {
            rest = rest.substring(1);
        }
        int[] parts = new int[3];
        int index = 0;
        int part = 0;
        boolean digits = false;
        while (index < rest.length() && part < 3) {
            char c = rest.charAt(index);
            if (Character.isDigit(c)) {
                parts[part] = parts[part] * 10 + (c - '0');
                digits = true;
            } else if (c == '.' && digits) {
                part++;
                digits = false;
            } else {
                break;
            }
            index++;
        }
        return part == 0 && !digits ? null : parts;
    }

    /**
     * Number by number, so 1.10.0 is ahead of 1.9.0, unlike a text comparison.
     */
    private static int compare(int[] a, int[] b) {
        for (int index = 0; index < 3; index++) {
            if (a[index] != b[index]) {
                return Integer.compare(a[index], b[index]);
            }
        }
        return 0;
    }

    /** The releases array; JSON is read as the YAML it also is. */
    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> parse(String json) {
        // SafeConstructor builds only plain maps, lists and scalars from the response.
        Object parsed = new Yaml(new SafeConstructor(new LoaderOptions())).load(json);
        if (!(parsed instanceof List<?> items)) {
            throw new IllegalArgumentException("the release list is no JSON array");
        }
        List<Map<String, Object>> releases = new ArrayList<>();
        // Entries that are not objects are dropped without error.
        for (Object item : items) {
            if (item instanceof Map<?, ?> map) {
                releases.add((Map<String, Object>) map);
            }
        }
        return releases;
    }
}
