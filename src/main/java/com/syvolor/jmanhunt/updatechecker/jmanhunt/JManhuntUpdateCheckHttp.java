package com.syvolor.jmanhunt.updatechecker.jmanhunt;

import com.syvolor.jmanhunt.updatechecker.ports.UpdateCheckHttp;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;

/**
 * Fetches the release list of a GitHub repository through the releases API. The system property
 * {@value #API_PROPERTY} points it at another API base than GitHub's, such as a local stand-in.
 */
public final class JManhuntUpdateCheckHttp implements UpdateCheckHttp {

    /** The GitHub API the check asks by default. */
    public static final String GITHUB_API = "https://api.github.com";
    /** The system property that points the check at another releases API. */
    public static final String API_PROPERTY = "jmanhunt.github-api";

    private final String owner;
    private final String repository;

    public JManhuntUpdateCheckHttp(String owner, String repository) {
        this.owner = owner;
        this.repository = repository;
    }

    @Override
    public String releasesJson() throws IOException {
        // A base given with a trailing slash would otherwise put "//repos" into the URI, so every
        // trailing slash is cut first.
        String base = System.getProperty(API_PROPERTY, GITHUB_API);
        while (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        URI uri = URI.create(base + "/repos/" + owner + "/" + repository + "/releases");
        // The connect timeout only bounds opening the connection; the 20-second request timeout
        // bounds the wait for the answer.
        HttpClient http = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(10)).build();
        HttpRequest request = HttpRequest.newBuilder(uri)
                .timeout(Duration.ofSeconds(20))
                .header("Accept", "application/vnd.github+json")
                .GET()
                .build();
        HttpResponse<String> response;
        try {
            response = http.send(request, HttpResponse.BodyHandlers.ofString());
        } catch (InterruptedException interrupted) {
            // The interrupt flag is set again so the calling thread still sees it; the check
            // itself then fails as an ordinary I/O error.
            Thread.currentThread().interrupt();
            throw new IOException("interrupted while asking " + uri, interrupted);
        }
        // Any status but 200 fails the check. The client keeps its default of not following
        // redirects, so a 3xx fails too.
        if (response.statusCode() != 200) {
            throw new IOException(uri + " answered HTTP " + response.statusCode());
        }
        return response.body();
    }
}
