/*
 * Runs the cosmetics subcommand: opening the menu, listing, inspecting, unlocking, removing,
 * equipping and unequipping cosmetics for selected players, and listing ranks. The static parse
 * method checks the action word, and executeParsed sends each action to its own handler. Most
 * handlers follow the same order: check the argument count, resolve the player selector
 * (defaulting to "@s"), refuse an empty result, check permission, then call CosmeticHooks once per
 * target and send one message per result. Tab completion offers the same action words, cosmetic
 * ids, slot names and selectors.
 */
package com.syvolor.jmanhunt.command.units;

import com.syvolor.jmanhunt.command.CommandSupport;
import com.syvolor.jmanhunt.command.ManhuntCommand;
import com.syvolor.jmanhunt.command.SubcommandUnit;
import com.syvolor.jmanhunt.command.UnitSyntaxException;
import com.syvolor.jmanhunt.cosmetics.CosmeticHooks;
import com.syvolor.jmanhunt.cosmetics.CosmeticSlot;
import com.syvolor.jmanhunt.cosmetics.CosmeticView;
import com.syvolor.jmanhunt.cosmetics.CosmeticsBackend;
import com.syvolor.jmanhunt.cosmetics.RankView;
import com.syvolor.jmanhunt.message.CommandMessages;
import com.syvolor.jmanhunt.message.CosmeticsMessages;
import com.syvolor.jmanhunt.message.MessagesConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;

public final class CosmeticsUnit implements SubcommandUnit {

    /**
     * Lets a sender use the commands on themself only; mayTargetOthers also requires the selection
     * to be self-only.
     */
    public static final String SELF_PERMISSION = "jmanhunt.command.cosmetics.self";
    /**
     * Grants every action, including remove and targeting other players.
     */
    public static final String BASE_PERMISSION = "jmanhunt.command.cosmetics";

    public record CosmeticsDeps(CosmeticHooks hooks) {
    }

    public record CosmeticsTexts(CommandMessages command, CosmeticsMessages cosmetics, CommandSupport support) {
    }

    /**
     * Holds the lowercased action together with the full argument array, so handlers still read
     * the id or slot at index 2 and the selector at index 3.
     */
    public record CosmeticsArgs(String action, String[] args) {
    }

    private final CosmeticHooks hooks;
    private final CommandMessages commandTexts;
    private final CosmeticsMessages cosmeticsTexts;
    private final CommandSupport support;

    public CosmeticsUnit(CosmeticsDeps deps, CosmeticsTexts texts) {
        this.hooks = deps.hooks();
        this.commandTexts = texts.command();
        this.cosmeticsTexts = texts.cosmetics();
        this.support = texts.support();
    }

    /**
     * Index 0 is the subcommand name and index 1 is the action. With fewer than two elements, for
     * example just "cosmetics", the action is "open". An action outside the seven known words
     * throws the usage template with no placeholders.
     */
    public static CosmeticsArgs parse(String[] args, CosmeticsMessages texts)
            throws UnitSyntaxException {
        if (args.length < 2) {
            return new CosmeticsArgs("open", args);
        }
        String action = args[1].toLowerCase(Locale.ROOT);
        if (!action.equals("list") && !action.equals("info") && !action.equals("unlock")
                && !action.equals("remove") && !action.equals("equip") && !action.equals("unequip")
                && !action.equals("ranks")) {
            throw new UnitSyntaxException(texts.getUsage(), Map.of());
        }
        return new CosmeticsArgs(action, args);
    }

    @Override
    public String primaryName() {
        return "cosmetics";
    }

    @Override
    public Set<String> aliases() {
        return Set.of();
    }

    @Override
    public boolean execute(CommandSender sender, String[] args) {
        try {
            // A syntax error is turned into a usage message and the command still counts as
            // handled, so it returns true.
            return executeParsed(sender, parse(args, cosmeticsTexts));
        } catch (UnitSyntaxException failure) {
            support.message(sender, failure.template(), failure.placeholders());
            return true;
        }
    }

