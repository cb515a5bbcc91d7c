/*
 * Tags an event with one of four actions. There is no setter, so the action can only be given at
 * construction. The no-argument constructor leaves it null.
 */
package com.solsarel.apps.storeappob.event;

public class StyleUserEvent
{
    public enum ACTION
    {
        FOLLOW, EDITING_PROGRESS, STYLE, FAVORITE
    }

    private ACTION action;

    public StyleUserEvent()
    {

    }

    public StyleUserEvent(ACTION action)
    {
        this.action = action;
    }

    public ACTION getAction()
    {
        return this.action;
    }
}
