package com.syvolor.jmanhunt.modifiers.files;

import com.syvolor.jmanhunt.command.JManhuntRegistry;
import com.syvolor.jmanhunt.match.ModifierTriggers;
import com.syvolor.jmanhunt.modifiers.config.ModifierBehavior;
import com.syvolor.jmanhunt.modifiers.config.ModifierCommands;
import com.syvolor.jmhvalidator.core.InterceptCheck;
import com.syvolor.jmhvalidator.core.JmhValidator;
import com.syvolor.jmhvalidator.core.RunTriggers;
import com.syvolor.jmhvalidator.core.model.BehaviorFile;
import com.syvolor.jmhvalidator.core.model.Diagnostic;
import com.syvolor.jmhvalidator.core.ports.InterceptableTriggers;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

/**
 * Validates every command of a modifier in one {@link JmhValidator#validateBehavior} pass against the live
 * {@link JManhuntRegistry} snapshot, plus the intercept and runs-on trigger checks for each behavior block.
 */
public final class ModifierLineValidate {

    private ModifierLineValidate() {
    }

    /**
     * Validates {@code modifierId}'s behavior into {@code sink}. A null behavior block or null sink is a
     * no-op.
     */
    public static void validate(String modifierId, Map<String, ModifierBehavior> behavior,
                                Consumer<String> sink) {
        if (behavior == null || sink == null) {
            return;
        }
        BehaviorFile adapted = adapt(behavior);
        // Validation runs against the registry snapshot at call time, so commands registered later
        // are not seen.
        for (Diagnostic found : JmhValidator.validateBehavior(modifierId, adapted, JManhuntRegistry.live())) {
            sink.accept(found.renderText());
        }
        // The intercept check runs per block with its key, separately from validateBehavior, so
        // both sets of diagnostics reach the sink.
        InterceptableTriggers interceptable = InterceptableTriggers.of(ModifierTriggers.INTERCEPTABLE);
        for (Map.Entry<String, BehaviorFile.BehaviorBlock> block : adapted.blocks().entrySet()) {
            for (Diagnostic found
                    : InterceptCheck.check(modifierId, block.getValue(), block.getKey(), interceptable)) {
                sink.accept(found.renderText());
            }
            // A runs-on trigger this plugin never fires is warned about, as the offline validator does.
            for (Diagnostic found : RunTriggers.check(modifierId, block.getKey(), block.getValue().runsOn(),
                    JManhuntRegistry.liveTriggers())) {
                sink.accept(found.renderText());
            }
        }
    }

    /**
     * Adapts the runtime behavior tree to the validator's own model, carrying every block's command lists
     * and runs-on value over as plain maps and lists.
     */
    static BehaviorFile adapt(Map<String, ModifierBehavior> behavior) {
        // LinkedHashMap keeps the block order of the input, so diagnostics come out in file order.
        Map<String, BehaviorFile.BehaviorBlock> blocks = new LinkedHashMap<>();
        for (Map.Entry<String, ModifierBehavior> block : behavior.entrySet()) {
            if (block.getValue() == null) {
                continue;
            }
            blocks.put(block.getKey(), adaptBlock(block.getValue()));
        }
        return new BehaviorFile(blocks);
    }

    private static BehaviorFile.BehaviorBlock adaptBlock(ModifierBehavior behavior) {
        Map<String, List<String>> lists = new LinkedHashMap<>();
        ModifierCommands commands = behavior.getCommands();
        // A block with no commands or no lists is adapted with an empty map rather than skipped,
        // so its runs-on value is still checked.
        if (commands != null && commands.getLists() != null) {
            // Only the map is copied; the inner command lists are shared with the runtime tree.
            lists.putAll(commands.getLists());
        }
        return new BehaviorFile.BehaviorBlock(lists, behavior.getRunsOn());
    }
}
