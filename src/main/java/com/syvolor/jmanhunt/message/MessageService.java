package com.syvolor.jmanhunt.message;

import com.syvolor.jmanhunt.player.Role;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Renders and sends the plugin's lines. A line is a MiniMessage template: the caller's
 * {@code {name}} slots are filled first, then the shared slots of the server catalogue
 * ({@code {prefix}}, {@code {plain-color}}, {@code {error-color}}, {@code {success-color}},
 * {@code {brandcolor}}), and the result is parsed with MiniMessage.
 */
public final class MessageService {

    /**
     * One parser serves every line this service renders.
     */
    private static final MiniMessage MINI = MiniMessage.miniMessage();

    /**
     * Per-player language: {@code catalogue} hands out the messages of a language code,
     * {@code language} the stored code of a player (or null), and {@code enabled} whether
     * per-player languages apply at all right now.
     */
    public record Localization(
            Function<String, MessagesConfig> catalogue,
            Function<UUID, String> language,
            BooleanSupplier enabled) {}

    /**
     * Starts from the built-in defaults, so sections handed out before the first reload are
     * the same objects a reload later fills.
     */
    private final MessagesConfig server = new MessagesConfig();
    /**
     * Volatile so a hook installed or cleared on one thread is seen by the threads that send
     * lines.
     */
    private volatile Localization localization;

    public MessageService() {}

    /**
     * Takes over the values of a freshly loaded server-language catalogue. The values are copied
     * into the catalogue this service already hands out, so sections held by other services see
     * the new texts too.
     */
    public void reload(MessagesConfig fresh) {
        // Null keeps the current texts. Copying the catalogue into itself would change nothing.
        if (fresh == null || fresh == server) return;
        // The copy goes into the existing object, so sections already handed out by the getters
        // below show the new texts.
        MessagesRegistrar.copyInto(server, fresh);
    }

    /** Installs the per-player language hook; null turns it off. */
    public void setLocalization(Localization localization) {
        this.localization = localization;
    }

    /** The catalogue in the server's language. */
    public MessagesConfig serverConfig() {
        return server;
    }

    /**
     * The catalogue in the player's own language when per-player languages are on and the
     * player picked one, else the server catalogue.
     */
    public MessagesConfig configFor(Player player) {
        // Read the hook once. A concurrent setLocalization(null) then cannot clear it between the
        // check and its use.
        Localization hook = localization;
        if (player == null || hook == null || !hook.enabled().getAsBoolean()) return server;
        try {
            String code = hook.language().apply(player.getUniqueId());
            // A player with no stored or blank code reads the server language.
            if (code == null || code.isBlank()) return server;
            MessagesConfig own = hook.catalogue().apply(code);
            // A code the catalogue cannot serve falls back to the server catalogue, never to null.
            return own == null ? server : own;
        } catch (RuntimeException broken) {
            // A failing lookup must never cost the player the line; the server language serves.
            return server;
        }
    }

    /** The catalogue a sender reads: the player's own, or the server's for the console. */
    public MessagesConfig viewFor(CommandSender sender) {
        return PerLanguageFanout.viewFor(this, sender);
    }

    /* Server-language sections. */

    public CommandMessages command() {
        return server.getCommand();
    }

    public GameMessages game() {
        return server.getGame();
    }

    public ManhuntMessages manhunt() {
        return server.getManhunt();
    }

    public ManhuntGuiMessages manhuntGui() {
        return server.getManhuntGui();
    }

    public ModifiersMessages modifiers() {
        return server.getModifiers();
    }

    public UpsellMessages upsell() {
        return server.getUpsell();
    }

    public RankedMessages ranked() {
        return server.getRanked();
    }

    public TournamentMessages tournament() {
        return server.getTournament();
    }

    public LobbyMessages lobby() {
        return server.getLobby();
    }

    public SpectatorMessages spectator() {
        return server.getSpectator();
    }

    public ChatMessages chat() {
        return server.getChat();
    }

    public CinematicMessages cinematicMessages() {
        return server.getCinematicMessages();
    }

    /* Rendering. */

    /** Whether a template is missing or blank, which means the line is switched off. */
    public boolean blank(String raw) {
        return raw == null || raw.isBlank();
    }

