package com.syvolor.jmanhunt.placeholders;

import com.syvolor.libs.okaeri.configs.OkaeriConfig;
import com.syvolor.libs.okaeri.configs.annotation.Comment;

import lombok.Getter;
import lombok.Setter;

/**
 * The words the {@code live_phase_<id>} placeholder shows for each phase of a lobby's match.
 */
@Getter
@Setter
public class PhaseNames extends OkaeriConfig {

    /**
     * The field names are the keys in placeholders.yml, so renaming a field leaves a value under
     * the old key unread.
     */
    @Comment("No match runs in the lobby.")
    private String lobby = "LOBBY";

    @Comment("The match counts down before it begins.")
    private String prestart = "PRESTART";

    @Comment("The match is being played.")
    private String inprogress = "IN_PROGRESS";

    @Comment("The match is ending.")
    private String ended = "ENDED";
}
