package com.syvolor.jmanhunt.message.paid;

import com.syvolor.jmanhunt.message.FirstJoinLocalizer;
import com.syvolor.jmanhunt.message.MessageLanguages;
import com.syvolor.jmanhunt.message.PlayerLanguage;

import java.util.Locale;

import org.bukkit.entity.Player;

/**
 * First-join language (premium): a player with no stored language gets the supported language
 * that matches their client locale, by full code first ("de_DE") and then by its language part
 * ("de" for "de_AT"). A player who already chose a language, or whose client speaks an unsupported
 * one, is left alone (and reads English).
 */
public final class PaidFirstJoinLocalizer implements FirstJoinLocalizer {

    private final PlayerLanguage languages;

    public PaidFirstJoinLocalizer(PlayerLanguage languages) {
        this.languages = languages;
    }

    @Override
    public void localize(Player player) {
        // Any stored language, English included, stops this, so a choice made once is never
        // overwritten on a later join.
        if (player == null || languages.get(player.getUniqueId()) != null) {
            return;
        }
        Locale locale = player.locale();
        if (locale == null) {
            return;
        }
        String full = MessageLanguages.normalize(locale.toString());
        // The full code wins when it is supported, so a regional file is preferred over the bare
        // language.
        String matched = MessageLanguages.SUPPORTED_FILES.contains(full) ? full
                : MessageLanguages.normalize(locale.getLanguage());
        // When neither code is supported nothing is stored, so the match is tried again on the
        // next join.
        if (MessageLanguages.SUPPORTED_FILES.contains(matched)) {
            languages.set(player.getUniqueId(), matched);
        }
    }
}
