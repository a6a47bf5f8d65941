/*
 * Root of placeholders.yml, holding one nested section with the phase words shown by the live
 * phase placeholder.
 */
package com.syvolor.jmanhunt.placeholders;

import com.syvolor.libs.okaeri.configs.OkaeriConfig;
import com.syvolor.libs.okaeri.configs.annotation.Comment;

import lombok.Getter;
import lombok.Setter;

/** The placeholder texts kept in placeholders.yml. */
@Getter
@Setter
public class PlaceholderConfig extends OkaeriConfig {

    /**
     * Starts with the built-in words, which stand until a load replaces them.
     */
    @Comment("Words of the live_phase_<id> placeholder.")
    private PhaseNames phases = new PhaseNames();
}
