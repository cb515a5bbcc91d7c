// Stand-in for the Salesforce Marketing Cloud SDK (not served): only the members this app calls.
package com.salesforce.marketingcloud.sfmcsdk.modules;

public class ModuleInterface {
    private final ModuleIdentity moduleIdentity = new ModuleIdentity();

    public ModuleIdentity getModuleIdentity() {
        return moduleIdentity;
    }

    public static class ModuleIdentity {
        private String profileId;

        public void setProfileId(String profileId) {
            this.profileId = profileId;
        }

        public String getProfileId() {
            return profileId;
        }
    }
}
