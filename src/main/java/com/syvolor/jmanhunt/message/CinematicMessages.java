/*
 * Stores the narration lines and skip-vote texts for the match-start film, with Lombok generating
 * both getters and setters. forLobby picks the narration for one lobby. It returns the lobby's
 * override list when MessageOverrides yields a non-empty one, and otherwise a null-free copy of
 * the base lines. Any failure while resolving yields an empty list instead of throwing to the
 * caller.
 */
package com.syvolor.jmanhunt.message;

import com.syvolor.libs.okaeri.configs.OkaeriConfig;
import com.syvolor.libs.okaeri.configs.annotation.Comment;
import com.syvolor.libs.okaeri.configs.annotation.CustomKey;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class CinematicMessages extends OkaeriConfig {

    /**
     * The defaults are wrapped in a mutable ArrayList. Each line begins with a newline character
     * ahead of {prefix}, so it appears on a fresh chat line.
     */
    @Comment({"Film narration lines, shown in order during the match",
              "start film. {hunters} and {runners} fill with the role",
              "plurals. Per-lobby replacements live under overrides."})
    private List<String> messages = new ArrayList<>(List.of(
            "\n{prefix}{plain-color}Escape from {hunters} or hunt the {runners}.",
            "\n{prefix}{plain-color}Stay alert at all times and preferably move with a friend nearby.",
            "\n{prefix}{plain-color}{hunters} should plan their moves carefully.",
            "\n{prefix}{plain-color}{runners} must defeat the <#2bedc9>Ender Dragon</#2bedc9>.",
            "\n{prefix}{plain-color}The match is starting soon. Get ready."));

    @Comment("Skip-vote actionbar hint for viewers who have not voted.")
    @CustomKey("skip-hint")
    private String skipHint = "{plain-color}Double-shift to skip";

    @Comment("Skip-vote counter for viewers who have not voted.")
    @CustomKey("skip-votes")
    private String skipVotes = "<gray>Votes: (<white>{votes}/{total}<gray>)";

    @Comment("Skip-vote line for viewers who already voted.")
    @CustomKey("skip-voted")
    private String skipVoted = "{plain-color}You have voted to skip: <gray>(<white>{votes}/{total}<gray>)";

    @Comment("Separator between the skip-vote actionbar points.")
    @CustomKey("skip-separator")
    private String skipSeparator = " <white>• ";

    @Comment("Chat line for participants when the skip vote passes.")
    @CustomKey("skip-accepted")
    private String skipAccepted = "{prefix}{plain-color}Skip accepted, match starting.";

    @Comment("Chat confirmation for one skip vote, with the live count.")
    @CustomKey("skip-voted-chat")
    private String skipVotedChat =
            "{prefix}{plain-color}You voted to skip: <gray>(<white>{votes}/{total}<gray>).";

    /**
     * Resolves the lobby's effective narration lines: the
     * {@code cinematic-messages messages} override when present, else this
     * base. {@code overrides} is the caller's snapshot; a throwing override
     * tree yields no lines.
     */
    public List<String> forLobby(int lobbyId, Map<String, Object> overrides) {
        // A non-empty override replaces the base list entirely; the two are never merged.
        try {
            var override = MessageOverrides.strings(
                    overrides, lobbyId, "cinematic-messages", "messages");
            if (!override.isEmpty()) return override;
        } catch (RuntimeException broken) {
            return List.of();
        }
        // A null or empty base list, for example after a setter call, yields an empty immutable
        // list.
        if (messages == null || messages.isEmpty()) return List.of();
        return copyOf(messages);
    }

    /**
     * Null entries are dropped, so [a, null, b] becomes [a, b]. Stream.toList returns an
     * unmodifiable list, and a runtime failure while streaming yields an empty list.
     */
    private static List<String> copyOf(List<String> source) {
        try {
            return source.stream().filter(Objects::nonNull).toList();
        } catch (RuntimeException broken) {
            return List.of();
        }
    }
}
