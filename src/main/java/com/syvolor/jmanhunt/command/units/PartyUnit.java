/*
 * Handles the party subcommand. execute runs a fixed chain of gates: the base permission, the
 * edition's paid-content check, player-only, a wired facade and at least one action word. It then
 * routes the lower-cased second word to one PartyFacade call through runArity, which first insists
 * on an exact word count. Word counts include the subcommand word itself, so args[1] is the action
 * and args[2] is the name or mode. complete mirrors the same positions: action names, then online
 * player names for the name-taking actions, or the two mode words for setmode.
 */
package com.syvolor.jmanhunt.command.units;

import com.syvolor.jmanhunt.command.CommandSupport;
import com.syvolor.jmanhunt.command.SubcommandUnit;
import com.syvolor.jmanhunt.edition.Edition;
import com.syvolor.jmanhunt.message.CommandMessages;
import com.syvolor.jmanhunt.message.MessageService;
import com.syvolor.jmanhunt.message.MessagesConfig;
import com.syvolor.jmanhunt.party.PartyFacade;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/** {@code /manhunt party} — a party leader's roster ({@code create}/{@code invite}/{@code join}/{@code leave}/{@code kick}/{@code setmode}/{@code setleader}/{@code list}). Player-only; the {@link PartyFacade} owns the membership. */
public final class PartyUnit implements SubcommandUnit {
    public static final String BASE_PERMISSION = "jmanhunt.command.party";

    /**
     * Actions whose third word is a player name; complete offers online player names only after
     * one of these. setmode is kept out because its third word is a mode, completed separately.
     */
    private static final Set<String> NAMED_SUBS = Set.of("invite", "join", "kick", "setleader");
    /**
     * The order here is the order shown in usageArgs and offered in completion.
     */
    private static final List<String> SUBS = List.of("create", "invite", "join", "leave", "kick", "setmode", "setleader", "list");

    private final PartyFacade parties;
    private final Edition edition;
    private final MessageService messages;
    private final CommandMessages commandTexts;
    private final CommandSupport support;

    /** The party wiring — the membership facade and the edition gate (a party is a paid feature). See {@link PlaylistsUnit.PlaylistsDeps}. */
    public record PartyDeps(PartyFacade parties, Edition edition) {}

    /** The message wiring — see {@link BanUnit.BanTexts}. */
    public record PartyTexts(MessageService messages, CommandMessages command, CommandSupport support) {}

    public PartyUnit(PartyDeps deps, PartyTexts texts) {
        this.parties = deps.parties();
        this.edition = deps.edition();
        this.messages = texts.messages();
        this.commandTexts = texts.command();
        this.support = texts.support();
    }

    @Override public String primaryName() { return "party"; }
    @Override public Set<String> aliases() { return Set.of("p"); }

    @Override
    public String usageArgs() {
        // Renders as <create|invite|join|leave|kick|setmode|setleader|list>. The angle brackets
        // mark the action as required, since a bare party only reaches the usage message.
        return "<" + String.join("|", SUBS) + ">";
    }

    @Override
    public boolean execute(CommandSender sender, String[] args) {
        MessagesConfig view = support.viewFor(sender);
        if (!sender.hasPermission(BASE_PERMISSION)) return support.message(sender, view.getCommand().getNoPermission());
        // The edition gate comes before the player-only check, so a console sender on a refusing
        // edition sees the upsell rather than the player-only text.
        if (edition != null && edition.refusesPaidContent()) return support.upsell(sender, messages.upsell().getSubjectParty(), messages.upsell().getBlockerParty());
        if (!(sender instanceof Player p)) return support.message(sender, view.getCommand().getPlayerOnly());
        // With no facade wired, every party action falls back to the usage message instead of
        // reaching a call on a null facade.
        if (parties == null) return support.usage(sender, view.getCommand().getUsage(), this);
        if (args.length < 2) return support.usage(sender, view.getCommand().getUsage(), this);
        // Arity values count the party word: party create is 2 words and party invite Bob is 3.
        return switch (args[1].toLowerCase(Locale.ROOT)) {
            case "create" -> runArity(sender, args, 2, () -> parties.create(p));
            case "invite" -> runArity(sender, args, 3, () -> parties.invite(p, args[2]));
            case "join" -> runArity(sender, args, 3, () -> parties.join(p, args[2]));
            case "leave" -> runArity(sender, args, 2, () -> parties.leave(p));
            case "kick" -> runArity(sender, args, 3, () -> parties.kick(p, args[2]));
            case "setmode" -> runArity(sender, args, 3, () -> parties.setMode(p, args[2]));
            case "setleader" -> runArity(sender, args, 3, () -> parties.setLeader(p, args[2]));
            case "list" -> runArity(sender, args, 2, () -> parties.list(p));
            default -> support.usage(sender, view.getCommand().getUsage(), this);
        };
    }

    /**
     * Runs call only when the word count equals arity exactly, so extra words are refused rather
     * than ignored: party leave now is 3 words against an arity of 2 and yields usage. The check
     * also guards the lambdas that read args[2], which run only after it passes.
     */
    private boolean runArity(CommandSender sender, String[] args, int arity, Runnable call) {
        MessagesConfig view = support.viewFor(sender);
        if (args.length != arity) return support.usage(sender, view.getCommand().getUsage(), this);
        call.run();
        return true;
    }

    @Override
    public List<String> complete(CommandSender sender, String[] args) {
        if (!sender.hasPermission(BASE_PERMISSION)) return List.of();
        if (args.length == 2) {
            String needle = args[1].toLowerCase(Locale.ROOT);
            List<String> out = new ArrayList<>();
            for (String s : SUBS) if (s.startsWith(needle)) out.add(s);
            return out;
        }
        // Matching uses the lower-cased prefix, but each player's name is returned with its own
        // casing.
        if (args.length == 3 && NAMED_SUBS.contains(args[1].toLowerCase(Locale.ROOT))) {
            String needle = args[2].toLowerCase(Locale.ROOT);
            List<String> out = new ArrayList<>();
            for (Player viewer : Bukkit.getOnlinePlayers())
                if (viewer.getName().toLowerCase(Locale.ROOT).startsWith(needle)) out.add(viewer.getName());
            return out;
        }
        if (args.length == 3 && args[1].equalsIgnoreCase("setmode")) {
            String needle = args[2].toLowerCase(Locale.ROOT);
            List<String> out = new ArrayList<>();
            for (String mode : List.of("public", "private")) if (mode.startsWith(needle)) out.add(mode);
            return out;
        }
        return List.of();
    }
}
