package com.syvolor.jmanhunt.api;

import com.syvolor.jmanhunt.api.model.PrepareContext;

import java.util.concurrent.CompletionStage;

/**
 * A callback run while a match is being prepared
 * (see {@link com.syvolor.jmanhunt.api.event.MatchCreateEvent}).
 */
@FunctionalInterface
public interface PrepareHook
{
    /**
     * @param ctx per-call context.
     * @return a {@link java.util.concurrent.CompletionStage CompletionStage} that
     * completes when this hook has finished its setup. Implementations that
     * finish synchronously should return
     * {@link java.util.concurrent.CompletableFuture#completedFuture(Object)
     * CompletableFuture.completedFuture(null)}.
     */
    CompletionStage<Void> prepare(PrepareContext ctx);
}
