/*
 * Abstract base for change actions: each subclass carries a ChangeType, and ChangeType converts
 * between its constants and the integer codes 0, 1 and 2.
 */
package com.brivitra.patientengagement.todo.models;

public abstract class ChangeAction {

    public enum ChangeType {
        Unknown(0),
        TASKS_ADDED_CHANGE(1),
        MESSAGE_SENT_CHANGE(2);

        private final int value;
        ChangeType(int value) {
            this.value = value;
        }

        /**
         * Scans the constants in declaration order; any code without a match, such as 5 or -1,
         * yields Unknown rather than null or an exception.
         */
        public static ChangeType fromInt(int value) {
            for (ChangeType type : ChangeType.values())
            {
                if (type.getValue() == value)
                {
                    return type;
                }
            }
            return Unknown;
        }

        public int getValue() {
            return value;
        }
    }

    protected ChangeType changeType;

    public ChangeAction() {}

    public ChangeAction(ChangeType changeType) {
        this.changeType = changeType;
    }

}