    public boolean executeParsed(CommandSender sender, CosmeticsArgs args) {
        // Loaded only for the default branch, which runs for an action that parse would not
        // produce.
        MessagesConfig view = support.viewFor(sender);
        return switch (args.action()) {
            case "open" -> cosmeticsOpen(sender);
            case "list" -> cosmeticsList(sender, args.args());
            case "info" -> cosmeticsInfo(sender, args.args());
            case "unlock" -> cosmeticsUnlock(sender, args.args());
            case "remove" -> cosmeticsRemove(sender, args.args());
            case "equip" -> cosmeticsEquip(sender, args.args());
            case "unequip" -> cosmeticsUnequip(sender, args.args());
            case "ranks" -> cosmeticsRanks(sender, args.args());
            default -> support.message(sender, view.getCosmetics().getUsage());
        };
    }

    @Override
    public List<String> complete(CommandSender sender, String[] args) {
        // Only the second argument is completed here. remove appears only for holders of the base
        // permission, matching the check in cosmeticsRemove.
        if (args.length == 2 && args[0].equalsIgnoreCase("cosmetics")) {
            List<String> actions =
                    new ArrayList<>(List.of("list", "info", "unlock", "equip", "unequip", "ranks"));
            if (sender.hasPermission(BASE_PERMISSION)) {
                actions.add("remove");
            }
            return CommandSupport.partial(args[1], actions);
        }
        // The third argument depends on the action: a cosmetic id for the id-based actions, a slot
        // name for unequip, and a selector for list, whose own target sits at index 2.
        if (args.length == 3 && args[0].equalsIgnoreCase("cosmetics")) {
            String action = args[1].toLowerCase(Locale.ROOT);
            if (action.equals("info")
                    || action.equals("unlock")
                    || action.equals("remove")
                    || action.equals("equip")) {
                return CommandSupport.partial(args[2], cosmeticIds());
            }
            if (action.equals("unequip")) {
                return CommandSupport.partial(args[2], slotNames());
            }
            if (action.equals("list")) {
                return CommandSupport.partial(args[2], CommandSupport.selectorOptions());
            }
        }
        // The fourth argument is the target selector for every action that takes an id or slot.
        if (args.length == 4 && args[0].equalsIgnoreCase("cosmetics")) {
            String action = args[1].toLowerCase(Locale.ROOT);
            if (action.equals("info")
                    || action.equals("unlock")
                    || action.equals("remove")
                    || action.equals("equip")
                    || action.equals("unequip")) {
                return CommandSupport.partial(args[3], CommandSupport.selectorOptions());
            }
        }
        // Returns null rather than an empty list when nothing matches.
        return null;
    }

    private boolean cosmeticsOpen(CommandSender sender) {
        MessagesConfig view = support.viewFor(sender);
        // The menu opens for the sender, so a console sender is refused before the permission
        // check.
        if (!(sender instanceof Player player)) {
            return support.message(sender, view.getCommand().getPlayerOnly());
        }
        if (!sender.hasPermission(BASE_PERMISSION) && !sender.hasPermission(SELF_PERMISSION)) {
            return support.message(sender, view.getCommand().getNoPermission());
        }
        hooksOrNull().openMenu(player);
        return true;
    }

    private boolean cosmeticsList(CommandSender sender, String[] args) {
        MessagesConfig view = support.viewFor(sender);
        // Accepts "cosmetics list" or "cosmetics list <selector>"; anything longer is a usage
        // error.
        if (args.length > 3) {
            return support.message(sender, view.getCosmetics().getUsage());
        }
        List<Player> targets =
                CommandSupport.selectPlayers(sender, args.length == 3 ? args[2] : "@s");
        // A null list means the selector could not be parsed. An empty list means it parsed but
        // matched no one, and that case gets a different message.
        if (targets == null) {
            return support.message(sender, view.getCosmetics().getUsage());
        }
        if (targets.isEmpty()) {
            return support.message(sender, view.getCommand().getNoTargets());
        }
        if (!mayTargetOthers(sender, targets)) {
            return support.message(sender, view.getCommand().getNoPermission());
        }
        for (Player target : targets) {
            listFor(sender, target);
        }
        return true;
    }

