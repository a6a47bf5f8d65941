/*
 * Holds the text templates for the cosmetics menu, the cosmetics command, item drops and level-ups
 * as an Okaeri config section. Each field initializer is the default and each @CustomKey string is
 * the key used in the file. Getters hand back the loaded values as they are, and callers replace
 * brace placeholders such as {name}, {player} or {category}; nothing in this class substitutes
 * them. The names field nests category, sub and cosmetic name down to a CosmeticLocale and is
 * seeded from CosmeticLocaleDefaults.all().
 */
package com.syvolor.jmanhunt.message;

import com.syvolor.libs.okaeri.configs.OkaeriConfig;
import com.syvolor.libs.okaeri.configs.annotation.Comment;
import com.syvolor.libs.okaeri.configs.annotation.Comments;
import com.syvolor.libs.okaeri.configs.annotation.CustomKey;

import java.util.Map;

/**
 * The cosmetics menu and feedback strings, including the per-cosmetic names and lore.
 */
public class CosmeticsMessages extends OkaeriConfig {

    /**
     * Plain navigation labels with no placeholders, so any text is accepted as it is.
     */
    @CustomKey("back") private String back = "Back";
    @CustomKey("scroll-up") private String scrollUp = "Scroll up";
    @CustomKey("scroll-down") private String scrollDown = "Scroll down";

    /**
     * {category} and {sub} are left for the caller to fill; menuSubTitle joins the two with a
     * separator glyph, so both placeholders must survive any edit for the breadcrumb to show.
     */
    @CustomKey("menu-root-title") private String menuRootTitle = "Cosmetics";
    @CustomKey("menu-category-title") private String menuCategoryTitle = "{category}";
    @CustomKey("menu-sub-title") private String menuSubTitle = "{category} \u00bb {sub}";

    @CustomKey("category-lobby") private String categoryLobby = "Lobby";
    @CustomKey("category-compass") private String categoryCompass = "Compass";
    @CustomKey("category-footsteps") private String categoryFootsteps = "Footsteps";
    @CustomKey("category-highlights") private String categoryHighlights = "Highlights";

    /**
     * Sub-category labels, each tied to its own key in the same way as the category labels above.
     */
    @CustomKey("sub-floor") private String subFloor = "Floor";
    @CustomKey("sub-aura") private String subAura = "Aura";
    @CustomKey("sub-wings") private String subWings = "Wings";
    @CustomKey("sub-refresh") private String subRefresh = "Refresh";
    @CustomKey("sub-in-hand") private String subInHand = "In Hand";
    @CustomKey("sub-analysis") private String subAnalysis = "Analysis";
    @CustomKey("sub-bad-signal") private String subBadSignal = "Bad Signal";
    @CustomKey("sub-trail") private String subTrail = "Trail";
    @CustomKey("sub-kill") private String subKill = "Kill";
    @CustomKey("sub-final-kill") private String subFinalKill = "Final Kill";
    @CustomKey("sub-mourn") private String subMourn = "Mourn";
    @CustomKey("sub-win") private String subWin = "Win";
    @CustomKey("sub-celebration") private String subCelebration = "Celebration";

    /**
     * Label for the empty choice, where no cosmetic is selected.
     */
    @CustomKey("none-name") private String noneName = "None";

    /**
     * {rarity-color} comes before {name} so the color covers the name. For example, name "Spark"
     * with rarity "Rare" gives "{rarity-color}Spark (<bold>Rare</bold>)" before the color
     * placeholder is replaced.
     */
    @CustomKey("name-format")
    @Comment("Cosmetic display name: rarity color, name, and rarity.")
    private String nameFormat = "{rarity-color}{name} (<bold>{rarity}</bold>)";

    /**
     * Lore lines begin with the same leading glyph so they line up under an item name.
     */
    @CustomKey("lore-browse") private String loreBrowse = "\u00bb Click to browse";

