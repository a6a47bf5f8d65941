package com.syvolor.jmanhunt.cosmetics;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

/**
 * One of the 13 cosmetic slots an equip is stored under. Each slot pins down
 * its category and sub_category pair plus a snake_case db_name.
 */
public enum CosmeticSlot {

    /** Lobby floor effect. */
    FLOOR("lobby", "floor"),
    /** Lobby aura effect. */
    AURA("lobby", "aura"),
    /** Lobby wings effect. */
    WINGS("lobby", "wings"),

    /** Compass refresh animation. */
    COMPASS_REFRESH("compass", "refresh"),
    /** Compass in hand flair. */
    COMPASS_HAND("compass", "in-hand"),
    /** Compass analysis effect. */
    COMPASS_ANALYSIS("compass", "analysis"),
    /** Compass bad signal effect. */
    COMPASS_BADSIGNAL("compass", "bad-signal"),

    /** Footstep trail. */
    FOOTSTEPS("footsteps", "trail"),

    /** Kill highlight. */
    KILL("highlights", "kill"),
    /** Final kill highlight. */
    FINAL_KILL("highlights", "final-kill"),
    /** Death mourn highlight. */
    MOURN("highlights", "mourn"),
    /** Win highlight. */
    WIN("highlights", "win"),
    /** Celebration highlight. */
    CELEBRATION("highlights", "celebration");

    private final String category;
    private final String sub;

    CosmeticSlot(final String category, final String sub) {
        this.category = category;
        this.sub = sub;
    }

    /** @return the slot's category segment. */
    public String category() {
        return this.category;
    }

    /** @return the slot's sub_category segment. */
    public String sub() {
        return this.sub;
    }

    /** @return the snake_case name of the slot. */
    public String dbName() {
        // db_name comes straight from the constant name, so renaming a constant changes the stored
        // key and orphans rows saved under the old one.
        return this.name().toLowerCase(Locale.ROOT);
    }

    /**
     * Maps a cosmetic id's category and sub onto its matching slot.
     *
     * @param id the cosmetic id
     * @return that id's slot
     */
    public static Optional<CosmeticSlot> of(final CosmeticId id) {
        if (id == null) return Optional.empty();
        return CosmeticSlot.of(id.category(), id.sub());
    }

    /**
     * Maps a category and sub pair onto its matching slot.
     *
     * @param category the category
     * @param sub the sub category
     * @return that pair's slot
     */
    public static Optional<CosmeticSlot> of(final String category, final String sub) {
        if (category == null || sub == null) return Optional.empty();
        // Input is normalised like CosmeticId.parse, so a raw config pair matches the same slot as
        // a parsed id.
        final String wantCategory = category.strip().toLowerCase(Locale.ROOT);
        final String wantSub = sub.strip().toLowerCase(Locale.ROOT);
        for (final CosmeticSlot slot : CosmeticSlot.values())
            if (slot.category.equals(wantCategory) && slot.sub.equals(wantSub)) return Optional.of(slot);
        return Optional.empty();
    }

    /**
     * Maps a db_name onto its matching slot, the inverse of {@link #dbName()}.
     *
     * @param raw the db_name, e.g. "final_kill"
     * @return that db_name's slot
     */
    public static Optional<CosmeticSlot> byDbName(final String raw) {
        if (raw == null) return Optional.empty();
        final String want = raw.strip().toLowerCase(Locale.ROOT);
        for (final CosmeticSlot slot : CosmeticSlot.values())
            if (slot.dbName().equals(want)) return Optional.of(slot);
        return Optional.empty();
    }

    /**
     * Every slot in one category.
     *
     * @param category the category
     * @return that category's slots
     */
    public static List<CosmeticSlot> inCategory(final String category) {
        final List<CosmeticSlot> slots = new ArrayList<>();
        // A fresh mutable list is returned even for a null or unknown category; the caller gets an
        // empty list, never null.
        if (category == null) return slots;
        final String want = category.strip().toLowerCase(Locale.ROOT);
        for (final CosmeticSlot slot : CosmeticSlot.values())
            if (slot.category.equals(want)) slots.add(slot);
        return slots;
    }

    /**
     * @return the four slot categories
     */
    public static List<String> categories() {
        // This list is written out separately from the constants, so it must be kept in step with
        // the category segments above.
        return List.of("lobby", "compass", "footsteps", "highlights");
    }
}
