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
}
