package si.garleno.mobospos;

/**
 * Written by hand in place of the one the Android Gradle plugin generates.
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
}
