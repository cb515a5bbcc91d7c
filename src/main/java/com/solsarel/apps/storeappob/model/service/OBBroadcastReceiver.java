/*
 * A broadcast receiver with a public action string that senders can target. Its onReceive is
 * empty, so any broadcast it gets has no effect.
 */
package com.solsarel.apps.storeappob.model.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solsarel.apps.storeappob.controller.extension.utils.BasicUtils;

public class OBBroadcastReceiver extends BroadcastReceiver {

    public static final String ACTION = "com.solsarel.apps.storeappob.model.service.OBBroadcastReceiver";
    private final String _TAG = BasicUtils.getClassTag(OBBroadcastReceiver.class);

    @Override
    public void onReceive(Context context, Intent intent) {
    }

}
