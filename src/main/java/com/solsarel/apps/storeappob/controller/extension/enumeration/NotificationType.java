/*
 * Numbers the system (11) and events (12) notification kinds and finds a kind from its number
 * given as a string.
 */
package com.solsarel.apps.storeappob.controller.extension.enumeration;

public enum NotificationType {
    SYSTEM(11) {
        public int getValue() {
            return super.getValue();
        }
    },
    EVENTS(12) {
        public int getValue() {
            return super.getValue();
        }
    }
    ;

    private final int value;

    NotificationType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Compares name with the decimal text of each value, so "11" matches SYSTEM while " 11", "011"
     * or null all return null.
     */
    public static NotificationType getName(String name) {
        for (NotificationType typeName : NotificationType.values()) {
            if (String.valueOf(typeName.value).equals(name)) {
                return typeName;
            }
        }
        return null;
    }
}
