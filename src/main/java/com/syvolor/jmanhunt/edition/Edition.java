package com.syvolor.jmanhunt.edition;

/**
 * The capability ceiling an edition grants. {@link #FREE} is a small ceiling; {@link #PAID} removes
 * every limit.
 */
public record Edition(
        int maxConcurrentMatches,
        int maxLobbies,
        int maxModsLoaded,
        int maxModsEnabled,
        int maxHunters,
        int maxRunners,
        int maxPresetsLoaded,
        int maxModFileLines,
        boolean lobbyOverrides,
        boolean modGui,
        boolean modStringIO
) {

    private static final int FREE_MATCHES = 1;
    private static final int FREE_LOBBIES = 1;
    private static final int FREE_MODS_LOADED = 25;
    private static final int FREE_MODS_ENABLED = 3;
    private static final int FREE_HUNTERS = 4;
    private static final int FREE_RUNNERS = 2;
    private static final int FREE_PRESETS_LOADED = 5;
    private static final int FREE_MOD_FILE_LINES = 200;

    /**
     * refusesPaidContent compares by record equality. Any edition with exactly these eleven values
     * counts as free, even one that is not this constant.
     */
    public static final Edition FREE = new Edition(
            FREE_MATCHES,
            FREE_LOBBIES,
            FREE_MODS_LOADED,
            FREE_MODS_ENABLED,
            FREE_HUNTERS,
            FREE_RUNNERS,
            FREE_PRESETS_LOADED,
            FREE_MOD_FILE_LINES,
            false,
            false,
            false
    );

    /** Every setting unlocked; {@code Integer.MAX_VALUE} reads as "no limit". */
    public static final Edition PAID = new Edition(
            Integer.MAX_VALUE,
            Integer.MAX_VALUE,
            Integer.MAX_VALUE,
            Integer.MAX_VALUE,
            Integer.MAX_VALUE,
            Integer.MAX_VALUE,
            Integer.MAX_VALUE,
            Integer.MAX_VALUE,
            true,
            true,
            true
    );

    /** Whether this edition refuses paid content: true exactly when it equals {@link #FREE}. */
    public boolean refusesPaidContent() {
        // Record equals compares every component, so an edition that differs from FREE in any one
        // limit is treated as premium.
        return this.equals(FREE);
    }

    /** The user-visible edition name: "free" or "premium". */
    public String versionWord() {
        return refusesPaidContent() ? "free" : "premium";
    }
}
