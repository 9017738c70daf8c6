package app.settings;

/**
 * Has no fields, so every instance is interchangeable whatever arguments it was given.
 */
public class StartupConfig {

    // The arguments are not stored.
    public StartupConfig(String label, boolean configurationOnly, boolean isWriteable) {

    }
}
