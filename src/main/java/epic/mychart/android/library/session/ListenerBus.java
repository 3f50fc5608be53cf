/*
 * Keeps one process-wide on/off switch in a static field, set by enable and disable and read by
 * isEnabled; it starts off because a boolean field defaults to false.
 */
package epic.mychart.android.library.session;

/**
 * Whether the session's event listeners are to act: only while a login is complete.
 */
public final class ListenerBus {
    private static boolean sEnabled;

    private ListenerBus() {
    }

    public static void enable() {
        sEnabled = true;
    }

    public static void disable() {
        sEnabled = false;
    }

    public static boolean isEnabled() {
        return sEnabled;
    }
}