    /**
     * For example, 3 owned out of 8 obtainable renders as "3/8 unlocked" after the leading glyph.
     */
    @CustomKey("lore-count")
    @Comments({
            @Comment("Folder count line: {owned} unlocks out of {count} obtainable. Older files with"),
            @Comment("{count} only keep working; the owned count simply never renders for them.")
    })
    private String loreCount = "\u00bb {owned}/{count} unlocked";
    /**
     * Enable and disable form a pair, and only the disable action is marked in red.
     */
    @CustomKey("lore-enable") private String loreEnable = "\u00bb Click to enable";
    @CustomKey("lore-disable") private String loreDisable = "\u00bb Click to <red>disable</red>";
    @CustomKey("lore-locked") private String loreLocked = "\u00bb <red>Locked</red>";

    /**
     * Shown under a locked entry as a second line, after loreLocked.
     */
    @CustomKey("lore-locked-hint") private String loreLockedHint = "\u00bb Win it from match drops or level rewards";
    @CustomKey("lore-unequip") private String loreUnequip = "\u00bb Click to unequip";
    @CustomKey("lore-nothing-equipped") private String loreNothingEquipped = "\u00bb Nothing equipped";
    /**
     * Lore for the case where the game world is peaceful, shown in red.
     */
    @CustomKey("lore-mob-peaceful") private String loreMobPeaceful = "\u00bb <red>Disabled while the game world is peaceful</red>";

    /**
     * Two variants of the empty-menu error: the player text gives no hint about the config, and
     * the admin text names the file to edit. Both open with {prefix}, which FreePrefixGuard
     * restores on a loaded value that drops it whenever it reaches this section through a
     * MessagesConfig.
     */
    @CustomKey("menu-empty-player")
    private String menuEmptyPlayer = "{prefix}{error-color}No cosmetics are available. Contact an administrator.";
    @CustomKey("menu-empty-admin")
    private String menuEmptyAdmin = "{prefix}{error-color}No cosmetics are enabled. Enable at least one cosmetic in advanced/cosmetics.yml.";

    /**
     * {owned}/{total} is filled by the caller; for example, 2 of 10 renders as "(2/10)". The
     * equipped row is the normal row plus a trailing green tag, so edits to one usually belong in
     * both.
     */
    @CustomKey("list-header") private String listHeader = "{prefix}{plain-color}Your cosmetics ({owned}/{total}):";
    @CustomKey("list-empty") private String listEmpty = "{prefix}{plain-color}You have not unlocked any cosmetics yet.";
    @CustomKey("list-row") private String listRow = "{name} <gray>({id})";
    @CustomKey("list-row-equipped") private String listRowEquipped = "{name} <gray>({id}) <green>[equipped]";

    /**
     * Info lines about a single cosmetic: its id, then one state line out of owned, locked or
     * equipped.
     */
    @CustomKey("info-id") private String infoId = "\u00bb Id: {id}";
    @CustomKey("info-state-owned") private String infoStateOwned = "\u00bb Owned";
    @CustomKey("info-state-locked") private String infoStateLocked = "\u00bb <red>Locked</red>";
    @CustomKey("info-state-equipped") private String infoStateEquipped = "\u00bb <green>Equipped</green>";

    /**
     * Echoes the raw {id} the user typed back to them, inside quotes.
     */
    @CustomKey("unknown-id")
    private String unknownId = "{prefix}{error-color}Unknown cosmetic '{id}'.";

