/*
 * Holds server-wide settings as one OkaeriConfig with nested sections for announcements,
 * spawn-camp punishment, status output, team chat and the mod roll call, plus a single language
 * string. Each section is created by its field initializer, so a fresh instance has no null
 * branch, and Lombok generates the accessors. SettingRegistry catalogues the monitored-roles list
 * at settings.server.anti-spawn-camp.monitored-roles and limits it to HUNTER and SPEEDRUNNER.
 */
package com.syvolor.jmanhunt.config;

import com.syvolor.libs.okaeri.configs.OkaeriConfig;
import com.syvolor.libs.okaeri.configs.annotation.Comment;
import com.syvolor.libs.okaeri.configs.annotation.CustomKey;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * Server-wide settings under settings.server: language, announcements, status, broadcasts, team
 * chat and anti spawn camp.
 */
@Getter @Setter
public class ServerSettings extends OkaeriConfig {
    @Comment("Which changes get announced, and to whom.")
    private Announce announce = new Announce();

    @CustomKey("anti-spawn-camp")
    @Comment("Punish farming kills on one victim.")
    private AntiSpawnCamp antiSpawnCamp = new AntiSpawnCamp();

    @Comment("Pick which lines status commands show.")
    private Status status = new Status();

    @CustomKey("team-chat")
    @Comment("Prefixed chat for match teammates.")
    private TeamChat teamChat = new TeamChat();

    /**
     * Plain text defaulting to EN_US. This class does not check it against the lang files that
     * exist.
     */
    @Comment("Message language from lang files; switches live.")
    private String language = "EN_US";

    @CustomKey("mod-broadcasts")
    @Comment("Match-start Mods roll call.")
    private ModBroadcasts modBroadcasts = new ModBroadcasts();

    @Getter @Setter
    public static class Announce extends OkaeriConfig {
        @CustomKey("config-changes")
        @Comment("Broadcast config changes to admins.")
        private boolean configChanges = true;

        @CustomKey("role-changes")
        @Comment("Broadcast role changes.")
        private boolean roleChanges = true;
    }

    @Getter @Setter
    public static class AntiSpawnCamp extends OkaeriConfig {
        @Comment("Punish repeated kills on one victim.")
        private boolean enabled = true;

        /**
         * With the defaults, three kills on one victim inside the 60-second rolling window trigger
         * the punishment.
         */
        @Comment("Kills on one victim that trigger it.")
        private int kills = 3;

        @CustomKey("window-seconds")
        @Comment("Rolling window in seconds.")
        private int windowSeconds = 60;

        /**
         * A String, not an enum. KILL and GEAR-WIPE are the values its comment names, and this
         * class accepts any text.
         */
        @CustomKey("first-punishment")
        @Comment("First strike: KILL slays; GEAR-WIPE strips.")
        private String firstPunishment = "KILL";

        @CustomKey("kill-on-second-time")
        @Comment("Repeat offense kills regardless.")
        private boolean killOnSecondTime = true;

        /**
         * The default HUNTER matches the registry's MULTI default, which allows HUNTER and
         * SPEEDRUNNER. The list is copied into an ArrayList because List.of is unmodifiable.
         */
        @CustomKey("monitored-roles")
        @Comment("Attacker roles punished; empty switches off.")
        private List<String> monitoredRoles = new ArrayList<>(List.of("HUNTER"));
    }

    @Getter @Setter
    public static class Status extends OkaeriConfig {
        @CustomKey("show-ids")
        @Comment("Show lobby and game ids in status output.")
        private boolean showIds = true;

        @CustomKey("show-elapsed-time")
        @Comment("Show elapsed time in status output.")
        private boolean showElapsedTime = true;

        @CustomKey("show-modifiers")
        @Comment("Show modifiers in status output.")
        private boolean showModifiers = true;

        @CustomKey("show-on-start")
        @Comment("Show the status roster automatically on match start.")
        private boolean showOnStart = true;

        /**
         * The only status flag in this section that defaults to false.
         */
        @CustomKey("show-win-conditions")
        @Comment("Show win conditions in status output.")
        private boolean showWinConditions = false;
    }

    @Getter @Setter
    public static class TeamChat extends OkaeriConfig {
        @Comment("Route prefixed lines to the team.")
        private boolean enabled = true;

        @Comment("Aliases that mark team chat lines.")
        private List<String> prefixes = new ArrayList<>(List.of("!", "@t"));

        @CustomKey("spectators-see")
        @Comment("Let Fake Spectators read team chat.")
        private boolean spectatorsSee = false;
    }

    @Getter @Setter
    public static class ModBroadcasts extends OkaeriConfig {
        @Comment("Announce active mods at match start.")
        private boolean enabled = true;

        /**
         * By default, five roll-call lines come before the overflow tail.
         */
        @Comment("Roll-call lines before the overflow tail.")
        private int max = 5;

        @CustomKey("show-authors")
        @Comment("Show mod authors in the roll call (premium).")
        private boolean showAuthors = true;
    }
}
