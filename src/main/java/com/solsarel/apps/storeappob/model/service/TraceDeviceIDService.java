/*
 * A started service whose start only logs. When the user removes the app's task, onTaskRemoved
 * records a CLOSE_APP_OR_GO_BACKGROUND device log through AddDeviceLogRepo and then stops the
 * service. START_NOT_STICKY means the system does not restart it after killing it.
 */
package com.solsarel.apps.storeappob.model.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.solsarel.apps.storeappob.controller.extension.enumeration.DeviceIDEvent;
import com.solsarel.apps.storeappob.model.repository.common.AddDeviceLogRepo;

public class TraceDeviceIDService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind to this service; it is used only as a started
        // service.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("TraceDeviceIDService", "Service Started");
        return Service.START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("TraceDeviceIDService", "Service Destroyed");
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        Log.d("TraceDeviceIDService", "END");
        AddDeviceLogRepo addDeviceLogRepo = new AddDeviceLogRepo();
        addDeviceLogRepo.addDeviceLog(getApplicationContext(), DeviceIDEvent.CLOSE_APP_OR_GO_BACKGROUND);
        stopSelf();
    }
}
