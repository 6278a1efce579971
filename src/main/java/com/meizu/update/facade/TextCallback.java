package com.meizu.update.facade;

/**
 * Receives fetched text; what is one of the TEXT_TYPE constants below.
 */
public interface TextCallback {
    /** 文本1类型 */
    public static final int TEXT_TYPE_A = 0;

    /** 文本2类型 */
    public static final int TEXT_TYPE_B = 1;
    
    /** 文本3类型 */
    public static final int TEXT_TYPE_C = 2;

    /**
     * 文本的结果回调
     * 
     * @param what
     *            文本类型
     * @param message
     *            文本内容
     */
    void onTextResult(int what, String message);
}
