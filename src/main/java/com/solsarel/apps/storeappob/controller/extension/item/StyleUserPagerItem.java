/*
 * Immutable data for one style-user pager page: an image resource, a title, a description and the
 * ComponentStyleButton.Status given for editing. Every value is stored exactly as passed to the
 * constructor.
 */
package com.solsarel.apps.storeappob.controller.extension.item;

import androidx.annotation.DrawableRes;

import com.solsarel.apps.storeappob.view.ComponentStyleButton;

public class StyleUserPagerItem {
    @DrawableRes
    private final int imageRes;
    private final String title;
    private final String description;
    /**
     * Stored as given, with no null check.
     */
    private final ComponentStyleButton.Status editStatus;

    public StyleUserPagerItem(@DrawableRes int imageRes, String title, String description, ComponentStyleButton.Status editStatus) {
        this.imageRes = imageRes;
        this.title = title;
        this.description = description;
        this.editStatus = editStatus;
    }

    @DrawableRes
    public int getImageRes() {
        return imageRes;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public ComponentStyleButton.Status getEditStatus() {
        return editStatus;
    }
}
