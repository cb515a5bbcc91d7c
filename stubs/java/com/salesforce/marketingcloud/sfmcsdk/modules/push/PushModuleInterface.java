// Stand-in for the Salesforce Marketing Cloud SDK (not served): only the members this app calls.
package com.salesforce.marketingcloud.sfmcsdk.modules.push;

import com.google.firebase.messaging.RemoteMessage;
import com.salesforce.marketingcloud.sfmcsdk.modules.ModuleInterface;

public class PushModuleInterface extends ModuleInterface {
    private final PushMessageManager pushMessageManager = new PushMessageManager();

    public PushMessageManager getPushMessageManager() {
        return pushMessageManager;
    }

    public static class PushMessageManager {
        private RemoteMessage lastMessage;

        public void handleMessage(RemoteMessage message) {
            lastMessage = message;
        }

        public RemoteMessage getLastMessage() {
            return lastMessage;
        }
    }
}
