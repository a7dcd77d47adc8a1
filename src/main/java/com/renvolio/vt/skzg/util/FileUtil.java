/*
 * Resolves and creates the app's storage directories, measures and empties the cache directories,
 * and saves bitmaps as JPEG into the photo temp directory. Each path getter re-resolves the root
 * (external files dir, or internal when that is null) and creates the subdirectory on demand, so
 * callers get a directory that exists at call time. The singleton holds no state of its own. Cache
 * clearing deletes files only and keeps the folder tree, so the img folder stays in place.
 */
package com.renvolio.vt.skzg.util;

import android.graphics.Bitmap;

import com.renvolio.vt.skzg.MyApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;

/**
 * 文件目录管理: 应用外部文件目录(无外部存储时用内部文件目录)下的 crash、download、photo_temp,
 * 图片缓存在缓存目录下的 img
 */
public class FileUtil {

    private static final String DIR_CRASH = "crash";
    private static final String DIR_DOWNLOAD = "download";
    private static final String DIR_PHOTO_TEMP = "photo_temp";
    private static final String DIR_IMG_CACHE = "img";

    private static FileUtil INSTANCE;

    private FileUtil() {
    }

    /**
     * Lazily creates the single instance; synchronized so two threads cannot each create one.
     */
    public static synchronized FileUtil getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new FileUtil();
        }
        return INSTANCE;
    }

    //应用文件根目录
    private File getRootDir() {
        // getExternalFilesDir returns null when shared storage is not available, which triggers
        // the fallback to internal storage.
        File root = MyApp.getInstance().getExternalFilesDir(null);
        if (root == null) {
            root = MyApp.getInstance().getFilesDir();
        }
        return root;
    }

    //应用缓存目录
    private File getCacheDir() {
        File cache = MyApp.getInstance().getExternalCacheDir();
        if (cache == null) {
            cache = MyApp.getInstance().getCacheDir();
        }
        return cache;
    }

    //取子目录, 不存在则创建
    private File getDir(File parent, String name) {
        File dir = new File(parent, name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * 崩溃日志目录
     */
    public String getCrashPathName() {
        return getDir(getRootDir(), DIR_CRASH).getAbsolutePath();
    }

    /**
     * 下载目录(视频、安装包)
     */
    public String getDownloadPathName() {
        return getDir(getRootDir(), DIR_DOWNLOAD).getAbsolutePath();
    }

    /**
     * 头像拍照、裁剪的临时目录
     */
    public String getPhotoTempPathName() {
        return getDir(getRootDir(), DIR_PHOTO_TEMP).getAbsolutePath();
    }

    /**
     * Glide 图片磁盘缓存目录
     */
    public File getImgCacheFile() {
        return getDir(getCacheDir(), DIR_IMG_CACHE);
    }

    /**
     * 缓存大小(内部和外部缓存目录), 如 "1.25MB"; 没有缓存时返回 ""
     */
    public String getCacheFileSize() {
        // Adds internal and external cache totals; the img folder sits under whichever cache dir
        // getCacheDir chose, so it is counted either way.
        long size = getFolderSize(MyApp.getInstance().getCacheDir());
        File externalCache = MyApp.getInstance().getExternalCacheDir();
        if (externalCache != null) {
            size += getFolderSize(externalCache);
        }
        return formatSize(size);
    }

    /**
     * 清除内部和外部缓存目录下的所有文件
     */
    public void clearAllCache() {
        deleteFolderFiles(MyApp.getInstance().getCacheDir());
        File externalCache = MyApp.getInstance().getExternalCacheDir();
        if (externalCache != null) {
            deleteFolderFiles(externalCache);
        }
    }

    /**
     * 把图片以JPEG存入临时目录, 返回文件路径; 失败返回 null
     */
    public String saveBitmap(Bitmap bitmap, String fileName) {
        // The file name is used as given, so an existing file with the same name in the temp
        // directory is overwritten.
        File file = new File(getPhotoTempPathName(), fileName);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // Quality 100 is the highest JPEG setting; flush runs before the path is returned, and
            // close runs in finally on both paths.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 删除头像临时文件
     */
    public void clearPhotoTempFiles() {
        // Builds the path without getDir so the folder is not created just to be cleared; a
        // missing folder returns early in deleteFolderFiles.
        deleteFolderFiles(new File(getRootDir(), DIR_PHOTO_TEMP));
    }

    private long getFolderSize(File file) {
        long size = 0;
        // Null or missing paths count as zero bytes.
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isDirectory()) {
            // listFiles returns null when the directory cannot be read, so such a directory adds
            // nothing.
            File[] files = file.listFiles();
            if (files != null) {
                for (File child : files) {
                    size += getFolderSize(child);
                }
            }
        } else {
            size = file.length();
        }
        return size;
    }

    //删除目录(含子目录)下的所有文件, 保留目录(图片缓存目录仍被Glide使用)
    private void deleteFolderFiles(File dir) {
        if (dir == null || !dir.exists()) {
            return;
        }
        File[] files = dir.listFiles();
        if (files != null) {
            for (File child : files) {
                if (child.isDirectory()) {
                    // Recurses into subfolders to empty them but leaves each folder itself in
                    // place.
                    deleteFolderFiles(child);
                } else {
                    child.delete();
                }
            }
        }
    }

    private String formatSize(long size) {
        // Zero bytes, such as an empty cache, formats as an empty string rather than a unit.
        if (size <= 0) {
            return "";
        }
        DecimalFormat format = new DecimalFormat("0.00");
        // Each branch divides by the unit below the next threshold: 1310720 bytes is under 1024^3
        // but not under 1024^2, so 1310720 / 1048576 = 1.25 gives "1.25MB"; below 1024 the raw
        // count prints without decimals, like "500B".
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            return format.format(size / 1024.0) + "KB";
        } else if (size < 1024 * 1024 * 1024) {
            return format.format(size / (1024.0 * 1024)) + "MB";
        }
        return format.format(size / (1024.0 * 1024 * 1024)) + "GB";
    }
}
