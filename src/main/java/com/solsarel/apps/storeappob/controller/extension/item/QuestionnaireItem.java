/*
 * Holds the single drawable resource id of one questionnaire entry; it is set in the constructor
 * and cannot change afterwards.
 */
package com.solsarel.apps.storeappob.controller.extension.item;

import androidx.annotation.DrawableRes;

public class QuestionnaireItem {
    @DrawableRes
    private final int itemImage;

    public QuestionnaireItem(@DrawableRes int itemImage) {
        this.itemImage = itemImage;
    }

    @DrawableRes
    public int getItemImage() {
        return itemImage;
    }
}
