/*
 * Names the sandbox (0) and production (1) environments and converts between them and their
 * integers.
 */
package com.solsarel.apps.storeappob.controller.extension.enumeration;

public enum EnvironmentType {
    /**
     * Each constant body overrides getValue only to call the enum's own version, so the result
     * equals the constructor argument.
     */
    SANDBOX(0) {
        public int getValue() {
            return super.getValue();
        }
    },
    PRODUCTION(1) {
        public int getValue() {
            return super.getValue();
        }
    };

    private final int value;

    EnvironmentType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Any integer other than 0 or 1 returns null.
     */
    public static EnvironmentType getEnvName(int value) {
        for (EnvironmentType env : EnvironmentType.values()) {
            if (env.value == value) {
                return env;
            }
        }
        return null;
    }
}
