/*
 * Maps a throwable from a download request to an integer code, and formats a one-line message for
 * it. The checks run in order and the first match wins, so the broader types must stay below the
 * narrower ones.
 */
package com.tencent.klevin.download.core.util;

import com.tencent.klevin.download.DownloadException;

import java.io.IOException;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLException;

/**
 * The download worker's error codes for what a request threw: -100300 the host does not resolve
 * and -100400 no connection to it (both lead to HTTP-DNS), -100100 timeout, -100500 TLS, -100002
 * other transfer errors, a DownloadException's own code (file errors), -1 anything else.
 */
public final class ErrorUtils {
    private ErrorUtils() {
    }

    public static int getErrorCode(Throwable e) {
        if (e instanceof DownloadException) {
            return ((DownloadException) e).getErrorCode();
        } else if (e instanceof UnknownHostException) {
            return -100300;
        } else if (e instanceof ConnectException || e instanceof NoRouteToHostException) {
            return -100400;
        } else if (e instanceof SocketTimeoutException) {
            return -100100;
        } else if (e instanceof SSLException) {
            return -100500;
        } else if (e instanceof IOException) {
            // Reached only by IOExceptions that none of the checks above matched, since each
            // earlier network exception type is itself an IOException; moving this branch up would
            // hide them all.
            return -100002;
        }
        return -1;
    }

    public static String getErrorMessage(Throwable e) {
        // Gives the simple class name, such as "UnknownHostException: ", followed by the message,
        // which reads "null" when the exception has none.
        return e.getClass().getSimpleName() + ": " + e.getMessage();
    }
}
