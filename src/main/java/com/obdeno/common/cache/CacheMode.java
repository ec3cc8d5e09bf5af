/*
 * Names three cache modes; CacheMethod's mode string defaults to the first one's name.
 */
package com.obdeno.common.cache;

public enum CacheMode {
    OutlineFirst,

    OnlineFirst,

    Both;

}
