/*
 * Holds the single result code SUCCESS, valued 1; its getValue override only calls the enum's own
 * getValue.
 */
package com.solsarel.apps.storeappob.controller.extension.enumeration;

public enum APIResultCode {
    SUCCESS(1) {
        public int getValue() {
            return super.getValue();
        }
    };

    private final int value;

    APIResultCode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
