package com.syvolor.jmanhunt.cosmetics;

import com.syvolor.libs.okaeri.configs.OkaeriConfig;
import com.syvolor.libs.okaeri.configs.annotation.Comment;
import com.syvolor.libs.okaeri.configs.annotation.CustomKey;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import lombok.Getter;
import lombok.Setter;

/**
 * The cosmetics store file, root of cosmetics.yml.
 *
 * <pre>
 *   rarities          the five tiers, their names, colours, and drop weights
 *   categories        the enabled subcategories per category
 *   ranks             the six cosmetic rank grants
 *   cosmetics         the tree, category, sub, then one node per cosmetic
 *   tracing-roots     the traced shape anchors
 * </pre>
 */
@Getter
@Setter
public class CosmeticsConfig extends OkaeriConfig {

    /**
     * Runs the store's cross field checks, clamping anything malformed to a logged default. Used as the validator.
     *
     * @param warn sink for a human readable fix notice
     */
    public void validate(final Consumer<String> warn) {
        // Rarities and ranks are dereferenced without a null check, unlike tracingRoots, so a
        // config that sets either to null would throw here.
        this.rarities.validate(warn);
        this.ranks.validate(warn);
        // Blank kinds are nulled here, so later code only has to treat null as unset.
        this.normalizeBlankKinds();
        // A null tracing-roots section is replaced with a fresh default; an existing one is healed
        // in place so its valid values are kept.
        if (this.tracingRoots == null) this.tracingRoots = new TracingRoots();
        else this.tracingRoots.heal();
    }

    /**
     * Turns a whitespace-only kind into null, so a blank kind is treated as unset.
     */
    private void normalizeBlankKinds() {
        // Nulls are tolerated at every level of the tree, since a hand-edited file can leave an
        // empty key that loads as null.
        if (this.cosmetics == null) return;
        for (final var subs : this.cosmetics.values()) {
            if (subs == null) continue;
            for (final var leaves : subs.values()) {
                if (leaves == null) continue;
                for (final CosmeticEntry leaf : leaves.values())
                    if (leaf != null && leaf.getKind() != null && leaf.getKind().isBlank()) leaf.setKind(null);
            }
        }
    }

    // ---------------------------------------------------------------- rarities

    /** The five rarity tiers. */
    @CustomKey("rarities")
    @Comment("The five rarities: names, colors, and drop weights.")
    private Rarities rarities = new Rarities();

    // ---------------------------------------------------------------- categories

    /** The per category subcategory switches. */
    @CustomKey("categories")
    @Comment("Per-category enabled subcategory switches.")
    private Categories categories = new Categories();

    // ---------------------------------------------------------------- ranks

    /** The six cosmetic rank grants. */
    @CustomKey("ranks")
    @Comment("The six cosmetic rank grants (permission names are fixed).")
    private Ranks ranks = new Ranks();

    // ---------------------------------------------------------------- tree

    /** The cosmetic tree, keyed by category, then sub, then cosmetic name. */
    @CustomKey("cosmetics")
    @Comment("Every cosmetic leaf, nested category, sub, then name.")
    private Map<String, Map<String, Map<String, CosmeticEntry>>> cosmetics = new LinkedHashMap<>();

    // ---------------------------------------------------------------- tracing roots

    /** The feet relative anchors of the traced shapes. */
    @CustomKey("tracing-roots")
    @Comment("Traced-shape anchors, feet-relative: x shifts right, z shifts backwards.")
    private TracingRoots tracingRoots = new TracingRoots();

    // ---------------------------------------------------------------- sections

    /** The rarity block, five tiers from common up to mythic. */
    @Getter
    @Setter
    public static class Rarities extends OkaeriConfig {

        /** Common, the first tier. */
        @CustomKey("common")
        private RaritySection common = withDefaults(new RaritySection(), "Common", "<#d8d8d8>", 42);

        /** Uncommon. */
        @CustomKey("uncommon")
        private RaritySection uncommon = withDefaults(new RaritySection(), "Uncommon", "<#b8e6b8>", 28);

        /** Rare. */
        @CustomKey("rare")
        private RaritySection rare = withDefaults(new RaritySection(), "Rare", "<#aec6e8>", 17);

        /** Epic. */
        @CustomKey("epic")
        private RaritySection epic = withDefaults(new RaritySection(), "Epic", "<#c080ff>", 9);

        /** Mythic, the top tier. */
        @CustomKey("mythic")
        private RaritySection mythic = withDefaults(new RaritySection(), "MYTHIC", "<#c93a1a>", 4);

        /**
         * Stamps a section's factory defaults.
         *
         * @param section the fresh section
         * @param name  its factory display name
         * @param color its factory hex color
         * @param weight its factory drop weight
         * @return the same section, defaulted
         */
        private static RaritySection withDefaults(final RaritySection section,
                                                  final String name, final String color, final int weight) {
            // The setters mutate and return the same instance, so these defaults are used as field
            // initialisers and apply whenever a key is missing from the file.
            section.setName(name);
            section.setColor(color);
            section.setWeight(weight);
            return section;
        }