    /**
     * Admin command results come in ok and error pairs, each taking {name} and {player}; successes
     * use {plain-color} and failures use {error-color}.
     */
    @CustomKey("unlock-ok")
    private String unlockOk = "{prefix}{plain-color}Unlocked {name} for {player}.";
    @CustomKey("unlock-owned")
    private String unlockOwned = "{prefix}{error-color}{player} already owns {name}.";
    @CustomKey("unlock-denied")
    private String unlockDenied = "{prefix}{error-color}{name} is not obtainable for {player}.";
    @CustomKey("remove-ok")
    private String removeOk = "{prefix}{plain-color}Removed {name} from {player}.";
    @CustomKey("remove-missing")
    private String removeMissing = "{prefix}{error-color}{player} does not own {name}.";
    @CustomKey("equip-ok")
    private String equipOk = "{prefix}{plain-color}Equipped {name} for {player}.";
    @CustomKey("equip-locked")
    private String equipLocked = "{prefix}{error-color}{player} has not unlocked {name}.";
    /**
     * The self variants leave out {player} because they speak to the player who acted.
     */
    @CustomKey("equip-locked-self")
    private String equipLockedSelf = "{prefix}{error-color}You haven't unlocked {name}.";
    /**
     * The second {plain-color} after {name} resets the color, because the name can carry its own
     * color tags, such as those from nameFormat, which would otherwise run into the trailing
     * period.
     */
    @CustomKey("equip-self")
    private String equipSelf = "{prefix}{plain-color}Enabled {name}{plain-color}.";
    @CustomKey("unequip-self")
    private String unequipSelf = "{prefix}{plain-color}Disabled {name}{plain-color}.";
    /**
     * {category} is wrapped in white tags so that it stands out from the error color.
     */
    @CustomKey("none-nothing")
    private String noneNothing = "{prefix}{error-color}You haven't selected a cosmetic for <white>{category}</white>.";
    /**
     * Appends a bold LOCKED tag in a fixed hex color after {name}; the hex tag keeps that color no
     * matter how the placeholders are set.
     */
    @CustomKey("locked-name-format")
    private String lockedNameFormat = "{name} <#db331d><bold>LOCKED</bold>";
    /**
     * Unequip messages take {slot} where the others take {name}, because they name the emptied
     * slot rather than a cosmetic.
     */
    @CustomKey("unequip-ok")
    private String unequipOk = "{prefix}{plain-color}Unequipped {slot} for {player}.";
    @CustomKey("unequip-empty")
    private String unequipEmpty = "{prefix}{error-color}Nothing equipped in {slot} for {player}.";

    /**
     * {held} in ranksRow is where ranksHeld's check mark goes; what fills it for a rank that is
     * not held is up to the caller.
     */
    @CustomKey("ranks-header") private String ranksHeader = "{prefix}{plain-color}Cosmetic ranks:";
    @CustomKey("ranks-row") private String ranksRow = "\u00bb {rank} <gray>({count} cosmetics){held}";
    @CustomKey("ranks-held") private String ranksHeld = " <green>\u2713</green>";
    /**
     * Only help text; editing it does not change which subcommands exist.
     */
    @CustomKey("usage")
    private String usage = "{prefix}{plain-color}Usage: <white>/manhunt cosmetics [list|info|unlock|remove|equip|unequip|ranks] ...</white>";

    /**
     * {name} is followed by {plain-color} so the closing "!" does not take on the name's color.
     * The two duplicate messages differ only in placeholder, {amount} or {xp}.
     */
    @CustomKey("drop-you") private String dropYou = "{prefix}{plain-color}\u00bb You found {name}{plain-color}!";
    @CustomKey("drop-broadcast") private String dropBroadcast = "{prefix}{plain-color}\u00bb {player} found {name}{plain-color}!";
    @CustomKey("drop-payout") private String dropPayout = "{prefix}{plain-color}\u00bb Duplicate {name} converted to {amount}.";
    @CustomKey("drop-bonus-xp") private String dropBonusXp = "{prefix}{plain-color}\u00bb Duplicate {name} converted to {xp}.";

    /**
     * The private message has {xp} as the total, and the broadcast shows only {level}.
     */
    @CustomKey("levelup-you")
    private String levelupYou = "{prefix}{plain-color}\u00bb LEVEL UP! You are now level {level} ({xp} total XP).";
    @CustomKey("levelup-broadcast")
    private String levelupBroadcast = "{prefix}{plain-color}\u00bb {player} leveled up to level {level}!";
    /**
     * The reward and reroll texts differ only in wording; both take {level} and {name}.
     */
    @CustomKey("level-reward") private String levelReward = "{prefix}{plain-color}\u00bb Level {level} reward: {name}{plain-color}.";
    @CustomKey("level-reward-reroll") private String levelRewardReroll = "{prefix}{plain-color}\u00bb Level {level} reward, rerolled: {name}{plain-color}.";

    /**
     * Lookup goes category, then sub, then name. Entries here sit apart from the fixed fields, so
     * a cosmetic with no entry has no localized name in this map.
     */
    @CustomKey("names")
    @Comment({
            "Per-cosmetic names and lore, nested category, sub, then",
            "name, mirroring advanced/cosmetics.yml. Custom cosmetics",
            "gain locale support by adding entries in the same shape."
    })
    private Map<String, Map<String, Map<String, CosmeticLocale>>> names = CosmeticLocaleDefaults.all();

