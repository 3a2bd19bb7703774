/*
 * Static logging front end over three AppLogger instances for errors, debug output and push
 * messages, plus alias fields that all point to the debug logger. The short methods forward a tag
 * and message to the matching logger. The print helpers format a list or array into one debug
 * line; on null or empty input they instead log an error line through the debug logger.
 */
package app.util2;

import app.log.AppLogger;
import app.log.LogApi;

import java.util.Arrays;
import java.util.List;

public class PrintUtils {
    public static final LogApi errorLogger = AppLogger.getInstance("ERROR", true, false);
    public static final LogApi debugLogger = AppLogger.getInstance("DEBUG", true, false);
    public static final LogApi pushLogger  = AppLogger.getInstance("PUSH", false, false);
    // Other names that callers use for the shared debug logger.
    public static final LogApi Logger = debugLogger, DebugLogger = debugLogger, DebugLog = debugLogger,
            Debug = debugLogger, LOGGER = debugLogger, logger = debugLogger,
            mainLog = debugLogger, traceLog = debugLogger;

    public static void d(String tag, String msg) { debugLogger.d(tag, msg); }
    public static void i(String tag, String msg) { debugLogger.i(tag, msg); }
    public static void printD(String tag, String msg) { debugLogger.d(tag, msg); }
    public static void printE(String tag, String msg) { errorLogger.e(tag, msg); }
    public static void error(String tag, String msg, Throwable ex) { errorLogger.error(tag, msg, ex); }
    public static void printC(String tag, String msg, Throwable ex) { errorLogger.error(tag, msg, ex); }

    /**
     * Builds one line of the form "print() >>info>>{a,b}<<", using each element's toString. E.g.
     * info "ids" with [1,2] gives "print() >>ids>>{1,2}<<".
     */
    public static <T> void printList(String info, List<T> items) {
        if(items == null || items.size() == 0) printNullMessage();
        else {
            int length = items.size();
            StringBuilder sb = new StringBuilder("print() "); sb.append(">>").append(info); // 前端标识
            for (int i = 0; i < length; i++) {
                if(i == 0) sb.append(">>{"); // 头
                sb.append(items.get(i));
                if(i == length-1) sb.append("}<<"); // 尾巴
                else sb.append(",");
            }
            debugLogger.info(sb.toString());
        }
    }

    /**
     * Arrays.toString keeps its own brackets and spaces, and printValue receives -1, so the index
     * shown is 0. E.g. {1,2} logs "print() >>0>>[1, 2]<<".
     */
    public static <T> void printArray(T[] items) {
        if(items == null || items.length == 0) printNullMessage();
        else printValue(-1, Arrays.toString(items));
    }

    /**
     * Same output format as printArray, for primitive int arrays.
     */
    public static void printIntArray(int[] items) {
        if(items == null || items.length == 0) printNullMessage();
        else printValue(-1, Arrays.toString(items));
    }

    private static void printNullMessage() {
        debugLogger.error("print() items is null or length=0");
    }

    private static <T> void printValue(int index, T value) {
        printWithIndex("", index, value);
    }

    private static <T> void printWithIndex(String info, int index, T value) {
        // The index is printed one-based, so callers pass a zero-based position.
        debugLogger.info("print() "+info+">>"+(index+1)+">>"+value+"<<");
    }
}
