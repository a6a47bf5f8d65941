package com.syvolor.jmanhunt.api;

/**
 * The version of the addon API, as {@code major.minor}. An addon asks for the lowest version it
 * needs when it registers; a newer minor of the same major still serves it.
 */
public record ApiVersion(int major, int minor) implements Comparable<ApiVersion>
{

    /** The version this plugin's API implements. */
    public static final ApiVersion CURRENT = new ApiVersion(1, 0);

    /** Whether an API at {@code provided} serves an addon that requires {@code required}. */
    public static boolean compatible(ApiVersion required, ApiVersion provided)
    {
        // Required 1.2 is served by 1.3, but not by 1.1 or 2.0.
        return required.major == provided.major && required.minor <= provided.minor;
    }

    @Override
    public int compareTo(ApiVersion other)
    {
        // Orders by major, then minor. A higher version is not always a compatible one.
        return major != other.major ? Integer.compare(major, other.major) : Integer.compare(minor, other.minor);
    }

    @Override
    public String toString()
    {
        return major + "." + minor;
    }

}
