package com.syvolor.jmanhunt.bootstrap;

import com.syvolor.jmanhunt.match.GameManager;
import com.syvolor.jmanhunt.match.MatchQuery;

import java.util.function.Supplier;

/**
 * Holder for the {@link GameManager}, the concrete match core, so collaborators built before it can
 * read it later through {@link #get()} or {@link #queries()}.
 */
public final class GameHolder {

    /**
     * Volatile so a game bound on one thread is seen by readers on another without further
     * locking.
     */
    private volatile GameManager game;

    /**
     * Binds the {@link GameManager}.
     *
     * @param game the match core
     */
    public void set(GameManager game) {
        // Can be called again to rebind; suppliers from queries() then return the new game.
        this.game = game;
    }

    /**
     * Returns the bound {@link GameManager}, or {@code null} if {@link #set} has not run yet.
     *
     * @return the bound game manager, or {@code null} before it is bound
     */
    public GameManager get() {
        return game;
    }

    /**
     * Returns a {@link Supplier} of the (possibly unbound) {@link MatchQuery}; each call reads the
     * currently bound game.
     *
     * @return a supplier that returns the bound game as a {@link MatchQuery}, or {@code null} while unbound
     */
    public Supplier<MatchQuery> queries() {
        // Hands back a live view rather than the current value, so it can be taken before set
        // runs.
        return this::get;
    }
}
