/*
 * Reports whether there is connectivity, leaning toward true when it cannot check: a null context
 * or a missing ConnectivityManager counts as connected.
 */
package com.maven.noticias.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Verifica se ha conexao com a internet
 */
public class NetworkHelper {

    public static boolean isConnected( Context context ) {

        if(context == null)
            return true;

        boolean result = true;
        ConnectivityManager connectivityManager =  (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // Once a manager exists, true requires an active network that is both connected and
        // available; no active network gives false.
        if (connectivityManager != null) {
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            if (activeNetworkInfo != null) {
                result = activeNetworkInfo.isConnected();

                if ( !activeNetworkInfo.isAvailable() ) {
                    result = false;
                }
            }
            if (activeNetworkInfo == null)
                result = false;
        }

        return result;
    }
}
