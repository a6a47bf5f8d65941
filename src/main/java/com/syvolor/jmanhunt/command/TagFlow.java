package com.syvolor.jmanhunt.command;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

/**
 * Control flow inside a line. These tags see their args as written, so only the branch taken (and
 * each loop pass) runs its tags:
 * <ul>
 *   <li>{@code <if:cond,then[,else]>} yields the branch the condition picks; more pairs chain as
 *       else-ifs, {@code <if:c1,a,c2,b,other>};</li>
 *   <li>{@code <while:cond,body>} yields the body's text of each pass while the condition holds;</li>
 *   <li>{@code <def:name,body>} defines a function for the rest of the run, called as
 *       {@code <name>} or {@code <name:a,b>} (or {@code <run:name,a,b>}); inside its body
 *       {@code <args>} yields the call's args as a list and {@code <args:n>} the n-th, from 0.
 *       Outside a function they are the args the behavior runs with: its trigger's, or those
 *       {@code <runblock>} passed.</li>
 * </ul>
 * Conditions are {@link TagConditions} expressions; the if spans are the validator's
 * {@link com.syvolor.jmhvalidator.core.script.TagControlFlow} reading.
 */
public final class TagFlow {

    private TagFlow() {
    }

    /** The passes a {@code <while>} may run before it is stopped. */
    static final int MAX_PASSES = 1000;

    /** How deep function calls may nest. */
    static final int MAX_CALL_DEPTH = 64;

    /** True for the tags that resolve their own args. */
    static boolean isLazy(String name) {
        return name.equals("if") || name.equals("while") || name.equals("def");
    }

    /** Runs one lazy tag on its args as written ({@code null} when it has none). */
    static String resolveLazy(String tag, String name, String rawArgs, TagContext context) {
        // The args stay unresolved here, so tags inside a branch or body run only when that branch
        // or pass is taken.
        List<String> parts = rawArgs == null ? List.of() : TagLists.splitTopLevel(rawArgs);
        return switch (name) {
            case "if" -> ifTag(tag, parts, context);
            case "while" -> whileTag(tag, parts, context);
            default -> def(tag, rawArgs, parts, context);
        };
    }

    private static String ifTag(String tag, List<String> parts, TagContext context) {
        if (parts.size() < 2) {
            context.scope().warn("Tag <if> needs a condition and a value like <if:<gf:x> > 1,yes,no>: " + tag);
            return "null";
        }
        // Conditions are tried in pairs, in order. The first that holds wins, and the tags of
        // later conditions never run. <if:c1,a,c2,b,other> tries (c1,a), then (c2,b), and its odd
        // fifth part is the else.
        for (int index = 0; index + 1 < parts.size(); index += 2) {
            Optional<Boolean> holds = condition(tag, "if", parts.get(index), context);
            if (holds.isEmpty()) {
                // A condition that cannot be read ends the chain with "null"; it does not fall
                // through to the else.
                return "null";
            }
            if (holds.get()) {
                return branch(parts.get(index + 1), context);
            }
        }
        // An even part count means no else was given, so nothing matching yields empty text.
        return parts.size() % 2 == 1 ? branch(parts.get(parts.size() - 1), context) : "";
    }

    private static String whileTag(String tag, List<String> parts, TagContext context) {
        if (parts.size() != 2) {
            context.scope().warn("Tag <while> needs a condition and a body like <while:<gf:n> != 3,...>: " + tag);
            return "null";
        }
        StringBuilder out = new StringBuilder();
        // The condition is tested before the pass limit. A loop whose condition turns false on its
        // 1001st check ends quietly; the warning comes only if it still holds after 1000 bodies.
        for (int pass = 0; ; pass++) {
            Optional<Boolean> holds = condition(tag, "while", parts.get(0), context);
            if (holds.isEmpty() || !holds.get()) {
                return out.toString();
            }
            if (pass == MAX_PASSES) {
                context.scope().warn("Tag <while> stopped after " + MAX_PASSES + " passes: " + tag);
                return out.toString();
            }
            // The body is resolved again on each pass, so its tags see the flags the previous pass
            // changed.
            out.append(CommandPlaceholders.resolve(parts.get(1), context));
        }
    }

