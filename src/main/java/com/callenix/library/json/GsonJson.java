/*
 * Converts objects to and from JSON with one Gson instance that gains each type adapter added to
 * it.
 */
package com.callenix.library.json;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * IJson built on Gson.
 */
public class GsonJson implements IJson {
    private Gson gson = new Gson();

    @Override
    public void addTypeAdapter(Type type, JsonTypeAdapter jsonTypeAdapter) {
        // A Gson object cannot be changed after creation, so it is rebuilt here. newBuilder copies
        // the current settings, so earlier adapters stay in force; a new adapter affects only
        // calls made afterwards.
        gson = gson.newBuilder().registerTypeAdapter(type, jsonTypeAdapter).create();
    }

    @Override
    public <T> T fromJson(String json, Type typeOfT) {
        return gson.fromJson(json, typeOfT);
    }

    @Override
    public <T> T fromJson(String json, Class<T> typeOfT) {
        return gson.fromJson(json, typeOfT);
    }

    @Override
    public String toJson(Object src) {
        return gson.toJson(src);
    }
}
