/*
 * Lifecycle contract for a backup task runner: start, pause, resume, stop, rollback and final
 * release.
 */
package com.meizu.desktopbackup.modules.backup.process.processor;

public interface Processor {
    /**
     * 开始处理任务
     */
    void start();

    /**
     * 暂停任务
     */
    void pause();

    /**
     * 继续执行任务
     */
    void resume();

    /**
     * 停止任务
     */
    void stop();

    /**
     * 回退任务
     */
    void rollback();

    /**
     * 执行器释放
     */
    void release();
}