    /**
     * Walks every known cosmetic and keeps the ones the target owns. For example, 10 views with 3
     * owned give a header of owned=3, total=10, followed by three rows. Each row is marked
     * equipped only when the id in that cosmetic's slot equals the row's id.
     */
    private void listFor(CommandSender sender, Player target) {
        MessagesConfig view = support.viewFor(sender);
        List<CosmeticView> views = hooksOrNull().allViews();
        List<CosmeticView> owned = new ArrayList<>();
        for (CosmeticView entry : views) {
            if (hooksOrNull().owns(target, entry.id())) {
                owned.add(entry);
            }
        }
        support.message(
                sender,
                view.getCosmetics().getListHeader(),
                Map.of("owned", String.valueOf(owned.size()), "total", String.valueOf(views.size())));
        // An empty owned list shows the empty notice after the header, not in place of it.
        if (owned.isEmpty()) {
            support.message(sender, view.getCosmetics().getListEmpty());
            return;
        }
        for (CosmeticView entry : owned) {
            boolean equipped =
                    hooksOrNull().equipped(target.getUniqueId(), entry.slot())
                            .map(entry.id()::equals)
                            .orElse(false);
            support.message(
                    sender,
                    equipped
                            ? view.getCosmetics().getListRowEquipped()
                            : view.getCosmetics().getListRow(),
                    Map.of("name", entry.displayName(), "id", entry.id()));
        }
    }

    private boolean cosmeticsInfo(CommandSender sender, String[] args) {
        MessagesConfig view = support.viewFor(sender);
        // Accepts an id and an optional selector, so three or four elements in total.
        if (args.length < 3 || args.length > 4) {
            return support.message(sender, view.getCosmetics().getUsage());
        }
        // The id is looked up before the selector, so an unknown id is reported once even when
        // several players are selected.
        Optional<CosmeticView> found = hooksOrNull().view(args[2]);
        if (found.isEmpty()) {
            support.message(sender, view.getCosmetics().getUnknownId(), Map.of("id", args[2]));
            return true;
        }
        List<Player> targets =
                CommandSupport.selectPlayers(sender, args.length == 4 ? args[3] : "@s");
        if (targets == null) {
            return support.message(sender, view.getCosmetics().getUsage());
        }
        if (targets.isEmpty()) {
            return support.message(sender, view.getCommand().getNoTargets());
        }
        if (!mayTargetOthers(sender, targets)) {
            return support.message(sender, view.getCommand().getNoPermission());
        }
        for (Player target : targets) {
            infoFor(sender, target, found.get());
        }
        return true;
    }

    /**
     * Sends three lines: the id, the name row, then a state line.
     */
    private void infoFor(CommandSender sender, Player target, CosmeticView entry) {
        MessagesConfig view = support.viewFor(sender);
        boolean owned = hooksOrNull().owns(target, entry.id());
        // The equipped slot is looked up only for owned cosmetics. A cosmetic that is not owned
        // always counts as not equipped.
        boolean equipped =
                owned
                        && hooksOrNull().equipped(target.getUniqueId(), entry.slot())
                                .map(entry.id()::equals)
                                .orElse(false);
        support.message(sender, view.getCosmetics().getInfoId(), Map.of("id", entry.id()));
        support.message(
                sender,
                equipped
                        ? view.getCosmetics().getListRowEquipped()
                        : view.getCosmetics().getListRow(),
                Map.of("name", entry.displayName(), "id", entry.id()));
        // Priority runs equipped, then owned, then locked, so an equipped cosmetic never shows as
        // merely owned.
        String state = view.getCosmetics().getInfoStateLocked();
        if (equipped) {
            state = view.getCosmetics().getInfoStateEquipped();
        } else if (owned) {
            state = view.getCosmetics().getInfoStateOwned();
        }
        support.message(sender, state);
    }

    /**
     * Unlike info, the id is not checked up front. Each target's unlock result reports an unknown
     * id, so several targets produce one unknown-id message each.
     */
    private boolean cosmeticsUnlock(CommandSender sender, String[] args) {
        MessagesConfig view = support.viewFor(sender);
        if (args.length < 3 || args.length > 4) {
            return support.message(sender, view.getCosmetics().getUsage());
        }
        List<Player> targets =
                CommandSupport.selectPlayers(sender, args.length == 4 ? args[3] : "@s");
        if (targets == null) {
            return support.message(sender, view.getCosmetics().getUsage());
        }
        if (targets.isEmpty()) {
            return support.message(sender, view.getCommand().getNoTargets());
        }
        if (!mayTargetOthers(sender, targets)) {
            return support.message(sender, view.getCommand().getNoPermission());
        }
        for (Player target : targets) {
            CosmeticsBackend.UnlockResult result = hooksOrNull().unlock(target, args[2]);
            switch (result) {
                case UNKNOWN_ID ->
                        support.message(
                                sender, view.getCosmetics().getUnknownId(), Map.of("id", args[2]));
                case ALREADY_OWNED ->
                        support.message(
                                sender,
                                view.getCosmetics().getUnlockOwned(),
                                Map.of("player", target.getName(), "name", displayName(args[2])));
                case NOT_OBTAINABLE ->
                        support.message(
                                sender,
                                view.getCosmetics().getUnlockDenied(),
                                Map.of("player", target.getName(), "name", displayName(args[2])));
                case UNLOCKED ->
                        support.message(
                                sender,
                                view.getCosmetics().getUnlockOk(),
                                Map.of("player", target.getName(), "name", displayName(args[2])));
            }
        }
        return true;
    }

