/*
 * A BroadcastReceiver that passes the purchases-updated broadcast on to the one listener it was
 * built with, without reading the intent's contents. Registering it for ACTION is done outside
 * this class.
 */
package com.maven.mavenflip.util.util_iab;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Tells its listener when the store broadcasts that the user's purchases changed.
 */
public class IabBroadcastReceiver extends BroadcastReceiver {

    public interface IabBroadcastListener {
        void receivedBroadcast();
    }

    public static final String ACTION = "com.android.vending.billing.PURCHASES_UPDATED";

    private final IabBroadcastListener listener;

    public IabBroadcastReceiver(IabBroadcastListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null listener turns every broadcast into a no-op instead of a crash.
        if (listener != null) {
            listener.receivedBroadcast();
        }
    }
}
