package com.syvolor.jmanhunt.cosmetics.paid;

import com.syvolor.jmanhunt.cosmetics.CategorySection;
import com.syvolor.jmanhunt.cosmetics.CosmeticEntry;
import com.syvolor.jmanhunt.cosmetics.CosmeticId;
import com.syvolor.jmanhunt.cosmetics.CosmeticRarity;
import com.syvolor.jmanhunt.cosmetics.CosmeticSlot;
import com.syvolor.jmanhunt.cosmetics.CosmeticsConfig;
import com.syvolor.jmanhunt.cosmetics.RankSection;
import com.syvolor.jmanhunt.cosmetics.RaritySection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Consumer;

/**
 * The loaded cosmetic catalogue of one {@link CosmeticsConfig}: every enabled leaf whose category
 * and sub are switched on and map onto a slot, with its rarity and effect kind resolved.
 */
final class CosmeticCatalog {

    /** The effect kinds a cosmetic can draw; a mob shows creatures rather than particles. */
    static final Set<String> KINDS = Set.of("ring", "sphere", "fan", "fountain", "point", CosmeticFx.MOB);

    /**
     * One loaded cosmetic.
     *
     * @param id the dotted id
     * @param slot the slot it equips into
     * @param rarity its rarity
     * @param kind its effect kind, one of {@link #KINDS}
     * @param entry the config leaf, for its meta and params
     */
    record Cosmetic(CosmeticId id, CosmeticSlot slot, CosmeticRarity rarity, String kind, CosmeticEntry entry) {
    }

    /**
     * One rank grant.
     *
     * @param key the rank's config key, e.g. manhunt-plus
     * @param section its grants
     */
    record Rank(String key, RankSection section) {

        /** @return the permission node that holds this rank */
        String node() {
            // For example, the key manhunt-plus gives the node PERMISSION_ROOT followed by
            // ".rank.manhunt-plus".
            return CosmeticId.PERMISSION_ROOT + ".rank." + this.key;
        }

        /** @return whether the rank grants {@code cosmetic} */
        boolean grants(final Cosmetic cosmetic) {
            // A rank left out of the file grants nothing.
            if (this.section == null) return false;
            // all-of-rarity owns every tier at or below it; -1 owns none.
            if (cosmetic.rarity().index() <= this.section.getAllOfRarity()) return true;
            final List<String> ids = this.section.getIds();
            if (ids == null) return false;
            for (final String raw : ids) {
                // Listed ids are compared after parsing, not as raw strings. An entry that does
                // not parse is skipped and the others are still checked.
                if (CosmeticId.parse(raw).map(cosmetic.id()::equals).orElse(false)) return true;
            }
            return false;
        }
    }

    private final CosmeticsConfig config;
    private final Map<String, Cosmetic> byId = new LinkedHashMap<>();

    /**
     * Walks the config tree once.
     *
     * @param config the live cosmetics config
     * @param warn sink for leaves that cannot load
     */
    CosmeticCatalog(final CosmeticsConfig config, final Consumer<String> warn) {
        this.config = config;
        // With no config or no cosmetics tree the catalogue stays empty. ranks() and rarity()
        // check for a null config for this reason.
        if (config == null || config.getCosmetics() == null) return;
        for (final var category : config.getCosmetics().entrySet()) {
            if (category.getValue() == null) continue;
            for (final var sub : category.getValue().entrySet()) {
                // A switched-off sub is skipped without a warning. Only leaves inside enabled subs
                // can warn.
                if (sub.getValue() == null || !this.subEnabled(category.getKey(), sub.getKey())) continue;
                for (final var leaf : sub.getValue().entrySet()) {
                    // The dotted id is category.sub.leaf; for example, keys lobby, aura and halo
                    // give "lobby.aura.halo".
                    this.load(category.getKey() + "." + sub.getKey() + "." + leaf.getKey(), leaf.getValue(), warn);
                }
            }
        }
    }

