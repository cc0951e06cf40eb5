/*
 * Forwards tagged messages to android.util.Log at info and error level.
 */
package cn.norrovia.base;

import android.util.Log;

public class ULLog {

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }
}
