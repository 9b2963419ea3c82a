/*
 * Null-tolerant helpers over paths and File objects that check existence, write or read a whole
 * file as a string, and delete plain files. Failures are printed and reported as false or null
 * instead of being thrown.
 */
package com.tencent.tgpa.simple.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils2 {

    public static File toFile(String path) {
        return path == null? null: new File(path);
    }

    public static boolean pathExists(String path) {
        return path == null? false: fileExists(toFile(path));
    }

    public static boolean fileExists(File file) {
        return file == null? false: file.exists();
    }

    /**
     * Overwrites the file with the content encoded in the platform default charset; returns true
     * once the write succeeds, and a failed close is only printed.
     */
    public static boolean writeFile(String path, String content) {
        FileOutputStream outStream = null;
        try {
            outStream = new FileOutputStream(path);
            outStream.write(content.getBytes());
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (null != outStream) {
                try {
                    outStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return false;
    }

    public static String readFile(String path) {
        File inputFile = toFile(path);
        FileInputStream inputStream = null;
        StringBuilder sb = new StringBuilder();
        try {
            byte[] buffer = new byte[1024];
            inputStream = new FileInputStream(inputFile);
            int mark = -1;
            // Reads 1024-byte chunks until read returns -1, decoding each chunk separately with
            // the default charset.
            while ((mark = inputStream.read(buffer)) > 0) {
                sb.append(new String(buffer, 0, mark));
            }
            return sb.toString();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (null != inputStream) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Reached when the file is missing or unreadable, so null signals failure while an empty
        // file gives an empty string.
        return null;
    }

    public static boolean deleteFile(String path) {
        return path == null? false: deleteFile(toFile(path));
    }

    public static boolean deleteFile(File file) {
        // True when nothing exists at the path or a regular file was deleted; a directory is never
        // deleted and yields false.
        return file == null? false:
                ((!file.exists()) || (file.isFile() && file.delete()))
                ;
    }
}
