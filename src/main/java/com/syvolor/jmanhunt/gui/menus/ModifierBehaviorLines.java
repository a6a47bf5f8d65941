/*
 * Shows one behavior of a modifier as a menu and edits it through text prompts. The triggers
 * button rewrites the run-on list via setTriggers, each console line is a button whose right-click
 * removes it, and the add stick passes a typed line to refusal before edit appends it. Every write
 * goes through the store's updateModifier. The readers runsOn and console return an empty list
 * when the behavior, command block or list is missing. After each change the menu is rebuilt from
 * the store, so buttons and their positions match the saved list.
 */
package com.syvolor.jmanhunt.gui.menus;

import com.syvolor.jmanhunt.command.JManhuntRegistry;
import com.syvolor.jmanhunt.gui.GuiTexts;
import com.syvolor.jmanhunt.gui.Menu;
import com.syvolor.jmanhunt.gui.MenuButton;
import com.syvolor.jmanhunt.gui.ScalingMenus;
import com.syvolor.jmanhunt.message.ModifiersGuiMessages;
import com.syvolor.jmanhunt.modifiers.EditError;
import com.syvolor.jmanhunt.modifiers.EditErrors;
import com.syvolor.jmanhunt.modifiers.ModifierStore;
import com.syvolor.jmanhunt.modifiers.config.ModifierBehavior;
import com.syvolor.jmanhunt.modifiers.config.ModifierCommands;
import com.syvolor.jmhvalidator.core.JmhValidator;
import com.syvolor.jmhvalidator.core.RunTriggers;
import com.syvolor.jmhvalidator.core.model.BehaviorFile;
import com.syvolor.jmhvalidator.core.model.Diagnostic;
import com.syvolor.jmhvalidator.core.model.Severity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;

/**
 * One behavior in the mod creator: the triggers it runs on (only those this plugin fires) and its
 * console command lines, added and deleted one at a time. While
 * {@code advanced.misc.modifier-editor.validate-commands} is on, a line is refused when the script
 * check finds an error in it, when it gives an item that does not exist, or when the server has no
 * command of its root.
 */
final class ModifierBehaviorLines {

    private final ModifierStore store;
    private final ModifierConfigMenus.ConfigTexts texts;
    private final ModifierConfigMenus.ConfigDeps deps;
    /**
     * Read on each submission rather than once, so changing the setting takes effect without
     * rebuilding this object.
     */
    private final BooleanSupplier validateCommands;

    ModifierBehaviorLines(ModifierStore store, ModifierConfigMenus.ConfigTexts texts,
                          ModifierConfigMenus.ConfigDeps deps, BooleanSupplier validateCommands) {
        this.store = store;
        this.texts = texts;
        this.deps = deps;
        this.validateCommands = validateCommands;
    }

    /** The triggers row, the console lines (right-click deletes one), then the stick that adds one. */
    Menu menu(String id, String behavior, Supplier<Menu> parent) {
        // Rebuilds this same menu from the store; click handlers and prompts reopen it so the
        // player sees the updated list.
        Supplier<Menu> self = () -> menu(id, behavior, parent);
        ModifiersGuiMessages gui = texts.modifiersGui();
        return ScalingMenus.menu(GuiTexts.title(texts.messages(), gui.getCreatorBehavior().replace("{id}", behavior)),
                () -> {
                    List<MenuButton> buttons = new ArrayList<>();
                    // Joined once per render; the same string fills the lore and becomes the
                    // prompt's starting text, so two triggers show as "A, B" and the player edits
                    // that.
                    String triggers = String.join(", ", runsOn(id, behavior));
                    buttons.add(button(Material.COMPASS, gui.getCreatorTriggers(),
                            List.of(gui.getCreatorRunsOn().replace("{triggers}", triggers), gui.getEditorClickEdit()),
                            player -> prompt(player, self, gui.getCreatorTriggers(), triggers,
                                    raw -> setTriggers(id, behavior, raw)), null));
                    List<String> lines = console(id, behavior);
                    for (int index = 0; index < lines.size(); index++) {
                        // A copy of the loop index, since the lambda needs an effectively final
                        // value; it is the position of the line this button showed when the menu
                        // was built.
                        int at = index;
                        buttons.add(button(Material.PAPER,
                                "<white>" + MiniMessage.miniMessage().escapeTags(GuiTexts.truncate(lines.get(index), 40)),
                                List.of(gui.getEditorClickDelete()), null, player -> {
                                    // Removal is by position; the freshly built menu reached
                                    // afterwards renumbers the remaining buttons to match the
                                    // shorter list.
                                    edit(id, behavior, list -> list.remove(at));
                                    texts.sounds().playNeutralSound(player);
                                    deps.gui().navigate(player, self.get());
                                }));
                    }
                    buttons.add(AddStick.button(texts.messages(), gui.getCreatorLineAdd(), List.of(gui.getEditorClickEdit()),
                            player -> prompt(player, self, gui.getCreatorLineLabel(), "", raw -> {
                                // The stripped text is both checked and stored, so surrounding
                                // spaces never reach the file; a non-null result goes back to the
                                // prompt as the reason and nothing is added.
                                String refused = refusal(id, behavior, raw.strip());
                                if (refused == null) {
                                    edit(id, behavior, list -> list.add(raw.strip()));
                                }
                                return refused;
                            })));
                    return buttons;
                }, parent, deps.gui(),
                GuiTexts.name(texts.messages(), gui.getScrollUp(), "Scroll up"),
                GuiTexts.name(texts.messages(), gui.getBack(), "Back"),
                GuiTexts.name(texts.messages(), gui.getScrollDown(), "Scroll down"));
    }

