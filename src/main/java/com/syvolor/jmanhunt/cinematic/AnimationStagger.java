/*
 * Holds the stagger pacing curve from animations.yml, which maps the share of the release window
 * played to the share of players let out.
 */
package com.syvolor.jmanhunt.cinematic;

import com.syvolor.libs.okaeri.configs.OkaeriConfig;
import com.syvolor.libs.okaeri.configs.annotation.Comment;

import java.util.function.Consumer;

import lombok.Getter;
import lombok.Setter;

/**
 * The pacing of the staggered spawn-in: how the releases spread across the stagger window.
 */
@Getter
@Setter
public class AnimationStagger extends OkaeriConfig {

    @Comment({"Release pacing over {t}, the share of the window played;",
            "the result is the share of players out. Ease-in holds",
            "back early and floods late. Default: <easein:{t}>"})
    private String curve = "<easein:{t}>";

    /**
     * Only reports through warn, so the value is kept as written.
     */
    void validate(Consumer<String> warn) {
        // Both a null and a blank curve warn, since either one falls back to linear pacing.
        if (curve == null || curve.isBlank()) {
            warn.accept("animations.yml stagger curve needs text;"
                    + " blank falls back linear.");
        }
    }
}
