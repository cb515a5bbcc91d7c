/*
 * Numbers the style (1) and event (2) groups of a style wall.
 */
package com.solsarel.apps.storeappob.controller.extension.enumeration;

public enum StyleWallGroupType {
    STYLE(1),
    EVENT(2)
    ;

    private final int value;

    StyleWallGroupType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Any other value, such as 0 or 3, falls back to STYLE rather than null.
     */
    public static StyleWallGroupType getInstance(int value) {
        for (StyleWallGroupType style : StyleWallGroupType.values()) {
            if (value == style.value) {
                return style;
            }
        }
        return STYLE;
    }
}
