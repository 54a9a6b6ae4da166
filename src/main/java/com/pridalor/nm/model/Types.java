package com.pridalor.nm.model;

/**
 * The app's enumerations, each with the int value that the server uses.
 */
public class Types {

    public enum RoleType {
        NONE(0), DISTRIBUTOR(1), CUSTOMER(2);

        private final int value;

        RoleType(int value) {
            this.value = value;
        }

        public int getValue() {
            return(value);
        }

        /**
         * An unknown value gives NONE, never null.
         */
        public static RoleType of(int value) {
            for (RoleType type : values()) {
                if (type.value == value) {
                    return(type);
                }
            }
            return(NONE);
        }
    }
}
