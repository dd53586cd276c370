/*
 * Reports whether the active network uses a cellular, Wi-Fi or Ethernet transport; a null context,
 * a missing service or no capabilities gives false.
 */
package com.alrotix.animeshifter.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

public class NetworkUtils {
    
    public static boolean isInternetAvailable(Context context) {
        if (context == null) return false;
        
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            Network activeNetwork = cm.getActiveNetwork();
            NetworkCapabilities caps = cm.getNetworkCapabilities(activeNetwork);
            
            if (caps != null) {
                // Only the transport type is checked, not whether the network actually reaches the
                // internet.
                return caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                       caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                       caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET);
            }
        }
        return false;
    }
}
