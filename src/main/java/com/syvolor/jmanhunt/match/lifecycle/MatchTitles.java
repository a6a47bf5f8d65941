package com.syvolor.jmanhunt.match.lifecycle;

import com.syvolor.jmanhunt.config.PlayerSettings;
import com.syvolor.jmanhunt.lobby.config.PlayersSettingsFacade;
import com.syvolor.jmanhunt.message.AnnounceMessages;
import com.syvolor.jmanhunt.message.MessageService;
import com.syvolor.jmanhunt.player.Role;

import java.util.Map;

import org.bukkit.entity.Player;

/**
 * The match's big titles ({@code settings.players.identity.announce-roles.title}): each player's role
 * when the match starts, victory or defeat when it is won, cancelled when it is called off. All
 * share the title timing; each kind has its own glow switch, swept toward the viewer's
 * {@code announce.glow-color}. One instance serves the whole lifecycle, so a new title cancels the
 * glow still sweeping an older one.
 */
final class MatchTitles {
    private final TitleGlowDriver driver;
    private final MessageService messages;
    private final PlayersSettingsFacade players;

    MatchTitles(TitleGlowDriver driver, MessageService messages, PlayersSettingsFacade players) {
        this.driver = driver;
        this.messages = messages;
        this.players = players;
    }

    /** Shows the player their role's title while role titles are on; roles without one show none. */
    void showRole(Player player, Role role) {
        PlayerSettings.Title settings = settings();
        AnnounceMessages texts = messages.viewFor(player).getAnnounce();
        // Roles without a title map to null, and nothing is shown for them.
        String[] lines = switch (role) {
            case HUNTER -> new String[] {texts.getHunter().getTitle(), texts.getHunter().getSubtitle()};
            case SPEEDRUNNER -> new String[] {texts.getSpeedrunner().getTitle(), texts.getSpeedrunner().getSubtitle()};
            case SPECTATOR -> new String[] {texts.getSpectator().getTitle(), texts.getSpectator().getSubtitle()};
            default -> null;
        };
        // Both rules must hold: titles are switched on and the role has texts.
        if (settings.isEnabled() && lines != null) {
            show(player, lines[0], lines[1], Map.of("rolecolor", messages.roleColor(role)),
                    settings.getGlow().isRoleEnabled());
        }
    }

    /** Shows a winner the victory title, a loser the defeat title; {@code reason} fills {winreason}. */
    void showResult(Player player, boolean victory, String reason) {
        AnnounceMessages texts = messages.viewFor(player).getAnnounce();
        PlayerSettings.Glow glow = settings().getGlow();
        // reason must not be null, because Map.of throws on a null value.
        Map<String, String> values = Map.of("winreason", reason);
        if (victory) {
            show(player, texts.getVictory().getTitle(), texts.getVictory().getSubtitle(), values,
                    glow.isVictoryEnabled());
        } else {
            show(player, texts.getDefeat().getTitle(), texts.getDefeat().getSubtitle(), values,
                    glow.isDefeatEnabled());
        }
    }

    /** Shows the cancelled title. */
    void showCancelled(Player player) {
        AnnounceMessages.Cancelled texts = messages.viewFor(player).getAnnounce().getCancelled();
        show(player, texts.getTitle(), texts.getSubtitle(), Map.of(), settings().getGlow().isCancelledEnabled());
    }

    /** A blank title template switches the title off. */
    private void show(Player player, String title, String subtitle, Map<String, String> values, boolean glow) {
        // A blank title suppresses the subtitle as well.
        if (messages.blank(title)) {
            return;
        }
        PlayerSettings.Timing timing = settings().getTiming();
        PlayerSettings.Glow sweep = settings().getGlow();
        // The glow colour comes from the viewer's own message view, like the texts.
        driver.show(player, messages.componentRaw(title, values), messages.componentRaw(subtitle, values),
                millis(timing.getFadeInSeconds()), millis(timing.getStaySeconds()), millis(timing.getFadeOutSeconds()),
                new TitleGlowDriver.GlowPlan(glow, sweep.getMode(), sweep.getRadius(), sweep.getMaxBlend(),
                        messages.viewFor(player).getAnnounce().getGlowColor()));
    }

    private PlayerSettings.Title settings() {
        return players.identity().getAnnounceRoles().getTitle();
    }

    /** Seconds as whole milliseconds; a negative time counts as none. */
    static long millis(double seconds) {
        // For example, 0.5 s gives 500 ms, 1.2345 s rounds to 1235 ms and -1 s gives 0.
        return Math.max(0L, Math.round(seconds * 1000.0));
    }
}
