package com.syvolor.jmanhunt.modifiers.files;

/**
 * The two kinds of file under the data folder's {@code mods/}, each in its own directory.
 */
public enum ModFileKind {
    /**
     * The directory name also serves as the plural noun in the load-cap warning; the label is used
     * in singular messages.
     */
    MODIFIER("modifiers", "modifier"),
    PRESET("presets", "preset");

    private final String dirName;
    private final String label;

    ModFileKind(String dirName, String label) {
        this.dirName = dirName;
        this.label = label;
    }

    /** The directory under {@code mods/} holding this kind's files. */
    public String dirName() {
        return dirName;
    }

    /** The kind's word in log lines, e.g. "modifier". */
    public String label() {
        return label;
    }
}