    /**
     * Each getter returns its field directly, so getNames gives back the live map held by this
     * config, not a copy.
     */
    public String getBack() { return back; }
    public String getScrollUp() { return scrollUp; }
    public String getScrollDown() { return scrollDown; }
    public String getMenuRootTitle() { return menuRootTitle; }
    public String getMenuCategoryTitle() { return menuCategoryTitle; }
    public String getMenuSubTitle() { return menuSubTitle; }
    public String getCategoryLobby() { return categoryLobby; }
    public String getCategoryCompass() { return categoryCompass; }
    public String getCategoryFootsteps() { return categoryFootsteps; }
    public String getCategoryHighlights() { return categoryHighlights; }
    public String getSubFloor() { return subFloor; }
    public String getSubAura() { return subAura; }
    public String getSubWings() { return subWings; }
    public String getSubRefresh() { return subRefresh; }
    public String getSubInHand() { return subInHand; }
    public String getSubAnalysis() { return subAnalysis; }
    public String getSubBadSignal() { return subBadSignal; }
    public String getSubTrail() { return subTrail; }
    public String getSubKill() { return subKill; }
    public String getSubFinalKill() { return subFinalKill; }
    public String getSubMourn() { return subMourn; }
    public String getSubWin() { return subWin; }
    public String getSubCelebration() { return subCelebration; }
    public String getNoneName() { return noneName; }
    public String getNameFormat() { return nameFormat; }
    public String getLoreBrowse() { return loreBrowse; }
    public String getLoreCount() { return loreCount; }
    public String getLoreMobPeaceful() { return loreMobPeaceful; }
    public String getLoreEnable() { return loreEnable; }
    public String getLoreDisable() { return loreDisable; }
    public String getLoreLocked() { return loreLocked; }
    public String getLoreLockedHint() { return loreLockedHint; }
    public String getLoreUnequip() { return loreUnequip; }
    public String getLoreNothingEquipped() { return loreNothingEquipped; }
    public String getMenuEmptyPlayer() { return menuEmptyPlayer; }
    public String getMenuEmptyAdmin() { return menuEmptyAdmin; }
    public String getListHeader() { return listHeader; }
    public String getListEmpty() { return listEmpty; }
    public String getListRow() { return listRow; }
    public String getListRowEquipped() { return listRowEquipped; }
    public String getInfoId() { return infoId; }
    public String getInfoStateOwned() { return infoStateOwned; }
    public String getInfoStateLocked() { return infoStateLocked; }
    public String getInfoStateEquipped() { return infoStateEquipped; }
    public String getUnknownId() { return unknownId; }
    public String getUnlockOk() { return unlockOk; }
    public String getUnlockOwned() { return unlockOwned; }
    public String getUnlockDenied() { return unlockDenied; }
    public String getRemoveOk() { return removeOk; }
    public String getRemoveMissing() { return removeMissing; }
    public String getEquipOk() { return equipOk; }
    public String getEquipLocked() { return equipLocked; }
    public String getEquipLockedSelf() { return equipLockedSelf; }
    public String getEquipSelf() { return equipSelf; }
    public String getUnequipSelf() { return unequipSelf; }
    public String getNoneNothing() { return noneNothing; }
    public String getLockedNameFormat() { return lockedNameFormat; }
    public String getUnequipOk() { return unequipOk; }
    public String getUnequipEmpty() { return unequipEmpty; }
    public String getRanksHeader() { return ranksHeader; }
    public String getRanksRow() { return ranksRow; }
    public String getRanksHeld() { return ranksHeld; }
    public String getUsage() { return usage; }
    public String getDropYou() { return dropYou; }
    public String getDropBroadcast() { return dropBroadcast; }
    public String getDropPayout() { return dropPayout; }
    public String getDropBonusXp() { return dropBonusXp; }
    public String getLevelupYou() { return levelupYou; }
    public String getLevelupBroadcast() { return levelupBroadcast; }
    public String getLevelReward() { return levelReward; }
    public String getLevelRewardReroll() { return levelRewardReroll; }
    public Map<String, Map<String, Map<String, CosmeticLocale>>> getNames() { return names; }
}