    /** Stores the comma-separated triggers; a trigger that never fires is refused. */
    private String setTriggers(String id, String behavior, String raw) {
        // Splits on commas, strips each part, drops empty parts and uppercases with Locale.ROOT: "
        // on_a , ,on_b" becomes [ON_A, ON_B], and a blank input gives an empty list.
        List<String> triggers = Arrays.stream(raw.split(",")).map(String::strip).filter(word -> !word.isEmpty())
                .map(word -> word.toUpperCase(Locale.ROOT)).toList();
        // Only the first diagnostic's message is returned, and the stored triggers stay unchanged
        // when any trigger is refused.
        List<Diagnostic> unknown = RunTriggers.check(id, behavior, triggers, JManhuntRegistry.liveTriggers());
        if (!unknown.isEmpty()) {
            return unknown.get(0).message();
        }
        // A mutable copy is stored, since toList yields an unmodifiable list.
        store.updateModifier(id, entry -> ModifierStore.ensureBehavior(entry, behavior).setRunsOn(new ArrayList<>(triggers)));
        return null;
    }

    /**
     * Why a new console line is refused, or null when it is taken: always taken while command
     * validation is off.
     */
    String refusal(String id, String behavior, String line) {
        // Checked before the validation switch, so an empty line is refused even with validation
        // off.
        if (line.isEmpty()) {
            return texts.modifiers().getInputEmpty();
        }
        if (!validateCommands.getAsBoolean()) {
            return null;
        }
        // Wraps the single line in a one-behavior file carrying the behavior's current triggers,
        // so the validator judges it where it will run; only ERROR diagnostics refuse, warnings
        // let it through.
        BehaviorFile file = new BehaviorFile(Map.of(behavior,
                new BehaviorFile.BehaviorBlock(Map.of("console", List.of(line)), runsOn(id, behavior))));
        for (Diagnostic found : JmhValidator.validateBehavior(id, file, JManhuntRegistry.live())) {
            if (found.severity() == Severity.ERROR) {
                return found.message();
            }
        }
        // A line led by a tag runs what the tags make of it; only a plain command has a root here.
        if (line.startsWith("<")) {
            return null;
        }
        // Leading slashes are dropped and the rest split on whitespace: "//minecraft:give @p
        // diamond_sword[damage=5] 1" gives words[0] "minecraft:give" and root "give".
        String[] words = line.replaceFirst("^/+", "").split("\\s+");
        String root = words[0].toLowerCase(Locale.ROOT).replaceFirst("^minecraft:", "");
        if (root.equals("give") && words.length > 2) {
            // The item is the third word cut before any bracket or brace, so
            // "diamond_sword[damage=5]" is checked as "diamond_sword"; a give with fewer than
            // three words skips this check.
            String item = words[2].split("[\\[{]", 2)[0];
            if (Material.matchMaterial(item) == null) {
                return EditErrors.render(texts.modifiers(), new EditError(EditError.UNKNOWN_ITEM, Map.of("input", item)));
            }
        }
        // Looks up words[0] as typed, with case and namespace kept, not the normalized root.
        if (Bukkit.getCommandMap().getCommand(words[0]) == null) {
            return texts.modifiers().getUnknownCommand().replace("{input}", words[0]);
        }
        return null;
    }

    /**
     * Empty when the behavior or its trigger list is absent; refusal also feeds this to the
     * validator.
     */
    private List<String> runsOn(String id, String behavior) {
        ModifierBehavior block = store.behavior(id, behavior);
        return block == null || block.getRunsOn() == null ? List.of() : block.getRunsOn();
    }

    /**
     * Empty when the behavior, its command block or its console list is absent.
     */
    private List<String> console(String id, String behavior) {
        ModifierBehavior block = store.behavior(id, behavior);
        return block == null || block.getCommands() == null || block.getCommands().getConsole() == null
                ? List.of() : block.getCommands().getConsole();
    }

    /** Changes the behavior's console list and saves the modifier. */
    private void edit(String id, String behavior, Consumer<List<String>> change) {
        // A missing command block or console list is created first, with a mutable list, so the
        // change always has a list to add to or remove from.
        store.updateModifier(id, entry -> {
            ModifierBehavior block = ModifierStore.ensureBehavior(entry, behavior);
            if (block.getCommands() == null) {
                block.setCommands(new ModifierCommands());
            }
            if (block.getCommands().getConsole() == null) {
                block.getCommands().setConsole(new ArrayList<>());
            }
            change.accept(block.getCommands().getConsole());
        });
    }

    /**
     * The label fills the prompt's title and current is the starting text; submit returns null to
     * accept or a message to refuse.
     */
    private void prompt(Player player, Supplier<Menu> reopen, String label, String current, FieldPrompts.Submit submit) {
        FieldPrompts.prompt(deps.dialogs(), deps.gui(), texts.messages(), texts.modifiersGui(), texts.modifiers(),
                texts.sounds(), player, reopen, texts.modifiersGui().getEditorPromptTitle().replace("{label}", label),
                current, false, submit);
    }

    /**
     * click handles a left-click and right a right-click, and either may be null; the name serves
     * as its own fallback text.
     */
    private MenuButton button(Material icon, String name, List<String> lore, Consumer<Player> click,
                              Consumer<Player> right) {
        return new MenuButton(new MenuButton.Spec(icon, GuiTexts.name(texts.messages(), name, name),
                GuiTexts.lore(texts.messages(), lore), false, false, click, right, null,
                MenuButton.SoundPolicy.CLICK, null));
    }
}
