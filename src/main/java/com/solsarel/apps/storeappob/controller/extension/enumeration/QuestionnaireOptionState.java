/*
 * Marks a questionnaire option as unselected (0) or selected (1).
 */
package com.solsarel.apps.storeappob.controller.extension.enumeration;

public enum QuestionnaireOptionState {
    UNSELECTED(0) {
        // These overrides return literals, not the field, so both must change together.
        public int getValue() {
            return 0;
        }
    },
    SELECTED(1) {
        public int getValue() {
            return 1;
        }
    };

    private final int value;

    QuestionnaireOptionState(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
