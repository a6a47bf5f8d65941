/*
 * Answers the version subcommand by filling the sender's version message with the build's name and
 * version and the edition's version word, then playing the neutral sound. Tab completion returns
 * null.
 */
package com.syvolor.jmanhunt.command.units;

import com.syvolor.jmanhunt.command.CommandSupport;
import com.syvolor.jmanhunt.command.PluginBuild;
import com.syvolor.jmanhunt.command.SubcommandUnit;
import com.syvolor.jmanhunt.edition.Edition;
import com.syvolor.jmanhunt.message.ManhuntMessages;
import com.syvolor.jmanhunt.message.MessagesConfig;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.command.CommandSender;

/**
 * {@code version} -- reports the plugin name, version and the current edition.
 */
public final class VersionUnit implements SubcommandUnit {
    private final ManhuntMessages texts;
    private final CommandSupport support;
    private final PluginBuild build;
    private final Edition edition;

    public VersionUnit(ManhuntMessages texts, CommandSupport support, PluginBuild build, Edition edition) {
        this.texts = texts;
        this.support = support;
        this.build = build;
        this.edition = edition;
    }

    @Override
    public String primaryName() {
        return "version";
    }

    @Override
    public Set<String> aliases() {
        return Set.of();
    }

    @Override
    public boolean execute(CommandSender sender, String[] args) {
        MessagesConfig view = support.viewFor(sender);
        // Map.of rejects null values, so build.name(), build.version() and edition.versionWord()
        // must each be non-null or this call throws.
        support.message(
                sender,
                view.getManhunt().getVersion(),
                Map.of("name", build.name(), "version", build.version(), "edition", edition.versionWord()));
        support.neutralSound(sender);
        // The args are never read, so extra tokens after version are ignored and the command
        // always reports itself handled.
        return true;
    }

    @Override
    public List<String> complete(CommandSender sender, String[] args) {
        return null;
    }
}
