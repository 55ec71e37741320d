/*
 * Delegates JSON conversion to a swappable IJson, which starts as a Gson-backed implementation
 * created with the lazily built singleton. setGson replaces the converter for every later call on
 * the shared instance.
 */
package com.callenix.library;

import com.callenix.library.json.GsonJson;
import com.callenix.library.json.IJson;
import com.callenix.library.json.JsonTypeAdapter;

import java.lang.reflect.Type;

/**
 * <p>Description  : DFJson.</p>
 * <p>Function     ：json解析框架，默认使用Gson
 * 使用方法 DFJson.getInstance()即可使用
 * 通过 setGson(IJson) 替换实现类</p>
 */
public class DFJson {
    private static DFJson instance = null;
    private IJson mJson;

    private DFJson() {
        mJson = new GsonJson();
    }

    public static DFJson getInstance() {
        // The outer null check skips locking once the instance exists. The inner check stops two
        // threads that both saw null from building two instances.
        if (instance == null) {
            synchronized (DFJson.class) {
                if (instance == null) {
                    instance = new DFJson();
                }
            }
        }
        return instance;
    }

    /**
     * 替换json解析库
     *
     * @param json 实现IJson接口
     */
    public void setGson(IJson json) {
        this.mJson = json;
    }

    /**
     * 添加序列化 为指定类型创建一个自定义序列化转化器
     */
    public void addTypeAdapter(Type type, JsonTypeAdapter jsonTypeAdapter) {
        // Registers on whichever converter is current, so when replacing it, call setGson first
        // and then register adapters.
        mJson.addTypeAdapter(type, jsonTypeAdapter);
    }

    /**
     * 从json中获取类
     */
    public <T> T fromJson(String json, Type typeOfT) {
        // Use the Type overload for generic targets such as a parameterised list, where a Class
        // object cannot carry the element type.
        return mJson.fromJson(json, typeOfT);
    }

    /**
     * 从json中获取类
     */
    public <T> T fromJson(String json, Class<T> typeOfT) {
        return mJson.fromJson(json, typeOfT);
    }

    /**
     * Object转换为json
     *
     * @param src Object
     * @return json
     */
    public String toJson(Object src) {
        return mJson.toJson(src);
    }
}
