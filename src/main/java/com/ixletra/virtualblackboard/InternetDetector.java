/*
 * Reports whether the mobile or the Wi‑Fi network is connected, using the Context given at
 * construction to reach the ConnectivityManager.
 */
package com.ixletra.virtualblackboard;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Check internet connection is available or not
 */
public class InternetDetector {
    /**
     * Kept only so each check can fetch the connectivity service again.
     */
    private Context mcontext;

    public InternetDetector(Context context) {
        this.mcontext = context;
    }

    public boolean checkMobileInternetConn() {
        ConnectivityManager connectivityManager =(ConnectivityManager)
                                                     mcontext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no ConnectivityManager available, the method reports no connection.
        if (connectivityManager != null) {
            NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            // Either network being connected is enough; a device may lack one of them
            if ((mobileInfo != null && mobileInfo.isConnected()) || (wifiInfo != null && wifiInfo.isConnected())) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }
}
