/*
 * Two static helpers: one asks the ConnectivityManager whether a network is connected, and the
 * other passes the engine's update result through a new CheckInfoUnit.
 */
package br.com.jalvotix.protector.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import br.com.jalvotix.protector.info.CheckInfoUnit;

import com.cyroza.engine.AVLCheckUpdate;

public class Utils {

    /**
     * True when there is an active network and it is connected.
     */
    public static boolean checkNetWorkEnable(Context context) {
        ConnectivityManager manager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // getActiveNetworkInfo gives null when no network is active, which yields false here.
        return info != null && info.isConnected();
    }

    /**
     * Builds a CheckInfoUnit for the context, lets it read checkUpdate, then returns it.
     */
    public static CheckInfoUnit checkUpdateAnaly(Context context, AVLCheckUpdate checkUpdate) {
        CheckInfoUnit checkInfoUnit = new CheckInfoUnit(context);
        checkInfoUnit.analyInfo(checkUpdate);
        return checkInfoUnit;
    }
}
