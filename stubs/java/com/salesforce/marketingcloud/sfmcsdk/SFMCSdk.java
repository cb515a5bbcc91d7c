// Stand-in for the Salesforce Marketing Cloud SDK (not served): only the members this app calls.
package com.salesforce.marketingcloud.sfmcsdk;

import com.salesforce.marketingcloud.sfmcsdk.modules.ModuleInterface;
import com.salesforce.marketingcloud.sfmcsdk.modules.push.PushModuleInterface;
import com.salesforce.marketingcloud.sfmcsdk.modules.push.PushModuleReadyListener;

/**
 * Listeners are called back at once, on the caller's thread. The push module is handed to both
 * ready overloads of a PushModuleReadyListener, first as a ModuleInterface, then as itself.
 */
public class SFMCSdk {
    private static final SFMCSdk sdk = new SFMCSdk();

    private final Identity identity = new Identity();
    private final PushModuleInterface pushModule = new PushModuleInterface();

    public interface ReadyListener {
        void ready(SFMCSdk sdk);
    }

    public static void requestSdk(ReadyListener listener) {
        listener.ready(sdk);
    }

    public Identity getIdentity() {
        return identity;
    }

    public void mp(PushModuleReadyListener listener) {
        listener.ready((ModuleInterface) pushModule);
        listener.ready(pushModule);
    }

    public static class Identity {
        private String profileId;

        public void setProfileId(String profileId) {
            this.profileId = profileId;
        }

        public String getProfileId() {
            return profileId;
        }

        public String getRegistrationId() {
            return profileId;
        }
    }
}
