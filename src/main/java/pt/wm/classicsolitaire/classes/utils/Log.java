/*
 * Logging facade in which each numeric overload turns its value into text and forwards it to the
 * Object overload of the same level. Those Object overloads (e, e2, d2, i2, e3) all have empty
 * bodies, so every call is discarded.
 */
package pt.wm.classicsolitaire.classes.utils;

public class Log {
    static final boolean DEBUG = false;
    static final int LOG_LEVEL = 1;

    /**
     * The value is turned into its decimal text by "" + error, so 42 becomes "42" and 1.5f becomes
     * "1.5". The text then goes to e(String, Object).
     */
    public static void e(String tag, int error) {
        e(tag, "" + error);
    }

    public static void e(String tag, long error) {
        e(tag, "" + error);
    }

    public static void e(String tag, float error) {
        e(tag, "" + error);
    }

    public static void e(String tag, double error) {
        e(tag, "" + error);
    }

    // Logging is disabled: the message is discarded.
    public static void e(String tag, Object error) {
    }

    /**
     * Same conversion as e, forwarding to e2(String, Object).
     */
    public static void e2(String tag, int error) {
        e2(tag, "" + error);
    }

    public static void e2(String tag, long error) {
        e2(tag, "" + error);
    }

    public static void e2(String tag, float error) {
        e2(tag, "" + error);
    }

    public static void e2(String tag, double error) {
        e2(tag, "" + error);
    }

    /**
     * Discards the message, like every other Object overload here.
     */
    public static void e2(String tag, Object error) {
    }

    /**
     * Numbers become text, as for e, then go to d2(String, Object).
     */
    public static void d2(String tag, int error) {
        d2(tag, "" + error);
    }

    public static void d2(String tag, long error) {
        d2(tag, "" + error);
    }

    public static void d2(String tag, float error) {
        d2(tag, "" + error);
    }

    public static void d2(String tag, double error) {
        d2(tag, "" + error);
    }

    public static void d2(String tag, Object error) {
    }

    /**
     * Numbers become text, as for e, then go to i2(String, Object).
     */
    public static void i2(String tag, int error) {
        i2(tag, "" + error);
    }

    public static void i2(String tag, long error) {
        i2(tag, "" + error);
    }

    public static void i2(String tag, float error) {
        i2(tag, "" + error);
    }

    public static void i2(String tag, double error) {
        i2(tag, "" + error);
    }

    public static void i2(String tag, Object error) {
    }

    /**
     * Numbers become text, as for e, then go to e3(String, Object).
     */
    public static void e3(String tag, int error) {
        e3(tag, "" + error);
    }

    public static void e3(String tag, long error) {
        e3(tag, "" + error);
    }

    public static void e3(String tag, float error) {
        e3(tag, "" + error);
    }

    public static void e3(String tag, double error) {
        e3(tag, "" + error);
    }

    public static void e3(String tag, Object error) {
    }
}
