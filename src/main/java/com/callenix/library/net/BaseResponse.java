/*
 * Body wrapper whose fields are filled from JSON; getStatus returns the code field and getMessage
 * the msg field.
 */
package com.callenix.library.net;

/**
 * 服务器返回的数据 {"code": int, "msg": String, "data": T}
 */
public class BaseResponse<T> {
    private int code;
    private String msg;
    private T data;

    public int getStatus() {
        return code;
    }

    public String getMessage() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
