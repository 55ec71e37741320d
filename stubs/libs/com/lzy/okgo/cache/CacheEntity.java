// Stand-in for OkGo's cache entry (com.lzy.okgo.cache.CacheEntity): nothing is cached, so it holds nothing.
package com.lzy.okgo.cache;

public class CacheEntity<T> {
}
