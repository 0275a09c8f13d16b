package br.com.jalvotix.protector.utils;

import android.util.Log;

/**
 * Log helper of the scan screens.
 */
public class AVLLog {

    private static final String TAG = "AVLSDK";

    public static void LOGD(String msg) {
        Log.d(TAG, msg);
    }

    public static void LOGE(String msg) {
        Log.e(TAG, msg);
    }
}
