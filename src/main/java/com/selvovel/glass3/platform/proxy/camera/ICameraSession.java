/*
 * Carries the callback that hands frames from the proxy to each session.
 */
package com.selvovel.glass3.platform.proxy.camera;

interface ICameraSession {

    interface onDateCallBack{
         void onFrame(final byte[] dateData);
    }
}
