package com.syvolor.jmanhunt.cosmetics;

import com.syvolor.jmanhunt.economy.VaultHook;

import java.util.Collection;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.function.Supplier;

import org.bukkit.entity.Player;

/**
 * The collaborators an XP drop runs against: the drops config, the Vault hook, the language supplier,
 * the command dispatch, the player-sampling predicate, and the online-player supplier.
 */
public record XpDropDeps(Supplier<MatchDropsConfig> drops, VaultHook economy, Supplier<String> language,
                         Consumer<String> commands, Predicate<Player> samplable,
                         Supplier<? extends Collection<? extends Player>> online) {
}
