package com.maven.mavenflip.view.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MyC2dmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
