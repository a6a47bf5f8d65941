package com.syvolor.jmanhunt.economy;

import java.util.UUID;

/**
 * The one economy operation payouts need: deposit an amount into a player's balance.
 */
public interface VaultApplier {

    /** Whether a concrete economy provider is registered. */
    boolean available();

    /** Deposits {@code amount} into the player's balance; false when the provider refuses it. */
    boolean deposit(UUID playerId, double amount);
}
