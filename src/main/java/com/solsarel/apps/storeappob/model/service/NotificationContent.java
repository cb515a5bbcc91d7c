/*
 * Holds the display data of one push notification: title, subtitle, body, image Uri, message id
 * and link. All fields are final and are set once in the constructor, which checks nothing, so any
 * of them may be null; the getters return them unchanged.
 */
package com.solsarel.apps.storeappob.model.service;

import android.net.Uri;

/**
 * Content of one push notification. link holds the "_od" payload value, which the notification
 * tap passes on as WEB_DEEP_LINK.
 */
public class NotificationContent
{
    private final String title;
    private final String subtitle;
    private final String content;
    private final Uri imageUrl;
    private final String mid;
    private final String link;

    /**
     * The last parameter, od, is stored as link, so getLink returns exactly the value the caller
     * passed here.
     */
    public NotificationContent(String title, String subTitle, String content, Uri imageUrl, String mid, String od)
    {
        this.title = title;
        this.subtitle = subTitle;
        this.content = content;
        this.imageUrl = imageUrl;
        this.mid = mid;
        this.link = od;
    }

    public String getTitle()
    {
        return this.title;
    }

    public String getSubtitle()
    {
        return this.subtitle;
    }

    public String getContent()
    {
        return this.content;
    }

    public Uri getImageUrl()
    {
        return this.imageUrl;
    }

    public String getMid()
    {
        return this.mid;
    }

    public String getLink()
    {
        return this.link;
    }
}
