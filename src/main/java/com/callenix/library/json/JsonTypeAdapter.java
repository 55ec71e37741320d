package com.callenix.library.json;

import com.google.gson.JsonDeserializer;
import com.google.gson.JsonSerializer;

/**
 * 为指定类型自定义序列化和反序列化
 */
public interface JsonTypeAdapter<T> extends JsonSerializer<T>, JsonDeserializer<T> {
}
