/*
 * Maps the three bottom-sheet choices to the integers 0, 1 and 2 and back.
 */
package com.solsarel.apps.storeappob.controller.extension.enumeration;

public enum BottomSheetAction {
    CAMERA(0),
    GALLERY(1),
    CANCEL(2)
    ;

    private final int value;

    BottomSheetAction(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Returns null for any value outside 0 to 2, for example 3.
     */
    public static BottomSheetAction getBottomSheetAction(int value) {
        for (BottomSheetAction action : BottomSheetAction.values()) {
            if (action.getValue() == value) {
                return action;
            }
        }
        return null;
    }
}
