package com.brisato.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectionChangeReceiver extends BroadcastReceiver {
    private static final String TAG = ConnectionChangeReceiver.class.getSimpleName();
    private int type;

    @Override
    public void onReceive(Context context, Intent intent) {
        this.type = -1;
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService("connectivity");
        NetworkInfo wifi = connectivityManager.getNetworkInfo(1);
        NetworkInfo mobile = connectivityManager.getNetworkInfo(0);
        if (wifi != null && wifi.getState() == NetworkInfo.State.CONNECTED) {
            this.type = 1;
        } else if (mobile != null && mobile.getState() == NetworkInfo.State.CONNECTED) {
            this.type = 0;
        }
    }
}
