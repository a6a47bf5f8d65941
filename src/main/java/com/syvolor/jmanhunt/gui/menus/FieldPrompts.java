package com.syvolor.jmanhunt.gui.menus;

import com.syvolor.jmanhunt.gui.GuiService;
import com.syvolor.jmanhunt.gui.Menu;
import com.syvolor.jmanhunt.gui.dialog.SettingDialog;
import com.syvolor.jmanhunt.message.MessageService;
import com.syvolor.jmanhunt.message.ModifiersGuiMessages;
import com.syvolor.jmanhunt.message.ModifiersMessages;
import com.syvolor.jmanhunt.message.SoundService;
import com.syvolor.jmhvalidator.core.SettingCoerce;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import org.bukkit.Material;
import org.bukkit.entity.Player;

/**
 * The editor's field prompts: ask for a value in chat, hand it to a submit step that
 * returns an error text or null, and either ask again after a refused value or reopen the
 * menu the prompt came from. Cancelling also reopens that menu.
 */
public final class FieldPrompts {

    /** The answer that clears a clearable field. */
    public static final String CLEAR = "clear";

    /** The answer that takes the icon from the item in the player's hand. */
    public static final String HAND = "hand";

    /** Applies a typed value; returns the error to show, or null when the value was taken. */
    @FunctionalInterface
    public interface Submit {
        String apply(String raw);
    }

    /** Applies a number from a ranged prompt; returns the error to show, or null. */
    @FunctionalInterface
    public interface RangedSubmit {
        String apply(double value);
    }

    /**
     * Only the static helpers are used; this class has no instances.
     */
    private FieldPrompts() {
    }

    /**
     * A text prompt seeded with {@code current}. When {@code clearable}, answering
     * {@value #CLEAR} submits null.
     */
    public static void prompt(SettingDialog dialogs, GuiService gui, MessageService messages,
                              ModifiersGuiMessages modifiersGui, ModifiersMessages modifiers, SoundService sounds,
                              Player player, Supplier<Menu> reopen, String title, String current, boolean clearable,
                              Submit submit) {
        List<String> lore = new ArrayList<>();
        if (clearable) {
            lore.add(modifiersGui.getEditorPromptClear().replace("{answer}", CLEAR));
        }
        // The clear word matches in any case, and only on a clearable field. Elsewhere "clear" is
        // submitted as ordinary text.
        ask(dialogs, gui, messages, modifiers, sounds, player, reopen, title, current, lore,
                raw -> submit.apply(clearable && raw.equalsIgnoreCase(CLEAR) ? null : raw));
    }

    /**
     * The icon prompt: as {@link #prompt}, and answering {@value #HAND} takes the material of
     * the item in the player's main hand.
     */
    public static void promptWithIcon(SettingDialog dialogs, GuiService gui, MessageService messages,
                                      ModifiersGuiMessages modifiersGui, ModifiersMessages modifiers,
                                      SoundService sounds, Player player, Supplier<Menu> reopen, String title,
                                      String current, boolean clearable, Submit submit) {
        List<String> lore = new ArrayList<>();
        lore.add(modifiersGui.getEditorPromptHand().replace("{answer}", HAND));
        if (clearable) {
            lore.add(modifiersGui.getEditorPromptClear().replace("{answer}", CLEAR));
        }
        // The hand word works whether or not the field is clearable. The clear word is tested
        // first.
        ask(dialogs, gui, messages, modifiers, sounds, player, reopen, title, current, lore, raw -> {
            if (clearable && raw.equalsIgnoreCase(CLEAR)) {
                return submit.apply(null);
            }
            if (raw.equalsIgnoreCase(HAND)) {
                // An empty hand is refused with the empty-input text, and the prompt opens again.
                // Otherwise the material's enum name, such as STONE, is submitted.
                Material held = player.getInventory().getItemInMainHand().getType();
                return held.isAir() ? modifiers.getInputEmpty() : submit.apply(held.name());
            }
            return submit.apply(raw);
        });
    }

    /**
     * A number prompt within {@code [min, max]}. A positive {@code step} snaps the number to
     * the nearest step counted from {@code min}.
     */
    public static void promptRanged(SettingDialog dialogs, GuiService gui, MessageService messages,
                                    ModifiersGuiMessages modifiersGui, ModifiersMessages modifiers,
                                    SoundService sounds, Player player, Supplier<Menu> reopen, String title,
                                    String current, double min, double max, double step, RangedSubmit submit) {
        // The range text is built once and serves both the prompt lore and the out-of-range error.
        String range = modifiers.getRangeBetween()
                .replace("{min}", number(min)).replace("{max}", number(max));
        ask(dialogs, gui, messages, modifiers, sounds, player, reopen, title, current, List.of("<gray>" + range),
                raw -> {
                    // Unparsable text, NaN and both infinities all get the not-a-number error.
                    Double parsed = SettingCoerce.parseDouble(raw);
                    if (parsed == null || !Double.isFinite(parsed)) {
                        return modifiers.getFieldNan().replace("{label}", title);
                    }
                    // Example: with min 0.5, step 0.25 and 1.1 typed, (1.1 - 0.5) / 0.25 = 2.4
                    // rounds to 2 steps, giving 1.0. Ties round up, so 2.5 steps become 3.
                    // BigDecimal keeps min plus steps exact, where 0.1 + 0.2 in doubles gives
                    // 0.30000000000000004. A step of zero or less leaves the number as typed.
                    double value = step > 0
                            ? BigDecimal.valueOf(min).add(BigDecimal.valueOf(step)
                                    .multiply(BigDecimal.valueOf(Math.round((parsed - min) / step)))).doubleValue()
                            : parsed;
                    // The range test runs after snapping and includes both ends. With min 0, max
                    // 10 and step 3, typing 10 snaps to 9 and is taken; typing 11 snaps to 12 and
                    // is refused.
                    if (value < min || value > max) {
                        return modifiers.getFieldRange().replace("{label}", title).replace("{range}", range);
                    }
                    return submit.apply(value);
                });
    }

    /** Asks, reports a refused answer and asks again, or reopens the menu once it is taken. */
    private static void ask(SettingDialog dialogs, GuiService gui, MessageService messages,
                            ModifiersMessages modifiers, SoundService sounds, Player player, Supplier<Menu> reopen,
                            String title, String current, List<String> lore, Submit submit) {
        // Every retry reuses the first title, seed and lore, so the field shows the original
        // value, not the refused answer.
        dialogs.prompt(player, title, current, lore, raw -> {
            String error = submit.apply(raw);
            if (error != null) {
                messages.messageRaw(player, modifiers.getEditInvalid(), Map.of("error", error));
                sounds.playAngrySound(player);
                // The prompt stays open until a value is taken or the player cancels.
                ask(dialogs, gui, messages, modifiers, sounds, player, reopen, title, current, lore, submit);
                return;
            }
            sounds.playNeutralSound(player);
            // The menu is built only now, through the supplier, so it shows the value just taken.
            gui.navigate(player, reopen.get());
        }, () -> gui.navigate(player, reopen.get()));
    }

    /**
     * Whole numbers lose their fraction: 5.0 shows as "5", while 2.5 stays "2.5".
     */
    private static String number(double value) {
        return value == Math.rint(value) ? String.valueOf((long) value) : String.valueOf(value);
    }
}
