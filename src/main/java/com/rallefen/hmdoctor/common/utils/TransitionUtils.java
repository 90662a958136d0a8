/*
 * Plays the page forward and back transitions by forwarding to the methods of the same name in
 * DateUtils2.
 */
package com.rallefen.hmdoctor.common.utils;

import android.app.Activity;

/**
 * 页面切换动画（与DateUtils2中的同名方法相同）
 */
public class TransitionUtils {

    public static void playForwardTransition(Activity activity) {
        DateUtils2.playForwardTransition(activity);
    }

    public static void playBackTransition(Activity activity) {
        DateUtils2.playBackTransition(activity);
    }
}
