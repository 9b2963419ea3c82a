/*
 * Records whether a task's server allows ranged resuming, and rebuilds that state from a stored
 * number.
 */
package com.tencent.klevin.download;

/**
 * What the probe request found out about resuming: NONE until probed, then whether the server
 * reports a length (ranges are used) or not (the file is fetched whole).
 */
public enum ResumeState {
    NONE,
    SUPPORT_RESUME,
    NON_SUPPORT_RESUME;

    /**
     * An unknown ordinal gives NONE, so the task is probed again.
     */
    public static ResumeState fromOrdinal(int ordinal) {
        ResumeState[] values = values();
        // Ordinals 0 to 2 map directly; 3 or -1 gives NONE.
        return ordinal >= 0 && ordinal < values.length ? values[ordinal] : NONE;
    }
}
