package com.syvolor.jmanhunt.cosmetics;

import com.syvolor.jmanhunt.compass.CompassStatus;
import com.syvolor.jmanhunt.player.Role;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.Listener;

/**
 * Everything the cosmetics surface needs, one bridge holding every capability.
 */
public interface CosmeticsBackend {

    /**
     * Opens the cosmetics menu for a viewer.
     *
     * @param player the viewer
     */
    void openMenu(Player player);

    /**
     * A cosmetic's menu view by dotted id.
     *
     * @param id the category.sub.name id
     * @return that id's view, or empty when there is none
     */
    Optional<CosmeticView> view(String id);

    /** @return every cosmetic's menu view. */
    List<CosmeticView> allViews();

    /** @return the cosmetic rank views. */
    List<RankView> rankViews();

    /**
     * Whether the viewer owns a cosmetic.
     *
     * @param player the viewer
     * @param id the dotted cosmetic id
     * @return true when the viewer owns it
     */
    boolean owns(Player player, String id);

    /**
     * Whether a cosmetic can be obtained by this viewer.
     *
     * @param player the viewer
     * @param id the dotted cosmetic id
     * @return true when it is obtainable
     */
    boolean obtainable(Player player, String id);

    /**
     * Every one of the player's unlocked ids.
     *
     * @param playerId the player's uuid
     * @return their unlocked ids
     */
    Set<String> ownedIds(UUID playerId);

    /**
     * The id equipped in one slot, or empty when the slot is bare.
     *
     * @param playerId the player's uuid
     * @param slot the slot to read
     * @return the equipped dotted id, if any
     */
    Optional<String> equipped(UUID playerId, CosmeticSlot slot);

    /**
     * Every one of the player's equipped ids keyed by slot.
     *
     * @param playerId the player's uuid
     * @return the equipped ids per slot
     */
    Map<CosmeticSlot, String> equippedAll(UUID playerId);

    /**
     * Reads the player's fx mode.
     *
     * @param playerId the player's uuid
     * @return their fx mode
     */
    FxMode fxMode(UUID playerId);

    /**
     * Unlocks one cosmetic for a player.
     *
     * @param player the grantee
     * @param id the dotted cosmetic id
     * @return the unlock outcome
     */
    UnlockResult unlock(Player player, String id);

    /**
     * Removes one unlocked cosmetic from a player.
     *
     * @param playerId the player's uuid
     * @param id the dotted cosmetic id
     * @return the removal outcome
     */
    RemoveResult remove(UUID playerId, String id);

    /**
     * Equips a cosmetic into its slot, the counterpart of {@link #unequip}.
     *
     * @param player the viewer
     * @param id the dotted cosmetic id
     * @return the equip outcome
     */
    EquipResult equip(Player player, String id);

    /**
     * Clears one slot, the inverse of equip.
     *
     * @param playerId the player's uuid
     * @param slot the slot to clear
     * @return the clear outcome
     */
    UnequipResult unequip(UUID playerId, CosmeticSlot slot);

    /** Loads one player's cosmetic state into the cache. */
    void warm(UUID playerId);

    /** Drops one player's cosmetic state from the cache. */
    void evict(UUID playerId);

    /** Reloads the cosmetics state. */
    void reload();

    /**
     * Advances the lobby cosmetics one tick.
     */
    void tickLobby();

    /**
     * Reacts to a player's movement, for the footsteps trail.
     *
     * @param player the moving player
     * @param to the player's current location
     */
    void onMove(Player player, Location to);

    /**
     * Triggers a player's compass refresh effect.
     *
     * @param player the compass holder
     * @param status the compass status
     * @param to the location of the refresh
     */
    void onCompassRefresh(Player player, CompassStatus status, Location to);

    /**
     * Emits a player's in hand compass effect.
     *
     * @param player the player holding the compass
     */
    void onCompassInHand(Player player);

    /**
     * Plays the start of a compass analysis effect.
     *
     * @param player the player whose compass started analysing
     */
    void onAnalysisStart(Player player);

    /**
     * Advances a running compass analysis effect.
     *
     * @param player the player carrying the analysing compass
     */
    void onAnalysisTick(Player player);

    /**
     * Plays a compass bad signal effect.
     *
     * @param player the player whose compass lost its signal
     */
    void onBadSignal(Player player);

    /**
     * Plays the killer's kill highlight.
     *
     * @param matchId the match id
     * @param killer the killer
     * @param victim the player who died
     * @param location the victim's death spot
     * @param finalKill true for the final kill
     */
    void onKill(long matchId, Player killer, Player victim, Location location, boolean finalKill);

    /**
     * Plays the victim's death mourn.
     *
     * @param matchId the match id
     * @param victim the player who died
     * @param location the victim's death spot
     */
    void onMourn(long matchId, Player victim, Location location);

    /**
     * Plays the winning side's celebration.
     *
     * @param matchId the match id
     * @param winner which side won
     * @param mvpId the match mvp
     * @param hunterLeaderId the leading hunter
     * @param runnerLeaderId the leading runner
     */
    void onCelebrate(long matchId, Role winner, UUID mvpId, UUID hunterLeaderId, UUID runnerLeaderId);

    /**
     * @return the cosmetic guard listeners
     */
    List<Listener> guardListeners();

    /**
     * Handles a kill in a match.
     *
     * @param matchId the match id
     * @param killer the killer, whom the kill's xp and drop roll credit
     * @param finalKill true for the final kill
     */
    void onMatchKill(long matchId, Player killer, boolean finalKill);

    /**
     * Handles the end of a match.
     *
     * @param matchId the match id
     * @param winningRole which side won
     * @param scores each scored player's match score
     * @param active the players still active at the end
     */
    void onMatchEnd(long matchId, Role winningRole, java.util.Map<UUID, Integer> scores, Set<UUID> active);

    /**
     * Polls pending drops.
     */
    void pollDrops();

    // ---------------------------------------------------------------- profile stats

    /**
     * @param playerId the player's uuid
     * @return the player's xp
     */
    long xpOf(UUID playerId);

    /**
     * @param playerId the player's uuid
     * @return the player's level
     */
    int levelOf(UUID playerId);

    /**
     * @param playerId the player's uuid
     * @return the player's xp for display
     */
    String xpDisplay(UUID playerId);

    /**
     * @param playerId the player's uuid
     * @return the xp left until the next level, for display
     */
    String xpToNextDisplay(UUID playerId);

    /** The result of an unlock. */
    enum UnlockResult {
        /** The cosmetic was unlocked. */
        UNLOCKED,
        /** The player already owned it, so nothing changed. */
        ALREADY_OWNED,
        /** The cosmetic is not obtainable. */
        NOT_OBTAINABLE,
        /** The dotted id maps to no cosmetic. */
        UNKNOWN_ID
    }

    /** The result of a remove. */
    enum RemoveResult {
        /** The cosmetic was removed. */
        REMOVED,
        /** The player did not own the cosmetic. */
        NOT_OWNED,
        /** The dotted id maps to no cosmetic. */
        UNKNOWN_ID
    }

    /** The result of an equip. */
    enum EquipResult {
        /** The cosmetic is now equipped. */
        EQUIPPED,
        /** The player does not own the cosmetic. */
        NOT_OWNED,
        /** The dotted id maps to no cosmetic. */
        UNKNOWN_ID
    }

    /** The result of an unequip. */
    enum UnequipResult {
        /** Something occupied the slot and is now clear. */
        CLEARED,
        /** The slot was already bare. */
        EMPTY
    }
}
