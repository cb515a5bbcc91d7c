/*
 * Member roles mapped to the int codes 1, 2 and 3, so a role can be stored or sent as a number and
 * read back.
 */
package com.solsarel.apps.storeappob.controller.extension.enumeration;

public enum RoleType {
    BASIC_MEMBER(1),
    ADVANCED_MEMBER(2),
    OB(3)
    ;

    private final int value;

    RoleType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * An unknown value falls back to BASIC_MEMBER; it never returns null.
     */
    public static RoleType getInstance(int value) {
        // Scans the three roles in order; for example, 2 gives ADVANCED_MEMBER, while 7 matches
        // none and falls back.
        for (RoleType role : RoleType.values()) {
            if (value == role.value) {
                return role;
            }
        }
        return BASIC_MEMBER;
    }
}
