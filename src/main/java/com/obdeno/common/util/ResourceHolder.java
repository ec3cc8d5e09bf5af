package com.obdeno.common.util;

/** Something a screen holds and gives back when it closes. */
public interface ResourceHolder {
    void release();
}