        /**
         * Clamps negative drop weights to zero and reports each clamp through the consumer.
         *
         * @param warn sink for a human readable fix notice
         */
        private void validate(final Consumer<String> warn) {
            clampWeight(warn, "rarities.common", this.common);
            clampWeight(warn, "rarities.uncommon", this.uncommon);
            clampWeight(warn, "rarities.rare", this.rare);
            clampWeight(warn, "rarities.epic", this.epic);
            clampWeight(warn, "rarities.mythic", this.mythic);
        }

        /**
         * A null section is skipped without a warning, and only negative weights are changed. A
         * weight of 0 is allowed, so a tier can be left with no drop chance.
         */
        private static void clampWeight(final Consumer<String> warn,
                                        final String path, final RaritySection section) {
            if (section == null) return;
            // The warning is sent before the value is reset, so the message quotes the original
            // bad weight, for example "rarities.epic.weight was -3".
            if (section.getWeight() < 0) {
                warn.accept(path + ".weight was " + section.getWeight()
                        + "; negative weights are not allowed, using 0.");
                section.setWeight(0);
            }
        }
    }

    /** The per category enabled subcategory switches. */
    @Getter
    @Setter
    public static class Categories extends OkaeriConfig {

        /** Lobby: floor, aura and wings. */
        @CustomKey("lobby")
        private CategorySection lobby = withSubs("floor", "aura", "wings");

        /** Compass: refresh, in hand, analysis and bad signal. */
        @CustomKey("compass")
        private CategorySection compass = withSubs("refresh", "in-hand", "analysis", "bad-signal");

        /** Footsteps: the trail. */
        @CustomKey("footsteps")
        private CategorySection footsteps = withSubs("trail");

        /** Highlights: kill, final kill, mourn, win and celebration. */
        @CustomKey("highlights")
        private CategorySection highlights = withSubs("kill", "final-kill", "mourn", "win", "celebration");

        /**
         * Builds a section with the given subcategories enabled.
         *
         * @param subs the default-enabled subcategories for the category
         * @return a fresh section with the defaults stamped
         */
        private static CategorySection withSubs(final String... subs) {
            final CategorySection section = new CategorySection();
            // The list is copied into an ArrayList because List.of is immutable, so the loaded or
            // edited section can still be changed later.
            section.setEnabledSub(new ArrayList<>(List.of(subs)));
            return section;
        }
    }

    /** The six cosmetic rank grants. */
    @Getter
    @Setter
    public static class Ranks extends OkaeriConfig {

        /** The default rank. */
        @CustomKey("default")
        private RankSection rankDefault = new RankSection();

        /** The manhunter rank. */
        @CustomKey("manhunter")
        private RankSection manhunter = new RankSection();

        /** The manhunt-plus rank. */
        @CustomKey("manhunt-plus")
        private RankSection manhuntPlus = new RankSection();

        /** The manhunt-pro rank. */
        @CustomKey("manhunt-pro")
        private RankSection manhuntPro = new RankSection();

        /** The manhunt-ultra rank. */
        @CustomKey("manhunt-ultra")
        private RankSection manhuntUltra = new RankSection();

        /** The manhunt-max rank. */
        @CustomKey("manhunt-max")
        private RankSection manhuntMax = new RankSection();

        /**
         * Checks each grant's all-of-rarity field against the -1..4 range, keeping -1 (off) and every
         * rarity tier, and setting anything else to -1.
         *
         * @param warn sink for a human readable fix notice
         */
        private void validate(final Consumer<String> warn) {
            clampGrant(warn, "ranks.default", this.rankDefault);
            clampGrant(warn, "ranks.manhunter", this.manhunter);
            clampGrant(warn, "ranks.manhunt-plus", this.manhuntPlus);
            clampGrant(warn, "ranks.manhunt-pro", this.manhuntPro);
            clampGrant(warn, "ranks.manhunt-ultra", this.manhuntUltra);
            clampGrant(warn, "ranks.manhunt-max", this.manhuntMax);
        }

        private static void clampGrant(final Consumer<String> warn,
                                       final String path, final RankSection section) {
            if (section == null) return;
            final int grant = section.getAllOfRarity();
            // The range -1 to 4 matches the five CosmeticRarity indices plus -1 for off. For
            // example, 5 becomes -1, which turns the grant off and does not cap it to mythic.
            if (grant < -1 || grant > 4) {
                warn.accept(path + ".all-of-rarity was " + grant
                        + "; expected -1 (off) or 0-4, using -1.");
                section.setAllOfRarity(-1);
            }
        }
    }
}
