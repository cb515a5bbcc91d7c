/*
 * Carries one promiseId string, which is null unless the second constructor supplies it.
 */
package com.solsarel.apps.storeappob.event;

public class ScanPromiseIdEvent
{
    public String promiseId;

    public ScanPromiseIdEvent()
    {

    }

    public ScanPromiseIdEvent(String promiseId)
    {
        this.promiseId = promiseId;
    }
}
