/*
 * Singleton holding two LiveData channels for deep links: one carries a web URL string and the
 * other a NativeDeepLinkEvent. The getters hand out the same mutable instances, so producers post
 * to them and observers watch them directly.
 */
package com.solsarel.apps.storeappob.controller.extension;

import androidx.lifecycle.MutableLiveData;

import com.solsarel.apps.storeappob.event.NativeDeepLinkEvent;

import javax.inject.Singleton;

public class DeepLinkManager {

    private final MutableLiveData<String> liveWebUrl = new MutableLiveData<>();
    
    private final MutableLiveData<NativeDeepLinkEvent> liveNativeUrl = new MutableLiveData<>();

    public static volatile DeepLinkManager _instance;
    private DeepLinkManager() {}

    @Singleton
    public static DeepLinkManager getInstance() {
        if (_instance == null) {
            synchronized (DeepLinkManager.class) {
                if (_instance == null) {
                    _instance = new DeepLinkManager();
                }
            }
        }
        return _instance;
    }

    public MutableLiveData<String> getLiveWebUrl() {
        return liveWebUrl;
    }

    public MutableLiveData<NativeDeepLinkEvent> getLiveNativeUrl() {
        return liveNativeUrl;
    }

}
