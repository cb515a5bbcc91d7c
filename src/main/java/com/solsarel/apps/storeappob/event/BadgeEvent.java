/*
 * Carries which badge, notification or cart, an event concerns; badgeType is null when the
 * no-argument constructor is used.
 */
package com.solsarel.apps.storeappob.event;

public class BadgeEvent
{
    public enum Type
    {
        NOTIFICATION, CART;
    }

    public Type badgeType;

    public BadgeEvent()
    {

    }

    public BadgeEvent(Type badgeType)
    {
        this.badgeType = badgeType;
    }
}
