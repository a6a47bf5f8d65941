package com.syvolor.jmanhunt.command;

import java.util.List;

/**
 * Executes a resolved stage-behavior id when a `<runblock>` tag is due.
 */
public interface RunBlockSink {
    /**
     * Runs the behavior's call.
     *
     * @param context the tag context
     * @param behaviorId the resolved stage-behavior id
     * @param callArgs the call arguments
     */
    void runBlock(TagContext context, String behaviorId, List<String> callArgs);

    /** The inert binding: warns and skips. */
    static RunBlockSink inert() {
        // The fallback when there is no match dispatch: it only warns through the context scope
        // and never runs the behavior.
        return (context, behaviorId, callArgs) ->
                context.scope().warn("Tag <runblock> needs match dispatch and was skipped: "
                        + behaviorId);
    }
}
