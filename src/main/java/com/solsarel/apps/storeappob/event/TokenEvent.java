/*
 * Carries one hasToken flag, which is false by default as a Java boolean field.
 */
package com.solsarel.apps.storeappob.event;

public class TokenEvent
{
    public boolean hasToken;

    public TokenEvent()
    {

    }

    public TokenEvent(boolean hasToken)
    {
        this.hasToken = hasToken;
    }
}
