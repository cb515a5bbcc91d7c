/*
 * Style item for one entry of a fans or follow list, holding an image, nickname, follow status and
 * personal id. The image sits in one field reached through two accessor pairs, the IStyleItem pair
 * and its own.
 */
package com.solsarel.apps.storeappob.controller.extension.item;

public class StyleFansAndFollowItem  implements IStyleItem{
    private String imageUrl;
    private String nickname;
    /**
     * Stored as a raw int with no check or enum here, so its meaning is set by whoever fills it.
     */
    private int followStatus;
    private String personalId;

    /**
     * Leaves the strings null and followStatus 0 until the setters run.
     */
    public StyleFansAndFollowItem() {
    }

    public StyleFansAndFollowItem(String imageUrl, String nickname, int followStatus, String personalId) {
        this.imageUrl = imageUrl;
        this.nickname = nickname;
        this.followStatus = followStatus;
        this.personalId = personalId;
    }

    /**
     * getImage and getImageUrl read the same field, so setImage and setImageUrl are
     * interchangeable and the last call wins.
     */
    @Override
    public String getImage() {
        return imageUrl;
    }

    @Override
    public void setImage(String image) {
        this.imageUrl = image;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public int getFollowStatus() {
        return followStatus;
    }

    public void setFollowStatus(int followStatus) {
        this.followStatus = followStatus;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getPersonalId() {
        return personalId;
    }

    public void setPersonalId(String personalId) {
        this.personalId = personalId;
    }
}