    /** Parses a line with only the shared slots filled. */
    public Component parse(String raw) {
        // Same as componentRaw(raw). Both fill only the shared slots.
        return componentRaw(raw, Map.of());
    }

    public Component componentRaw(String raw) {
        return componentRaw(raw, Map.of());
    }

    /** Fills the caller's slots, then the shared ones, and parses the result. */
    public Component componentRaw(String raw, Map<String, String> values) {
        // Only null gives an empty component. A blank template is still parsed here; messageRaw is
        // what skips it.
        if (raw == null) return Component.empty();
        // Caller slots are filled before the shared ones. A value holding {prefix} therefore gets
        // the prefix, and any MiniMessage tags in a value are parsed as tags.
        return MINI.deserialize(fillShared(fill(raw, values)));
    }

    /** Sends a line to the sender; a blank template sends nothing. */
    public void messageRaw(CommandSender sender, String raw) {
        messageRaw(sender, raw, Map.of());
    }

    public void messageRaw(CommandSender sender, String raw, Map<String, String> values) {
        // A whitespace-only template counts as switched off, so nothing is sent.
        if (sender == null || blank(raw)) return;
        sender.sendMessage(componentRaw(raw, values));
    }

    /* Per-language fan-out. */

    /** Sends one player a line taken from the catalogue of the player's language. */
    public void messageEach(Player viewer, Function<MessagesConfig, String> template, Map<String, String> values) {
        // The same values serve every language.
        PerLanguageFanout.messageEach(this, viewer, template, language -> values);
    }

    public void messageEach(Player viewer, Function<MessagesConfig, String> template,
            Function<MessagesConfig, Map<String, String>> values) {
        PerLanguageFanout.messageEach(this, viewer, template, values);
    }

    /** Renders the line once per language among the recipients and sends it. */
    public void sendToEach(Collection<? extends Player> recipients, Function<MessagesConfig, String> template,
            Map<String, String> values) {
        PerLanguageFanout.sendToEach(this, recipients, template, values);
    }

    public void sendToEach(Collection<? extends Player> recipients, Function<MessagesConfig, String> template,
            Function<MessagesConfig, Map<String, String>> values) {
        PerLanguageFanout.sendToEach(this, recipients, template, values);
    }

    /** Every online player gets the line in their language, the console in the server's. */
    public void broadcastEach(Function<MessagesConfig, String> template, Map<String, String> values) {
        PerLanguageFanout.broadcastEach(this, template, values);
    }

    public void broadcastEach(Function<MessagesConfig, String> template,
            Function<MessagesConfig, Map<String, String>> values) {
        PerLanguageFanout.broadcastEach(this, template, values);
    }

    /* Roles and words. */

    /** The role's opening color tag from the server catalogue. */
    public String roleColor(Role role) {
        MessagesConfig.RoleColors colors = server.getRoleColors();
        // With no role or no color section, the color is empty, so roleName gives the bare name
        // and closeColor("") adds nothing.
        if (role == null || colors == null) return "";
        String color = switch (role) {
            case HUNTER -> colors.getHunter();
            case SPEEDRUNNER -> colors.getSpeedrunner();
            case SPECTATOR -> colors.getSpectator();
            case AFK -> colors.getAfk();
            // Any role not listed here uses the none color.
            default -> colors.getNone();
        };
        return color == null ? "" : color;
    }

    /** The role's singular name in its color, closed again, from the server catalogue. */
    public String roleName(Role role) {
        return roleName(role, server);
    }

    /** The role's singular name in its color, from the given catalogue. */
    public String roleName(Role role, MessagesConfig config) {
        // The name comes from the given catalogue, but roleColor always reads the server
        // catalogue.
        RoleNamesMessages names = (config == null ? server : config).getRoleNames();
        String name = role == null || names == null ? "" : switch (role) {
            case HUNTER -> names.getHunter();
            case SPEEDRUNNER -> names.getSpeedrunner();
            case SPECTATOR -> names.getSpectator();
            case AFK -> names.getAfk();
            default -> names.getNone();
        };
        String color = roleColor(role);
        // HUNTER with the default colors gives "<#db3540>" + name + "</#db3540>".
        return color + name + closeColor(color);
    }

