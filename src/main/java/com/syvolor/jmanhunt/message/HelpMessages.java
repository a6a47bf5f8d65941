/*
 * Holds the configurable text for the /manhunt help output: a header, a line template for each
 * command, one description per command, footer and support lines, and the Challenges addon blurb.
 * Each field is read under the key in its @CustomKey, its initial value is the text used until a
 * loaded file gives another, and Lombok adds a getter for each. The strings carry {name}
 * placeholders and angle-bracket formatting tags that other code fills in and renders; nothing in
 * this class resolves them.
 */
package com.syvolor.jmanhunt.message;

import com.syvolor.libs.okaeri.configs.OkaeriConfig;
import com.syvolor.libs.okaeri.configs.annotation.Comment;
import com.syvolor.libs.okaeri.configs.annotation.CustomKey;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;

/**
 * Lombok generates a public getter for every field below, for example getDescHelp() for descHelp,
 * which is how callers read each message.
 */
@Getter
public class HelpMessages extends OkaeriConfig {

    /* The /manhunt help list: a header, then one line per command the sender may use. */
    @CustomKey("header") private String header = "{prefix}{brandcolor}Manhunt commands:";
    /**
     * {usage} is the command line after /manhunt, {description} one of the descriptions below.
     */
    @CustomKey("line") private String line = " <white>/manhunt {usage}</white> <dark_gray>-</dark_gray> {plain-color}{description}";

    // Command descriptions shown in the help menu.
    @CustomKey("desc-help") private String descHelp = "show commands";
    /**
     * Each desc- key holds only the bare description; it is put into {description} of the line
     * template, which supplies the leading /manhunt, the dash and the colours around it.
     */
    @CustomKey("desc-setup") private String descSetup = "interactive setup guide";
    @CustomKey("desc-root") private String descRoot = "open the GUI or show match status";
    @CustomKey("desc-setplayer") private String descSetplayer = "assign roles";
    @CustomKey("desc-lobby-join") private String descLobbyJoin = "move players to a lobby";
    @CustomKey("desc-lobby-leave") private String descLobbyLeave = "remove players from their lobby";
    @CustomKey("desc-prefs-switch") private String descPrefsSwitch = "switch your lobby through the switcher";
    @CustomKey("desc-prefs-fx") private String descPrefsFx = "read or set your effects visibility mode";
    @CustomKey("desc-prefs-visibility") private String descPrefsVisibility = "read or set who sees your in-match cosmetics";
    @CustomKey("desc-prefs-quickmatch") private String descPrefsQuickmatch = "browse or queue for quick match";
    @CustomKey("desc-cosmetics") private String descCosmetics = "browse and manage cosmetics";
    @CustomKey("desc-language") private String descLanguage = "show or set your language";
    @CustomKey("desc-playlists") private String descPlaylists = "manage playlists (list, create, edit)";
    @CustomKey("desc-party") private String descParty = "create and manage your party";
    @CustomKey("desc-ranked") private String descRanked = "enable, disable, or inspect ranked queues";
    @CustomKey("desc-tournament") private String descTournament = "browse tournament history, start or cancel events";
    @CustomKey("desc-start") private String descStart = "start a match";
    @CustomKey("desc-end") private String descEnd = "cancel a match";
    @CustomKey("desc-match-join") private String descMatchJoin = "add players to a running match";
    @CustomKey("desc-match-leave") private String descMatchLeave = "remove players from a running match";
    @CustomKey("desc-match-history") private String descMatchHistory = "show one stored match summary";
    @CustomKey("desc-status") private String descStatus = "show match status";
    @CustomKey("desc-quickstart") private String descQuickstart = "assign teams and start immediately";
    @CustomKey("desc-config") private String descConfig = "view or change a setting";
    @CustomKey("desc-modifiers") private String descModifiers = "browse or toggle gameplay modifiers";
    @CustomKey("desc-override") private String descOverride = "view or change per-lobby overrides";
    @CustomKey("desc-worldengine") private String descWorldengine = "manage lobbies or teleport players";
    @CustomKey("desc-debug") private String descDebug = "toggle or set debug level";
    @CustomKey("desc-challenges") private String descChallenges = "show Challenges addon info";
    @CustomKey("desc-dev-schem") private String descDevSchem = "dev schematic tools";
    @CustomKey("desc-reload") private String descReload = "reload files";
    @CustomKey("desc-version") private String descVersion = "show version and edition";

    /**
     * The leading \n is a real newline, so the footer opens with a blank line after the last
     * command line; the URL placeholders sit inside single-quoted click tags, so a substituted URL
     * must not contain a single quote.
     */
    @CustomKey("footer-docs") private String footerDocs = "\n<green>Still need help? Check {brandcolor}<click:open_url:'{docs-url}'><underlined>Docs</underlined></click>{brandcolor} or join our {brandcolor}<click:open_url:'{discord-url}'><underlined>Discord server</underlined></click>{brandcolor}!</green>";
    @CustomKey("footer-kofi") private String footerKofi = "<green>Support my development on {brandcolor}<click:open_url:'{kofi-url}'><underlined>Ko-fi</underlined></click>{brandcolor}.</green>";
    /**
     * These two support lines follow the same click-and-underline pattern as the footers, each
     * with its own URL placeholder.
     */
    @CustomKey("support-discord") private String supportDiscord = "<green>Need help? Join our {brandcolor}<click:open_url:'{discord-url}'><underlined>Discord server</underlined></click>{brandcolor}!</green>";
    @CustomKey("support-github") private String supportGithub = "<green>Star us on {brandcolor}<click:open_url:'{github-url}'><underlined>GitHub</underlined></click>{brandcolor}.</green>";

    /**
     * Wrapping List.of in an ArrayList gives a modifiable list, which List.of alone is not; each
     * element is one output line, and the empty strings make blank spacer lines around the title,
     * the description and the status line.
     */
    @CustomKey("challenges")
    @Comment("Challenges addon blurb; {link} and {status} become live components.")
    private List<String> challenges = new ArrayList<>(List.of(
            "",
            "<gray>[<gradient:#5e42f4:#b742f4>JMHChallenges</gradient>]</gray>",
            "{brandcolor}JManhunt{brandcolor} is a free plugin for configurable manhunts. For lucky blocks and other fun challenges, you can find the optional addon {link}.",
            "",
            "<gray> » Challenges status: [{status}<gray>]</gray>",
            "",
            "<gray>Looking for modifiers instead? Try <white>/mh modifiers</white>.</gray>"));
}