    private boolean cosmeticsRemove(CommandSender sender, String[] args) {
        MessagesConfig view = support.viewFor(sender);
        // Remove needs the base permission before anything else. Because that permission already
        // allows any target, no mayTargetOthers check follows.
        if (!sender.hasPermission(BASE_PERMISSION)) {
            return support.message(sender, view.getCommand().getNoPermission());
        }
        if (args.length < 3 || args.length > 4) {
            return support.message(sender, view.getCosmetics().getUsage());
        }
        List<Player> targets =
                CommandSupport.selectPlayers(sender, args.length == 4 ? args[3] : "@s");
        if (targets == null) {
            return support.message(sender, view.getCosmetics().getUsage());
        }
        if (targets.isEmpty()) {
            return support.message(sender, view.getCommand().getNoTargets());
        }
        for (Player target : targets) {
            // Removal is keyed by UUID, while unlock and equip take the Player.
            CosmeticsBackend.RemoveResult result = hooksOrNull().remove(target.getUniqueId(), args[2]);
            switch (result) {
                case UNKNOWN_ID ->
                        support.message(
                                sender, view.getCosmetics().getUnknownId(), Map.of("id", args[2]));
                case NOT_OWNED ->
                        support.message(
                                sender,
                                view.getCosmetics().getRemoveMissing(),
                                Map.of("player", target.getName(), "name", displayName(args[2])));
                case REMOVED ->
                        support.message(
                                sender,
                                view.getCosmetics().getRemoveOk(),
                                Map.of("player", target.getName(), "name", displayName(args[2])));
            }
        }
        return true;
    }

    private boolean cosmeticsEquip(CommandSender sender, String[] args) {
        MessagesConfig view = support.viewFor(sender);
        if (args.length < 3 || args.length > 4) {
            return support.message(sender, view.getCosmetics().getUsage());
        }
        List<Player> targets =
                CommandSupport.selectPlayers(sender, args.length == 4 ? args[3] : "@s");
        if (targets == null) {
            return support.message(sender, view.getCosmetics().getUsage());
        }
        if (targets.isEmpty()) {
            return support.message(sender, view.getCommand().getNoTargets());
        }
        if (!mayTargetOthers(sender, targets)) {
            return support.message(sender, view.getCommand().getNoPermission());
        }
        for (Player target : targets) {
            // The backend chooses the slot from the cosmetic, so the command never names one.
            CosmeticsBackend.EquipResult result = hooksOrNull().equip(target, args[2]);
            switch (result) {
                case UNKNOWN_ID ->
                        support.message(
                                sender, view.getCosmetics().getUnknownId(), Map.of("id", args[2]));
                case NOT_OWNED ->
                        support.message(
                                sender,
                                view.getCosmetics().getEquipLocked(),
                                Map.of("player", target.getName(), "name", displayName(args[2])));
                case EQUIPPED ->
                        support.message(
                                sender,
                                view.getCosmetics().getEquipOk(),
                                Map.of("player", target.getName(), "name", displayName(args[2])));
            }
        }
        return true;
    }

