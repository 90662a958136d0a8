/*
 * Stand-in for the app's backend: thrown by an action to answer {status: false, errMsg}, the
 * way the app's server refuses a request (the app shows errMsg).
 */
package com.rallefen.stubserver;

public class Fail extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public Fail(String errMsg) {
        super(errMsg);
    }
}
