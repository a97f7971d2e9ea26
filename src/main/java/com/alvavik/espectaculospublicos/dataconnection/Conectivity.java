/*
 * Offers two static checks of network reachability: one asks the system for the active network,
 * the other makes a real HTTP request.
 */
package com.alvavik.espectaculospublicos.dataconnection;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class Conectivity extends BroadcastReceiver {

    public Conectivity() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {

    }

    public static boolean getStatus(Context context) {

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (cm != null) {
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            // Returns true only when an active network exists and reports that it is connected; no
            // active network gives false.
            return networkInfo != null && networkInfo.isConnected();
        }
        return false;
    }

    public static boolean checkInternet() {

        try {
            HttpURLConnection urlc = (HttpURLConnection) (new URL("http://www.google.com").openConnection());
            urlc.setRequestProperty("User-Agent", "Test");
            urlc.setRequestProperty("Connection", "close");
            // The 5000 ms limit covers only opening the connection.
            urlc.setConnectTimeout(5000);
            urlc.connect();
            // Only an HTTP 200 counts as online; a redirect or error status returns false.
            boolean connected = urlc.getResponseCode() == 200;
            urlc.disconnect();
            return connected;
        } catch (IOException e) {
            // Any I/O failure, including a connect timeout, is logged and the method returns
            // false.
            Log.e("isOnline", "Fail to connect to Google");
        }

        return false;
    }

}
