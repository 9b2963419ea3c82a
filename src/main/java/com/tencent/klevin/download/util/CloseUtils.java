/*
 * Closes a Closeable, ignoring null, and prints an IOException instead of passing it on.
 */
package com.tencent.klevin.download.util;

import java.io.Closeable;
import java.io.IOException;

import lombok.SneakyThrows;

public class CloseUtils {
    @SneakyThrows
    public static final void closeQuietly(Closeable c) {
        if (c != null) {
            // Close calls are serialized on the class lock, so only one close runs at a time
            // across all callers.
            synchronized (CloseUtils.class) {
                try {
                    c.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
