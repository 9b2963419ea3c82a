/*
 * Hashes strings and files with MD5 and writes the 16-byte digest as hex. Both entry points share
 * one encoder and report any failure as null rather than throwing.
 */
package com.tencent.klevin.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * MD5 digests as 32 lower-case hex characters.
 */
public final class Md5Utils {
    /**
     * Lower-case digit table indexed by a nibble value from 0 to 15.
     */
    private static final char[] HEX = "0123456789abcdef".toCharArray();

    private Md5Utils() {
    }

    /**
     * Digest of the UTF-8 bytes; null input gives null.
     */
    public static String md5(String text) {
        if (text == null) {
            return null;
        }
        try {
            // Takes a new MessageDigest on each call, because a digest instance holds state and is
            // not thread-safe.
            MessageDigest digest = MessageDigest.getInstance("MD5");
            return toHex(digest.digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Digest of the file content; a missing or unreadable file gives null.
     */
    public static String getFileMd5(File file) {
        // isFile is false for directories and missing paths, so both give null before any stream
        // opens.
        if (file == null || !file.isFile()) {
            return null;
        }
        InputStream in = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            // Reads in 8 KB chunks so a large file is never held in memory at once.
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }
            return toHex(digest.digest());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // Closes even when reading throws; a failed close does not change the result.
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    private static String toHex(byte[] bytes) {
        char[] out = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            // Masking after the shift drops the sign bits Java extends for negative bytes: byte
            // 0xA5 (-91) gives HEX[10] 'a', then HEX[5] '5'.
            out[i * 2] = HEX[(bytes[i] >> 4) & 0x0f];
            out[i * 2 + 1] = HEX[bytes[i] & 0x0f];
        }
        return new String(out);
    }
}
