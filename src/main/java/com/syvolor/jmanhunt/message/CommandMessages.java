package com.syvolor.jmanhunt.message;

import com.syvolor.libs.okaeri.configs.OkaeriConfig;
import com.syvolor.libs.okaeri.configs.annotation.CustomKey;

import lombok.Getter;
import lombok.Setter;

/**
 * Shared command replies: refusals, usage, and the language and playlists subcommands.
 */
@Getter @Setter
public class CommandMessages extends OkaeriConfig {

    /* Shared refusals. */
    @CustomKey("no-permission") private String noPermission = "{prefix}{error-color}You do not have permission to do that.";
    /**
     * Sent when the sender is not a player.
     */
    @CustomKey("player-only") private String playerOnly = "{prefix}{error-color}Only players can use this command.";
    /**
     * Sent when a player selector resolves to nobody. It takes no placeholders.
     */
    @CustomKey("no-targets") private String noTargets = "{prefix}{error-color}No players matched that selector.";
    /**
     * {usage} is the command line of the subcommand that was misused.
     */
    @CustomKey("usage") private String usage = "{prefix}{plain-color}Usage: <white>{usage}</white>";
    /**
     * {word} is the first argument as typed.
     */
    @CustomKey("unknown-subcommand") private String unknownSubcommand = "{prefix}{error-color}Unknown subcommand <white>{word}</white>{error-color}. Try <white>/manhunt help</white>{error-color}.";

    /* /manhunt language. {name} is a language name with its code. */
    @CustomKey("language-show") private String languageShow = "{prefix}{plain-color}Your language: <white>{name}</white>{plain-color}.";
    /**
     * Used instead of language-show when the player has no language of their own, so {name} is the
     * server language.
     */
    @CustomKey("language-show-default") private String languageShowDefault = "{prefix}{plain-color}You use the server language: <white>{name}</white>{plain-color}.";
    @CustomKey("language-set") private String languageSet = "{prefix}{plain-color}Language set to <white>{name}</white>{plain-color}.";
    /**
     * After a clear, {name} is the server language the player falls back to.
     */
    @CustomKey("language-cleared") private String languageCleared = "{prefix}{plain-color}Back to the server language: <white>{name}</white>{plain-color}.";
    /**
     * {code} is the input as typed; {codes} lists the accepted short codes.
     */
    @CustomKey("language-unknown") private String languageUnknown = "{prefix}{error-color}Unknown language <white>{code}</white>{error-color}. Try one of: <white>{codes}</white>{error-color}.";

    /* /manhunt playlists. */
    @CustomKey("playlists-unknown") private String playlistsUnknown = "{prefix}{error-color}Unknown playlist: <white>{id}</white>{error-color}.";
    /**
     * {id} names the playlist and {mode} its new mode.
     */
    @CustomKey("playlists-mode-set") private String playlistsModeSet = "{prefix}{plain-color}Playlist <white>{id}</white>{plain-color} is now <white>{mode}</white>{plain-color}.";
}
