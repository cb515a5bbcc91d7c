/*
 * Holds state for a style user's screen: the profile, the raw style and favorite collections, the
 * display items built from them, and three fixed pager items. Every list getter creates an empty
 * list on first access and never returns null. setStyles and setFavorites ignore null, while the
 * other setters accept it.
 */
package com.solsarel.apps.storeappob.model.model;

import com.solsarel.apps.storeappob.R;
import com.solsarel.apps.storeappob.controller.extension.item.IStyleItem;
import com.solsarel.apps.storeappob.controller.extension.item.StyleUserPagerItem;
import com.solsarel.apps.storeappob.model.api.styleuser.ResponsePersonal;
import com.solsarel.apps.storeappob.model.api.styleuser.ResponsePersonalCollection;
import com.solsarel.apps.storeappob.view.ComponentStyleButton;

import java.util.ArrayList;
import java.util.List;

public class StyleUserModel {
    private List<IStyleItem> styleItemList = null;

    private List<IStyleItem> favoriteItemList = null;

    private List<StyleUserPagerItem> pagerItemList = null;

    private String personalId = null;

    private ResponsePersonal.result profile = null;

    private List<ResponsePersonalCollection.result.contents> styles = null;

    private List<ResponsePersonalCollection.result.contents> favorites = null;

    /**
     * 初始化 Pager item List
     */
    public void initPagerItems(boolean[] resultArr) {
        String[] iconTitles = {"大頭貼照", "身高", "暱稱"};
        String[] titles = {"展現你的專屬圖像", "粉絲參考的重要依據", "向粉絲介紹你的暱稱"};
        int[] imgRes = {R.drawable.style_personal_photo, R.drawable.style_user_height, R.drawable.style_nickname};
        ComponentStyleButton.Status[] statusArr = new ComponentStyleButton.Status[3];

        for (short index = 0; index < resultArr.length; index++) {
            if (resultArr[index]) {
                statusArr[index] = ComponentStyleButton.Status.EDIT;
            } else {
                statusArr[index] = ComponentStyleButton.Status.ADD;
            }
        }

        // Clears and reuses an existing list, so a list handed out earlier by getPagerItemList
        // shows the new items.
        if (pagerItemList == null) {
            pagerItemList = new ArrayList<>();
        } else {
            pagerItemList.clear();
        }

        // The three arrays line up by index, and items are added in that order, always three of
        // them.
        for (short index = 0; index < iconTitles.length; index++) {
            StyleUserPagerItem pagerItem = new StyleUserPagerItem(imgRes[index], iconTitles[index], titles[index], statusArr[index]);
            pagerItemList.add(pagerItem);
        }
    }

    public void setPagerItemList(List<StyleUserPagerItem> pagerItemList) {
        this.pagerItemList = pagerItemList;
    }

    public List<StyleUserPagerItem> getPagerItemList() {
        if (pagerItemList == null) {
            pagerItemList = new ArrayList<>();
        }
        return pagerItemList;
    }

    public String getPersonalId() {
        return personalId;
    }

    public void setPersonalId(String personalId) {
        this.personalId = personalId;
    }

    public ResponsePersonal.result getProfile() {
        return profile;
    }

    public void setProfile(ResponsePersonal.result profile) {
        this.profile = profile;
    }

    public List<ResponsePersonalCollection.result.contents> getStyles() {
        if (styles == null) {
            styles = new ArrayList<>();
        }
        return styles;
    }

    /**
     * A null argument keeps the current list rather than clearing it; to clear, pass an empty
     * list.
     */
    public void setStyles(List<ResponsePersonalCollection.result.contents> styles) {
        if (styles == null) {
            return;
        }

        this.styles = styles;
    }

    public List<ResponsePersonalCollection.result.contents> getFavorites() {
        if (favorites == null) {
            favorites = new ArrayList<>();
        }
        return favorites;
    }

    public void setFavorites(List<ResponsePersonalCollection.result.contents> favorites) {
        if (favorites == null) {
            return;
        }

        this.favorites = favorites;
    }

    /**
     * Creates the list lazily, so callers can add to it right away even after
     * setStyleItemList(null).
     */
    public List<IStyleItem> getStyleItemList() {
        if (styleItemList == null) {
            this.styleItemList = new ArrayList<>();
        }
        return styleItemList;
    }

    public void setStyleItemList(List<IStyleItem> styleItemList) {
        this.styleItemList = styleItemList;
    }

    public List<IStyleItem> getFavoriteItemList() {
        if (favoriteItemList == null) {
            this.favoriteItemList = new ArrayList<>();
        }
        return favoriteItemList;
    }

    public void setFavoriteItemList(List<IStyleItem> favoriteItemList) {
        this.favoriteItemList = favoriteItemList;
    }
}