    /** The role's capitalised plural, without color. */
    public String rolePlural(Role role) {
        // Always the server catalogue. There is no per-language overload.
        RoleNamesMessages names = server.getRoleNames();
        if (role == null || names == null) return "";
        return switch (role) {
            case HUNTER -> names.getHunterPlural();
            case SPEEDRUNNER -> names.getSpeedrunnerPlural();
            case SPECTATOR -> names.getSpectatorPlural();
            case AFK -> names.getAfkPlural();
            default -> names.getNonePlural();
        };
    }

    /** The role's capitalised plural in its color, closed again. */
    public String rolePluralName(Role role) {
        String color = roleColor(role);
        return color + rolePlural(role) + closeColor(color);
    }

    /** The word for 0 to 9 from the catalogue's words; other counts stay digits. */
    public String numberWord(int count, MessagesConfig config) {
        // A null catalogue means the server one.
        WordsMessages words = (config == null ? server : config).getWords();
        if (words == null) return String.valueOf(count);
        String word = switch (count) {
            case 0 -> words.getNumberZero();
            case 1 -> words.getNumberOne();
            case 2 -> words.getNumberTwo();
            case 3 -> words.getNumberThree();
            case 4 -> words.getNumberFour();
            case 5 -> words.getNumberFive();
            case 6 -> words.getNumberSix();
            case 7 -> words.getNumberSeven();
            case 8 -> words.getNumberEight();
            case 9 -> words.getNumberNine();
            // Negative counts and counts of 10 or more get no word. For example, 12 stays "12".
            default -> null;
        };
        // A missing or blank word also falls back to digits, so a partly translated words section
        // still reads.
        return word == null || word.isBlank() ? String.valueOf(count) : word;
    }

    /**
     * The closing tag for an opening color tag: {@code <#db3540>} gives {@code </#db3540>},
     * {@code <red>} gives {@code </red>}. Anything else, or nothing, gives an empty string.
     */
    public static String closeColor(String color) {
        if (color == null) return "";
        String open = color.strip();
        // Only a single opening tag passes. "<>" is too short, "</red>" is a closing tag, and
        // "<red><bold>" fails because its first '>' is not the last character. Surrounding spaces
        // are stripped first, so " <red> " gives "</red>".
        if (open.length() < 3 || open.charAt(0) != '<' || open.charAt(1) == '/' || !open.endsWith(">")
                || open.indexOf('>') != open.length() - 1) {
            return "";
        }
        return "</" + open.substring(1);
    }

    /**
     * Fills each {@code {name}} slot of the template with its value, nothing else. A null
     * template gives an empty string, a null value an empty slot.
     */
    public static String fillReasonSlots(String template, Map<String, String> slots) {
        return fill(template == null ? "" : template, slots);
    }

    private static String fill(String raw, Map<String, String> values) {
        // With no values, the template comes back unchanged.
        if (values == null || values.isEmpty()) return raw;
        String out = raw;
        for (Map.Entry<String, String> slot : values.entrySet()) {
            // An entry with a null key fills nothing.
            if (slot.getKey() == null) continue;
            // Every occurrence is replaced literally, in the map's iteration order. A value that
            // contains another entry's {name} may be filled by a later entry, depending on that
            // order.
            out = out.replace("{" + slot.getKey() + "}", slot.getValue() == null ? "" : slot.getValue());
        }
        return out;
    }

    /**
     * The shared slots. The prefix goes first so the color slots it may hold are filled too.
     */
    private String fillShared(String raw) {
        // Insertion order matters. {prefix} is replaced first, so the color slots inside the
        // prefix text are filled by the later entries. The map is rebuilt on every call, so a
        // reload shows at once.
        Map<String, String> shared = new LinkedHashMap<>();
        // Shared slots always come from the server catalogue, even for a line taken from a
        // player's own language.
        shared.put("prefix", orEmpty(server.getPrefix()));
        shared.put("plain-color", orEmpty(server.getPlainColor()));
        shared.put("error-color", orEmpty(server.getErrorColor()));
        shared.put("success-color", orEmpty(server.getSuccessColor()));
        shared.put("brandcolor", orEmpty(server.getBrandColor()));
        return fill(raw, shared);
    }

    private static String orEmpty(String value) {
        return value == null ? "" : value;
    }
}
