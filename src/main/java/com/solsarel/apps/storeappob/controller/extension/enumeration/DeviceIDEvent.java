/*
 * Numbers the device-ID events from 0 to 9 in declaration order and turns such a number back into
 * its event.
 */
package com.solsarel.apps.storeappob.controller.extension.enumeration;

/**
 * 设备ID事件有以下情况:
 *                 开启APP
 *                 点击APP上【发现】标签
 *                 点击APP上【商品】标签
 *                 点击APP上【搜索】标签
 *                 点击APP上【服务】标签
 *                 点击APP上【会员】标签
 *                 点击APP上【购物车】标签
 *                 APP上登录成功
 *                 APP上登出成功
 *                 APP关闭到背景
 */
public enum DeviceIDEvent {
    OPEN_APP(0),
    CLICK_FIND(1),
    CLICK_PRODUCT(2),
    CLICK_SEARCH(3),
    CLICK_STORE(4),
    CLICK_MEMBER(5),
    CLICK_SHOPPING_CART(6),
    LOGIN(7),
    LOGOUT(8),
    CLOSE_APP_OR_GO_BACKGROUND(9),
    ;

    /**
     * Equals ordinal() for every constant here, but lookups read this field, so reordering
     * constants leaves lookups unchanged as long as values stay unique.
     */
    private final int value;

    DeviceIDEvent(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Compares against each constant's value in declaration order; numbers outside 0 to 9, such as
     * -1 or 10, give null rather than an exception.
     */
    public static DeviceIDEvent getEvent(int value) {
        for (DeviceIDEvent event : DeviceIDEvent.values()) {
            if (value == event.value) {
                return event;
            }
        }
        return null;
    }
}
