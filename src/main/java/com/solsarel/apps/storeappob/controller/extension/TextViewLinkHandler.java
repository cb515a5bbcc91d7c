/*
 * Extends LinkMovementMethod so that a tap on URLSpan text is handed to the abstract onLinkClick,
 * and each subclass decides what to do with the URL.
 */
package com.solsarel.apps.storeappob.controller.extension;

import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * Description: TextView link handler abstract
 */
public abstract class TextViewLinkHandler extends LinkMovementMethod {

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_UP) {
            int x = (int) event.getX();
            int y = (int) event.getY();
            // Converts the touch point from view coordinates to text-layout coordinates: the
            // padding is subtracted and the scroll offset added, so text that has been scrolled
            // still maps to the right character.
            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();
            x += widget.getScrollX();
            y += widget.getScrollY();
            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int offset = layout.getOffsetForHorizontal(line, x);
            URLSpan[] link = buffer.getSpans(offset, offset, URLSpan.class);
            if (link.length != 0)
                onLinkClick(link[0].getURL());
            // A finger lift is always consumed here, whether or not it hit a link, so the default
            // link handling of the parent class never runs on release. All other actions fall
            // through to super.
            return true;
        }
        return super.onTouchEvent(widget, buffer, event);
    }

    public abstract void onLinkClick(String url);
}
