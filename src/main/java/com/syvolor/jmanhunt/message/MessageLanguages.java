package com.syvolor.jmanhunt.message;

import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The translated message bundles the plugin ships. English stays the fallback.
 */
public final class MessageLanguages {

    /**
     * The file form is lowercase and dashed; the display form is uppercase with underscores.
     */
    public static final String DEFAULT_FILE = "en-us";
    public static final String DEFAULT_DISPLAY = "EN_US";

    /** Display codes shown to players. */
    public static final List<String> SUPPORTED_DISPLAY = List.of(
            "EN_US", "ES_ES", "DE_DE", "FI_FI", "ZH_CN", "RU_RU");
    /** Lowercased dashed file codes of the supported languages. */
    public static final List<String> SUPPORTED_FILES = List.of(
            "en-us", "es-es", "de-de", "fi-fi", "zh-cn", "ru-ru");
    /** Short two-letter aliases accepted beside the full names. */
    public static final List<String> SUPPORTED_SHORT = List.of("en", "es", "de", "fi", "zh", "ru");

    /**
     * These aliases map each short code to its full file code; keep them in step with
     * SUPPORTED_SHORT and SUPPORTED_FILES.
     */
    private static final Map<String, String> ALIASES = Map.of(
            "en", "en-us", "es", "es-es", "de", "de-de", "fi", "fi-fi", "zh", "zh-cn", "ru", "ru-ru");

    /** Translations shipped as lang/<code>.yml resources. */
    private static final List<String> BUNDLED = List.of("es-es", "de-de", "fi-fi", "zh-cn", "ru-ru");

    private MessageLanguages() {}

    /** Normalizes a code from a file name, a saved preference, or typed input
     *  to the lowercase dashed form bundle and resource names use. */
    public static String normalize(String raw) {
        // A null or blank value falls back to English instead of failing.
        if (raw == null || raw.isBlank()) return DEFAULT_FILE;
        // Case and separator are folded first, so "ES_ES", " es-es " and "es" all end up as
        // "es-es".
        String code = raw.trim().toLowerCase(Locale.ROOT).replace('_', '-');
        // Unknown codes pass through after this cleanup and are not rejected here.
        return ALIASES.getOrDefault(code, code);
    }

    /** Shows a code as players write it: upper-case with underscores. */
    public static String display(String fileCode) {
        return normalize(fileCode).toUpperCase(Locale.ROOT).replace('-', '_');
    }

    /** The language's name in itself, for menus. */
    public static String nativeName(String fileCode) {
        // Any code not listed, including unknown ones, is shown as English.
        return switch (normalize(fileCode)) {
            case "es-es" -> "Español";
            case "de-de" -> "Deutsch";
            case "fi-fi" -> "Suomi";
            case "zh-cn" -> "中文";
            case "ru-ru" -> "Русский";
            default -> "English";
        };
    }

    /** Resource path of a bundled translation. */
    public static String resourceName(String fileCode) {
        return "lang/" + normalize(fileCode) + ".yml";
    }

    /** Whether a shipped translation exists for the code. */
    public static boolean isBundled(String fileCode) {
        // English is left out of BUNDLED, so it returns false even though it is supported.
        return BUNDLED.contains(normalize(fileCode));
    }
}
