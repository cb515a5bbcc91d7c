/*
 * Selects between the fans (1) and follow (2) views by number.
 */
package com.solsarel.apps.storeappob.controller.extension.enumeration;

public enum StyleFansAndFollowViewType {
    FANS(1),
    FOLLOW(2)
    ;

    private final int value;

    StyleFansAndFollowViewType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Unlike most lookups in this package, an unmatched value falls back to FANS instead of null;
     * for example 0 gives FANS.
     */
    public static StyleFansAndFollowViewType getInstance(int value) {
        for (StyleFansAndFollowViewType style : StyleFansAndFollowViewType.values()) {
            if (value == style.value) {
                return style;
            }
        }
        return FANS;
    }
}
