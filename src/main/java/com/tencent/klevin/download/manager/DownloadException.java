/*
 * Unchecked exception that carries a numeric error code along with its message, read back through
 * getErrorCode.
 */
package com.tencent.klevin.download.manager;

public class DownloadException extends RuntimeException {

    private final int errorCode;

    public DownloadException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public final int getErrorCode() {
        return this.errorCode;
    }
}
