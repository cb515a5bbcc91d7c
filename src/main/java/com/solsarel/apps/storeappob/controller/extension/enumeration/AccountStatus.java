/*
 * Pairs each login state with an integer value and a code string, and maps an integer back to its
 * state.
 */
package com.solsarel.apps.storeappob.controller.extension.enumeration;

public enum AccountStatus {
    LOGOUT(0, "CBAPP_01"),
    LOGIN(1, "CBAPP_07");

    private final int value;
    private final String area;

    AccountStatus(int value, String area) {
        this.value = value;
        this.area = area;
    }

    /**
     * Scans values() in order; any integer other than 0 or 1 yields null, so callers must check
     * before use.
     */
    public static AccountStatus getInstance(int value) {
        for (AccountStatus status : AccountStatus.values()) {
            if (value == status.value) {
                return status;
            }
        }
        return null;
    }

    public int getValue() {
        return value;
    }

    public String getArea() {
        return area;
    }
}
