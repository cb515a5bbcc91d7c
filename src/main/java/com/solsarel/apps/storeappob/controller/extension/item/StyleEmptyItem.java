/*
 * Style item for an empty state, holding an image and its explanatory text; the image goes through
 * the IStyleItem accessors.
 */
package com.solsarel.apps.storeappob.controller.extension.item;

public class StyleEmptyItem implements IStyleItem{
    private String emptyImage;//空白的照片
    private String emptyText;//空白在说明文时

    /**
     * Leaves both fields null until the setters run.
     */
    public StyleEmptyItem() {
    }

    public StyleEmptyItem(String emptyImage, String emptyText) {
        this.emptyImage = emptyImage;
        this.emptyText = emptyText;
    }

    @Override
    public String getImage() {
        return emptyImage;
    }

    @Override
    public void setImage(String image) {
        this.emptyImage = image;
    }

    public String getEmptyText() {
        return emptyText;
    }

    public void setEmptyText(String emptyText) {
        this.emptyText = emptyText;
    }
}
