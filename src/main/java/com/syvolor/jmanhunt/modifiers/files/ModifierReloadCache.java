package com.syvolor.jmanhunt.modifiers.files;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.EnumMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The content fingerprint of every modifier and preset file as last loaded or saved, so a reload can
 * tell which files changed on disk. Files the game itself creates, saves, removes or renames are noted
 * here, so the next reload does not report them as outside changes.
 */
public final class ModifierReloadCache {

    /**
     * Every kind gets its table in the constructor, so the note methods can call prints.get(kind)
     * with no null check. Insertion order is kept, so removed ids in a diff follow the order they
     * were recorded.
     */
    private final Map<ModFileKind, Map<String, String>> prints = new EnumMap<>(ModFileKind.class);

    public ModifierReloadCache() {
        for (ModFileKind kind : ModFileKind.values()) {
            prints.put(kind, new LinkedHashMap<>());
        }
    }

    /** The SHA-256 of a file's content, in hex. */
    public static String fingerprint(String content) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            return HexFormat.of().formatHex(digest.digest(content.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException missing) {
            // Every Java runtime ships SHA-256.
            throw new IllegalStateException(missing);
        }
    }

    /** Diffs a fresh load against the cache, then makes the fresh table the cache. */
    public ReloadDiff apply(Map<ModFileKind, Map<String, String>> fresh) {
        // The diff must be taken before the tables are overwritten below. Clearing first would
        // report every fresh id as added.
        ReloadDiff diff = ReloadDiff.between(prints, fresh);
        for (ModFileKind kind : ModFileKind.values()) {
            Map<String, String> table = prints.get(kind);
            // The tables are refilled in place. A kind missing from fresh is left empty, so all of
            // its ids were just reported as removed.
            table.clear();
            table.putAll(fresh.getOrDefault(kind, Map.of()));
        }
        return diff;
    }

    /** The game wrote {@code id}'s file with this fingerprint. */
    public void noteSaved(ModFileKind kind, String id, String fingerprint) {
        prints.get(kind).put(id, fingerprint);
    }

    /**
     * The game created {@code id}. Its save has normally noted the fingerprint already; without one
     * the id is recorded with an empty print, which the next reload reports as changed.
     */
    public void noteCreated(ModFileKind kind, String id) {
        // putIfAbsent keeps a fingerprint that the save already noted.
        prints.get(kind).putIfAbsent(id, "");
    }

    /** The game removed {@code id} and its file. */
    public void noteRemoved(ModFileKind kind, String id) {
        prints.get(kind).remove(id);
    }

    /** The game renamed {@code oldId} to {@code newId}; the file content moves with it. */
    public void noteRenamed(ModFileKind kind, String oldId, String newId) {
        String print = prints.get(kind).remove(oldId);
        // An oldId that was never recorded falls back to an empty print, as in noteCreated.
        prints.get(kind).put(newId, print == null ? "" : print);
    }
}
