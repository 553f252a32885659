package com.VELROTIA.bpsim.Utilities;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Networking {

    Context mContext;

    public Networking(Context context) {
        mContext = context;
    }

    /**
     * Returns true only for a connected Wi-Fi network; other connection types, and a device with
     * no Wi-Fi, count as false.
     */
    public boolean hasWifiConnection() {
        ConnectivityManager connManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return mWifi != null && mWifi.isConnected();

    }
}
