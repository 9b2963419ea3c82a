/*
 * Unchecked exception that carries a numeric download error code along with its message, read back
 * through getErrorCode.
 */
package com.tencent.klevin.download;

/**
 * 下载异常
 */
public class DownloadException extends RuntimeException {

    private final int errorCode;

    public DownloadException(int errorCode, String errorMsg) {
        super(errorMsg);
        this.errorCode = errorCode;
    }

    public final int getErrorCode() {
        return this.errorCode;
    }

}
