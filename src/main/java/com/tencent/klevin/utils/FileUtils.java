/*
 * Helpers for creating, reading, writing, sizing and deleting files, choosing cache folders,
 * reporting data partition space, copying or unzipping, and pruning folders. Many methods catch
 * their own errors, log them and answer with false, 0, an empty string or null, while copyFile
 * lets IOException through. writeBytes and copyFile build on createFile, and trimOldFiles and
 * deleteApkCache remove entries through deleteFile.
 */
package com.tencent.klevin.utils;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.klevin.SdkEnvironment;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Comparator;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class FileUtils {
    /**
     * Returns true at once for any existing path, even a directory. A failed parent mkdirs is only
     * logged; createNewFile then fails, and the result is false.
     */
    public static boolean createFile(File file) {
        try {
            if(file.exists()) {
                return true;
            }
            File mkdir = file.getParentFile();
            if (mkdir != null && !mkdir.exists() && !mkdir.mkdirs()) {
                Log.e("fileUtils", "FileUtils unCompress mkdirs fail . create :" + mkdir.getAbsolutePath());
            }
            return file.createNewFile();
        } catch (Exception e) {
            Log.e("fileUtils", "create err:" + e.getMessage());
            return  false;
        }
    }

    /**
     * Deletes children depth first, building their paths from the name list. It stops at the first
     * child that cannot be removed and returns false, leaving the rest in place. A missing path
     * counts as success.
     */
    public static boolean deleteFileByPath(String pathname) {
        try {
            File file = new File(pathname);
            if (!file.exists()) {
                return true;
            }
            if (file.isDirectory()) {
                String[] filelist = file.list();
                if (filelist != null) {
                    for (String filename : filelist) {
                        if (!deleteFileByPath(pathname + File.separator + filename)) {
                            return false;
                        }
                    }
                }
            }
            return file.delete();
        } catch (Exception e) {
            Log.e("fileUtils", "deleteFile err:" + e.getMessage());
            return false;
        }
    }

    /**
     * Unlike deleteFileByPath, child results are ignored and every child is tried. The return
     * value is only that of the final delete, which fails if any child remained.
     */
    public static boolean deleteFile(File file) {
        try {
            if (!file.exists()) {
                return true;
            }
            if (file.isDirectory()) {
                File filelist[] = file.listFiles();
                if (filelist != null) {
                    for (File _file : filelist) {
                        deleteFile(_file);
                    }
                }
            }
            return file.delete();
        } catch (Exception e) {
            Log.e("fileUtils", "deleteFile err:" + e.getMessage());
            return false;
        }
    }

    public static boolean isFileExists(String filePath) {
        if (TextUtils.isEmpty(filePath)) return false;
        File file = new File(filePath);
        return file.exists();
    }

    public static String readFileToString(File file) {
        StringBuilder result = new StringBuilder();
        // A missing path or a directory yields the empty string after a warning.
        if (!file.isDirectory() && file.exists()) {
            InputStream inputStream = null;
            try {
                inputStream = new FileInputStream(file);
                InputStreamReader inputStreamReader = new InputStreamReader(
                        inputStream, "utf-8");
                BufferedReader reader = new BufferedReader(inputStreamReader);
                String LineRead ;
                while ((LineRead = reader.readLine()) != null) {
                    // Each line is re-terminated with \n, so \r\n endings become \n, and non-empty
                    // content always ends with a newline. A read error keeps the lines read so
                    // far.
                    result.append(LineRead).append("\n");
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            Log.w("fileUtils", "The File doesn't not exist.");
        }
        return result.toString() ;
    }

    public static boolean writeBytes(byte[] bytes, File file, boolean append) {
        OutputStream outputStream = null;
        BufferedOutputStream bufferedOutputStream = null;
        try {
            // Creates the file and any missing parent folders first; with append false, earlier
            // content is replaced.
            if(!createFile(file)){
                return false;
            }
            bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(file, append));
            outputStream = bufferedOutputStream;
            outputStream.write(bytes);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            // The stream is flushed and closed even when write threw; the return value is already
            // fixed by then.
            if (outputStream != null) {
                try {
                    bufferedOutputStream.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static File getDiskCacheDir(Context context) {
        File file1 = context.getApplicationContext().getExternalCacheDir();
        File file2 = context.getApplicationContext().getCacheDir();
        // External storage is preferred; the internal folder is used when the external one comes
        // back null.
        return file1 != null ? file1 : file2;
    }

    public static File getDiskFilesDir(Context context) {
        File file1 = context.getApplicationContext().getExternalFilesDir("");
        File file2 = context.getApplicationContext().getFilesDir();
        return file1 != null ? file1 : file2;
    }

    public static long getFileSize(File f) {
        long size = 0;
        try {
            // Sums file lengths through all nested folders. A folder that cannot be listed throws
            // inside its own call, which is caught, so it contributes 0.
            if (f.isDirectory()) {
                File[] files = f.listFiles();
                for (int i = 0; i < files.length; i++) {
                    size = size + getFileSize(files[i]);
                }
            } else {
                size = f.length();
            }
        } catch (Exception e) {

        }
        return size;

    }

    public static int getFileCount(File file) {
        try {
            if (file != null) {
                if (file.exists()) {
                    if (file.isDirectory()) {
                        // Counts only the direct entries of a folder, not nested ones. A plain
                        // file counts as 1; null, missing or unlistable paths give 0.
                        return file.listFiles().length;
                    } else {
                        return 1;
                    }
                }
            }
        } catch (Exception e) {
        }
        return 0;
    }

    public static String readAssetFile(Context context, String file) {
        return readAssetFile(context, file, "UTF-8");
    }

    public static String readAssetFile(Context context, String file, String codeType) {
        if (context == null) {
            return null;
        }
        String result = null;
        InputStream inputStream = null;
        try {
            inputStream = context.getAssets().open(file);
            // The buffer is sized from available() and filled by a single read; a zero-length read
            // or an IOException gives null.
            byte buffer[] = new byte[inputStream.available()];
            int length = inputStream.read(buffer);
            if (length > 0) {
                result = new String(buffer, 0, length, codeType);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    public static long getTotalDataSpace() {
        StatFs dataStatFs = new StatFs(Environment.getDataDirectory().getPath());
        // blockSize is held as a long, so the product is computed in long: 30,000,000 blocks of
        // 4096 bytes is about 123 GB, far beyond the int range.
        long blockSize = dataStatFs.getBlockSize();
        return dataStatFs.getBlockCount() * blockSize;
    }

    public static long getAvailableDataSpace() {
        StatFs dataStatFs = new StatFs(Environment.getDataDirectory().getPath());
        long blockSize = dataStatFs.getBlockSize();
        return dataStatFs.getAvailableBlocks() * blockSize;
    }

    /**
     * Copies srcPath to destPath. With unzip set, srcPath is a zip archive whose entries are
     * unpacked into the folder destPath instead.
     */
    public static void copyFile(String srcPath, String destPath, boolean unzip) throws IOException {
        File src = new File(srcPath);
        File dest = new File(destPath);
        byte[] buffer = new byte[8192];
        int read;
        // Plain copy: the destination and its parents are created, then the destination is
        // overwritten from the start in 8 KB chunks.
        if (!unzip) {
            if (!createFile(dest)) {
                throw new IOException("cannot create " + destPath);
            }
            InputStream in = new FileInputStream(src);
            OutputStream out = null;
            try {
                out = new BufferedOutputStream(new FileOutputStream(dest, false));
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            } finally {
                in.close();
                if (out != null) {
                    out.close();
                }
            }
            return;
        }
        // Extraction needs an existing or creatable destination folder.
        if (!dest.isDirectory() && !dest.mkdirs()) {
            throw new IOException("cannot create dir " + destPath);
        }
        ZipInputStream zip = new ZipInputStream(new BufferedInputStream(new FileInputStream(src)));
        try {
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                File target = new File(dest, entry.getName());
                String destCanonical = dest.getCanonicalPath();
                String targetCanonical = target.getCanonicalPath();
                // Each entry must resolve to the destination folder or below it. A name such as
                // ../x resolves outside it and aborts the whole extraction with IOException,
                // leaving entries already written in place. The appended separator stops a sibling
                // sharing the prefix, like dest2 next to dest, from passing.
                if (!targetCanonical.equals(destCanonical)
                        && !targetCanonical.startsWith(destCanonical + File.separator)) {
                    throw new IOException("zip entry outside " + destPath + ": " + entry.getName());
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                // Parents are created for file entries too, since an archive need not list a
                // folder entry before the files inside it.
                File parent = target.getParentFile();
                if (parent != null && !parent.exists()) {
                    parent.mkdirs();
                }
                OutputStream out = new BufferedOutputStream(new FileOutputStream(target, false));
                try {
                    // zip.read returns -1 at the end of the current entry, not of the archive, so
                    // this loop writes exactly one entry.
                    while ((read = zip.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                } finally {
                    out.close();
                }
            }
        } finally {
            zip.close();
        }
    }

    /**
     * The number of newest entries trimOldFiles leaves in a cache folder.
     */
    private static final int KEEP_FILE_COUNT = 5;

    /**
     * Keeps the KEEP_FILE_COUNT most recently modified entries of a cache folder and deletes the
     * older ones.
     */
    public static void trimOldFiles(String dirPath) {
        if (TextUtils.isEmpty(dirPath)) {
            return;
        }
        File[] files = new File(dirPath).listFiles();
        // Nothing is deleted when the folder is missing or holds five entries or fewer.
        if (files == null || files.length <= KEEP_FILE_COUNT) {
            return;
        }
        final long[] modified = new long[files.length];
        Integer[] order = new Integer[files.length];
        for (int i = 0; i < files.length; i++) {
            modified[i] = files[i].lastModified();
            order[i] = i;
        }
        // lastModified is read once per file, so the order cannot change while sorting.
        Arrays.sort(order, new Comparator<Integer>() {
            @Override
            public int compare(Integer a, Integer b) {
                // The arguments are swapped so the newest sorts first. For example, with eight
                // entries the three oldest, at positions 5 to 7, are deleted.
                return Long.compare(modified[b], modified[a]);
            }
        });
        for (int i = KEEP_FILE_COUNT; i < order.length; i++) {
            // Folders among the entries are removed together with their contents.
            deleteFile(files[order[i]]);
        }
    }

    /**
     * Deletes the downloaded APKs (external cache folder klevin_apkDownload) whose package is the
     * given one, e.g. once that app has been installed.
     */
    public static void deleteApkCache(String packageName) {
        Context context = SdkEnvironment.getInstance().getContext();
        // Does nothing when there is no context, no package name, no external cache or no download
        // folder.
        if (context == null || TextUtils.isEmpty(packageName)) {
            return;
        }
        File cacheDir = context.getExternalCacheDir();
        if (cacheDir == null) {
            return;
        }
        File[] apks = new File(cacheDir, "klevin_apkDownload").listFiles();
        if (apks == null) {
            return;
        }
        for (File apk : apks) {
            // The package name ApkFileUtils gives for each .apk file is compared, and only exact
            // matches are deleted.
            if (apk.isFile() && apk.getName().endsWith(".apk")
                    && packageName.equals(ApkFileUtils.getApkPackageName(context, apk.getAbsolutePath()))) {
                deleteFile(apk);
            }
        }
    }
}
