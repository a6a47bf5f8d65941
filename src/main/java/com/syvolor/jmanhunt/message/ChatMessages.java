package com.syvolor.jmanhunt.message;

import com.syvolor.libs.okaeri.configs.OkaeriConfig;
import com.syvolor.libs.okaeri.configs.annotation.CustomKey;

import lombok.Getter;
import lombok.Setter;

/**
 * Chat formats.
 */
@Getter @Setter
public class ChatMessages extends OkaeriConfig {

    /**
     * A team-only chat line: {role} is the colored role name, {player} the sender, {message} the
     * text.
     */
    @CustomKey("team-format") private String teamFormat = "<dark_gray>[Team]</dark_gray> {role} <white>{player}</white><dark_gray>:</dark_gray> <gray>{message}";
}
