/*
 * Style item holding a single image, exposed through the IStyleItem accessors.
 */
package com.solsarel.apps.storeappob.controller.extension.item;

public class StyleBasicMemberItem implements IStyleItem{
    private String emptyImage;//邀请加入会员的照片


    public StyleBasicMemberItem() {
    }

    public StyleBasicMemberItem( String emptyImage) {
        this.emptyImage = emptyImage;
    }

    @Override
    public String getImage() {
        return emptyImage;
    }

    /**
     * Writes the same field getImage reads, and no other setter exists for it.
     */
    public void setImage(String image) {
        this.emptyImage = image;
    }
}
