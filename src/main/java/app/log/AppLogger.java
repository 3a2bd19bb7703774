/*
 * Provides named loggers, cached by upper-cased name, each with two output paths. The tag-style
 * methods (d, i, e, w, v, error and info with a tag, error(String), info(String), error2 with a
 * throwable) go through print to the LogWriter, which is an AndroidLogWriter unless one is given.
 * The record methods (debug(String), info2, error2(String), info and error with a throwable) go
 * through logRecord, which writes to a dated file via a java.util.logging FileHandler, or falls
 * back to the print path when file logging is off. logRecord rolls the file over when the date
 * string changes, and both paths are synchronized on the instance.
 */
package app.log;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.logging.ConsoleHandler;
import java.util.logging.FileHandler;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

public class AppLogger implements LogApi {

    /**
     * Maps the upper-cased, normalized name to its logger. Every read and write holds this map's
     * own monitor.
     */
    private static final HashMap<String, LogApi> instances = new HashMap<String, LogApi>();
	private boolean enabled = true;
	private boolean fileEnabled = true;// 文件模式是否启用
	private String tag = AppLogger.DEFAULT_NAME;
	private LogWriter writer;// 日志输出模式
	/**
	 * Date string (yyyy-MM-dd) of the current log file. logRecord compares it with today's string
	 * to decide on rollover.
	 */
	private String date = "";

	/**
	 * Set by normalizeDir from the base directory: a backslash when the path contains one,
	 * otherwise a slash. It is then reused for the tag and date folders.
	 */
	private String separator = "/";// 目录分隔符

	/**
	 * 默认构造方法
	 * 
	 * @param name
	 *            日志名称
	 * @param enabled
	 *            若为FALSE，则跳过一切执行
	 * @param fileEnabled
	 *            记否启用文件日志
	 * @param writer
	 *            自定义日志
	 */
	private AppLogger(String name, boolean enabled, boolean fileEnabled, LogWriter writer) {
		this.enabled = enabled;
		this.tag = normalizeTag(name);
		this.writer = writer;
		this.date = LogUtils.getDateString();// 日志创建日期
		this.fileEnabled = fileEnabled;
		// The writer must exist before createFileHandler runs below. The file path comes from
		// writer.getDir(), and a handler failure is reported through print to the writer.
		if (this.writer == null) {
			initDefaultWriter();
		}
		javaLogger = Logger.getLogger(tag);
		if (fileEnabled) {
			javaLogger.addHandler(createFileHandler());
		}
	}

	private String getLogFilePath() {
		// normalizeDir runs first in this expression, so it sets separator before separator is
		// read. For base dir "/a/b", tag "ILog" and date string D, the result is
		// "/a/b/ILog/D/D.txt".
		String logDir = normalizeDir(getBaseDir()) + tag + separator + date + separator;
		new File(logDir).mkdirs();
		String filePath = logDir + date + ".txt";
		File file = new File(filePath);
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return filePath;
	}

	/**
	 * 创建日志处理器
	 * 
	 * @return
	 */
	private Handler createFileHandler() {
		Handler handler = null;
		try {
			// Appends to the day's file if it already exists. On any failure, file logging is
			// turned off for this logger and a ConsoleHandler is attached instead, so later
			// rollovers add no file handler.
			handler = new FileHandler(getLogFilePath(), true);
			handler.setLevel(Level.INFO);
			handler.setFormatter(new LogFormatter());
			setFileEnabled(true);
		} catch (Exception e) {
			e(tag, "初始化日志控制器失败，原因是：" + e.getMessage());
			setFileEnabled(false);// 自动禁用文件功能
			handler = new ConsoleHandler();// 使用console处理器
		}
		return handler;
	}

	private void initDefaultWriter() {
		// 默认使用Android日志作为输出模式
		writer = new AndroidLogWriter();
	}

	private String formatRecord(String level, String msg, Throwable ex) {
		String trace = LogUtils.getStackTraceString(ex);
		// An empty level falls back to the logger's level name, but every caller passes INFO,
		// DEBUG or ERROR. Because getStackTraceString returns "" for null, the line break is
		// always appended: ("INFO", "hi", null) gives "INFO：hi\r\n".
		String lev1 = level == null || "".equals(level.trim()) ? javaLogger.getLevel().toString() : level;
		lev1 += "：";
		String msg1 = msg == null || "".equals(msg.trim()) ? "" : msg;
		return lev1 + msg1 + (trace != null ? "\r\n" + trace : "");
	}

