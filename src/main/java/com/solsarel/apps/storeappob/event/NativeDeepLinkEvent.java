/*
 * Pairs a type string with a content id. Both start null with the no-argument constructor, and the
 * setters can fill or replace them later. The two-argument constructor sets both at once.
 */
package com.solsarel.apps.storeappob.event;

public class NativeDeepLinkEvent
{
    private String type;
    private String contentId;

    public NativeDeepLinkEvent()
    {

    }

    public NativeDeepLinkEvent(String type, String contentId)
    {
        this.type = type;
        this.contentId = contentId;
    }

    public void setType(String type)
    {
        this.type = type;
    }

    public void setContentId(String contentId)
    {
        this.contentId = contentId;
    }

    public String getType()
    {
        return type;
    }

    public String getContentId()
    {
        return contentId;
    }
}
