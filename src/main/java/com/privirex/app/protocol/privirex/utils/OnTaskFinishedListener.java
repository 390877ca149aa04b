/*
 * Callback that receives a task's int code, its message and a typed result.
 */
package com.privirex.app.protocol.privirex.utils;

public interface OnTaskFinishedListener<T> {
    void onTaskFinished(int code, String message, T result);
}
