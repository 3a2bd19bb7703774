package app.log;

/**
 * 日志输出模式，供打印机
 */
public interface LogWriter {
    /**
     * 存储目录
     * @return
     */
    String getDir();

    /**
     * 打印日志
     * @param tag
     * @param msg
     * @param ex
     * @param level
     */
    void print(String tag, String msg, Throwable ex,char level);

}
