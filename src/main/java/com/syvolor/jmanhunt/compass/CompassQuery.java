package com.syvolor.jmanhunt.compass;

import java.util.Optional;
import java.util.UUID;

/**
 * Read side of the compass module: looks up a holder's live compass status.
 */
public interface CompassQuery {

    /** The holder's current compass status, or empty if none is known. */
    Optional<CompassStatus> statusOf(UUID holderId);
}
