/*
 * Lists why a download stopped, and turns a stored number back into a reason.
 */
package com.tencent.klevin.download;

/**
 * Why a task stopped without finishing; stored by ordinal, so new constants go at the end.
 */
public enum PauseReason {
    NONE,
    /** 用户手动暂停 */
    MANUAL,
    /** 网络断开 */
    NO_NETWORK,
    /** 切换到移动网络时自动暂停 */
    AUTO_PAUSE,
    /** 暂停后删除任务 */
    REMOVE,
    /** 暂停后重新下载 */
    RESTART;

    /**
     * An unknown ordinal gives NONE.
     */
    public static PauseReason fromOrdinal(int ordinal) {
        PauseReason[] values = values();
        // There are six constants, so ordinals 0 to 5 map directly and 6 or -1 gives NONE.
        return ordinal >= 0 && ordinal < values.length ? values[ordinal] : NONE;
    }
}
