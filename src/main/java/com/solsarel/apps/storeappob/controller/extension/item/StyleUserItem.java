/*
 * Style item holding an image address and the height to show it at, with the image reached through
 * the IStyleItem accessors.
 */
package com.solsarel.apps.storeappob.controller.extension.item;

public class StyleUserItem  implements IStyleItem{
    private String imageUrl;//要显示的图片的地址
    private int height;//显示的图片的高度

    /**
     * Leaves imageUrl null and height 0, so getHeight returns 0 until setHeight or the
     * two-argument constructor supplies a value.
     */
    public StyleUserItem() {
    }

    public StyleUserItem(String imageUrl, int height) {
        this.imageUrl = imageUrl;
        this.height = height;
    }

    @Override
    public String getImage() {
        return imageUrl;
    }

    @Override
    public void setImage(String image) {
        imageUrl = image;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
