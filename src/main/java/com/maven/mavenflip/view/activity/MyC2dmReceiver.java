/*
 * Forwards push broadcasts to PushGCMUtil and registers its listener with the context before every
 * dispatch. A REGISTRATION action reports either an error or the "registration_id" extra. A
 * RECEIVE action passes the "message" extra together with all extras. Other actions only trigger
 * listener registration.
 */
package com.maven.mavenflip.view.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.maven.common.push.PushGCMUtil;

public class MyC2dmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        PushGCMUtil.registerListener(context);
        if ("com.google.android.c2dm.intent.REGISTRATION".equals(intent.getAction())) {
            if (intent.hasExtra("error")) {
                PushGCMUtil.onPlayServiceError();
            } else {
                PushGCMUtil.onDeviceRegisted(intent.getStringExtra("registration_id"));
            }
        } else if ("com.google.android.c2dm.intent.RECEIVE".equals(intent.getAction())) {
            PushGCMUtil.onMessage(intent.getStringExtra("message"), intent.getExtras());
        }
    }
}
