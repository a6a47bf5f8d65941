// Stand-in for Vault's Economy (a server plugin no registry serves): only the calls jmanhunt's
// PaidVaultApplier makes, with balances held in memory. Vault publishes it through the Bukkit
// services manager.
package net.milkbowl.vault.economy;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.OfflinePlayer;

public class Economy {
    private final Map<UUID, Double> balances = new HashMap<>();

    public boolean isEnabled() {
        return true;
    }

    /** Adds {@code amount} to the player's balance; a negative amount is refused. */
    public EconomyResponse depositPlayer(OfflinePlayer player, double amount) {
        if (amount < 0) {
            return new EconomyResponse(0, getBalance(player), EconomyResponse.ResponseType.FAILURE,
                    "Cannot deposit negative funds");
        }
        double balance = balances.merge(player.getUniqueId(), amount, Double::sum);
        return new EconomyResponse(amount, balance, EconomyResponse.ResponseType.SUCCESS, null);
    }

    public double getBalance(OfflinePlayer player) {
        return balances.getOrDefault(player.getUniqueId(), 0.0);
    }
}
