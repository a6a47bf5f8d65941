/*
 * Groups power-user switches into two nested OkaeriConfig sections, interop and modifier-editor.
 * Lombok generates every getter and setter, and each field initializer supplies that field's
 * default value.
 */
package com.syvolor.jmanhunt.config;

import com.syvolor.libs.okaeri.configs.OkaeriConfig;
import com.syvolor.libs.okaeri.configs.annotation.Comment;
import com.syvolor.libs.okaeri.configs.annotation.CustomKey;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * Power-user toggles under advanced.misc.
 */
@Getter @Setter
public class MiscConfig extends OkaeriConfig {
    @Comment("Advanced server interop toggles.")
    private Interop interop = new Interop();

    /**
     * A nested OkaeriConfig field like this counts as a section for SectionPinner, which keeps
     * this same instance across loads whenever a config holding it is pinned.
     */
    @CustomKey("modifier-editor")
    @Comment("Modifier editor toggles.")
    private ModifierEditor modifierEditor = new ModifierEditor();

    @Getter @Setter
    public static class Interop extends OkaeriConfig {
        @CustomKey("disable-worldedit-navwand")
        @Comment("Block WorldEdit compass teleports.")
        private boolean disableWorldeditNavwand = true;

        @CustomKey("block-worldedit-wand-in-match")
        @Comment("Block the WorldEdit wand mid match.")
        private boolean blockWorldeditWandInMatch = true;

        /**
         * Four command roots by default. List.of alone is unmodifiable, so the roots are copied
         * into an ArrayList that can be changed in place.
         */
        @CustomKey("blacklisted-modifier-commands")
        @Comment("Command roots modifiers may never dispatch.")
        private List<String> blacklistedModifierCommands = new ArrayList<>(
                List.of("op", "deop", "stop", "reload"));
    }

    @Getter @Setter
    public static class ModifierEditor extends OkaeriConfig {
        @CustomKey("validate-commands")
        @Comment("Reject bad roots and give items in the editor.")
        private boolean validateCommands = true;

        @CustomKey("prevent-duplicate-toggle")
        @Comment("Run each toggle at most once per match.")
        private boolean preventDuplicateToggle = true;
    }
}
