package com.syvolor.jmanhunt.economy.paid;

import com.syvolor.jmanhunt.economy.VaultApplier;

import java.util.UUID;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;

/**
 * Pays through Vault: deposits into the balance of the economy provider registered on the
 * services manager. Only built by {@link com.syvolor.jmanhunt.economy.VaultHook} once Vault is
 * present and the edition may pay out.
 */
public final class PaidVaultApplier implements VaultApplier {

    @Override
    public boolean available() {
        // Availability needs an enabled provider; deposit below only needs one to be registered.
        Economy economy = economy();
        return economy != null && economy.isEnabled();
    }

    @Override
    public boolean deposit(UUID playerId, double amount) {
        Economy economy = economy();
        if (economy == null) {
            return false;
        }
        // Goes through the offline player so a player who is not online can still be paid. False
        // means the provider rejected the deposit.
        return economy.depositPlayer(Bukkit.getOfflinePlayer(playerId), amount).transactionSuccess();
    }

    /** The provider is looked up on each call, so a provider registered later is still found. */
    private static Economy economy() {
        return Bukkit.getServicesManager().load(Economy.class);
    }
}
