/*
 * Records the type of the connected network each time a broadcast arrives, choosing Wi-Fi over
 * mobile data when both are connected.
 */
package com.brisato.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectionChangeReceiver extends BroadcastReceiver {
    private static final String TAG = ConnectionChangeReceiver.class.getSimpleName();
    /**
     * Holds ConnectivityManager.TYPE_WIFI, TYPE_MOBILE, or -1 after the latest broadcast.
     */
    private int type;

    @Override
    public void onReceive(Context context, Intent intent) {
        // The field is reset to -1 first, so when neither Wi-Fi nor mobile is connected it reads
        // -1 instead of keeping the previous type.
        this.type = -1;
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mobile = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (wifi != null && wifi.getState() == NetworkInfo.State.CONNECTED) {
            this.type = ConnectivityManager.TYPE_WIFI;
        } else if (mobile != null && mobile.getState() == NetworkInfo.State.CONNECTED) {
            this.type = ConnectivityManager.TYPE_MOBILE;
        }
    }
}
