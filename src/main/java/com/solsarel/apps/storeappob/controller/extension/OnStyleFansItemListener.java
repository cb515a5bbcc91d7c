/*
 * Two callbacks, one for an avatar click and one for a follow click, each given the item position.
 */
package com.solsarel.apps.storeappob.controller.extension;

public interface OnStyleFansItemListener {
    void onAvatarClick(int position);
    void onFollowClick(int position);
}
