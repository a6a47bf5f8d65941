package com.syvolor.jmanhunt.updatechecker.ports;

import java.io.IOException;

/** Fetches the release list of the plugin's repository. */
public interface UpdateCheckHttp {

    /** The releases as the GitHub releases API answers them: a JSON array, newest first. */
    String releasesJson() throws IOException;
}