    private boolean cosmeticsUnequip(CommandSender sender, String[] args) {
        MessagesConfig view = support.viewFor(sender);
        if (args.length < 3 || args.length > 4) {
            return support.message(sender, view.getCosmetics().getUsage());
        }
        // The slot is parsed before targets are resolved, so a bad slot is a usage error even when
        // the selector would match no one.
        Optional<CosmeticSlot> slot = parseSlot(args[2]);
        if (slot.isEmpty()) {
            return support.message(sender, view.getCosmetics().getUsage());
        }
        List<Player> targets =
                CommandSupport.selectPlayers(sender, args.length == 4 ? args[3] : "@s");
        if (targets == null) {
            return support.message(sender, view.getCosmetics().getUsage());
        }
        if (targets.isEmpty()) {
            return support.message(sender, view.getCommand().getNoTargets());
        }
        if (!mayTargetOthers(sender, targets)) {
            return support.message(sender, view.getCommand().getNoPermission());
        }
        for (Player target : targets) {
            CosmeticsBackend.UnequipResult result =
                    hooksOrNull().unequip(target.getUniqueId(), slot.get());
            // Any result other than CLEARED is reported as the slot already being empty.
            if (result == CosmeticsBackend.UnequipResult.CLEARED) {
                support.message(
                        sender,
                        view.getCosmetics().getUnequipOk(),
                        Map.of("player", target.getName(), "slot", slot.get().sub()));
            } else {
                support.message(
                        sender,
                        view.getCosmetics().getUnequipEmpty(),
                        Map.of("player", target.getName(), "slot", slot.get().sub()));
            }
        }
        return true;
    }

    private boolean cosmeticsRanks(CommandSender sender, String[] args) {
        MessagesConfig view = support.viewFor(sender);
        // Ranks takes no further arguments; "cosmetics ranks x" is a usage error.
        if (args.length > 2) {
            return support.message(sender, view.getCosmetics().getUsage());
        }
        if (!sender.hasPermission(BASE_PERMISSION) && !sender.hasPermission(SELF_PERMISSION)) {
            return support.message(sender, view.getCommand().getNoPermission());
        }
        support.message(sender, view.getCosmetics().getRanksHeader());
        for (RankView rank : hooksOrNull().rankViews()) {
            // The held marker is shown only to player senders holding the rank's permission node.
            // Every other sender gets an empty string for that placeholder, so the row still
            // renders.
            boolean held = sender instanceof Player && sender.hasPermission(rank.node());
            support.message(
                    sender,
                    view.getCosmetics().getRanksRow(),
                    Map.of(
                            "rank", rank.name(),
                            "count", String.valueOf(rank.cosmeticCount()),
                            "held", held ? view.getCosmetics().getRanksHeld() : ""));
        }
        return true;
    }

    /**
     * The base permission allows any selection. Otherwise the selection must be self-only and the
     * sender must hold the self permission, so a sender with neither permission is refused even
     * when targeting themself.
     */
    private static boolean mayTargetOthers(CommandSender sender, List<Player> targets) {
        if (sender.hasPermission(BASE_PERMISSION)) {
            return true;
        }
        // Copied into a List<Entity> because a List<Player> cannot be passed where a List<Entity>
        // is expected.
        List<Entity> selected = new ArrayList<>(targets);
        return ManhuntCommand.isSelfOnlySelection(sender, selected)
                && sender.hasPermission(SELF_PERMISSION);
    }

    /**
     * Tries the database name first, then a two-part "x.y" form split on the dot. The -1 limit
     * keeps empty trailing parts, so "x." splits into two parts and goes to CosmeticSlot.of, while
     * "x.y.z" has three parts and gives empty.
     */
    private static Optional<CosmeticSlot> parseSlot(String raw) {
        Optional<CosmeticSlot> direct = CosmeticSlot.byDbName(raw);
        if (direct.isPresent()) {
            return direct;
        }
        // Checked only after byDbName so that strip is never called on null.
        if (raw == null) {
            return Optional.empty();
        }
        String[] parts = raw.strip().split("\\.", -1);
        return parts.length == 2 ? CosmeticSlot.of(parts[0], parts[1]) : Optional.empty();
    }

    /**
     * Unknown ids fall back to the id itself, so messages always have a name to show.
     */
    private String displayName(String cosmeticId) {
        return hooksOrNull()
                .view(cosmeticId)
                .map(CosmeticView::displayName)
                .orElse(cosmeticId);
    }

    /**
     * Built fresh from allViews on each completion request, so newly known cosmetics appear
     * without a reload here.
     */
    private List<String> cosmeticIds() {
        List<String> ids = new ArrayList<>();
        for (CosmeticView view : hooksOrNull().allViews()) {
            ids.add(view.id());
        }
        return ids;
    }

    /**
     * Completion offers database names, which parseSlot accepts directly.
     */
    private static List<String> slotNames() {
        List<String> names = new ArrayList<>();
        for (CosmeticSlot slot : CosmeticSlot.values()) {
            names.add(slot.dbName());
        }
        return names;
    }

    private CosmeticHooks hooksOrNull() {
        return hooks;
    }
}