	private Logger javaLogger = null;

	/**
	 * Detaches every handler from the java.util.logging logger. Used on rollover and by release.
	 */
	private void removeHandlers() {
		Handler[] handlers = javaLogger.getHandlers();
		if (handlers != null) {
			for (int i = 0; i < handlers.length; i++) {
				javaLogger.removeHandler(handlers[i]);
			}
		}
	}

	private static final String DEFAULT_NAME = "ILog";

	private static String normalizeTag(String name) {
		return name == null || "".equals(name.trim()) ? AppLogger.DEFAULT_NAME : name;
	}

	/**
	 * 根据日志名称，查找实例
	 * 
	 * @param name
	 * @return
	 */
	private static LogApi findInstance(String name) {
		// Normalizing and then upper-casing makes null, empty and blank names share the "ILOG"
		// key. "main" and "Main" share one logger.
		String key = normalizeTag(name).toUpperCase(Locale.CHINA);
		synchronized (instances) {
			return instances.get(key);
		}
	}

    private static class LogFormatter extends Formatter {
        @Override
        public String format(LogRecord record) {
            // Each file line is the GMT+8 time, a space, the record text and CRLF. The level is
            // already in the text from formatRecord.
            return LogUtils.getTimeString() + " "
                    + record.getMessage() + "\r\n";
        }
    }

	@Override
	public final void error2(String msg, Throwable ex) {
		error(tag, msg, ex);
	}

	@Override
    public void debug2(String msg) {
        d(tag, msg);
    }

	@Override
    public void info2(String msg) {
        logRecord("INFO", msg, null);
    }

    @Override
    public void error2(String msg) {
        logRecord("ERROR", msg, null);
    }

    @Override
	public final void d(String tag, String msg) {
		debug(tag, msg, null);
	}

	@Override
	public final void i(String tag, String msg) {
		info(tag, msg, null);
	}

	@Override
	public final void e(String tag, String msg) {
		error(tag, msg, null);
	}

	@Override
	public String getName() {
		return tag;
	}

	/**
	 * 获取基本存储目录
	 * 
	 * @return
	 */
	private String getBaseDir() {
		return writer.getDir();
	}

	public boolean isFileEnabled() {
		return fileEnabled;
	}

	/**
	 * 获取或创建一个日志实例
	 *
	 * @param name
	 *            实例名称
	 * @param enabled
	 *            若为FALSE，则跳过一切执行
	 * @param fileEnabled
	 *            是否启用文件日志
	 * @param writer
	 *            日志输出模式
	 * @return
	 * @throws IllegalArgumentException
	 */
    public static LogApi getInstance(final String name, boolean enabled, boolean fileEnabled,
                              LogWriter writer) throws IllegalArgumentException {

		// The second lookup runs inside the same lock as the put, so two callers that both saw
		// null cannot create two loggers for one name. Once a name is cached, the enabled,
		// fileEnabled and writer arguments of later calls are ignored.
		LogApi instance = AppLogger.findInstance(name);
		if (instance == null) {
			synchronized (instances) {
				instance = AppLogger.findInstance(name);
				if (instance == null) {
					instance = new AppLogger(name, enabled, fileEnabled, writer);
					// 缓存日志器实例
					instances.put(instance.getName().toUpperCase(Locale.CHINA), instance);
				}
			}
		}
		return instance;
	}

	/**
	 * 获取一个文件格式日志
	 * 
	 * @param name
	 *            唯一名称
	 * @param enabled
	 *            若为FALSE，则跳过一切执行
	 * @param fileEnabled
	 *            是否启用文件日志
	 * @return
	 */
    public static LogApi getInstance(String name, boolean enabled, boolean fileEnabled)
            throws IllegalArgumentException {
		return AppLogger.getInstance(name, enabled, fileEnabled, null);
	}

	@Override
	public final void error(String tag, String msg, Throwable ex) {
		print(tag, msg, ex, 'e');
	}

	@Override
	public final void logWarn(String tag, String msg, Throwable ex) {
		print(tag, msg, ex, 'w');
	}

	@Override
	public void debug(String msg) {
		logRecord("DEBUG", msg, null);
	}

