package com.solsarel.apps.storeappob.event;

import android.os.Bundle;

/**
 * Event carrying a Bundle; getData returns null until setData is called.
 */
public class OBEvent
{
    private Bundle data;

    public OBEvent()
    {

    }

    public void setData(Bundle data)
    {
        this.data = data;
    }

    public Bundle getData()
    {
        return this.data;
    }
}
