// Stand-in for the Insider SDK (not served): only the members this app calls.
package com.useinsider.insider;

import android.content.Context;

import com.google.firebase.messaging.RemoteMessage;

public class Insider {
    public static final Insider Instance = new Insider();

    private RemoteMessage lastNotification;

    private Insider() { }

    public void handleFCMNotification(Context context, RemoteMessage message) {
        lastNotification = message;
    }

    public RemoteMessage getLastNotification() {
        return lastNotification;
    }
}