	/**
	 * 记录
	 * 
	 * @param level
	 *            级别
	 * @param msg
	 *            信息
	 * @param ex
	 *            异常
	 */
	private synchronized void logRecord(String level, String msg, Throwable ex) {
		if (enabled) {
			// Rollover runs before the write, so the record lands in the file for today's date.
			// The notice about the new date goes through debug2 to the writer, not to the file.
			boolean isNextDay = rotateIfNewDay();// 是否跨天
			if (isNextDay) {
				debug2("日志跨天了，新的日期是：" + this.date);
			}
			if(isFileEnabled()){
				javaLogger.info(formatRecord(level, msg, ex));
			}else{//不启用文件日志
				// With file logging off, records go to the writer at level 'd'. AndroidLogWriter
				// prints only 'e', so with that writer they produce no Log output.
				debug2(formatRecord(level, msg, ex));
			}
		}
	}

	/**
	 * 是否跨天，若跨天则删除原来的处理器，创建新的处理器
	 * 
	 * @return true--跨天了，false--没跨天
	 */
	private boolean rotateIfNewDay() {
		try {
			// A null or different date string triggers rollover. Old handlers are removed and,
			// while file logging is still on, a handler for the new date's file is added.
			if (date == null || !date.equals(LogUtils.getDateString())) {// 日志跨天了
				date = LogUtils.getDateString();
				// 移除现有handler
				removeHandlers();
				// 添加新的处理器-即可生成当天的log文件
				if (isFileEnabled()) {
					javaLogger.addHandler(createFileHandler());
				}
				return true;
			}
		} catch (Exception e) {
			// Reports through error(String), which goes to print and not back into logRecord, so
			// rollover is not re-entered.
			error(LogUtils.getStackTraceString(e));
		}
		return false;
	}

	@Override
	public final void debug(String tag, String msg, Throwable ex) {
		print(tag, msg, ex, 'd');
	}

	@Override
	public final void info(String tag, String msg, Throwable ex) {
		print(tag, msg, ex, 'i');
	}

	@Override
	public final void info(String msg) {
		info(tag, msg, null);
	}

    @Override
    public final void error(String msg) {
        error(tag, msg, null);
    }

    @Override
	public final void v(String tag, String msg) {
		logVerbose(tag, msg, null);
	}

	@Override
	public final void w(String tag, String msg) {
		logWarn(tag, msg, null);
	}

	@Override
	public final void logVerbose(String tag, String msg, Throwable ex) {
		print(tag, msg, ex, 'v');
	}

	/**
	 * 输出日志
	 * 
	 * @param level
	 *            级别
	 * @param tag
	 *            分类
	 * @param msg
	 *            信息
	 * @param ex
	 *            异常
	 */
	private synchronized void print(String tag, String msg, Throwable ex, char level) {
		if (enabled) {
			// A blank tag falls back to this logger's name, and a null or blank message becomes ""
			// before reaching the writer.
			String classify = tag == null || "".equals(tag.trim()) ? this.tag : tag;
			String message = msg == null || "".equals(msg.trim()) ? "" : msg;
			writer.print(classify, message, ex, level);
		}
	}

	@Override
	public void release() {
		// After this the logger has no handler of its own until the next date change adds a file
		// handler again.
		removeHandlers();
	}

	@Override
	public void info(String msg, Throwable ex) {
		logRecord("INFO", msg, ex);
	}

	@Override
	public void error(String msg, Throwable ex) {
		logRecord("ERROR", msg, ex);
	}

	private void setFileEnabled(boolean fileEnabled) {
		this.fileEnabled = fileEnabled;
	}

	/**
	 * 规范目录路径格式
	 * 
	 * @param dir
	 * @return
	 */
	private String normalizeDir(String dir) {

		// Null, blank or separator-free paths become "/", so the log path then starts at the root.
		if (dir == null || "".equals(dir.trim()) || (dir.contains("\\") == false && dir.contains("/") == false)) {
			return "/";
		}
		// 判断分隔符
		if (dir.contains("\\")) {
			this.separator = "\\";
			dir.replace('/', '\\');
		} else {
			this.separator = "/";
		}
		// Appends the separator only when it is missing: "/a/b" becomes "/a/b/", while "/a/b/" is
		// kept as is.
		String suf = dir.substring(dir.length() - 1);
		if (this.separator.equals(suf) == false)
			dir += this.separator;

		File file = new File(dir);
		if (file.exists() == false) {
			file.mkdirs();
		}
		return dir;
	}

}
