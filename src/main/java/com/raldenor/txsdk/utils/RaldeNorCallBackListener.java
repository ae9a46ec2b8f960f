/*
 * Single-method callback; delayCall always passes null as the argument.
 */
package com.raldenor.txsdk.utils;

/**
 * 回调接口
 */
public interface RaldeNorCallBackListener {
    void onCallback(Object param);
}
