/*
 * Holds a failed request's code, message and optional cause; only the message is exposed, through
 * toString.
 */
package com.callenix.library.net;

/**
 * 请求失败的信息，toString() 为显示给用户的文字
 */
public class ErrorResponese {
    private int code;
    private String msg;
    private Throwable throwable;

    public ErrorResponese(int code, String msg) {
        this(code, msg, null);
    }

    public ErrorResponese(int code, String msg, Throwable throwable) {
        this.code = code;
        this.msg = msg;
        this.throwable = throwable;
    }

    @Override
    public String toString() {
        // Null when the object was built with a null msg.
        return msg;
    }
}
