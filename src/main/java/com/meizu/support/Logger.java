package com.meizu.support;

/**
 * 定义日志记录器的功能
 */
public interface Logger {
    /**
     * 输出详细信息
     * @param tag 类名
     * @param msg 输出的信息
     */
    void logVerbose(String tag, String msg);

    /**
     * 输出调试信息
     * @param tag 类名
     * @param msg 输出的信息
     */
    void logDebug(String tag, String msg);

    /**
     * 输出有用的信息，告诉开发者发生了什么
     * @param tag 类名
     * @param msg 输出的信息
     */
    void logInfo(String tag, String msg);

    /**
     * 错误信息
     * @param tag 类名
     * @param msg 输出的信息
     */
    void logError(String tag, String msg);

    /**
     * 输出异常信息
     * @param tag 类名
     * @param msg 输出的信息
     * @param throwable 异常
     */
    void logException(String tag, String msg, Throwable throwable);

    /**
     * 设置日志处理器的最大日志长度
     * @param maxSize 最大日志长度
     */
    void setMaxSize(long maxSize);

    /**
     * 设置日志的保存等级
     * @param logLevel 日志等级
     */
    void setLogLevel(int logLevel);

    /**
     * 设置日志保存的目录
     * @param path 日志保存的目录
     */
    void setLogPath(String path);

    /**
     * 是否开启日志处理器
     * @param enabled true 开启，false 关闭
     */
    void setEnabled(boolean enabled);

    /**
     * Turns echoing of log records to the console on or off; LoggerProxy.init switches it on only
     * for debuggable builds.
     */
    void setConsoleOutput(boolean consoleOutput);

    /**
     * Reports whether logging is switched on; CrashLogHandler switches it off after a crash.
     */
    boolean isEnabled();
}
