/*
 * App-wide check of a response's code, returning whether it passes.
 */
package com.callenix.library.net;

/**
 * 全局的返回码判断，在回调自己的 parseStatus 之前执行
 */
public interface IResponseStatus {
    boolean parseStatus(BaseResponse response);
}
