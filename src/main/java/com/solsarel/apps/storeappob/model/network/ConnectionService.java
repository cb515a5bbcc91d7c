/*
 * Watches the device's default network through ConnectivityManager and reports each change as a
 * boolean to a caller-supplied NetworkStateMonitor. getConnectionService does a one-time check of
 * the active network, reporting false only when it has no capabilities, then registers a callback
 * that reports true on onAvailable and false on onLost. unregisterNetworkCallback relies on
 * getConnectionService having run first, since that is the only place the manager and callback are
 * set. NetworkStatusModel is a process-wide holder of a LiveData<Boolean> for sharing network
 * status.
 */
package com.solsarel.apps.storeappob.model.network;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.util.Log;

import androidx.lifecycle.MutableLiveData;

import com.solsarel.apps.storeappob.controller.extension.DeepLinkManager;
import com.solsarel.apps.storeappob.controller.extension.utils.BasicUtils;

import javax.inject.Singleton;

public class ConnectionService {

    public final static String AVAILABLE = "AVAILABLE";

    public final static String UNAVAILABLE = "UNAVAILABLE";

    private final String _TAG = BasicUtils.getClassTag(ConnectionService.class);

    /**
     * Assigned only in getConnectionService, before the callback is created, so it is set whenever
     * networkCallback is non-null.
     */
    private ConnectivityManager connectivityManager;

    /**
     * Built once and reused, so later calls keep the monitor captured by the first call.
     */
    private ConnectivityManager.NetworkCallback networkCallback;

    @SuppressLint("MissingPermission")
    public void getConnectionService(Context context, NetworkStateMonitor networkStateMonitor) {
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // A null result means there is no usable active network, which is reported as false right
        // away. A connected network is not reported here; true comes only from onAvailable.
        NetworkCapabilities netWorkCaps = connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork());
        if (netWorkCaps == null) {
            networkStateMonitor.setNetworkState(false);
        }

        if (networkCallback == null) {
            networkCallback = new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    Log.v(_TAG, "isConnected -> (CallBack Method: ConnectivityManager.NetworkCallback) onAvailable -> network is available.");
                    networkStateMonitor.setNetworkState(true);
                }

                @Override
                public void onLost(Network network) {
                    // The exception is thrown only to be caught and logged with its fixed message;
                    // the finally block reports the loss regardless.
                    try {
                        Log.v(_TAG, "isConnected -> (CallBack Method: ConnectivityManager.NetworkCallback) onLost -> network is unavailable");
                        throw new NoConnectivityException();
                    } catch (NoConnectivityException e) {
                        Log.v(_TAG, String.format("isConnected -> (CallBack Method: ConnectivityManager.NetworkCallback) onLost -> %s", e.getMessage()));
                        e.printStackTrace();
                    } finally {
                        networkStateMonitor.setNetworkState(false);
                    }
                }
            };
        }

        // Registration happens on every call, with the same callback object each time.
        connectivityManager.registerDefaultNetworkCallback(networkCallback);
    }

    /**
     * Does nothing if getConnectionService was never called. Any exception from the system call is
     * swallowed, so calling this repeatedly does not crash.
     */
    public void unregisterNetworkCallback() {
        if (networkCallback != null) {
            try {
                Log.v(_TAG, "unregisterNetworkCallback -> unregister network callback events.");
                connectivityManager.unregisterNetworkCallback(networkCallback);
            } catch (Exception ignore) {
            }
        }
    }

    public interface NetworkStateMonitor {
        void setNetworkState(boolean networkState);
    }

    /**
     * Lazily created single instance with a private constructor. Its LiveData has no value until
     * something posts one.
     */
    public static class NetworkStatusModel {

        private static NetworkStatusModel _instance = null;

        private final MutableLiveData<Boolean> observer = new MutableLiveData<>();

        /**
         * Double-checked lazy creation: the outer null check skips locking once the instance
         * exists, and the inner check stops two threads that both saw null from creating two
         * instances.
         */
        @Singleton
        public static NetworkStatusModel getInstance() {
            if (_instance == null) {
                synchronized (DeepLinkManager.class) {
                    if (_instance == null) {
                        _instance = new NetworkStatusModel();
                    }
                }
            }
            return _instance;
        }

        private NetworkStatusModel() {
        }

        public MutableLiveData<Boolean> getLiveNetworkStatus() {
            return observer;
        }
    }
}
