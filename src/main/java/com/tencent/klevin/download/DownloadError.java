/*
 * Value that pairs a failure code with a message; the fields are public and final, and the getters
 * return them unchanged.
 */
package com.tencent.klevin.download;

/**
 * Why a download failed: a negative engine code (-1003xx/-1004xx network and DNS, -3000xx file,
 * -4000xx task) or the HTTP status the server answered.
 */
public class DownloadError {
    public final int code;
    public final String message;

    public DownloadError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        // Also used when DownloadTaskInfo.toString prints its error.
        return "DownloadError{code=" + code + ", message=" + message + "}";
    }
}
