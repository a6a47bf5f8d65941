package com.syvolor.jmanhunt.api.model;

/**
 * A peek at one registered modifier: its id, display name, author, whether it is
 * currently enabled, and whether it is a preset.
 */
public record ModifierInfo(String id, String displayName, String author, boolean enabled, boolean preset) {}
