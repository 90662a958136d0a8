/*
 * Derives the login-success broadcast action from the package name, e.g. a.b gives
 * a.b.im.loginsuccess; null before init.
 */
package com.rallefen.hmdoctor.chat.call;

import android.content.Context;

public class ImConfig {

    public static String loginSuccessAction ;

    public static void init(Context context){
        loginSuccessAction = context.getPackageName()+".im.loginsuccess";
    }

}
