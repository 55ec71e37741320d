/*
 * Fluent builder for request parameter maps. init creates an empty map, put and remove return the
 * same instance for chaining, and build hands back the map itself.
 */
package com.callenix.library.net;

import java.util.HashMap;

/**
 * Map<String ,Object> 转换类
 **/

public class MapParams {
    private HashMap<String, Object> params;

    private MapParams() {
        params = new HashMap<>();
    }

    public static MapParams init() {
        return new MapParams();
    }

    public MapParams put(String key, Object vaule) {
        params.put(key, vaule);
        return this;
    }

    public MapParams remove(String key) {
        params.remove(key);
        return this;
    }

    public HashMap<String, Object> build() {
        return params;
    }
}
