package com.syvolor.jmanhunt.message;

import com.syvolor.libs.okaeri.configs.OkaeriConfig;
import com.syvolor.libs.okaeri.configs.annotation.CustomKey;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * One playlist's display strings: its fancy {@code name} and a {@code description} that is a list of lore
 * lines.
 */
@Getter
@Setter
public class PlaylistLocale extends OkaeriConfig {

    @CustomKey("name")
    private String name = "";

    @CustomKey("description")
    private List<String> description = new ArrayList<>();

    public PlaylistLocale() {
    }

    public PlaylistLocale(String name, List<String> description) {
        this.name = name;
        // The list is copied into a mutable ArrayList, so a List.of argument can still be edited
        // later through the setter or the loader.
        this.description = new ArrayList<>(description);
    }
}
