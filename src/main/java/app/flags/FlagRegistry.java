/*
 * Holds the one process-wide ListenerRegistry, created when the class loads. getInstance hands out
 * that registry, not the FlagRegistry.
 */
package app.flags;

/**
 * Flag 管理器
 *
 */
final public class FlagRegistry {
    private static FlagRegistry sharedInstance;

    static {
        final FlagRegistry flagRegistry = new FlagRegistry();
        // The write here and the reads in getInstance lock the same class object, so every thread
        // sees the stored reference.
        synchronized (FlagRegistry.class) {
            sharedInstance = flagRegistry;
        }
    }

    private final ListenerRegistry instance;

    private FlagRegistry() {
        instance = new ListenerRegistry();
    }

    public static ListenerRegistry getInstance() {
        synchronized (FlagRegistry.class) {
            return sharedInstance.instance;
        }
    }
}
