/*
 * Copies an input stream into a file, creating missing parent directories, and closes both streams
 * afterwards. copyStreamToFile returns true only after the whole stream is written; any throwable
 * is logged and yields false. The closeStream overloads swallow close errors, so cleanup in
 * finally never throws.
 */
package com.tencent.klevin.download.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

    public static boolean copyStreamToFile(InputStream inputStream, File outputFile) {
        if (inputStream == null || outputFile == null) {
            return false;
        }
        //确保无论成功或失败均可关闭流
        InputStream is = inputStream;
        OutputStream os = null;
        try {
            // Missing parent directories are created. If creating them fails, false is returned,
            // and the finally block still closes the input stream.
            if (!outputFile.getParentFile().exists() && !outputFile.getParentFile().mkdirs()) {
                return false;
            }
            // 创建文件输出流
            os = new FileOutputStream(outputFile);
            byte[] buffer = new byte[4096];
            int readLen;
            // read returns -1 at the end of the stream, which ends the loop; each pass copies up
            // to 4096 bytes.
            while ((readLen = is.read(buffer)) > 0) {
                os.write(buffer, 0, readLen);
            }

            // 拷贝成功
            return true;
        } catch (Throwable e) {
            DownloadLog.error(
                    "KLEVIN_Download",
                    String.format("Exception while copy from InputStream to File %s", outputFile.getAbsolutePath()),
                    e);
        } finally {
            // The caller's input stream is closed here too, so the caller must not reuse it after
            // this call.
            closeStream(is);
            closeStream(os);
        }
        return false;
    }

    public static void closeStream(InputStream stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (Exception e) {
                //ignore
            }
        }
    }

    public static void closeStream(OutputStream stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (Exception e) {
                //ignore
            }
        }
    }
}
