// Stand-in for the Salesforce Marketing Cloud SDK (not served): only the members this app calls.
package com.salesforce.marketingcloud.sfmcsdk.modules.push;

import com.salesforce.marketingcloud.sfmcsdk.modules.ModuleInterface;

public interface PushModuleReadyListener {
    void ready(ModuleInterface module);

    void ready(PushModuleInterface module);
}
