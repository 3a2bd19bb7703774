/*
 * Every method has an empty body, so tracing calls made at call sites record nothing.
 */
package app.pool;

public final class NoOpTrace {

    public static void beginSection(String sectionName) {
    }

    public static void endSection() {
    }

    public static void beginSectionWithArgs(String methodName, Object arg1, Object arg2, Object arg3) {
    }

    public static void beginSectionWith(String methodName, Object arg1) {
    }
}
