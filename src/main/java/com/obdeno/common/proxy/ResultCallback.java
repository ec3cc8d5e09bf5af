/*
 * Callback base with empty default hooks for start, progress, success, failure, events,
 * notifications and completion, so subclasses override only what they need.
 */
package com.obdeno.common.proxy;

public abstract class ResultCallback<T> {

    public void onFailure(T err) {
    }

    public void onStart() {

    }

    public void onProgress(int current, long total, boolean isUp) {
    }

    public void onSuccess(T response) {
        //默认空实现
    }

    public void onEvent(String json, String url) {
    }

    public void onComplete() {
    }

    public void onNotify(String bizType, String param) {}

}
