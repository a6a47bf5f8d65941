package com.syvolor.jmanhunt.updatechecker;

import com.syvolor.jmanhunt.config.JManhuntConfig;

/**
 * The {@code update-checker} settings one check runs with: the master switch and which release
 * severities are reported.
 */
public record UpdateCheckSettings(boolean enabled, boolean major, boolean minor, boolean hotfix) {

    /** Reads the section; a missing section or releases block takes the defaults (all on). */
    public static UpdateCheckSettings fromRoot(JManhuntConfig.UpdateChecker section) {
        // A missing section reports every severity, with the checker on.
        if (section == null) {
            return new UpdateCheckSettings(true, true, true, true);
        }
        JManhuntConfig.Releases releases = section.getReleases();
        if (releases == null) {
            // The master switch still comes from the section when only the releases block is
            // missing.
            return new UpdateCheckSettings(section.isEnabled(), true, true, true);
        }
        return new UpdateCheckSettings(section.isEnabled(), releases.isMajor(), releases.isMinor(),
                releases.isHotfix());
    }

    /** Whether releases of this severity are reported. */
    public boolean reports(UpdateCheckService.Severity severity) {
        // The switch covers every severity with no default, so a new Severity constant fails to
        // compile here until it is mapped.
        return switch (severity) {
            case MAJOR -> major;
            case MINOR -> minor;
            case HOTFIX -> hotfix;
        };
    }
}
