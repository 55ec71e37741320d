package com.ralrobex.automaticdial.utils;

import com.callenix.library.DFJson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * JSON to beans and lists, through the library's DFJson.
 */
public class GsonUtil {

    public static <T> T GsonToBean(String json, Class<T> cls) {
        return DFJson.getInstance().fromJson(json, cls);
    }

    public static <T> List<T> GsonToList(String json, Class<T> cls) {
        return DFJson.getInstance().fromJson(json, TypeToken.getParameterized(List.class, cls).getType());
    }
}
