package com.syvolor.jmanhunt.economy;

import com.syvolor.jmanhunt.core.JManhuntLogger;
import com.syvolor.jmanhunt.economy.paid.PaidVaultApplier;
import com.syvolor.jmanhunt.edition.Edition;

import java.util.UUID;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import org.bukkit.Bukkit;

/**
 * The optional dependency on Vault: when present and a provider is registered the plugin can pay economy
 * rewards, otherwise it stays without economy. The Vault API is only touched through
 * {@link PaidVaultApplier}, which is constructed lazily behind a presence and premium check.
 */
public final class VaultHook {

    private final VaultApplier applier;
    private final JManhuntLogger log;

    private VaultHook(VaultApplier applier, JManhuntLogger log) {
        this.applier = applier;
        this.log = log;
    }

    /**
     * Hooks Vault when the server has it and the running edition may pay out; degrades safely otherwise.
     * Always returns an instance — {@link #available()} reports whether economy is live.
     */
    public static VaultHook start(Edition edition, JManhuntLogger log) {
        return start(edition, log, () -> Bukkit.getPluginManager().isPluginEnabled("Vault"),
                () -> new PaidVaultApplier());
    }

    /** The presence probe and applier factory are injected, so the applier is only built when needed. */
    static VaultHook start(Edition edition, JManhuntLogger log, BooleanSupplier vaultPresent,
                           Supplier<VaultApplier> appliers) {
        // The edition check runs before the Vault probe, so on free neither Vault nor the applier
        // factory is touched.
        if (edition.refusesPaidContent()) {
            // On free the applier is never built.
            log.info("Economy payouts need premium; staying unavailable.");
            return new VaultHook(null, log);
        }
        boolean present;
        // The presence probe runs inside its own try, so a failing plugin manager leaves the hook
        // unavailable instead of aborting startup.
        try {
            present = vaultPresent.getAsBoolean();
        } catch (Exception broken) {
            log.warning("Vault presence check failed: " + broken.getMessage());
            return new VaultHook(null, log);
        }
        if (!present) {
            log.info("Vault is not installed; economy payouts stay unavailable.");
            return new VaultHook(null, log);
        }
        // LinkageError is caught as well as Exception, because building the applier can fail with
        // class errors when Vault's API cannot be linked.
        try {
            VaultApplier applier = appliers.get();
            // Availability is only granted when the applier itself reports a provider; otherwise
            // applier stays null.
            if (applier == null || !applier.available()) {
                log.warning("Vault is present but no economy provider is registered; economy payouts stay unavailable.");
                return new VaultHook(null, log);
            }
            log.info("Hooked into Vault: economy payouts are available.");
            return new VaultHook(applier, log);
        } catch (LinkageError | Exception broken) {
            log.warning("Vault is present but the economy hook failed: " + broken.getMessage());
            return new VaultHook(null, log);
        }
    }

    public boolean available() {
        return applier != null;
    }

    /**
     * Deposit {@code amount} into {@code playerId}'s balance. Returns false when the economy is
     * unavailable, the provider refuses it or the deposit fails; a missing player or a non-positive or
     * non-finite amount pays nothing and returns true. Never throws.
     */
    public boolean pay(UUID playerId, double amount) {
        // An unavailable hook returns false before the inputs are checked, while bad inputs on a
        // live hook return true. Callers read false only as a failure of the economy.
        if (applier == null) return false;
        if (playerId == null || amount <= 0 || !Double.isFinite(amount)) return true;
        try {
            boolean accepted = applier.deposit(playerId, amount);
            if (!accepted) log.warning("The economy provider refused a payout of " + amount + ".");
            return accepted;
        } catch (LinkageError | Exception broken) {
            log.warning("Economy payout failed: " + broken.getMessage());
            return false;
        }
    }
}
