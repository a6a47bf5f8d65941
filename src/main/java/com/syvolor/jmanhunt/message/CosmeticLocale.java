package com.syvolor.jmanhunt.message;

import com.syvolor.libs.okaeri.configs.OkaeriConfig;

import lombok.Getter;
import lombok.Setter;

/**
 * One cosmetic's display strings: its shown {@code name} and a one-line {@code lore}.
 */
@Getter @Setter
public class CosmeticLocale extends OkaeriConfig {

    /**
     * Both fields start empty rather than null.
     */
    private String name = "";

    private String lore = "";

    public CosmeticLocale() {
    }

    /**
     * Stores both strings as given, with no null check.
     */
    public CosmeticLocale(String name, String lore) {
        this.name = name;
        this.lore = lore;
    }
}
