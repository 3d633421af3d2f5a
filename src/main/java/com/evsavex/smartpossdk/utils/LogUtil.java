package com.evsavex.smartpossdk.utils;

import android.util.Log;

public class LogUtil {
    /** Logs an error under the class's simple name. */
    public static void se(Class<?> cls, String msg) {
        Log.e(cls.getSimpleName(), msg);
    }
}
