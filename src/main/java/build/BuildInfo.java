package build;

/**
 * Facts about this build of the library.
 */
public final class BuildInfo {
    /** The version of the library, as the build file names it. */
    public static final String VERSION_NAME = "1.0-SNAPSHOT";

    private BuildInfo() {
    }
}
