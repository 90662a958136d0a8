package com.jalrovik.sdk.sample;

/**
 * ValueCallback
 * <p>
 * 接收一个值的回调
 */
public interface ValueCallback<T> {

    /**
     * Delivers one value of type T to whoever implements this.
     */
    void onValue(T value);
}
