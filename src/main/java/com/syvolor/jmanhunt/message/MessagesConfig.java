package com.syvolor.jmanhunt.message;

import com.syvolor.libs.okaeri.configs.OkaeriConfig;
import com.syvolor.libs.okaeri.configs.annotation.Comment;
import com.syvolor.libs.okaeri.configs.annotation.CustomKey;

import java.util.LinkedHashMap;
import java.util.Map;

import lombok.Getter;
import lombok.Setter;

/**
 * The root of a message file, {@code lang/<code>.yml}: the shared prefix and colors that fill
 * {@code {prefix}} and the {@code {*-color}} slots of every line, then one section per area.
 */
@Getter @Setter
public class MessagesConfig extends OkaeriConfig {

    /**
     * FreePrefixGuard resets this field to its default on the free edition.
     */
    @Comment("Chat prefix, filled into {prefix}.")
    private String prefix = "<dark_gray>[</dark_gray><#f59e42>Manhunt</#f59e42><dark_gray>]</dark_gray> ";

    /**
     * The YAML key differs from the field name. The slot filled is still {plain-color}.
     */
    @CustomKey("plain-color")
    @Comment("Color of ordinary message text, filled into {plain-color}.")
    private String plainColor = "<gray>";

    @CustomKey("error-color")
    @Comment("Color of refusals and errors, filled into {error-color}.")
    private String errorColor = "<red>";

    @CustomKey("success-color")
    @Comment("Color of confirmations, filled into {success-color}.")
    private String successColor = "<green>";

    /**
     * The file key is brand-color, while the slot it fills is {brandcolor}, without the hyphen.
     */
    @CustomKey("brand-color")
    @Comment("Highlight color, filled into {brandcolor}.")
    private String brandColor = "<#f59e42>";

    /**
     * Each value should be a single opening tag, or closeColor gives an empty string and the role
     * color is left unclosed after the name.
     */
    @CustomKey("role-colors")
    @Comment("Opening color tag per role, used around role names.")
    private RoleColors roleColors = new RoleColors();

    /** One opening color tag per role. */
    @Getter @Setter
    public static class RoleColors extends OkaeriConfig {
        /**
         * closeColor turns this into "</#db3540>".
         */
        private String hunter = "<#db3540>";
        private String speedrunner = "<#72ccaa>";
        private String spectator = "<#a6a6a6>";
        private String afk = "<gray>";
        private String none = "<white>";
    }

    @CustomKey("role-names")
    private RoleNamesMessages roleNames = new RoleNamesMessages();

    private WordsMessages words = new WordsMessages();

    private CommandMessages command = new CommandMessages();

    private HelpMessages help = new HelpMessages();

    private DebugMessages debug = new DebugMessages();

    private GameMessages game = new GameMessages();

    private ManhuntMessages manhunt = new ManhuntMessages();

    @CustomKey("manhunt-gui")
    private ManhuntGuiMessages manhuntGui = new ManhuntGuiMessages();

    private ModifiersMessages modifiers = new ModifiersMessages();

    @CustomKey("modifiers-gui")
    private ModifiersGuiMessages modifiersGui = new ModifiersGuiMessages();

    @CustomKey("modifier-options")
    private ModifierOptionsMessages modifierOptions = new ModifierOptionsMessages();

    private WinconMessages wincon = new WinconMessages();

    @CustomKey("win-reason")
    private WinReasonMessages winReason = new WinReasonMessages();

    private AnnounceMessages announce = new AnnounceMessages();

    /**
     * The key matches the {@code cinematic-messages} path that lobby overrides use.
     */
    @CustomKey("cinematic-messages")
    private CinematicMessages cinematicMessages = new CinematicMessages();

    private LobbyMessages lobby = new LobbyMessages();

    private SpectatorMessages spectator = new SpectatorMessages();

    private ChatMessages chat = new ChatMessages();

    private CompassMessages compass = new CompassMessages();

    private CosmeticsMessages cosmetics = new CosmeticsMessages();

    private PartyMessages party = new PartyMessages();

    private RankedMessages ranked = new RankedMessages();

    private TournamentMessages tournament = new TournamentMessages();

    private QuickmatchMessages quickmatch = new QuickmatchMessages();

    private MultilobbiesMessages multilobbies = new MultilobbiesMessages();

    private UpsellMessages upsell = new UpsellMessages();

    /**
     * A path missing from the language map still resolves through BUILT_IN_NAMES in settingText.
     */
    @CustomKey("setting-names")
    @Comment({"Setting and folder names in the settings menu, by path with / between the levels",
            "(for example world-engine/general/cell-size). A path left out keeps its built-in name."})
    private Map<String, String> settingNames = SettingNameDefaults.all();

    @CustomKey("setting-descriptions")
    @Comment("What each setting does, shown under its name in the settings menu; same paths.")
    private Map<String, String> settingDescriptions = SettingDescriptionDefaults.all();

    /**
     * Read through MessageOverrides: each key is a lobby id whose block mirrors the paths above.
     */
    @Comment({"Per-lobby replacements: lobby id, then the path of a message",
            "as above (for example game: kill: fallback-lines:)."})
    private Map<String, Object> overrides = new LinkedHashMap<>();

    /**
     * Fallbacks for a key the language map lacks, or for a null map, independent of what the file
     * loads into the fields.
     */
    private static final Map<String, String> BUILT_IN_NAMES = SettingNameDefaults.all();
    private static final Map<String, String> BUILT_IN_DESCRIPTIONS = SettingDescriptionDefaults.all();

    /** The name of the dotted setting or folder {@code path} in this language; null when none is known. */
    public String settingName(String path) {
        return settingText(settingNames, BUILT_IN_NAMES, path);
    }

    /** What the dotted setting or folder {@code path} does, in this language; null when none is known. */
    public String settingDescription(String path) {
        return settingText(settingDescriptions, BUILT_IN_DESCRIPTIONS, path);
    }

    private static String settingText(Map<String, String> language, Map<String, String> builtIn, String path) {
        // path must not be null. Dots become slashes, so "world-engine.general.cell-size" looks up
        // "world-engine/general/cell-size".
        String key = path.replace('.', '/');
        String text = language == null ? null : language.get(key);
        // A key present with a null value also falls back to the built-in text.
        return text != null ? text : builtIn.get(key);
    }
}
