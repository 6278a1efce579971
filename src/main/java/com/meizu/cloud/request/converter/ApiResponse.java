/*
 * Gson model of the server envelope: returnCode, returnMessage and returnValue map to code,
 * message and data. isSuccess is true only for code 200. The response converter and the mappers
 * use it to choose between returning data and throwing ResponseException. setValue is a second
 * name for setData.
 */
package com.meizu.cloud.request.converter;

import com.google.gson.annotations.SerializedName;

public class ApiResponse<T> implements BaseResponse<T> {
    public static final int SUCCESS_CODE = 200;

    @SerializedName("returnCode")
    private int code;

    @SerializedName("returnMessage")
    private String message;

    @SerializedName("returnValue")
    private T data;

    @Override
    public int getCode() {
        return code;
    }

    public void setCode(int returnCode) {
        this.code = returnCode;
    }

    @Override
    public String getMessage() {
        return message;
    }

    public void setMessage(String returnMessage) {
        this.message = returnMessage;
    }

    @Override
    public T getData() {
        return data;
    }

    public void setData(T returnValue) {
        this.data = returnValue;
    }

    public void setValue(T returnValue) {
        setData(returnValue);
    }

    @Override
    public boolean isSuccess(){
        return code == SUCCESS_CODE;
    }
}
