package app.log;

/**
 * 日志基本功能
 */
public interface LogApi {

	/**
	 * 内部记录错误信息
	 * 
	 * @param msg
	 * @param ex
	 */
	void error2(String msg, Throwable ex);

	/**
	 * 内部记录冗余信息
	 * 
	 * @param msg
	 */
	void debug2(String msg);

	/**
	 * 内部记录非通信信息
	 * 
	 * @param msg
	 */
	void info2(String msg);

	/**
	 * 内部记录错误信息
	 * 
	 * @param ex
	 */
	void error2(String ex);

	/**
	 * 写冗余格式日志
	 * 
	 * @param tag
	 * @param msg
	 */
	void d(String tag, String msg);

	/**
	 * 写非通信信息
	 * 
	 * @param tag
	 * @param msg
	 */
	void i(String tag, String msg);

	/**
	 * 记录普通错误信息
	 * 
	 * @param tag
	 * @param ex
	 * @param msg
	 */
	void error(String tag, String msg, Throwable ex);

	/**
	 * 记录普通错误信息
	 * 
	 * @param tag
	 * @param msg
	 */
	void e(String tag, String msg);

	/**
	 * 获取日志名称
	 * 
	 * @return
	 */
	String getName();

	/**
	 * 写非通信信息
	 * 
	 * @param msg
	 */
	void info(String msg);

	/**
	 * 释放资源
	 */
	void release();

	/**
	 * 记录普通冗余日志
	 * 
	 * @param tag
	 * @param msg
	 */
	void v(String tag, String msg);

	/**
	 * 记录普通警告信息
	 * 
	 * @param tag
	 * @param msg
	 */
	void w(String tag, String msg);

	/**
	 * 写冗余格式日志
	 * 
	 * @param msg
	 */
	void debug(String msg);

	/**
	 * 写非通信信息
	 * 
	 * @param tag
	 * @param msg
	 * @param ex
	 */
	void info(String tag, String msg, Throwable ex);

	/**
	 * 写冗余格式日志
	 * 
	 * @param tag
	 * @param msg
	 * @param ex
	 */
	void debug(String tag, String msg, Throwable ex);

	/**
	 * 写非通信信息
	 * 
	 * @param msg
	 * @param ex
	 */
	void info(String msg, Throwable ex);

	/**
	 * 记录普通错误信息
	 * 
	 * @param msg
	 * @param ex
	 */
	void error(String msg, Throwable ex);

	/**
	 * 记录普通错误信息
	 * 
	 * @param msg
	 */
	void error(String msg);

	/** 记录警告信息 */
	void logWarn(String tag, String msg, Throwable ex);

	/** 记录冗余信息 */
	void logVerbose(String tag, String msg, Throwable ex);

	// Other names that callers use for the same levels.
	default void print(String msg) { info(msg); }
	default void log(String msg) { info(msg); }
	default void log(String msg, Throwable ex) { info(msg, ex); }
	default void log(String tag, String msg, Throwable ex) { info(tag, msg, ex); }
	default void logMessage(String msg) { info(msg); }
	default void logTagged(String tag, String msg) { i(tag, msg); }
	default void info(String tag, String msg) { i(tag, msg); }
	default void d(String msg) { debug(msg); }
	default void debug(String tag, String msg) { d(tag, msg); }
	default void e(String msg) { error(msg); }
	default void e(String tag, String msg, Throwable ex) { error(tag, msg, ex); }
	default void error(String tag, String msg) { e(tag, msg); }
	default void logError(String msg) { error(msg); }
	default void logError(String tag, String msg) { e(tag, msg); }
	default void logError(String tag, String msg, Throwable ex) { error(tag, msg, ex); }
	default void logException(String msg, Throwable ex) { error(msg, ex); }
	default void logException(String tag, String msg, Throwable ex) { error(tag, msg, ex); }
	default void printError(String msg, Throwable ex) { error(msg, ex); }
	default void printError(String tag, String msg, Throwable ex) { error(tag, msg, ex); }
	default void printTaggedError(String tag, String msg, Throwable ex) { error(tag, msg, ex); }
	default void printException(String tag, String msg, Throwable ex) { error(tag, msg, ex); }
	default void exception(String tag, String msg, Throwable ex) { error(tag, msg, ex); }
	default void fatal(String msg) { error(msg); }
	default void warn(String msg) { w(null, msg); }
	default void warn(String tag, String msg, Throwable ex) { logWarn(tag, msg, ex); }
	default void verbose(String tag, String msg) { v(tag, msg); }
	default void verbose(String tag, String msg, Throwable ex) { logVerbose(tag, msg, ex); }
}
