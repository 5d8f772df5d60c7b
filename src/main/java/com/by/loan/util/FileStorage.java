/*
 * Holds the app's storage root and its images and logs subfolders, chosen once when init() builds
 * the single instance, alongside static file helpers. The root is the parent of the app's external
 * files folder when external storage is mounted and that folder is available; otherwise it is the
 * parent of the internal files folder. Both subfolders are created at that point. init() must run
 * before any static getter, since those read the instance directly and throw NullPointerException
 * before init() or after release().
 */
package com.by.loan.util;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.by.loan.LoanApp;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

/**
 * <h1>文件存储</h1>
 *
 */
public final class FileStorage {
    /**
     * 图片存储
     */
    private static final String IMAGES_DIR_NAME = "images";
    /**
     * 日志存储
     */
    private static final String LOGS_DIR_NAME = "logs";

    private static FileStorage instance;

    private File baseDir;
    private final File imagesDir;
    private final File logsDir;

    public static void init() {
        instance = new FileStorage();
    }

    public static void release() {
        instance = null;
    }

    public static FileStorage getInstance() {
        return instance;
    }

    public static File getBaseDir() {
        return instance.baseDir;
    }

    public static File getImagesDir() {
        return instance.imagesDir;
    }

    public static File getLogsDir() {
        return instance.logsDir;
    }

    /**
     * 判断是否存储在外部储存器上
     */
    public static boolean isOnExternalStorage() {
        // Decides by path prefix alone: internal app storage lives under /data, so any other root
        // counts as external.
        return !instance.baseDir.getAbsolutePath().startsWith("/data");
    }

    private FileStorage() {
        if (isExternalMounted()) {
            // Taking the parent of the external files folder places images and logs beside files,
            // under the app's own external folder, rather than inside it.
            File outerDir = LoanApp.getInstance().getExternalFilesDir("");
            if (outerDir != null) {
                baseDir = outerDir.getParentFile();
            } else {
                // Null here means the external folder is unavailable despite the mounted state, so
                // internal storage is used instead.
                baseDir = LoanApp.getInstance().getFilesDir().getParentFile();
            }
        } else {
            // 储存在内部Files目录下
            baseDir = LoanApp.getInstance().getFilesDir().getParentFile();
        }
        imagesDir = new File(baseDir, IMAGES_DIR_NAME);
        logsDir = new File(baseDir, LOGS_DIR_NAME);
        ensureDir(imagesDir);
        ensureDir(logsDir);
    }

    /**
     * 扩展储存器是否就绪
     */
    private boolean isExternalMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * 保证目录存在
     */
    private void ensureDir(File dir) {
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    /**
     * 递归删除文件夹内容
     *
     * @param fileOrDir     要删除的文件夹
     * @param deleteCurrent 是否删除当前传入的文件夹
     */
    public static void deleteRecursively(File fileOrDir, boolean deleteCurrent) {
        if (fileOrDir == null) return;
        // 删除子文件夹 (a plain file or a missing folder lists none)
        File[] files = fileOrDir.listFiles();
        // Subfolders are emptied and then removed through the recursive call with true, because
        // File.delete removes only empty directories.
        for (File file : files == null ? new File[0] : files) {
            if (file.isDirectory()) {
                deleteRecursively(file, true);
            } else {
                file.delete();
            }
        }
        // With false, the folder is emptied but kept.
        if (deleteCurrent) {
            fileOrDir.delete();
        }
    }

    /**
     * 获取文件夹大小
     *
     * @param dir 文件夹
     * @return 文件夹大小
     */
    public static long getFolderSize(File dir) {
        if (dir == null) return 0;
        long size = 0;
        File[] files = dir.listFiles();
        // An unreadable folder or a plain file adds 0, since listFiles returns null, so passing a
        // plain file here returns 0 rather than its length.
        for (File file : files == null ? new File[0] : files) {
            if (file.isDirectory()) {
                size += getFolderSize(file);
            } else {
                size += file.length();
            }
        }
        return size;
    }

    /**
     * 从Intent的Uri中获取文件路径
     */
    public static String getPathFromUri(Context context, Intent data) {
        String voicePath = null;
        if (data != null) {
            Uri soundUri = data.getData();
            String[] filePathColumn = {MediaStore.Audio.Media.DATA};
            // Asks the content provider for the MediaStore DATA column, which holds a file-system
            // path; only the first row is used.
            Cursor cursor = context.getContentResolver().query(soundUri, filePathColumn, null, null, null);
            // No provider, no row or no data column leaves the path null
            if (cursor != null) {
                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                if (cursor.moveToFirst() && columnIndex >= 0) voicePath = cursor.getString(columnIndex);
                cursor.close();
            }
        }
        return voicePath;
    }

    /**
     * 写入文本内容
     *
     * @param file 指定文件
     * @param text 要写入的文本
     */
    public static void writeText(File file, String text) {
        BufferedWriter writer = null;
        try {
            // FileWriter truncates the file and writes in the platform default charset; errors are
            // logged and the writer is closed in finally.
            writer = new BufferedWriter(new FileWriter(file));
            writer.write(text);
            writer.flush();
        } catch (IOException e) {
            Logger.error(e);
        } finally {
            closeQuietly(writer);
        }
    }

    /**
     * 读取第一行内容
     */
    public static String readFirstLine(File file) {
        BufferedReader reader = null;
        String line = null;
        try {
            reader = new BufferedReader(new FileReader(file));
            // Gives null for an empty file, and also for a missing or unreadable one after logging
            // the error.
            line = reader.readLine();
        } catch (Exception e) {
            Logger.error(e);
        } finally {
            closeQuietly(reader);
        }
        return line;
    }

    /**
     * Close errors are printed and swallowed, so cleanup in finally blocks never throws.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
