/*
 * JSON conversion contract: register type adapters, parse text into a given type, and write an
 * object as text.
 */
package com.callenix.library.json;

import java.lang.reflect.Type;

/**
 * json解析框架的接口，DFJson 调用
 */
public interface IJson {
    void addTypeAdapter(Type type, JsonTypeAdapter jsonTypeAdapter);

    <T> T fromJson(String json, Type typeOfT);

    <T> T fromJson(String json, Class<T> typeOfT);

    String toJson(Object src);
}
