/*
 * Checks that VaultHook pays through Vault only on the paid edition, and only once a plugin named
 * Vault is enabled and an Economy is registered with the server's services manager. The test calls
 * VaultHook.start once before that setup and once after it. Only the second hook reports
 * available, so each start sees the server as it is at that moment. The balance is then read back
 * from the registered Economy object itself.
 */
package com.syvolor.jmanhunt.economy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syvolor.jmanhunt.PaidBench;
import com.syvolor.jmanhunt.core.JManhuntLogger;
import com.syvolor.jmanhunt.edition.Edition;

import java.nio.file.Path;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Vault payouts on the premium edition, with the Vault stand-in installed on the server. */
class VaultHookTest {

    @Test
    void payoutsReachTheRegisteredEconomyOnceVaultAndAProviderArePresent(@TempDir Path dir) throws Exception {
        try (PaidBench bench = new PaidBench(dir)) {
            JManhuntLogger log = bench.get(JManhuntLogger.class);
            Player alice = bench.join("Alice");
            // Nothing named Vault is installed yet, so even the paid edition starts unavailable.
            assertFalse(VaultHook.start(Edition.PAID, log).available());

            // The plugin is both added and enabled under the name "Vault"; the Economy provider is
            // registered as a separate service below.
            JavaPlugin vault = new JavaPlugin() { };
            vault.init("Vault", "1.7", dir.resolve("plugins/Vault").toFile());
            bench.server.getPluginManager().addPlugin(vault);
            bench.server.getPluginManager().enablePlugin(vault);
            Economy economy = new Economy();
            bench.server.getServicesManager().register(Economy.class, economy);

            VaultHook hook = VaultHook.start(Edition.PAID, log);
            assertTrue(hook.available());
            assertTrue(hook.pay(alice.getUniqueId(), 25.5));
            // A payment of -3 still returns true, but the balance check below stays at 25.5, the
            // first payment alone.
            assertTrue(hook.pay(alice.getUniqueId(), -3));
            assertEquals(25.5, economy.getBalance(alice));
            // The free edition never pays out, Vault or not.
            assertFalse(VaultHook.start(Edition.FREE, log).pay(alice.getUniqueId(), 10));
        }
    }
}
