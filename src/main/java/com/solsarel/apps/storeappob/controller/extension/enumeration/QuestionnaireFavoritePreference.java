/*
 * Rates a questionnaire preference as 1, 3 or 5.
 */
package com.solsarel.apps.storeappob.controller.extension.enumeration;

public enum QuestionnaireFavoritePreference {
    DISLIKE(1) {
        // Each constant returns a literal instead of the field, so changing a constructor argument
        // alone leaves getValue unchanged.
        public int getValue() {
            return 1;
        }
    },
    NORMAL(3) {
        public int getValue() {
            return 3;
        }
    },
    LIKE(5) {
        public int getValue() {
            return 5;
        }
    };

    private final int value;

    QuestionnaireFavoritePreference(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
