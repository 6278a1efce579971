package com.meizu.desktopbackup.modules.restore.process.processor;

/**
 * @description 处理器
 */
public interface Processor {

    /**
     * 开始
     */
    void start();

    /**
     * 暂停
     */
    void pause();

    /**
     * 恢复
     */
    void resume();

    /**
     * 停止
     */
    void stop();

    /**
     * 重新开始
     */
    void restart();

    /**
     * 销毁
     */
    void dispose();


}