    private static String def(String tag, String rawArgs, List<String> parts, TagContext context) {
        if (parts.size() < 2) {
            context.scope().warn("Tag <def> needs a name and a body like <def:cheer,<gmsg:yay>>: " + tag);
            return "null";
        }
        // The name is resolved, so tags may build it; the body is kept as written.
        Optional<String> name = CommandPlaceholders.parsePickItem(CommandPlaceholders.resolve(parts.get(0), context));
        if (name.isEmpty() || name.get().isBlank()) {
            context.scope().warn("Tag <def> needs a name like <def:cheer,<gmsg:yay>>: " + tag);
            return "null";
        }
        // Names are lowercased, and run lowercases too, so calls match in any case.
        context.defineFunction(name.get().strip().toLowerCase(Locale.ROOT),
                rawArgs.substring(parts.get(0).length() + 1));
        return "";
    }

    /** A condition: its tags run, then it is evaluated; warns and yields empty when malformed. */
    private static Optional<Boolean> condition(String tag, String name, String raw, TagContext context) {
        String resolved = CommandPlaceholders.resolve(raw, context);
        Optional<Boolean> holds = TagConditions.truth(resolved);
        if (holds.isEmpty()) {
            context.scope().warn("Tag <" + name + "> cannot read the condition '" + resolved.strip() + "': " + tag);
        }
        return holds;
    }

    /** A branch's text once its tags ran; one whole quoted value loses its quotes. */
    private static String branch(String raw, TagContext context) {
        String resolved = CommandPlaceholders.resolve(raw, context);
        return CommandPlaceholders.parsePickItem(resolved).orElse(resolved.strip());
    }

    /**
     * Calls the function defined as {@code name} with the resolved args text; {@code null} with a
     * warning when calls nest too deep.
     */
    static String call(String tag, String name, String args, TagContext context) {
        // Depth is checked before entering, so at most 64 calls are ever nested.
        if (context.callDepth() >= MAX_CALL_DEPTH) {
            context.scope().warn("Function <" + name + "> nests deeper than " + MAX_CALL_DEPTH + " calls: " + tag);
            return "null";
        }
        List<String> callArgs = new ArrayList<>();
        if (args != null && !args.isBlank()) {
            for (String part : TagLists.splitTopLevel(args)) {
                // Each call arg loses one level of quotes before the body sees it.
                callArgs.add(CommandPlaceholders.parsePickItem(part).orElse(part.strip()));
            }
        }
        // The finally pairs leaveCall with this enterCall even when resolving throws, so the call
        // depth and args stay in step.
        context.enterCall(callArgs);
        try {
            return CommandPlaceholders.resolve(context.function(name), context);
        } finally {
            context.leaveCall();
        }
    }

    /** {@code <run:name,a,b>} calls a function by a name that may be built at runtime. */
    static String run(String tag, String args, TagContext context) {
        List<String> parts = args == null ? List.of() : TagLists.splitTopLevel(args);
        String name = parts.isEmpty() ? "" : CommandPlaceholders.parsePickItem(parts.get(0)).orElse("").strip()
                .toLowerCase(Locale.ROOT);
        // Only a function defined earlier in the run is found; one defined later is not known yet.
        if (name.isEmpty() || context.function(name) == null) {
            context.scope().warn("Tag <run> found no function '" + name + "' defined before it: " + tag);
            return "null";
        }
        // The args passed on are the text after the name and its comma, or null when only a name
        // was given.
        String rest = parts.size() < 2 ? null : args.substring(parts.get(0).length() + 1);
        return call(tag, name, rest, context);
    }

    /** {@code <args>} yields the call's args as a list, {@code <args:n>} the n-th, counted from 0. */
    static String args(String tag, String args, TagContext context) {
        List<String> callArgs = context.callArgs();
        if (callArgs == null) {
            context.scope().warn("Tag <args> has no args to read here: " + tag);
            return "null";
        }
        if (args == null || args.isBlank()) {
            return TagLists.format(callArgs);
        }
        Optional<Integer> index = TagFill.wholeInt(CommandPlaceholders.parsePickItem(args).orElse("").strip());
        // With no call args, the range in the warning reads "0 to -1".
        if (index.isEmpty() || index.get() < 0 || index.get() >= callArgs.size()) {
            context.scope().warn("Tag <args> needs an index from 0 to " + (callArgs.size() - 1) + ": " + tag);
            return "null";
        }
        return callArgs.get(index.get());
    }
}
