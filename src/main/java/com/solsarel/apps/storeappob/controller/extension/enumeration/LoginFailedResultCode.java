/*
 * Maps the integer codes of a failed login to named causes, including the negative codes -1, -66
 * and -77 and the code 999, and looks a cause up from its code. The constant bodies add no
 * behaviour, since each override returns super.getValue().
 */
package com.solsarel.apps.storeappob.controller.extension.enumeration;

public enum LoginFailedResultCode {
    BLOCK(-1) {
        public int getValue() {
            return super.getValue();
        }
    },
    WRONG(0) {
        public int getValue() {
            return super.getValue();
        }
    },
    NOT_A_MEMBER(2) {
        public int getValue() {
            return super.getValue();
        }
    },
    LOCK(3) {
        public int getValue() {
            return super.getValue();
        }
    },
    MULTIPLE_ACCOUNTS(4) {
        public int getValue() {
            return super.getValue();
        }
    },
    VERIFICATION_FAILED(5) {
        public int getValue() {
            return super.getValue();
        }
    },
    SYSTEM_ERROR(999) {
        public int getValue() {
            return super.getValue();
        }
    },
    NOT_LINK_TO_FB(-66) {
        public int getValue() {
            return super.getValue();
        }
    },
    NOT_LINK_TO_LINE(-77) {
        public int getValue() {
            return super.getValue();
        }
    };

    /**
     * Values are neither contiguous nor ordered, so ordinal() cannot stand in for this field.
     */
    private final int value;

    LoginFailedResultCode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Scans every constant; 1 and any other unlisted code, for example 6, return null, so a caller
     * must check for null before switching on the result.
     */
    public static LoginFailedResultCode getLoginResult(int value) {
        for (LoginFailedResultCode code : LoginFailedResultCode.values()) {
            if (code.value == value) {
                return code;
            }
        }
        return null;
    }
}
