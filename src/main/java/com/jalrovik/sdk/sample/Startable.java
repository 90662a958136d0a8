/*
 * Declares a single no-argument start() method, inherited by AiFaceContract.AiParamListener.
 */
package com.jalrovik.sdk.sample;

public interface Startable {

    void start();
}