    private void load(final String raw, final CosmeticEntry entry, final Consumer<String> warn) {
        // A disabled leaf is skipped without a warning.
        if (entry == null || !entry.isEnabled()) return;
        final Optional<CosmeticId> id = CosmeticId.parse(raw);
        final Optional<CosmeticSlot> slot = id.flatMap(CosmeticSlot::of);
        if (slot.isEmpty()) {
            warn.accept("Cosmetic '" + raw + "' is not under a known category and sub, skipping it.");
            return;
        }
        // A missing kind takes the slot's default, which is always one of KINDS. A given kind is
        // stripped and lower-cased before the check.
        final String kind = entry.getKind() == null ? defaultKind(slot.get()) : entry.getKind().strip().toLowerCase(Locale.ROOT);
        if (!KINDS.contains(kind)) {
            warn.accept("Cosmetic '" + raw + "' has unknown kind '" + kind + "', expected one of " + KINDS + ", skipping it.");
            return;
        }
        final String rarityName = entry.getMeta() == null ? null : entry.getMeta().getRarity();
        // An unknown rarity does not skip the leaf. It loads as COMMON with a warning.
        final CosmeticRarity rarity = CosmeticRarity.parse(rarityName).orElseGet(() -> {
            warn.accept("Cosmetic '" + raw + "' has unknown rarity '" + rarityName + "', using common.");
            return CosmeticRarity.COMMON;
        });
        // The map is keyed by formatted id, so a later leaf with the same id replaces the earlier
        // one but keeps the earlier one's place in the order.
        this.byId.put(id.get().format(), new Cosmetic(id.get(), slot.get(), rarity, kind, entry));
    }

    /** The kind a sub draws when its leaf names none. */
    static String defaultKind(final CosmeticSlot slot) {
        // There is no default branch, so adding a slot will not compile until it is given a kind
        // here.
        return switch (slot) {
            case FLOOR, COMPASS_REFRESH -> "ring";
            case AURA, COMPASS_ANALYSIS, MOURN -> "sphere";
            case WINGS -> "fan";
            case KILL, FINAL_KILL, WIN, CELEBRATION -> "fountain";
            case COMPASS_HAND, COMPASS_BADSIGNAL, FOOTSTEPS -> "point";
        };
    }

    private boolean subEnabled(final String category, final String sub) {
        final CosmeticsConfig.Categories categories = this.config.getCategories();
        if (categories == null || category == null || sub == null) return false;
        // Category names match ignoring case and surrounding blanks. An unknown category counts as
        // switched off.
        final CategorySection section = switch (category.strip().toLowerCase(Locale.ROOT)) {
            case "lobby" -> categories.getLobby();
            case "compass" -> categories.getCompass();
            case "footsteps" -> categories.getFootsteps();
            case "highlights" -> categories.getHighlights();
            default -> null;
        };
        // A missing section or enabled-sub list switches off every sub in that category.
        if (section == null || section.getEnabledSub() == null) return false;
        final String want = sub.strip().toLowerCase(Locale.ROOT);
        for (final String enabled : section.getEnabledSub()) {
            if (enabled != null && enabled.strip().toLowerCase(Locale.ROOT).equals(want)) return true;
        }
        return false;
    }

    /** @return the config this catalogue was loaded from */
    CosmeticsConfig config() {
        return this.config;
    }

    /** @return the cosmetic a dotted id names, if it is loaded */
    Optional<Cosmetic> find(final String raw) {
        // The caller's string goes through the same parse and format as the stored keys. An
        // unparseable id gives empty.
        return CosmeticId.parse(raw).map(id -> this.byId.get(id.format()));
    }

    /** @return every loaded cosmetic in file order */
    Collection<Cosmetic> all() {
        // This is a live view of the map, not a copy; removing through it removes from the
        // catalogue.
        return this.byId.values();
    }

    /** @return the loaded cosmetics of one slot */
    List<Cosmetic> inSlot(final CosmeticSlot slot) {
        final List<Cosmetic> out = new ArrayList<>();
        // The list is scanned afresh on every call and keeps load order.
        for (final Cosmetic cosmetic : this.byId.values()) if (cosmetic.slot() == slot) out.add(cosmetic);
        return out;
    }

    /** @return the six rank grants, default first */
    List<Rank> ranks() {
        final CosmeticsConfig.Ranks ranks = this.config == null ? null : this.config.getRanks();
        if (ranks == null) return List.of();
        // The rank order is fixed here, not taken from the file. A rank the file leaves out still
        // appears, with a null section that grants nothing.
        return List.of(new Rank("default", ranks.getRankDefault()), new Rank("manhunter", ranks.getManhunter()),
                new Rank("manhunt-plus", ranks.getManhuntPlus()), new Rank("manhunt-pro", ranks.getManhuntPro()),
                new Rank("manhunt-ultra", ranks.getManhuntUltra()), new Rank("manhunt-max", ranks.getManhuntMax()));
    }

    /** @return the section of one rarity tier, or null when the file left it out */
    RaritySection rarity(final CosmeticRarity rarity) {
        final CosmeticsConfig.Rarities rarities = this.config == null ? null : this.config.getRarities();
        if (rarities == null) return null;
        // There is no default branch, so a new rarity will not compile until it is mapped here.
        return switch (rarity) {
            case COMMON -> rarities.getCommon();
            case UNCOMMON -> rarities.getUncommon();
            case RARE -> rarities.getRare();
            case EPIC -> rarities.getEpic();
            case MYTHIC -> rarities.getMythic();
        };
    }
}
