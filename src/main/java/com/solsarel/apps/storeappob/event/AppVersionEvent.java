/*
 * Carries one flag saying whether an app update is needed; it stays false unless the second
 * constructor sets it.
 */
package com.solsarel.apps.storeappob.event;

public class AppVersionEvent
{
    public boolean needToUpdate = false;

    public AppVersionEvent()
    {

    }

    public AppVersionEvent(boolean needToUpdate)
    {
        this.needToUpdate = needToUpdate;
    }
}
