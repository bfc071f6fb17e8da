/*
 * Stand-in for the push SDK's logger.
 */
package com.baidu.frontia.base.a.a;

import android.util.Log;

public class a {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
