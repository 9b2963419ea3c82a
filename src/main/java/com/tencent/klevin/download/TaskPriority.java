/*
 * Three scheduling levels, each tied to an int that is stored and read back.
 */
package com.tencent.klevin.download;

/**
 * Scheduling level of a task, stored by its value.
 */
public enum TaskPriority {
    LOW(0),
    NORMAL(1),
    HIGH(2);

    private final int value;

    TaskPriority(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * An unknown value gives NORMAL.
     */
    public static TaskPriority fromValue(int value) {
        // A linear scan: fromValue(2) gives HIGH, while 5 or -1 gives NORMAL, not LOW.
        for (TaskPriority priority : values()) {
            if (priority.value == value) {
                return priority;
            }
        }
        return NORMAL;
    }
}
