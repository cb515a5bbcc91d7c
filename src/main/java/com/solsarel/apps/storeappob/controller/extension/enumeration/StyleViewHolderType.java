/*
 * Numbers four view holder kinds from 0 to 3 and maps a number back to its kind.
 */
package com.solsarel.apps.storeappob.controller.extension.enumeration;

public enum StyleViewHolderType {
    BASIC(0),
    EMPTY_CONTENT(1),
    STYLE_CONTENT_USER(2),
    STYLE_CONTENT_FANS(3)
    ;

    private final int value;

    StyleViewHolderType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Returns null for any value outside 0 to 3, so a caller must handle null rather than expect a
     * default kind.
     */
    public static StyleViewHolderType getHolderType(int value) {
        for (StyleViewHolderType type : StyleViewHolderType.values()) {
            if (type.getValue() == value) {
                return type;
            }
        }
        return null;
    }
}
