/*
 * Lets callers add settings to every image request of type T.
 */
package com.callenix.library.image;

/**
 * 图片请求的共用配置，在占位图和错误图之后执行
 */
public interface IRequestBuilder<T> {
    T applyBuilder(T builder);
}
