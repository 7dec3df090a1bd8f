/*
 * Stand-in for OkGo's CacheMode (OkGo is not served here): the one mode the app asks for.
 */
package com.lzy.okgo.cache;

public enum CacheMode {
    NO_CACHE
}
