/*
 * Gives three questionnaire data types the values 1 to 3 and the string forms "A", "B" and "C".
 */
package com.solsarel.apps.storeappob.controller.extension.enumeration;

public enum QuestionnaireDataType {
    A(1) {
        public int getValue() {
            return super.getValue();
        }

        // Returns the same text as name() today, but keeps it "A" even if the constant is renamed.
        @Override
        public String toString() {
            return "A";
        }
    },
    B(2) {
        public int getValue() {
            return super.getValue();
        }

        @Override
        public String toString() {
            return "B";
        }
    },
    C(3) {
        public int getValue() {
            return super.getValue();
        }

        @Override
        public String toString() {
            return "C";
        }
    };

    private final int value;

    QuestionnaireDataType(int value) {
        this.value = value;
    }

    /**
     * Each constant's getValue override defers here, so the values come from the constructor.
     */
    public int getValue() {
        return value;
    }
}
