/*
 * Holds display labels for five roles, each in singular, plural and lowercase plural form, stored
 * under @CustomKey names and read through Lombok getters.
 */
package com.syvolor.jmanhunt.message;

import com.syvolor.libs.okaeri.configs.OkaeriConfig;
import com.syvolor.libs.okaeri.configs.annotation.CustomKey;

import lombok.Getter;

/**
 * Role display labels.
 *
 * @see OkaeriConfig
 */
@Getter
public class RoleNamesMessages extends OkaeriConfig {

    @CustomKey("speedrunner")
    private String speedrunner = "Speedrunner";

    @CustomKey("speedrunner-plural")
    private String speedrunnerPlural = "Speedrunners";

    /**
     * Lowercase plurals are separate keys rather than derived from the plural, so editing one
     * leaves the other as it was.
     */
    @CustomKey("speedrunner-plural-lower")
    private String speedrunnerPluralLower = "speedrunners";

    @CustomKey("hunter")
    private String hunter = "Hunter";

    @CustomKey("hunter-plural")
    private String hunterPlural = "Hunters";

    @CustomKey("hunter-plural-lower")
    private String hunterPluralLower = "hunters";

    @CustomKey("spectator")
    private String spectator = "Spectator";

    @CustomKey("spectator-plural")
    private String spectatorPlural = "Spectators";

    @CustomKey("spectator-plural-lower")
    private String spectatorPluralLower = "spectators";

    /**
     * The plurals here simply add an s to the singular.
     */
    @CustomKey("afk")
    private String afk = "Afk";

    @CustomKey("afk-plural")
    private String afkPlural = "Afks";

    @CustomKey("afk-plural-lower")
    private String afkPluralLower = "afks";

    /**
     * For none the singular and plural are both None, so only the lowercase form differs.
     */
    @CustomKey("none")
    private String none = "None";

    @CustomKey("none-plural")
    private String nonePlural = "None";

    @CustomKey("none-plural-lower")
    private String nonePluralLower = "none";
}
