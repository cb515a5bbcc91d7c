/*
 * Common image accessor pair that the style item classes implement over their own image field.
 */
package com.solsarel.apps.storeappob.controller.extension.item;

public interface IStyleItem {
    String getImage();

    void setImage(String imageUrl);
}
