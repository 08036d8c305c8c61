/*
 * Static helpers for files on Android: they check the external-storage mount state and free space
 * through StatFs, measure, create, copy, move, rename and delete files and folders, copy app
 * assets and drawable resources to disk, read and write small text files, and publish images and
 * videos to the system media store through ContentResolver. Many methods catch their own
 * exceptions and report failure as false, 0 or null instead of throwing. Copies either run a
 * buffered byte loop or make a single FileChannel.transferFrom call, and the closeSafely overloads
 * close streams in finally blocks. By default, folder deletion first renames the folder to a
 * "__"-suffixed sibling. Media-store saves insert a row, stream the file into the returned Uri,
 * then update that row.
 */
package com.pelnoren.chunk.app.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.os.StatFs;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.DrawableRes;
import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.annotation.WorkerThread;
import androidx.core.util.Pair;

import com.pelnoren.chunk.analysis.BuglyManager;
import com.pelnoren.chunk.app.base.BaseApplication;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.config.SDCardConfig;
import com.pelnoren.chunk.app.image.core.ImageLoader;
import com.pelnoren.chunk.app.image.core.assist.FailReason;
import com.pelnoren.chunk.app.image.core.listener.ImageLoadingListener;
import com.pelnoren.party.R;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.annotation.ElementType;
import java.lang.annotation.Target;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okio.BufferedSource;
import okio.Sink;

import party.xlog.android.sdk.LogApi;

/**
 * sdcard读写工具类
 */
public class SDCardUtils {

    /**
     * sdcard是否可读写
     *
     * @return
     */
    public static boolean isAvailable() {

        // state stays null if getExternalStorageState throws, and TextUtils.equals then yields
        // false, so any failure here counts as not mounted.
        String state = null;
        try {
            state = Environment.getExternalStorageState();
        } catch (Exception e) {
        }
        boolean isAvailable = TextUtils.equals(Environment.MEDIA_MOUNTED, state);
        if (isAvailable) {
            // When storage is mounted, a regular file sitting at the SDCardConfig.ACCOMPANY path
            // is deleted and replaced by a directory. An existing directory, or a missing path, is
            // left as it is, so nothing is created when the path does not exist.
            File de = new File(SDCardConfig.ACCOMPANY);
            if (de.exists() && !de.isDirectory()) {
                de.delete();
                de.mkdirs();
            }
        }
        return isAvailable;

    }

    /**
     * sdcard是否有足够空间,默认空间不够的返回会弹窗提示用户释放空间
     *
     * @return
     */
    public static boolean hasSpace() {
        // The no-argument form always asks for the warning dialog.
        return hasSpace(true);
    }

    /**
     * sdcard是否有足够空间
     *
     * @param showDialog sdcard空间不够是否显示提示对话框
     * @return
     */
    public static boolean hasSpace(boolean showDialog) {
        boolean isHasSpace = true;
        float size = sizeOfAvailable();
        // The threshold is 500 in the MB units of sizeOfAvailable(). For example, 499.9 MB free
        // gives false (plus the dialog when showDialog is true) and 500.0 gives true. Unmounted
        // storage reports 0 MB, so it also counts as having no space.
        if (size < 500f) {
            if (showDialog) {
                DialogUtil.showWarningOfSdCardSpace();
            }
            isHasSpace = false;
        }
        return isHasSpace;
    }

    /**
     * sdcard剩余空间大小 MB为单位
     *
     * @return
     */
    public static float sizeOfAvailable() {
        long size = sizeOfAvailableLong();
        // Bytes become MB by dividing by 1024 twice, e.g. 524288000 bytes gives 500.0. The zero
        // test only returns the same 0f without dividing.
        return size == 0 ? 0f : size / 1024f / 1024f;

    }

    /**
     * sdcard剩余空间大小,长整数
     *
     * @return
     */
    public static long sizeOfAvailableLong() {
        // Unmounted storage reports 0 bytes, so callers cannot tell an unmounted card from a full
        // one.
        if (!isAvailable()) {
            return 0l;
        }
        StatFs st = null;
        String srcPath = null;
        // If StatFs cannot be built, the throwable is reported through LogApi with the path
        // attached, st stays null and the method returns 0.
        try {
            srcPath = SDCardConfig.ROOT.getAbsolutePath();
            st = new StatFs(srcPath);
        } catch (Throwable throwable) {
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("path", srcPath == null ? "null" : srcPath.trim());
            LogApi.ins().report(throwable, hashMap);
        }
        if (st == null) {
            return 0l;
        }
        // From API 18 the long getters are used. On older devices the int block size is cast to
        // long before multiplying, so the product does not overflow int; e.g. 4096-byte blocks
        // times 1,000,000 blocks is 4,096,000,000, which is past the int range.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return st.getBlockSizeLong() * st.getAvailableBlocksLong();
        } else {
            return (long) st.getBlockSize() * st.getAvailableBlocks();
        }
    }

    /**
     * Free bytes on the device data partition. Unlike the external-storage variants, there is no
     * mount check and no catch here, so a StatFs failure reaches the caller. The API-18 long
     * getters are called with no version check.
     */
    public static long getAvailableInternalMemorySize() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSizeLong();
        long availableBlocks = stat.getAvailableBlocksLong();
        return availableBlocks * blockSize;
    }

    /**
     * 某路径下的SDCard剩余空间大小 MB为单位
     *
     * @return
     */
    public static float sizeOfAvailable(String path) {
        // Unlike sizeOfAvailable(), this has no zero guard, but 0 bytes still divides to 0f.
        long size = sizeOfAvailableLong(path);
        return size / 1024f / 1024f;

    }

    /**
     * 某路径下的SDCard剩余空间大小,长整数
     *
     * @return
     */
    public static long sizeOfAvailableLong(String path) {
        // The mount check looks at primary external storage whatever path is passed. A null path
        // goes into StatFs, and the resulting throwable is reported with "null" as the path.
        if (!isAvailable()) {
            return 0l;
        }
        StatFs st = null;
        try {
            st = new StatFs(path);
        } catch (Throwable throwable) {
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("path", path == null ? "null" : path.trim());
            LogApi.ins().report(throwable, hashMap);
        }
        if (st == null) {
            return 0l;
        }
        // Free bytes are block size times available blocks. The int branch casts first, as in
        // sizeOfAvailableLong().
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return st.getBlockSizeLong() * st.getAvailableBlocksLong();
        } else {
            return (long) st.getBlockSize() * st.getAvailableBlocks();
        }
    }

    /**
     * sdcard总空间大小 MB为单位
     *
     * @return
     */
    public static float sizeOfTotal() {
        // Same conversion as sizeOfAvailable(), applied to total capacity: 1073741824 bytes gives
        // 1024.0 MB.
        long size = sizeOfTotalLong();
        return size == 0 ? 0f : size / 1024f / 1024f;

    }

    /**
     * SDCard总空间大小,长整数
     *
     * @return
     */
    public static long sizeOfTotalLong() {
        if (!isAvailable()) {
            return 0l;
        }
        StatFs st = null;
        String srcPath = null;
        try {
            // Only Exception is caught here, so an Error raised by StatFs propagates, unlike the
            // Throwable catch in the free-space variants.
            srcPath = SDCardConfig.ROOT.getPath();
            st = new StatFs(srcPath);
        } catch (Exception e) {
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("path", srcPath == null ? "null" : srcPath.trim());
            LogApi.ins().report(e, hashMap);
        }
        if (st == null) {
            return 0l;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // Total bytes are block size times the block count, covering used and free space
            // alike.
            return st.getBlockSizeLong() * st.getBlockCountLong();
        } else {
            return (long) st.getBlockSize() * st.getBlockCount();
        }
    }

    /**
     * 移动文件
     *
     * @param src  源文件目录
     * @param tar  目标文件目录
     * @return
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    public static boolean moveFile(File src, File tar) {
        // Below API O the call returns false and touches neither file.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return moveFile(src.toPath(), tar.toPath());
        }
        return false;
    }

    /**
     * 移动文件
     *
     * @param src  源文件目录
     * @param tar  目标文件目录
     * @return
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    public static boolean moveFile(Path src, Path tar) {
        boolean moveFile = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                // REPLACE_EXISTING overwrites an existing target. Success is judged by comparing
                // the returned Path with tar by reference. Any exception, such as a missing source
                // or a non-empty target directory, leaves the result false.
                Path move = Files.move(src, tar, StandardCopyOption.REPLACE_EXISTING);
                if (move == tar) {
                    moveFile = true;
                }
            } catch (Exception e) {
            }
        }
        return moveFile;
    }

    /**
     * 遍历某一文件夹下面所有文件,返回文件列表
     *
     * @param folder    文件夹路径
     * @param recursive 是否递归查找
     * @return
     */
    public static ArrayList<File> listFiles(File folder, boolean recursive) {
        // A null filter makes listFiles return every entry.
        return listFiles(folder, null, recursive);
    }

    /**
     * 遍历某一文件夹下面所有文件,返回文件列表
     *
     * @param folder    文件夹路径
     * @param recursive 是否递归查找
     * @param fileter   过滤器
     * @return
     */
    @SuppressWarnings("Duplicates")
    public static ArrayList<File> listFiles(File folder, FileFilter fileter, boolean recursive) {
        // Only regular files are collected. Directories are never added themselves and are
        // descended into only when recursive is true. The filter applies at every level, so a
        // directory the filter rejects is not descended into. A missing or unlistable folder gives
        // an empty list, never null. Example: folder/a.txt and folder/sub/b.txt give [a.txt,
        // b.txt] when recursive and [a.txt] when not.
        ArrayList<File> list = new ArrayList<File>();
        if (folder.exists()) {
            File[] listInner = folder.listFiles(fileter);
            if (listInner != null) {
                for (File f : listInner) {
                    if (f != null) {
                        if (f.isFile()) {
                            list.add(f);
                        } else if (recursive && f.isDirectory()) {
                            ArrayList<File> list2 = listFiles(f, fileter, true);
                            if (list2.size() > 0) {
                                list.addAll(list2);
                            }
                        }
                    }
                }
            }
        }
        return list;
    }


    /**
     * 获取文件或文件夹大小
     *
     * @param filePath 文件或文件夹全路径
     * @param sizeType 返回方式
     * @return
     */
    public static double getFileSize(String filePath, @SizeTypeDef int sizeType) {
        // A null or empty path returns 0.0 without touching the disk.
        if (TextUtils.isEmpty(filePath)) {
            return 0.0;
        }
        File file = null;
        try {
            file = new File(filePath);
        } catch (Exception e) {
        }
        return getFileSize(file, sizeType);
    }

    /**
     * 获取文件或文件夹大小
     *
     * @param file     文件或文件夹
     * @param sizeType 返回方式
     * @return
     */
    public static double getFileSize(File file, @SizeTypeDef int sizeType) {
        // A path that does not exist is neither a directory nor a file, so getFileSize(File) gives
        // 0 and the result is 0.0. An exception thrown during traversal also leaves fileSize at 0,
        // not a partial sum.
        if (file == null) {
            return 0.0;
        }
        long fileSize = 0;
        try {
            if (file.isDirectory()) {
                fileSize = getDirectorySize(file);
            } else {
                fileSize = getFileSize(file);
            }
        } catch (Exception e) {
        }
        return formatFileSize(fileSize, sizeType);
    }

    /**
     * 获取文件夹大小
     *
     * @param folder 文件夹
     * @return
     */
    private static long getDirectorySize(File folder) throws Exception {
        // Sums the lengths of all regular files below folder, depth first. A directory entry adds
        // nothing itself, because getFileSize(File) returns 0 for non-files. Subfolders whose
        // listFiles returns null count as 0.
        long folderSize = 0;
        File fileList[] = folder.listFiles();
        if (fileList != null) {
            for (File file : fileList) {
                if (file != null) {
                    folderSize += file.isDirectory() ? getDirectorySize(file) : getFileSize(file);
                }
            }
        }
        return folderSize;
    }

    /**
     * 格式化
     *
     * @param fileS
     * @param sizeType
     * @return
     */
    public static double formatFileSize(long fileS, @SizeTypeDef int sizeType) {
        // The pattern "#.00" keeps two decimals, and Locale.ENGLISH symbols make the decimal point
        // '.'. Example: 1536 bytes as KB is 1.5, formatted "1.50", parsed to 1.5. 1,000,000 bytes
        // as MB is 0.9537, formatted ".95", parsed to 0.95. Sizes of 0 or less skip formatting and
        // return 0.
        DecimalFormat df = new DecimalFormat("#.00", DecimalFormatSymbols.getInstance(Locale.ENGLISH));
        String fileSizeString = null;
        if (fileS > 0) {
            switch (sizeType) {
                case SizeType.B:
                    fileSizeString = df.format((double) fileS);
                    break;
                case SizeType.KB:
                    fileSizeString = df.format(fileS / 1024.0);
                    break;
                case SizeType.MB:
                    // 1048576 is 1024 × 1024 bytes per MB.
                    fileSizeString = df.format(fileS / 1048576.0);
                    break;
                case SizeType.GB:
                    // 1.073741824e9 is 1024³ bytes per GB, so 3221225472 bytes gives 3.00.
                    fileSizeString = df.format((Long) fileS / 1.073741824e9);
                    break;
                // Any other sizeType code falls back to plain bytes.
                default:
                    fileSizeString = df.format((double) fileS);
                    break;
            }
        }
        double dou = 0;
        if (!TextUtils.isEmpty(fileSizeString)) {
            if (fileSizeString.contains(",")) {
                //小数点分割为,的问题
                fileSizeString = fileSizeString.replace(",", ".");
            }
            // parseDouble accepts only '.', hence the replacement above. A string it still rejects
            // leaves the result at 0.
            try {
                dou = Double.parseDouble(fileSizeString);
            } catch (NumberFormatException e) {
            }
        }
        return dou;
    }

    /**
     * 从完整的路径名称中提取 文件名称或者文件名称前面部分 默认不含后缀 例如:/one/wo.txt返回wo
     *
     * @param filename
     * @param hasSuffix
     * @return
     */
    public static String getFilenameWithPath(String filename, boolean hasSuffix) {
        // Returns null when the input is empty, is a relative path, ends in a separator, names a
        // file with no '.', or has its first '.' as the last character. The cut is at the first
        // dot. Examples: "/one/wo.txt" gives "wo", "/a/b.tar.gz" gives "b", "/a/b." gives null,
        // "/a/.nomedia" gives "", and "/a/README" gives null, or "README" when hasSuffix is true.
        String name = null;

        if (TextUtils.isEmpty(filename)) {
            return name;
        }
        if (!filename.startsWith(File.separator)) {
            return name;
        }
        // secondLash is the index of the last separator; the name is everything after it.
        int secondLash = filename.lastIndexOf(File.separator);
        if (secondLash == filename.length() - 1) {
            return name;
        }

        name = filename.substring(secondLash + 1);
        if (hasSuffix) {
            return name;
        }
        if (name.contains(".")) {
            int firstPoint = name.indexOf(".");
            if (firstPoint == name.length() - 1) {
                return null;
            }
            name = name.substring(0, firstPoint);
        } else {
            return null;
        }
        return name;
    }

    /**
     * 从完整的路径名称中提取 文件名称 例如:/one/two/three.mp4
     *
     * @param path
     * @return three.mp4
     */
    public static String getFilenameWithPath(String path) {
        // The name comes from File.getName after File normalises the path, so "/one/two/three.mp4"
        // gives "three.mp4" and the result keeps its extension.
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        File file = null;
        try {
            file = new File(path);
        } catch (Exception e) {
        }
        return file == null ? null : file.getName();
    }

    /**
     * True only for a non-empty path whose target exists, whether that target is a file or a
     * directory.
     */
    public static boolean isPathExist(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }
        File file = null;
        try {
            file = new File(filePath);
        } catch (Exception e) {
        }
        return file != null && file.exists();
    }

    /**
     * Exists check for a File: null is treated as absent.
     */
    public static boolean isFileExist(File file) {
        return file != null && file.exists();
    }

    /**
     * 创建目录
     *
     * @param dirPath 全路径
     * @return 是否创建成功,已存在时返回false
     */
    public static boolean createDirectory(String dirPath) {
        // The return value means a directory was made by this call. An existing directory gives
        // false, an existing regular file gives false, and a new path gives true if it exists
        // after mkdirs, which also makes any missing parents.
        if (TextUtils.isEmpty(dirPath)) {
            return false;
        }
        File targetDir = new File(dirPath);
        if (targetDir.exists()) {// 目录存在则不重新创建
            if (!targetDir.isDirectory()) {
                return false;
            }
        } else {
            targetDir.mkdirs();
            return targetDir.exists();
        }
        return false;
    }

    /**
     * 如果不存在,则创建目录
     *
     * @param dirPath 全路径
     * @return 是否产生额外的创建目录操作,如果已存在,则返回true
     */
    public static boolean createDirectoryIfNotExist(String dirPath) {
        // True when the path already exists, even as a regular file, since isPathExist does not
        // check the type. Otherwise the result is whatever createDirectory reports.
        boolean result = true;
        if (!isPathExist(dirPath)) {
            result = createDirectory(dirPath);
        }
        return result;
    }

    /**
     * 创建文件
     *
     * @param filePath 全路径
     * @return 如果文件本身已存在,或者创建成功则返回true,失败则返回false
     */
    public static boolean createFile(String filePath) {
        // An existing path of any kind, including a directory, returns true before anything else
        // is checked. isPathExist itself rejects an empty path.
        if (isPathExist(filePath)) {
            return true;
        }
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }
        File file = null;
        try {
            file = new File(filePath);
        } catch (Exception e) {
        }
        return createFile(file);
    }

    /**
     * 创建文件
     *
     * @return 创建成功则返回true,文件已存在或失败则返回false
     */
    public static boolean createFile(File file) {
        // Parents are made first so that createNewFile can succeed in a new folder. Their result
        // is ignored; a failed mkdirs shows up as an IOException from createNewFile, which becomes
        // false. createNewFile returns false for a file that already exists, so this overload
        // reports false where createFile(String) reports true.
        if (file == null) {
            return false;
        }
        String dirName = file.getParent();
        if (dirName != null) {
            createDirectoryIfNotExist(dirName);
        }
        boolean isSucess = false;
        try {
            isSucess = file.createNewFile();
        } catch (IOException e) {
        }
        return isSucess;
    }

    /**
     * 创建空的".nomedia"文件,避免媒体文件扫入系统相册
     *
     * @param folderPath 文件夹路径
     */
    public static void createNoMedia(String folderPath) {
        // An empty path returns without touching the disk.
        if(TextUtils.isEmpty(folderPath)){
            return;
        }
        try {
            createNoMedia(new File(folderPath));
        } catch (Exception e) {
        }
    }

    /**
     * 创建空的".nomedia"文件,避免媒体文件扫入系统相册
     *
     * @param folder 文件夹
     */
    public static void createNoMedia(File folder) {
        // The folder is made if missing, then an empty ".nomedia" file is created in it; an
        // existing marker is left as it is. The mkdirs result is not checked, and a failure there
        // surfaces as an IOException from createNewFile, which is swallowed.
        if (folder == null) {
            return;
        }
        try {
            if (!folder.exists()) {
                folder.mkdirs();
            }
            File f = new File(folder, ".nomedia");
            if (!f.exists()) {
                f.createNewFile();
            }
        } catch (IOException e) {
            ;
        }
    }

    /**
     * 获取文件字节大小
     *
     * @param filePath 完整路径，包含文件名
     * @return 文件字节大小
     */
    public static long getFileSize(String filePath) {
        // Only regular files count, so a directory path gives 0; getFileSize(File, int) gives a
        // recursive total.
        if (TextUtils.isEmpty(filePath)) {
            return 0l;
        }
        long fileS = 0l;
        try {
            File file = new File(filePath);
            return getFileSize(file);
        } catch (Exception e) {

        }
        return fileS;
    }

    /**
     * 获取文件字节大小
     *
     * @param file 文件，如果是文件夹则返回0
     * @return 文件字节大小
     */
    public static long getFileSize(File file) {
        if (file == null) {
            return 0l;
        }
        long fileS = 0l;
        try {
            // Directories and missing paths give 0, and a SecurityException also gives 0, so 0
            // cannot tell an empty file from an unreadable one.
            if (file.isFile() && file.exists()) {
                fileS = file.length();
            }
        } catch (SecurityException e) {

        }
        return fileS;
    }

    /**
     * 将文件复制到SDCard
     *
     * @param srcFile
     * @param toFile
     * @return
     */
    public static boolean copyFile(File srcFile, File toFile) {
        // Runs the channel-based copy with no callback. No parent directory is made here, so
        // FileOutputStream needs toFile's folder to exist already.
        return copyFile(srcFile, toFile, null);
    }

    /**
     * 将文件复制到SDCard
     *
     * @param srcFile
     * @param toFile
     * @param callback 复制状态回调
     * @return
     */
    @Deprecated
    public static boolean copyFileWithCallback(File srcFile, File toFile, final CopyFileCallback callback) {
        // The target must not exist yet: createFile(File) makes missing parents but returns false
        // for an existing file, which reports an IOException through onCopyFailed and returns
        // false. A missing source returns false with no callback at all. Progress is
        // bytetotal/fileL after each 100 KB chunk, so a 256000-byte source reports 0.4, 0.8, then
        // 1.0. An empty source never enters the loop.
        boolean isSuc = false;
        if (createFile(toFile)) {
            InputStream inStream = null;
            FileOutputStream fs = null;
            try {
                if (srcFile.exists()) {
                    long fileL = srcFile.length();
                    if (callback != null) {
                        callback.onCopyStart(fileL);
                    }

                    inStream = new FileInputStream(srcFile);
                    fs = new FileOutputStream(toFile);
                    byte[] buffer = new byte[1024 * 100];
                    int byteread = 0;
                    long bytetotal = 0;
                    // 如果某一次读取到末尾则为-1
                    while ((byteread = inStream.read(buffer)) != -1) {
                        bytetotal += byteread;
                        fs.write(buffer, 0, byteread);
                        if (callback != null) {
                            callback.onCoping(bytetotal * 1f / fileL, bytetotal);
                        }
                    }
                    isSuc = true;
                    if (callback != null) {
                        callback.onCopyFinished();
                    }
                }
            } catch (Exception e) {
                if (callback != null) {
                    callback.onCopyFailed(e);
                }
            } finally {
                closeSafely(inStream);
                closeSafely(fs);
            }
        } else {
            if (callback != null) {
                callback.onCopyFailed(new IOException("创建新文件失败"));
            }
        }
        return isSuc;
    }

    /**
     * 将文件复制到SDCard
     *
     * @param srcFile  原文件
     * @param toFile   目标文件
     * @param callback 状态回调
     * @return
     */
    public static boolean copyFile(File srcFile, File toFile, IHighSpeedCopyFileCallback callback) {
        // onStartHighSpeedCopy fires before anything is opened. FileOutputStream creates or
        // empties toFile, and success needs the single transferFrom call to move exactly the
        // source size. FileNotFoundException and IOException fall through with false and then
        // reach onFinishHighSpeedCopy(false). Any other Throwable closes both channels, reports
        // false and is rethrown, so the finish callback runs exactly once on every path. Closing
        // each channel also closes the stream it came from.
        FileChannel inChannel = null;
        FileChannel outChannel = null;
        boolean isCopySuc = false;
        if (callback != null) {
            callback.onStartHighSpeedCopy();
        }
        try {
            inChannel = new FileInputStream(srcFile).getChannel();
            outChannel = new FileOutputStream(toFile).getChannel();
            long size = inChannel.size();
            isCopySuc = outChannel.transferFrom(inChannel, 0, size) == size;
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        } catch (Throwable e) {
            closeSafely(inChannel);
            closeSafely(outChannel);
            if (callback != null) {
                callback.onFinishHighSpeedCopy(false);
            }
            throw e;
        } finally {
            closeSafely(inChannel);
            closeSafely(outChannel);
        }
        if (callback != null) {
            callback.onFinishHighSpeedCopy(isCopySuc);
        }
        return isCopySuc;
    }

    /**
     * 在流中复制字节 在不需再次用到流时，该方法将入参InputStream、 OutputStream安全自动关闭
     *
     * @param is 输入流 自动关闭
     * @param os 输出流 自动关闭
     * @return
     */
    public static boolean copyStreamWithBytesBuffer(InputStream is, OutputStream os) {
        // Both streams are closed on every path, including the null guard, so the caller gives up
        // both. Reads use a 1 KB buffer and end only at -1. flush runs before the close in
        // finally, and any exception leaves the result false.
        if (null == is || null == os) {
            closeSafely(is);
            closeSafely(os);
            return false;
        }
        boolean copyResult = false;
        byte[] buffer = new byte[1024];
        try {
            int realCount = 0;
            while (true) {
                realCount = is.read(buffer);
                if (realCount != -1) {
                    os.write(buffer, 0, realCount);
                } else {

                    break;
                }
            }
            os.flush();
            copyResult = true;
        } catch (Exception e) {
        } finally {
            closeSafely(is);
            closeSafely(os);
        }

        return copyResult;
    }

    /**
     * 将Uri内容复制到文件 分批读写 防止内存消耗过大
     *
     * @param context
     * @param src     原文件
     * @param tar     目标文件
     * @return
     */
    public static boolean copyStreamWithBytesBuffer(Context context, Uri src, File tar) {
        // A null context falls back to the application context. The Uri is opened read-only
        // through the resolver, and a null descriptor returns false, still passing through
        // finally. tar is created or emptied by FileOutputStream, and a FileNotFoundException from
        // either open gives false. The inner copy has already closed both streams, so the finally
        // block mainly releases the ParcelFileDescriptor.
        if (context == null) {
            context = BaseApplication.getContext();
        }
        if (context == null) {
            return false;
        }
        if (src == null) {
            return false;
        }
        ContentResolver resolver = context.getContentResolver();
        if (resolver == null) {
            return false;
        }
        ParcelFileDescriptor parcelFileDescriptor = null;
        FileInputStream fileInputStream = null;
        FileOutputStream fileOutputStream = null;
        boolean copyResult = false;
        try {
            parcelFileDescriptor = resolver.openFileDescriptor(src, "r");
            if (parcelFileDescriptor == null) {
                return false;
            }
            FileDescriptor fd = parcelFileDescriptor.getFileDescriptor();
            fileInputStream = new FileInputStream(fd);
            fileOutputStream = new FileOutputStream(tar);
            copyResult = copyStreamWithBytesBuffer(fileInputStream, fileOutputStream);
        } catch (FileNotFoundException e) {
        } finally {
            closeSafely(fileInputStream);
            closeSafely(fileOutputStream);
            closeSafely(parcelFileDescriptor);
        }
        return copyResult;
    }

    /**
     * 将Uri内容复制到文件
     *
     * @param context
     * @param src
     * @param tar
     * @return
     */
    public static boolean copyStream(Context context, Uri src, File tar) {
        // Same setup as copyStreamWithBytesBuffer(Context, Uri, File), but the bytes go through
        // the FileChannel overload. That overload needs the input channel to report a size and
        // does one transferFrom call, and an exception there yields false.
        if (context == null) {
            context = BaseApplication.getContext();
        }
        if (context == null) {
            return false;
        }
        if (src == null) {
            return false;
        }
        ContentResolver resolver = context.getContentResolver();
        if (resolver == null) {
            return false;
        }
        ParcelFileDescriptor parcelFileDescriptor = null;
        FileInputStream fileInputStream = null;
        FileOutputStream fileOutputStream = null;
        boolean copyResult = false;
        try {
            parcelFileDescriptor = resolver.openFileDescriptor(src, "r");
            if (parcelFileDescriptor == null) {
                return false;
            }
            FileDescriptor fd = parcelFileDescriptor.getFileDescriptor();
            fileInputStream = new FileInputStream(fd);
            fileOutputStream = new FileOutputStream(tar);
            copyResult = copyStream(fileInputStream, fileOutputStream);
        } catch (FileNotFoundException e) {
        } finally {
            closeSafely(fileInputStream);
            closeSafely(fileOutputStream);
            closeSafely(parcelFileDescriptor);
        }
        return copyResult;
    }


    /**
     * 通过文件通道复制流内容,复制后通道会被关闭
     *
     * @param src 输入流
     * @param tar 输出流
     * @return
     */
    public static boolean copyStream(FileInputStream src, FileOutputStream tar) {
        // Null arguments return false without closing anything, unlike the InputStream overload.
        // Closing the two channels in finally also closes the streams they came from. The copy
        // succeeds only when transferFrom reports the whole source size.
        if (null == src || null == tar) {
            return false;
        }
        boolean copyResult = false;

        FileChannel inChannel = null;
        FileChannel outChannel = null;
        try {
            inChannel = src.getChannel();
            outChannel = tar.getChannel();
            long size = inChannel.size();
            copyResult = size == outChannel.transferFrom(inChannel, 0, size);
        } catch (Exception e) {
        } finally {
            closeSafely(inChannel);
            closeSafely(outChannel);
        }

        return copyResult;
    }


    /**
     * 在流中复制字节
     *
     * @param src 输入流 自动关闭
     * @param tar 输出流 自动关闭
     * @return
     */
    public static boolean copyStream(InputStream src, @NonNull FileOutputStream tar) {
        // The loop ends when read returns 0 or -1, using a 100 KB buffer. Both streams are closed
        // on every path. The null check remains because @NonNull does not stop a null at run time.
        if (null == src || null == tar) {
            closeSafely(src);
            closeSafely(tar);
            return false;
        }
        boolean copyResult = false;
        byte[] buffer = new byte[1024 * 100];
        try {
            int realCount = 0;
            while ((realCount = src.read(buffer)) > 0) {
                tar.write(buffer, 0, realCount);
            }
            tar.flush();
            copyResult = true;
        } catch (Exception e) {
        } finally {
            closeSafely(src);
            closeSafely(tar);
        }
        return copyResult;
    }


    /**
     * 将文件复制到SDCard
     *
     * @param srcFile 原始文件
     * @param tarFile 目标文件
     * @return
     */
    public static boolean copyFile(String srcFile, String tarFile) {
        // The source must exist, and the target is created with its parents if it is missing. An
        // existing target passes, because createFile(String) accepts existing paths, and the
        // channel copy then overwrites it. A source that is a directory passes isPathExist, but
        // FileInputStream fails on it, so the result is false.
        if (!isPathExist(srcFile) || !createFile(tarFile)) {
            return false;
        }
        return copyFile(new File(srcFile), new File(tarFile));
    }

    /**
     * 写入文件
     *
     * @param fileContent 文件内容
     * @param path        文件路径
     * @return
     */
    public static boolean writeFile(String fileContent, File path) {
        // Null or empty content returns false before the file is touched, so this method never
        // empties a file. FileWriter overwrites rather than appends and uses the platform default
        // charset.
        boolean isSuccess = false;
        if (fileContent == null || fileContent.length() <= 0) {
            return isSuccess;
        }
        FileWriter writer = null;
        try {
            if (isFileExist(path) || createFile(path)) {
                writer = new FileWriter(path);
                writer.write(fileContent);
                isSuccess = true;
            }
        } catch (Exception e) {

        } finally {
            closeSafely(writer);
        }
        return isSuccess;
    }


    /**
     * 将assets文件复制到SDCard
     *
     * @return
     */
    public static File copyAssetsToSDCard(Context context, String dir, String fileName) {

        // The filesDir check only guards the app sandbox. The target is dir/fileName exactly as
        // given, not relative to filesDir, and the asset opened is fileName from the asset root.
        if (context.getFilesDir() == null || context.getFilesDir().getParentFile() == null) {
            return null;
        }
        File tar = null;
        try {
            tar = new File(dir, fileName);
        } catch (NullPointerException e) {

        }
        if (tar == null) {
            return null;
        }
        // An existing target is deleted before copying. Otherwise its parent folders are made.
        if (tar.exists()) {
            tar.delete();
        } else {
            tar.getParentFile().mkdirs();
        }
        InputStream is = null;
        OutputStream os = null;
        try {
            is = context.getAssets().open(
                    fileName);
            os = new FileOutputStream(tar);
            byte[] buffer = new byte[1024 * 100];
            int realCount = 0;
            while ((realCount = is.read(buffer)) > 0) {
                os.write(buffer, 0, realCount);
            }
            os.flush();
        } catch (IOException e) {
            // When reading or writing fails, the partial file is removed and null is returned, so
            // a non-null result means the whole asset was written.
            if (tar != null && tar.exists()) {
                tar.delete();
            }
            tar = null;
        } finally {
            closeSafely(is);
            closeSafely(os);
        }
        return tar;
    }

    /**
     * 将assets文件复制到SDCard
     *
     * @return
     */
    public static File copyAssetsToAppFiles(Context context, String fileName, File tar) {
        // Same copy as copyAssetsToSDCard, but into a File the caller supplies. A null tar returns
        // null, a null parent is tolerated, and the asset path is fileName.
        if (tar != null) {
            if (tar.exists()) {
                tar.delete();
            } else {
                File parent = tar.getParentFile();
                if (parent != null) {
                    parent.mkdirs();
                }
            }
            InputStream is = null;
            OutputStream os = null;
            try {
                is = context.getAssets().open(
                        fileName);
                os = new FileOutputStream(tar);
                byte[] buffer = new byte[1024 * 100];
                int realCount = 0;
                while ((realCount = is.read(buffer)) > 0) {
                    os.write(buffer, 0, realCount);
                }
                os.flush();
            } catch (IOException e) {
                if (tar != null && tar.exists()) {
                    tar.delete();
                }
                tar = null;
            } finally {
                closeSafely(is);
                closeSafely(os);
            }
        }
        return tar;
    }

    /**
     * 将assets文件复制到app file 目录下
     *
     * @return
     */
    public static File copyAssetsToAppFiles(Context context, String dir, String fileName) {

        // The target is <filesDir>/<dir>/<fileName>, read from the asset root. Example: dir "web"
        // with fileName "a.html" writes files/web/a.html from asset "a.html", not from
        // "web/a.html".
        if (context.getFilesDir() == null || context.getFilesDir().getParentFile() == null) {
            return null;
        }
        File tar = null;
        try {
            tar = new File(context.getFilesDir() + File.separator + dir, fileName);
        } catch (NullPointerException e) {

        }
        if (tar == null) {
            return null;
        }
        if (tar.exists()) {
            tar.delete();
        } else {
            File parent = tar.getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
        }
        InputStream is = null;
        OutputStream os = null;
        try {
            is = context.getAssets().open(
                    fileName);
            os = new FileOutputStream(tar);
            byte[] buffer = new byte[1024 * 100];
            int realCount = 0;
            while ((realCount = is.read(buffer)) > 0) {
                os.write(buffer, 0, realCount);
            }
            os.flush();
        } catch (IOException e) {
            if (tar != null && tar.exists()) {
                tar.delete();
            }
            tar = null;
        } finally {
            closeSafely(is);
            closeSafely(os);
        }
        return tar;
    }

    /**
     * 批量将assets文件复制到app file 目录下
     *
     * @param context
     * @param destDir   目的文件夹
     * @param fromNames assets资源文件夹下的多个指定文件
     * @return
     */
    public static void copyAssetsToAppFiles(Context context, String destDir, String... fromNames) {
        // <filesDir>/<destDir> is deleted as a whole and then recreated, so files left from
        // earlier runs disappear. Each name is read from the asset root and written under the same
        // name. A failure on one file only drops that file; the loop goes on and nothing is
        // reported.
        if (fromNames == null || fromNames.length == 0) {
            return;
        }
        String fileDir = context.getFilesDir() + File.separator + destDir;
        File dir = null;
        try {
            dir = new File(fileDir);
        } catch (Exception e) {

        }
        deleteDirectory(dir);
        if (dir != null) {
            dir.mkdirs();
        }
        for (String fromName : fromNames) {
            // If the app sandbox cannot be resolved, every item is skipped, leaving only the
            // freshly emptied folder.
            if (context.getFilesDir() == null || context.getFilesDir().getParentFile() == null) {
                continue;
            }
            File tar = null;
            try {
                tar = new File(fileDir, fromName);
            } catch (Exception e) {

            }
            if (tar == null) {
                continue;
            }
            if (tar.exists()) {
                tar.delete();
            } else {
                File parent = tar.getParentFile();
                if (parent != null) {
                    parent.mkdirs();
                }
            }
            InputStream is = null;
            OutputStream os = null;
            try {
                is = context.getAssets().open(
                        fromName);
                os = new FileOutputStream(tar);
                byte[] buffer = new byte[1024 * 100];
                int realCount = 0;
                while ((realCount = is.read(buffer)) > 0) {
                    os.write(buffer, 0, realCount);
                }
                os.flush();
            } catch (IOException e) {
                if (tar != null && tar.exists()) {
                    tar.delete();
                    tar = null;
                }
            } finally {
                closeSafely(is);
                closeSafely(os);
            }
        }
    }

    /**
     * 批量将assets文件复制到app file 目录下
     *
     * @param context
     * @param destDir   目的文件夹
     * @param fromDir   assets资源文件夹下的某个文件夹名称 assets资源文件夹下的多个指定文件夹所属的文件会被全部复制到app file 目录下
     * @param fromNames assets资源文件夹下的多个指定文件夹所属的over80.html这样的文件名
     * @return
     */
    public static void copyAssetsToAppFiles(Context context, String destDir, String fromDir, String... fromNames) {
        // Unlike the previous overload, destDir is used as a full path, not under filesDir, and
        // each asset is read from fromDir/fromName. Example: fromDir "h5" with fromName
        // "over80.html" copies asset "h5/over80.html" to destDir/over80.html. destDir is emptied
        // first.
        if (fromNames == null || fromNames.length == 0) {
            return;
        }
        File dir = null;
        try {
            dir = new File(destDir);
        } catch (Exception e) {

        }
        deleteDirectory(dir);
        if (dir != null) {
            dir.mkdirs();
        }
        for (String fromName : fromNames) {
            if (context.getFilesDir() == null || context.getFilesDir().getParentFile() == null) {
                continue;
            }
            File tar = null;
            try {
                tar = new File(destDir, fromName);
            } catch (Exception e) {

            }
            if (tar == null) {
                continue;
            }
            if (tar.exists()) {
                tar.delete();
            } else {
                File parent = tar.getParentFile();
                if (parent != null) {
                    parent.mkdirs();
                }
            }
            InputStream is = null;
            OutputStream os = null;
            try {
                is = context.getAssets().open(
                        fromDir + File.separator + fromName);
                os = new FileOutputStream(tar);
                byte[] buffer = new byte[1024 * 100];
                int realCount = 0;
                while ((realCount = is.read(buffer)) > 0) {
                    os.write(buffer, 0, realCount);
                }
                os.flush();
            } catch (IOException e) {
                if (tar != null && tar.exists()) {
                    tar.delete();
                    tar = null;
                }
            } finally {
                closeSafely(is);
                closeSafely(os);
            }
        }
    }

    /**
     * 批量将assets文件夹下面的一级文件复制到app file 目录下
     *
     * @param context
     * @param destDir 目的文件夹
     * @param fromDir assets资源文件夹下的某个文件夹名称 assets资源文件夹下的多个指定文件夹所属的over80.html这样的文件名
     * @return
     */
    public static void copyAssetsFolderToAppFiles(Context context, String destDir, String fromDir) {
        // AssetManager.list gives the direct children of fromDir. An IOException or a null result
        // stops here, before destDir is touched, while an empty list still clears and recreates
        // destDir.
        String[] fromNames = null;
        try {
            fromNames = context.getAssets().list(fromDir);
        } catch (IOException e) {

        }
        if (fromNames == null) {
            return;
        }
        File dir = null;
        try {
            dir = new File(destDir);
        } catch (Exception e) {

        }
        deleteDirectory(dir);
        if (dir != null) {
            dir.mkdirs();
        }
        // A trailing separator is trimmed so the joined asset path has one separator: "h5/" and
        // "a.html" become "h5/a.html".
        if (fromDir.endsWith(File.separator)) {
            fromDir = fromDir.substring(0, fromDir.length() - 1);
        }
        for (String fromName : fromNames) {
            if (context.getFilesDir() == null || context.getFilesDir().getParentFile() == null) {
                continue;
            }
            File tar = null;
            try {
                tar = new File(destDir, fromName);
            } catch (Exception e) {

            }
            if (tar == null) {
                continue;
            }
            if (tar.exists()) {
                tar.delete();
            } else {
                File parent = tar.getParentFile();
                if (parent != null) {
                    parent.mkdirs();
                }
            }
            InputStream is = null;
            OutputStream os = null;
            try {
                is = context.getAssets().open(
                        fromDir + File.separator + fromName);
                os = new FileOutputStream(tar);
                byte[] buffer = new byte[1024 * 100];
                int realCount = 0;
                while ((realCount = is.read(buffer)) > 0) {
                    os.write(buffer, 0, realCount);
                }
                os.flush();
            } catch (IOException e) {
                // A child that cannot be opened or copied as a file has its partial target removed
                // and is skipped; the remaining names are still copied.
                if (tar != null && tar.exists()) {
                    tar.delete();
                    tar = null;
                }
            } finally {
                closeSafely(is);
                closeSafely(os);
            }
        }
    }


    /**
     * 从资源图片复制文件 文件名默认用资源类型和名称命名
     *
     * @param context
     * @param resId
     * @param fullDir
     * @return
     */
    public static File copyDrawableResToFile(Context context, @DrawableRes int resId, String fullDir) {
        // A null fileName makes the file be named after the resource.
        return copyDrawableResToFile(context, resId, fullDir, null);
    }

    /**
     * 从资源图片复制文件为指定文件名 如果目标文件已存在 则不做任何操作
     *
     * @param context
     * @param resId
     * @param fullDir
     * @param fileName 文件名 不填时默认用资源类型和名称命名
     * @return
     */
    public static File copyDrawableResToFile(Context context, @DrawableRes int resId, String fullDir, String fileName) {
        // resId 0 returns null early. The default name is "<type>_<entry>" with no extension, so a
        // drawable entry ic_logo becomes "drawable_ic_logo". If the lookup fails, the name stays
        // null and the method returns null.
        if (context == null || resId == 0) {
            return null;
        }
        if (TextUtils.isEmpty(fileName)) {
            try {
                Resources resources = context.getResources();
                fileName = resources.getResourceTypeName(resId) + "_" + resources.getResourceEntryName(resId);
            } catch (Exception e) {
                fileName = null;
            }
        }
        if (TextUtils.isEmpty(fileName)) {
            return null;
        }
        File file = null;

        // An empty fullDir falls back to SDCardConfig.FILE_CACHE.
        if (TextUtils.isEmpty(fullDir)) {
            fullDir = SDCardConfig.FILE_CACHE;
        }

        InputStream in = null;
        FileOutputStream out = null;
        try {
            file = new File(fullDir, fileName);
            File folder = file.getParentFile();
            // notExists is true only when the folder is missing and mkdirs fails. Then nothing is
            // written, but the File is still returned. An existing target is left unchanged and
            // returned, so a file already present under that name is never refreshed.
            // openRawResource yields the resource's packaged bytes.
            boolean notExists = (!folder.exists() && !folder.mkdirs());
            if (!notExists) {
                if (!file.exists()) {
                    in = context.getResources().openRawResource(resId);
                    out = new FileOutputStream(file);
                    byte[] buffer = new byte[8 * 1024];
                    int len;
                    while ((len = in.read(buffer)) > 0) {
                        out.write(buffer, 0, len);
                    }
                }
            }

        } catch (Exception e) {
            return null;
        } finally {
            closeSafely(in);
            closeSafely(out);
        }
        return file;
    }

    /**
     * 某张图片转存到本地文件夹
     *
     * @param albumUri
     */
    public static String copyAlbumFile(Context context, Uri albumUri) {
        // The target name is "<userId>_<serverMillis>" inside CROP_PHOTO. A failed stream copy
        // returns null.
        File saveFile = new File(SDCardConfig.CROP_PHOTO);
        // The mkdirs result is not checked; a failure surfaces as FileNotFoundException from
        // FileOutputStream, and the method returns null. Example name: user 42 at server time
        // 123456 gives "42_123456".
        if (!saveFile.exists()) {
            saveFile.mkdirs();
        }
        File target = new File(saveFile,
                String.format(Locale.ENGLISH, "%1$s_%2$s", BaseUserConfig.ins().getUserIdInt(), TimeFormat.getServerTimeMillisByLocal()));
        FileOutputStream os = null;
        InputStream in = null;
        try {
            os = new FileOutputStream(target);
            in = context.getContentResolver().openInputStream(albumUri);
            // copyStream closes both streams itself, and the closes in finally just repeat that. A
            // null stream from openInputStream makes copyStream return false, so the method
            // returns null.
            if (!SDCardUtils.copyStream(in, os)) {
                return null;
            }
        } catch (Exception e) {
            return null;
        } finally {
            SDCardUtils.closeSafely(os);
            SDCardUtils.closeSafely(in);
        }
        return target.getAbsolutePath();
    }

    /**
     * 异步删除文件
     *
     * @param filepath 文件路径
     */
    public static void deleteFileAsync(String filepath) {
        // new File throws only for a null path, and that case returns without doing anything.
        File file = null;
        try {
            file = new File(filepath);
        } catch (Exception e) {
        }

        if (file == null) {
            return;
        }
        deleteFileAsync(file);
    }

    /**
     * 异步删除文件
     *
     * @param file
     */
    public static void deleteFileAsync(final File file) {
        if (file == null) {
            return;
        }
        // Each call starts its own single-thread executor. The task deletes the file, then shuts
        // the executor down so its thread can end. No result or error comes back to the caller.
        final ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable() {

            @Override
            public void run() {
                delete(file);
                executor.shutdown();
            }
        });
    }

    /**
     * 同步删除文件
     *
     * @param filepath 文件路径
     */
    public static boolean delete(String filepath) {
        // A null or empty path returns false.
        boolean isSuc = false;
        if (TextUtils.isEmpty(filepath)) {
            return isSuc;
        }
        File file = null;
        try {
            file = new File(filepath);
        } catch (Exception e) {
        }
        if (file == null) {
            return isSuc;
        }
        return delete(file);
    }

    /**
     * 同步删除文件
     *
     * @param file
     * @return 是否删除成功
     */
    public static boolean delete(File file) {
        // Null or missing paths return false, so a path that is already gone counts as a failure.
        // Directories go through deleteDirectory(File), which renames the folder to "<name>__"
        // first; files go through deleteFile.
        boolean isSuc = false;
        if (file != null) {
            try {
                if (file.exists()) {
                    isSuc = file.isDirectory() ? deleteDirectory(file) : deleteFile(file);
                }
            } catch (SecurityException e) {

            }
        }
        return isSuc;
    }

    /**
     * 同步删除文件
     *
     * @param file
     * @return 是否删除成功
     */
    public static boolean delete(File file, boolean isAsync, IDeleteCallback callback) {
        // For a single file, callback.onSuccess gets the length read before deleting and is called
        // even if the delete failed. For a directory, isAsync chooses the rename-first mode and
        // the callback is passed down into every nested deletion.
        boolean isSuc = false;
        if (file != null) {
            try {
                if (file.exists()) {
                    isSuc = false;
                    if (file.isDirectory()) {
                        isSuc = deleteDirectory(file, isAsync, callback);
                    } else {
                        long size = file.length();
                        isSuc = deleteFile(file);
                        if (callback != null) {
                            callback.onSuccess(size);
                        }
                    }
                }
            } catch (SecurityException e) {

            }
        }
        return isSuc;
    }

    /**
     * 删除文件和目录
     *
     * @param files
     */
    public static void delete(File[] files) {
        // Each entry is deleted independently, so one failure does not stop the rest, and no
        // result is returned.
        if (files == null || files.length == 0) {
            return;
        }
        for (File file : files) {
            delete(file);
        }
    }

    /**
     * 文件夹重命名
     *
     * @param src
     * @param des
     */
    @WorkerThread
    public static Pair<Boolean, String> rename(File src, File des) {
        // The steps run in order: clear an existing target (recursively, if it is a folder), make
        // sure the parent exists, try renameTo, and if that fails copy the bytes with one channel
        // transfer. A 25 ms pause follows a successful delete and a successful mkdirs. The first
        // failure fills failMsg and stops the later steps. The result pairs success with a message
        // that is empty on success.
        String failMsg = "";
        boolean isRenamed = false;
        if (des.exists()) {
            if (!SDCardUtils.delete(des)) {
                failMsg = "rename error,target exist and can't delete";
            } else {
                try {
                    Thread.sleep(25);
                } catch (Exception e) {
                }
            }
        }
        if (TextUtils.isEmpty(failMsg)) {
            File targetParent = des.getParentFile();
            if (targetParent == null) {
                failMsg = "rename error,caused by:target parent null";
            } else {
                boolean isParentOk = targetParent.exists();
                if (!isParentOk) {
                    isParentOk = targetParent.mkdirs();
                    if (isParentOk) {
                        try {
                            Thread.sleep(25);
                        } catch (Exception e) {
                        }
                    }
                }
                if (!isParentOk) {
                    failMsg = "rename error,caused by:target parent mkdirs fail";
                } else {
                    // When renameTo fails, the copy fallback writes des but leaves src in place.
                    isRenamed = src.renameTo(des);
                    if (!isRenamed) {
                        FileChannel inChannel = null;
                        FileChannel outChannel = null;
                        try {
                            inChannel = new FileInputStream(src).getChannel();
                            outChannel = new FileOutputStream(des).getChannel();
                            long size = inChannel.size();
                            // Success needs the transferred count to equal the source size; for
                            // example, 1000 bytes moved of 1024 gives "rename error,copy model
                            // 1000 != 1024". A source that FileInputStream cannot open, such as a
                            // directory, throws, and the Throwable becomes a message with its
                            // class name and text.
                            long modelSize = outChannel.transferFrom(inChannel, 0, size);
                            isRenamed = modelSize == size;
                            if (!isRenamed) {
                                failMsg = String.format(Locale.ENGLISH, "rename error,copy model %1$d != %2$d", modelSize, size);
                            }
                        } catch (Throwable e) {
                            failMsg = String.format(Locale.ENGLISH, "rename error,caused by:%1$s:%2$s", e.getClass().getSimpleName(), e.getMessage() == null ? "" : e.getMessage());
                        } finally {
                            closeSafely(inChannel);
                            closeSafely(outChannel);
                        }
                    }
                }
            }
        }
        return new Pair<>(isRenamed, failMsg);
    }

    /**
     * 文件夹重命名(会做尝试重命名)
     *
     * @param src
     * @param des
     */
    @WorkerThread
    public static Pair<Boolean, String> rename(File src, File des, int tryCount) {
        // tryCount below 1 becomes 1, and attempts run back to back with no delay. With tryCount 3
        // and three failures, the last failed Pair is returned. Any failed attempt, even one
        // followed by a success, marks disk performance low through HelperUtils.
        if (tryCount < 1) {
            tryCount = 1;
        }
        int selfTry = 0;
        Pair<Boolean, String> result = null;
        do {
            result = rename(src, des);
            if (result.first) {
                break;
            }
            selfTry++;
            if (selfTry >= tryCount) {
                break;
            }
        } while (true);
        if (selfTry > 0) {
            HelperUtils.getHelperAppInstance().setDiskPerformanceLow();
        }


        return result;
    }

    /**
     * 删除文件
     *
     * @param filepath 文件路径
     */
    public static boolean deleteFile(String filepath) {
        // A null or empty path returns false. The finally call deleteFile(null) returns false and
        // deletes nothing; when the constructor throws, the result is likewise deleteFile(null),
        // which is false.
        boolean isSuc = false;
        if (!TextUtils.isEmpty(filepath)) {
            File file = null;
            try {
                file = new File(filepath);
            } catch (Exception e) {
                return deleteFile((File) null);
            } finally {
                deleteFile((File) null);
            }
            isSuc = deleteFile(file);
        }
        return isSuc;
    }

    /**
     * 删除文件
     *
     * @param file 文件
     */
    public static boolean deleteFile(File file) {
        // Only File.delete is used, so an empty directory is removed but a non-empty one is not. A
        // missing path gives false.
        boolean isSuc = false;
        if (file != null) {
            try {
                if (file.exists()) {
                    isSuc = file.delete();
                }
            } catch (SecurityException e) {

            }
        }
        return isSuc;
    }

    /**
     * 删除文件夹
     *
     * @param path
     * @return
     */
    public static boolean deleteDirectory(String path) {
        // Same shape as deleteFile(String): a null or empty path gives false, and the
        // deleteDirectory(null) calls return false without deleting anything.
        boolean isSuc = false;
        if (!TextUtils.isEmpty(path)) {
            File file = null;
            try {
                file = new File(path);
            } catch (Exception e) {
                return deleteDirectory((File) null);
            } finally {
                deleteDirectory((File) null);
            }
            isSuc = deleteDirectory(file);
        }
        return isSuc;
    }

    /**
     * 删除文件夹
     *
     * @param folder 文件夹
     * @return
     */
    public static boolean deleteDirectory(File folder) {
        // The one-argument form always passes isAsync=true. That only selects the rename-first
        // mode; the deletion still runs on the calling thread.
        if (folder == null) {
            return false;
        }
        return deleteDirectory(folder, true);
    }

    /**
     * 删除文件夹
     *
     * @param folder 文件夹
     * @return
     */
    public static boolean deleteDirectory(File folder, boolean isAsync) {
        return deleteDirectory(folder, isAsync, null);
    }

    /**
     * 删除文件夹
     *
     * @param folder 文件夹
     * @return
     */
    public static boolean deleteDirectory(File folder, boolean isAsync, IDeleteCallback callback) {
        // tempFolder starts as folder and may be replaced by the renamed temporary folder. Null,
        // non-directories and a SecurityException during the check all give false.
        boolean isSuc = false;
        if (folder == null) {
            return isSuc;
        }
        File tempFolder = folder;
        boolean isDir;
        try {
            isDir = tempFolder.exists() && tempFolder.isDirectory();
        } catch (SecurityException e) {
            isDir = false;
        }
        if (!isDir) {
            return isSuc;
        }
        // Example: /cache/img becomes /cache/img__, freeing the original path before its contents
        // are removed. A leftover img__ from an earlier run is deleted first, without renaming. If
        // that leftover cannot be cleared or the rename fails, tempFolder becomes null and nothing
        // is deleted, so the result is false. A folder with no parent skips the rename.
        if (isAsync && tempFolder.getParentFile() != null) {
            //先删除已做的临时文件夹
            File tempDir = new File(tempFolder.getParent(), tempFolder.getName() + "__");
            boolean isTempCleared;
            try {
                isTempCleared = !tempDir.exists() || deleteDirectory(tempDir, false, callback);
            } catch (SecurityException e) {
                isTempCleared = false;
            }
            //重命名 - 重命名成功再开始删除
            if (isTempCleared && tempFolder.renameTo(tempDir)) {
                tempFolder = tempDir;
            } else {
                tempFolder = null;
            }
        }
        if (tempFolder != null) {
            try {
                //递归删除目录中的子目录下.
                File[] files = tempFolder.listFiles();
                // Child directories recurse without renaming, and files are measured and then
                // deleted. The first child that fails stops the loop, leaving the folder in place
                // with a false result, while children deleted before it stay deleted. The callback
                // also gets the size of a file whose delete failed. An empty folder goes straight
                // to deleting itself. A null listing leaves the result false.
                if (files != null) {
                    boolean isChildrenDeleted = true;
                    if (files.length > 0) {
                        isChildrenDeleted = false;
                        for (File file : files) {
                            if (file != null) {
                                if (file.isDirectory()) {
                                    isChildrenDeleted = deleteDirectory(file, false, callback);
                                } else {
                                    long size = file.length();
                                    isChildrenDeleted = deleteFile(file);
                                    if (callback != null) {
                                        callback.onSuccess(size);
                                    }
                                }
                                if (!isChildrenDeleted) {
                                    break;
                                }
                            }
                        }
                    }
                    if (isChildrenDeleted) {
                        //删除当前空目录
                        long size = tempFolder.length();
                        isSuc = deleteFile(tempFolder);
                        if (callback != null) {
                            callback.onSuccess(size);
                        }
                    }
                }
            } catch (SecurityException e) {

            }
        }
        return isSuc;
    }

    /**
     * 获取文件夹下的文件数
     *
     * @param filepath
     * @return
     */
    public static int getFilesCount(String filepath) {
        // Counts the direct entries of any type, hidden ones included, without recursion. A
        // missing path, or a plain file whose list returns null, gives 0.
        if (!TextUtils.isEmpty(filepath)) {
            File file = null;
            try {
                file = new File(filepath);
            } catch (Exception e) {
            }
            if (file != null && file.exists()) {
                String[] files = file.list();
                if (files != null) {
                    return files.length;
                }
            }
        }
        return 0;
    }

    /**
     * 获取缓存总大小
     *
     * @return
     */
    public static double getTotalCacheSize(Context context) {
        // Adds the MB sizes of the cache folder and of the databases and shared_prefs folders next
        // to filesDir. Each part is rounded to two decimals before adding, so 1.234 MB of cache
        // plus 0.5 MB of databases gives 1.73. The context must be non-null.
        double cacheSize = 0;
        File filesDir = context.getFilesDir();
        File parentFile = filesDir.getParentFile();
        // 1.缓存目录大小
        File cacheDir = context.getCacheDir();
        cacheSize += getFileSize(cacheDir, SizeType.MB);
        // 2.数据库
        cacheSize += getFileSize(parentFile.getAbsolutePath() + "/databases", SizeType.MB);

        // 3.偏好设置文件
        cacheSize += getFileSize(parentFile.getAbsolutePath() + "/shared_prefs", SizeType.MB);

        return cacheSize;
    }

    /**
     * 清理应用数据 目前只清理缓存目录
     *
     * @param context
     */
    public static void cleanApplicationData(Context context) {
        //清理缓存
        cleanInternalCache(context);
    }

    /**
     * 清理偏好设置
     *
     * @param context
     */
    public static void cleanSharedPreference(Context context) {
        // Deletes the shared_prefs folder on disk through deleteDirectory(String), which uses the
        // rename-first mode. SharedPreferences objects the app already holds in memory are not
        // changed by removing the files.
        if (context == null) {
            return;
        }
        File filesDir = context.getFilesDir();
        if (filesDir == null || !filesDir.exists()) {
            return;
        }
        File filesDirParentDir = filesDir.getParentFile();
        if (filesDirParentDir == null || !filesDirParentDir.exists()) {
            return;
        }
        //清理偏好设置
        deleteDirectory(filesDirParentDir.getAbsolutePath() + File.separator + "shared_prefs");
    }

    /**
     * 清理数据库
     *
     * @param context
     */
    public static void cleanDatabases(Context context) {
        // Deletes the databases folder next to filesDir, again through the rename-first mode. A
        // missing filesDir or parent returns without deleting anything.
        if (context == null) {
            return;
        }
        File filesDir = context.getFilesDir();
        if (filesDir == null || !filesDir.exists()) {
            return;
        }
        File filesDirParentDir = filesDir.getParentFile();
        if (filesDirParentDir == null || !filesDirParentDir.exists()) {
            return;
        }
        //清理数据库
        deleteDirectory(filesDirParentDir.getAbsolutePath() + File.separator + "databases");
    }

    /**
     * 清理缓存目录
     *
     * @param context
     */
    public static void cleanInternalCache(Context context) {
        // Removes the cache directory itself, not just its contents, in the rename-first mode. A
        // null or missing cache directory returns early.
        if (context == null) {
            return;
        }
        File cacheDir = context.getCacheDir();
        if (cacheDir == null || !cacheDir.exists()) {
            return;
        }
        //清理缓存目录
        deleteDirectory(cacheDir);
    }


    @Target({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER, ElementType.LOCAL_VARIABLE})
    @IntDef({SizeType.B, SizeType.KB, SizeType.MB, SizeType.GB})
    public @interface SizeTypeDef {
    }


    /**
     * Unit codes for formatFileSize. Each step up divides by another 1024.
     */
    public interface SizeType {
        int B = 0;
        int KB = 1;
        int MB = 2;
        int GB = 3;
    }

    /**
     * Absolute paths are compared ignoring case, so "/a/Pic.jpg" and "/a/pic.jpg" count as the
     * same file. Paths are not canonicalised, so "/a/../a/x" and "/a/x" count as different.
     */
    public static boolean isSameFile(File src, File des) {
        if (src == null || des == null) {
            return false;
        }
        String srcPath = src.getAbsolutePath();
        String desPath = des.getAbsolutePath();
        return !TextUtils.isEmpty(srcPath) && srcPath.equalsIgnoreCase(desPath);
    }

    /**
     * 保存小文件的内容 一次性操作
     *
     * @param des
     * @param newContent
     */
    public static boolean saveTinyFile(File des, String newContent) {
        // The String is encoded with getBytes(), which uses the platform default charset. Null
        // content or a null file gives false.
        return newContent != null && des != null && saveTinyFile(des, newContent.getBytes());
    }

    /**
     * 保存小文件的内容 一次性操作
     *
     * @param des
     * @param newContent
     */
    public static boolean saveTinyFile(File des, byte[] newContent) {
        // The whole file is overwritten in one write. No parent folder is made; a missing parent
        // makes createNewFile throw, which is caught, and the method returns false.
        if (newContent == null) {
            return false;
        }
        if (des == null) {
            return false;
        }
        FileOutputStream fos = null;
        try {
            if (!des.exists()) {
                des.createNewFile();
            }
            fos = new FileOutputStream(des);
            fos.write(newContent);
            fos.flush();
            return true;
        } catch (Exception e) {
        } finally {
            closeSafely(fos);
        }

        return false;
    }

    /**
     * A null or empty path, or a file that does not exist, gives null.
     */
    public static String getTinyFileContent(String filePath) {
        if (!TextUtils.isEmpty(filePath)) {
            File desFile = null;
            try {
                desFile = new File(filePath);
            } catch (Exception e) {
            }
            if (desFile != null && desFile.exists()) {
                return getTinyFileContent(desFile);
            }
        }
        return null;
    }

    /**
     * 获取小文件文件内容
     */
    public static String getTinyFileContent(File desFile) {
        // Lines are joined without separators, so "a\nb\n" comes back as "ab". An empty file
        // returns null rather than "", because the builder is made only on the first line.
        // Decoding uses the default charset. An IOException partway through returns the lines read
        // so far.
        if (desFile == null) {
            return null;
        }
        StringBuilder content = null;
        FileInputStream fis = null;
        InputStreamReader isr = null;
        BufferedReader br = null;
        try {
            fis = new FileInputStream(desFile);
            isr = new InputStreamReader(fis);
            br = new BufferedReader(isr);
            String line = null;
            while ((line = br.readLine()) != null) {
                if (content == null) {
                    content = new StringBuilder();
                }
                content.append(line); // 将读取到的内容拼接
            }
        } catch (IOException e) {
        } finally {
            closeSafely(br);
            closeSafely(isr);
            closeSafely(fis);
        }

        String result = null;
        if (content != null) {
            result = content.toString();
        }

        return result;
    }

    /**
     * 方式二 快速读取小文件
     *
     * @param desFile
     * @return
     */
    public static String getTinyFileContent2(File desFile) {
        // Reads raw bytes and decodes them as UTF-8, keeping the file's own line breaks. The
        // buffer is at most 1 KB, and reading stops once the count reaches the length taken at the
        // start, so a 2500-byte file reads 1024, 1024, then 452 bytes. A length of 0, which a
        // missing file also gives, returns null, as does a null file, since the NPE is caught.
        String retContent = null;
        FileInputStream fileIn = null;
        ByteArrayOutputStream outputStream = null;
        try {
            long fileLength = desFile.length();
            if (fileLength > 0) {
                fileIn = new FileInputStream(desFile);
                byte[] buffer = new byte[(int) Math.min(fileLength, 1024)];
                outputStream = new ByteArrayOutputStream();
                int size = 0;
                int bufferSize = 0;

                while ((size = fileIn.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, size);
                    bufferSize += size;
                    if (fileLength - bufferSize <= 0) {
                        break;
                    }
                }
                retContent = new String(outputStream.toByteArray(), StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                }
            }
            if (fileIn != null) {
                try {
                    fileIn.close();
                } catch (IOException e) {
                }
            }
        }
        return retContent;
    }

    /**
     * This path overload reads through getTinyFileContent2, which returns the file's bytes as
     * UTF-8 with the file's own line breaks, while the File overload below rebuilds the lines with
     * '\n'.
     */
    public static String getTinyFileContentAddLineChar(String filePath) {
        if (!TextUtils.isEmpty(filePath)) {
            File desFile = null;
            try {
                desFile = new File(filePath);
            } catch (Exception e) {
            }
            if (desFile != null && desFile.exists()) {
                return getTinyFileContent2(desFile);
            }
        }
        return null;
    }

    /**
     * 获取小文件文件内容 带换行符
     */
    public static String getTinyFileContentAddLineChar(File desFile) {
        // A "\n" follows every line, the last one included, so "a\r\nb" becomes "a\nb\n". An empty
        // file returns null.
        if (desFile == null) {
            return null;
        }
        StringBuilder content = null;
        FileInputStream fis = null;
        InputStreamReader isr = null;
        BufferedReader br = null;
        try {
            fis = new FileInputStream(desFile);
            isr = new InputStreamReader(fis);
            br = new BufferedReader(isr);
            String line = null;
            while ((line = br.readLine()) != null) {
                if (content == null) {
                    content = new StringBuilder();
                }
                content.append(line); // 将读取到的内容拼接
                content.append("\n");
            }
        } catch (IOException e) {
        } finally {
            closeSafely(br);
            closeSafely(isr);
            closeSafely(fis);
        }

        String result = null;
        if (content != null) {
            result = content.toString();
        }

        return result;
    }

    /**
     * 关闭流
     */
    public static boolean closeSafely(Closeable closeable) {
        // True only when close completes without an exception. A null argument gives false, and
        // any failure while closing is reported only through the boolean.
        if (closeable == null) {
            return false;
        }
        boolean isSuc;
        try {
            closeable.close();
            isSuc = true;
        } catch (Exception e) {
            isSuc = false;
        }
        return isSuc;
    }


    /**
     * 关闭流
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public static boolean closeSafely(AutoCloseable closeable) {
        // For an argument that is also Closeable, Java picks the Closeable overload as the more
        // specific one, so this form serves types that only implement AutoCloseable.
        if (closeable == null) {
            return false;
        }
        boolean isSuc;
        try {
            closeable.close();
            isSuc = true;
        } catch (Exception e) {
            isSuc = false;
        }
        return isSuc;
    }

    /**
     * 关闭流
     */
    public static boolean closeSafely(BufferedSource closeable) {
        // Overload for okio BufferedSource, with the same null and exception handling as the other
        // closeSafely forms.
        if (closeable == null) {
            return false;
        }
        boolean isSuc;
        try {
            closeable.close();
            isSuc = true;
        } catch (Exception e) {
            isSuc = false;
        }
        return isSuc;
    }

    /**
     * 关闭流
     */
    public static boolean closeSafely(Sink closeable) {
        // Overload for okio Sink. An exception while closing returns false instead of propagating.
        if (closeable == null) {
            return false;
        }
        boolean isSuc;
        try {
            closeable.close();
            isSuc = true;
        } catch (Exception e) {
            isSuc = false;
        }
        return isSuc;
    }

    /**
     * 关闭流
     */
    public static boolean closeSafely(MediaMetadataRetriever closeable) {
        // MediaMetadataRetriever implements AutoCloseable only from API 29, so close is used there
        // and release on older versions.
        if (closeable == null) {
            return false;
        }
        boolean isSuc;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                closeable.close();
            } else {
                closeable.release();
            }
            isSuc = true;
        } catch (Exception e) {
            isSuc = false;
        }
        return isSuc;
    }

    /**
     * 保存视频到系统相册 ContentResolver API
     *
     * @param videoFile
     * @param context
     * @return
     */
    @WorkerThread
    public static boolean saveVideoToDCIM(File videoFile, Context context) {
        return saveVideoToDCIM(videoFile, context, true);
    }

    /**
     * 保存视频到系统相册 ContentResolver API
     *
     * @param videoFile
     * @param context
     * @return
     */
    @WorkerThread
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public static boolean saveVideoToDCIM(File videoFile, Context context, boolean delSrcIfSuc) {
        // A null context falls back to BaseApplication, and the application context is used from
        // here on. A null file, an empty path or a missing file returns false before any metadata
        // is read.
        if (context == null) {
            context = BaseApplication.getContext();
        }
        if (context == null) {
            return false;
        }
        context = context.getApplicationContext();
        if (context == null) {
            return false;
        }
        if (videoFile == null) {
            return false;
        }
        String srcFilePath = videoFile.getPath();
        if (TextUtils.isEmpty(srcFilePath)) {
            return false;
        }
        if (videoFile == null || !videoFile.exists()) {
            return false;
        }
        // Metadata that is missing leaves width, height or duration at 0. An unreadable file or
        // non-numeric metadata releases the retriever and returns false.
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        int width = 0;
        int height = 0;
        int duration = 0;
        try {
            retriever.setDataSource(srcFilePath);
            String widthTxt = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            if (widthTxt != null) {
                width = Integer.parseInt(widthTxt);
            }
            String heightTxt = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            if (heightTxt != null) {
                height = Integer.parseInt(heightTxt);
            }
            String durationStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (durationStr != null) {
                duration = Integer.parseInt(durationStr);
            }
        } catch (RuntimeException e) {
            return false;
        } finally {
            SDCardUtils.closeSafely(retriever);
        }

        boolean saveResult = false;
        // DATE_TAKEN is stored in milliseconds and DATE_MODIFIED in seconds, hence the division:
        // 123456789 ms becomes 123456 s.
        long nowMillseconds = System.currentTimeMillis();
        String fileName = videoFile.getName();
        // For example, 1920 and 1080 give "1920x1080". Missing metadata gives "0x0".
        String resolution = String.format(Locale.ENGLISH, "%1$dx%2$d", width, height);
        long fileSize = videoFile.length();

        ContentValues values = new ContentValues(9);
        values.put(MediaStore.MediaColumns.TITLE, fileName);
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.MediaColumns.DATE_TAKEN, nowMillseconds);
        }
        values.put(MediaStore.Video.Media.DATE_MODIFIED, nowMillseconds / 1000);
        values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
        values.put(MediaStore.Video.Media.WIDTH, width);
        values.put(MediaStore.Video.Media.HEIGHT, height);
        values.put(MediaStore.Video.Media.RESOLUTION, resolution);
        values.put(MediaStore.Video.Media.SIZE, fileSize);
        // From API 29 the row is placed through RELATIVE_PATH under Movies, with a bucket name and
        // duration. Earlier versions create ROOT/DCIM and set DATA to ROOT/DCIM/<fileName>.
        // MIME_TYPE is always video/mp4.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.Video.Media.DURATION, duration);
            values.put(MediaStore.Video.Media.BUCKET_DISPLAY_NAME, "Party");
            values.put(MediaStore.Video.Media.RELATIVE_PATH, Environment.DIRECTORY_MOVIES);
        } else {
            File albumFolder = new File(SDCardConfig.ROOT, "DCIM");
            if (!albumFolder.exists()) {
                albumFolder.mkdirs();
            }
            File videoAlbumPicFile = new File(albumFolder, fileName);
            String videoAlbumPicFilePath = videoAlbumPicFile.getPath();
            values.put(MediaStore.Video.Media.DATA, videoAlbumPicFilePath);
        }

        ContentResolver cr = context.getContentResolver();
        try {
            // insert creates the media row, and saveFileContentResolver then streams the file
            // bytes into the returned Uri. A null Uri or any exception gives false.
            Uri uri = cr.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
            if (uri != null) {
                saveResult = saveFileContentResolver(videoFile, values, cr, uri, delSrcIfSuc);
            }
        } catch (Exception e) {
        }


        return saveResult;
    }


    /**
     * 加载网络图片并保存到本地相册 ContentResolver API 异步保存
     *
     * @param context
     * @param resName 图片地址
     * @param saveAs  另存为后的名字
     * @return
     */
    public static void saveImageToDCIMFromNetwork(final Context context, final String resName, final String saveAs) {
        // The method returns at once; the bitmap is saved only in onLoadingComplete, and the toast
        // appears only when that save succeeds. Load failures and cancellations are silent.
        ImageLoader.ins().loadImage(resName, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {
            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {
            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap loadedImage) {
                if (SDCardUtils.saveImageToDCIM(context, saveAs, loadedImage)) {
                    ToastUtils.showText(R.string.down_load_success);
                }
            }

            @Override
            public void onLoadingCancelled(String s, View view) {

            }
        });
    }

    /**
     * 保存Bitmap到系统相册 ContentResolver API
     *
     * @param context
     * @param tarFileName
     * @param loadedImage
     * @return
     */
    @WorkerThread
    public static boolean saveImageToDCIM(Context context, String tarFileName, Bitmap loadedImage) {
        // The Bitmap is written as JPEG at quality 90 to "hc_<name>" under FILE_CACHE, then passed
        // to the File overload with delSrcIfSuc true, so that temp file is removed after a
        // successful save. flush comes before the hand-off because out is closed only in finally,
        // after the media copy has read the file.
        boolean succTemp = false;
        File f = new File(SDCardConfig.FILE_CACHE, "hc_" + tarFileName);

        FileOutputStream out = null;
        try {
            out = new FileOutputStream(f);
            if (loadedImage.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
                out.flush();
            }

            succTemp = saveImageToDCIM(context, f, tarFileName, true);
        } catch (Exception e) {
            return false;
        } finally {
            closeSafely(out);
        }

        return succTemp;
    }

    /**
     * 保存已产生的结果文件到系统相册  ContentResolver API
     *
     * @param imageFile  待保存的图片文件
     * @param context
     * @param fileName
     * @param delSrcIfSuc
     * @return
     */
    @WorkerThread
    public static boolean saveImageToDCIM(Context context, File imageFile, String fileName, boolean delSrcIfSuc) {
        // A null context falls back to BaseApplication. MIME_TYPE is always image/jpeg. From API
        // 29 the row goes under DCIM through RELATIVE_PATH. Earlier versions create ROOT/DCIM and
        // set DATA to ROOT/DCIM/<fileName>.
        if (context == null) {
            context = BaseApplication.getContext();
        }
        if (context == null) {
            return false;
        }
        Context appContext = context.getApplicationContext();
        if (appContext == null) {
            return false;
        }
        if (imageFile == null) {
            return false;
        }
        boolean saveResult = false;

        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, fileName);
        values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, "Party");
            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM);
        } else {
            File albumFolder = new File(SDCardConfig.ROOT, "DCIM");
            if (!albumFolder.exists()) {
                albumFolder.mkdirs();
            }
            File videoAlbumPicFile = new File(albumFolder, fileName);
            String videoAlbumPicFilePath = videoAlbumPicFile.getPath();
            values.put(MediaStore.Images.Media.DATA, videoAlbumPicFilePath);
        }
        ContentResolver cr = context.getContentResolver();
        Uri uri = null;
        try {
            uri = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (uri != null) {
                saveResult = saveFileContentResolver(imageFile, values, cr, uri, delSrcIfSuc);
            }


        } catch (Exception e) {
        }
        // Only a successful save sends the scan broadcast, and it carries the content Uri from
        // insert. A failure to send is ignored.
        if (saveResult) {
            try {
                //发送广播，通知系统媒体库更新
                context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
            } catch (Exception e) {
            }
        }
        return saveResult;
    }


    /**
     * 保存已产生的结果文件到系统相册  ContentResolver API
     *
     * @param context
     * @param filePath
     * @param fileName
     * @param delSrcIfSuc
     * @return
     */
    @WorkerThread
    public static boolean saveImageToDCIM(Context context, String filePath, String fileName, boolean delSrcIfSuc) {
        // An empty path returns false. Existence is not checked here; a missing file makes the
        // later channel copy fail, giving false.
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }
        File imageFile = new File(filePath);
        return saveImageToDCIM(context, imageFile, fileName, delSrcIfSuc);
    }

    @WorkerThread
    public static boolean saveImageToDCIM(String filePath, String fileName, boolean delSrcIfSuc) {
        // A null context makes the File overload use the application context from BaseApplication.
        return saveImageToDCIM(null, filePath, fileName, delSrcIfSuc);
    }

    @WorkerThread
    public static boolean saveImageToDCIM(String filePath, String fileName) {
        // This form deletes the source file after a successful save.
        return saveImageToDCIM(null, filePath, fileName, true);
    }


    /**
     * 将文件写入ContentResolver的uri,delSrcIfSuc为true时结束后删除原文件
     */
    private static boolean saveFileContentResolver(File file, ContentValues values, ContentResolver cr, Uri uri, boolean delSrcIfSuc) {
        // The Uri is opened "rw", and the whole file is copied with one transferFrom call starting
        // at position 0. Success needs the full size transferred and the update to affect exactly
        // one row. Closing fcin also closes the FileInputStream it came from.
        if (file == null || values == null || cr == null || uri == null) {
            return false;
        }
        boolean saveResult = false;
        FileChannel fcin = null;
        FileChannel fcout = null;
        ParcelFileDescriptor parcelFileDescriptor = null;
        try {
            parcelFileDescriptor = cr.openFileDescriptor(uri, "rw");
            if (parcelFileDescriptor == null) {
                return false;
            }
            FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
            if (fileDescriptor == null) {
                return false;
            }
            fcin = new FileInputStream(file).getChannel();
            fcout = new FileOutputStream(fileDescriptor).getChannel();
            /* 通过FCout的该方法将InChannel的dst位置写入FCout中 */
            long transferResultSize = fcout.transferFrom(fcin, 0, fcin.size());
            // IS_PENDING=0 is added to the same values passed to insert, so from API 29 the update
            // rewrites every column and marks the item as no longer pending.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                values.put(MediaStore.Images.Media.IS_PENDING, 0);
            }
            if (transferResultSize == fcin.size() && cr.update(uri, values, null, null) == 1) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    try {
                        // From API 26 the new Uri is queried once and the row count is read and
                        // discarded. Any exception from the query is ignored, and the save still
                        // counts as successful.
                        Cursor cursor = cr.query(uri, null, null, null);
                        if (cursor != null) {
                            cursor.getCount();
                            cursor.close();
                        }
                    } catch (Exception e) {
                    }
                }
                saveResult = true;
            }
        } catch (Exception e) {
            LogUtil.e("适配Android 10 写入失败....");
        } finally {
            SDCardUtils.closeSafely(fcin);
            SDCardUtils.closeSafely(fcout);
            SDCardUtils.closeSafely(parcelFileDescriptor);
            // When delSrcIfSuc is true, the source is deleted in finally. This runs only after
            // the write succeeded.
            if (delSrcIfSuc && saveResult) {
                deleteFile(file);
            }
        }
        return saveResult;
    }


    /**
     * 拷贝一个目录下的所有文件（有新无旧）
     *
     * @param srcDirPath 待拷贝目录
     * @param desDirPath 目标目录
     * @return
     */
    public static boolean copyRootDirectionsWithoutOverride(String srcDirPath, String desDirPath) {
        // Only the top level is merged. Each file is copied only when nothing of that name exists
        // in desDir, and each subdirectory is copied (through copyDirectionsByOverride) only when
        // it is missing; an existing subdirectory is skipped whatever it contains. The first
        // unreadable entry or failed copy returns false and keeps earlier copies. Example: src
        // {a.txt, img/} and des {a.txt} copy only img/.
        if (TextUtils.isEmpty(srcDirPath) || TextUtils.isEmpty(desDirPath)) {
            return false;
        }
        File srcDir = new File(srcDirPath);
        File desDir = new File(desDirPath);
        boolean hasCopied = false;

        if (!srcDir.exists() || !srcDir.canRead() || !srcDir.isDirectory()){
            return false;
        }
        try {
            if (!desDir.exists()) {
                if (!desDir.mkdirs()) {
                    return false;
                }
            }

            File[] files = srcDir.listFiles();
            if (files != null) {
                for (File file : files) {
                    if (file == null) {
                        continue;
                    }
                    if (!file.exists() || !file.canRead()) {
                        return false;
                    }

                    // newDir names the destination entry for both files and subdirectories.
                    File newDir =  new File(desDir + File.separator + file.getName());
                    if (file.isFile()) {
                        if (!newDir.exists()) {
                            boolean isCopySuc = copyFile(file, newDir);
                            if (!isCopySuc) {
                                return false;
                            }
                        }
                    } else if (file.isDirectory()) {
                        if (!newDir.exists()) {
                            boolean isSuc = copyDirectionsByOverride(file, newDir);
                            if (!isSuc) {
                                return false;
                            }
                        }

                    }
                }
            }

            hasCopied = true;

        } catch (Exception e) {
            LogUtil.e(e);;
        }

        return hasCopied;
    }


    /**
     * 拷贝文件夹（有新无旧）
     * @param srcDirPath
     * @param desDirPath
     * @return
     */
    public static boolean copyDirectionsWithoutOverride(String srcDirPath, String desDirPath) {
        // The source must be an existing, readable directory; otherwise false is returned before
        // desDir is touched.
        if (TextUtils.isEmpty(srcDirPath) || TextUtils.isEmpty(desDirPath)) {
            return false;
        }
        File srcDir = new File(srcDirPath);
        File desDir = new File(desDirPath);

        if (!srcDir.exists() || !srcDir.canRead() || !srcDir.isDirectory()){
            return false;
        }

        return copyDirectionsWithoutOverride(srcDir,desDir);
    }


    /**
     * 拷贝 目录 有新无旧
     * @param srcDir
     * @param desDir
     * @return
     */
    private static boolean copyDirectionsWithoutOverride(File srcDir,File desDir){
        // The merge recurses: at every depth, files already present are kept and missing ones
        // copied, and subdirectories are entered and created as needed rather than skipped.
        // Example: src/img {1.png, 2.png} and des/img {1.png} copy only 2.png. The first
        // unreadable entry or failed copy stops with false.
        boolean hasCopied = false;
        try {
            if (!desDir.exists()) {
                if (!desDir.mkdirs()) {
                    return false;
                }
            }

            File[] files = srcDir.listFiles();
            if (files != null) {
                for (File file : files) {
                    if (file == null) {
                        continue;
                    }
                    if (!file.exists() || !file.canRead()) {
                        return false;
                    }
                    if (file.isFile()) {
                        File newFile = new File(desDir + File.separator + file.getName());
                        if (newFile.exists()) {
                            continue;
                        }
                        boolean isCopySuc = copyFile(file, newFile);
                        if (!isCopySuc) {
                            return false;
                        }
                    } else if (file.isDirectory()) {
                        boolean isSuc = copyDirectionsWithoutOverride(file, new File(desDir + File.separator + file.getName()));
                        if (!isSuc) {
                            return false;
                        }

                    }
                }
            }

            hasCopied = true;

        } catch (Exception e) {
            LogUtil.e(e);;
        }

        return hasCopied;
    }


    /**
     * 拷贝一个文件夹下所有文件（无新有旧）
     *
     * @param srcDirPath 待拷贝目录
     * @param desDirPath 目标目录
     * @return
     */
    public static boolean copyDirectionsByOverride(String srcDirPath, String desDirPath) {
        // The source must be an existing, readable directory. desDir is then fully replaced by the
        // File overload.
        if (TextUtils.isEmpty(srcDirPath) || TextUtils.isEmpty(desDirPath)) {
            return false;
        }
        File srcDir = new File(srcDirPath);
        File desDir = new File(desDirPath);

        if (!srcDir.exists() || !srcDir.canRead() || !srcDir.isDirectory()){
            return false;
        }

        return copyDirectionsByOverride(srcDir,desDir);

    }

    /**
     * 拷贝 目录 无新有旧
     * @param srcDir
     * @param desDir
     * @return
     */
    private static boolean copyDirectionsByOverride(File srcDir,File desDir){
        // desDir is replaced entirely. An existing one is renamed to "<path>_temp_rename_<millis>"
        // and that folder is deleted, through delete(File) and thus the rename-first mode, before
        // desDir is recreated, so no old file survives. A failed rename or delete returns false
        // before any copying. mkdirs must then succeed, or false is returned.
        boolean hasCopied = false;

        try {
            //先给目标文件夹改名,再删除改名后的文件夹
            if (desDir.exists()) {
                File tempDesFile = new File(desDir.getPath() + "_temp_rename_" + System.currentTimeMillis());
                if (!desDir.renameTo(tempDesFile)) {
                    return false;
                }

                if (!delete(tempDesFile)) {
                    return false;
                }
            }

            //创建目标文件夹
            boolean isCreateSuc = desDir.mkdirs();
            if (!isCreateSuc) {
                return false;
            }

            File[] files = srcDir.listFiles();
            if (files == null) {
                // An unlistable source leaves an empty desDir and reports true.
                return true;
            }
            for (File file : files) {
                if (file == null) {
                    continue;
                }
                if (!file.exists() || !file.canRead()) {
                        return false;
                }
                if (file.isFile()) {
                    boolean isCopySuc = copyFile(file, new File(desDir + File.separator + file.getName()));
                    if (!isCopySuc) {
                        return false;
                    }
                } else if (file.isDirectory()) {
                    boolean isSuc = copyDirectionsByOverride(file, new File(desDir + File.separator + file.getName()));
                    if (!isSuc) {
                        return false;
                    }
                }
            }

            hasCopied = true;
        } catch (Exception e) {
            LogUtil.e(e);;
        }

        return hasCopied;
    }


    /**
     * Lines are joined without separators and decoded with the default charset. A null manager or
     * an empty name gives "". Errors are logged, and the text read up to that point is returned.
     */
    public static String readAssetsFileToString(AssetManager assetManager, String fileName) {
        StringBuilder sb = new StringBuilder();
        if (assetManager == null || TextUtils.isEmpty(fileName)) {
            return sb.toString();
        }
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(assetManager.open(fileName)));
            String name = "";
            while ((name = reader.readLine()) != null) {
                sb.append(name);
            }
        } catch (Exception e) {
            LogUtil.e("SDCardUtils", "readAssetsFileToString failed:" + e.getMessage());
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (Exception e) {
            }
        }
        return sb.toString();
    }


    /**
     * 将Bitmap压缩成文件
     *
     * @param bitmap 图片
     * @param file   自己构造的file 压缩之后的存储文件
     * @return 始终返回false
     */
    public static boolean compressBitmap(Bitmap bitmap, File file, boolean needRecycle) {
        // PNG is lossless, so Bitmap.compress ignores the quality of 100. When needRecycle is
        // true, the bitmap is recycled in finally even if compressing failed, so the caller must
        // not use it afterwards. No parent folder is created for file.
        if (bitmap == null || bitmap.isRecycled()) {
            return false;
        }
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
            fileOutputStream.flush();
        } catch (Exception e) {
            LogUtil.e("SDCardUtils", "compressBitmap failed:" + e.getMessage());
        } finally {
            closeSafely(fileOutputStream);
            if (needRecycle && bitmap != null && !bitmap.isRecycled()) {
                try {
                    bitmap.recycle();
                } catch (Exception e) {
                }
            }
        }
        return false;
    }


    /**
     * 同步转换 并保存图片
     *
     * @param src     scr or desc
     * @param tar     desc not desc.format
     * @param format
     * @param quality 压缩质量
     * @return 是否保存成功
     */
    @WorkerThread
    public static boolean transformSaveImage(File src, File tar, Bitmap.CompressFormat format, int quality) {
        // The whole source is decoded into a Bitmap and re-encoded with the given format and
        // quality. tar is created or emptied before decoding starts. A source that cannot be
        // decoded gives a null Bitmap, and the resulting exception is caught as false.
        boolean result = false;
        if (src == null || tar == null || format == null) {
            return result;
        }
        FileOutputStream fileOutputStream = null;
        FileInputStream inputStream = null;
        try {
            inputStream = new FileInputStream(src);
            fileOutputStream = new FileOutputStream(tar);
            Bitmap bmp = BitmapFactory.decodeFileDescriptor(inputStream.getFD());
            result = bmp.compress(format, quality, fileOutputStream);
        } catch (Exception e) {

        } finally {
            closeSafely(fileOutputStream);
            closeSafely(inputStream);
        }

        return result;
    }

    /**
     * 同步转换 并保存图片
     *
     * @param src     scr or desc
     * @param tar     desc not desc.format
     * @param format
     * @param quality 压缩质量
     * @return 是否保存成功
     */
    @WorkerThread
    public static boolean transformSaveImage(Context context, Uri src, File tar, Bitmap.CompressFormat format, int quality) {
        // Like the File overload, but the source comes from a content Uri opened read-only, and
        // exceptions are reported through BuglyManager. A null tar makes FileOutputStream throw,
        // which is caught and reported.
        boolean result = false;
        if (context == null || src == null) {
            return result;
        }
        ContentResolver resolver = context.getContentResolver();
        if (resolver == null) {
            return result;
        }
        FileOutputStream fileOutputStream = null;
        ParcelFileDescriptor parcelFileDescriptor = null;
        try {
            fileOutputStream = new FileOutputStream(tar);
            parcelFileDescriptor = resolver.openFileDescriptor(src, "r");
            if (parcelFileDescriptor != null) {
                Bitmap bmp = BitmapFactory.decodeFileDescriptor(parcelFileDescriptor.getFileDescriptor());
                result = bmp.compress(format, quality, fileOutputStream);
            }
        } catch (Exception e) {
            BuglyManager.report(e);
        } finally {
            closeSafely(fileOutputStream);
            closeSafely(parcelFileDescriptor);
        }

        return result;
    }


    /**
     * new File throws NullPointerException for a null path, and this call is outside any try.
     */
    public static List<String> getFilesAllName(String path) {
        File file = new File(path);
        return getFilesAllName(file);
    }

    /**
     * Returns the absolute paths of direct children, files and folders alike, in listFiles order.
     * A missing path, an unlistable directory or a regular file gives null rather than an empty
     * list.
     */
    public static List<String> getFilesAllName(File file) {
        if (file == null || !file.exists()) {
            return null;
        }
        File[] files = file.listFiles();
        if (files == null) {
            return null;
        }

        List<String> s = new ArrayList<>();
        for (File f : files) {
            s.add(f.getAbsolutePath());
        }
        return s;
    }


    /**
     * Events from copyFileWithCallback: onCopyStart with the source length, onCoping after each
     * chunk with the fraction and running byte count, then either onCopyFinished or onCopyFailed.
     */
    public interface CopyFileCallback {
        void onCopyStart(long size);

        void onCoping(float progress, long copySize);

        void onCopyFinished();

        void onCopyFailed(Throwable e);
    }

    /**
     * Events from copyFile(File, File, callback): the start event comes before any stream opens,
     * and the finish event reports the result once on every path, including the rethrown Throwable
     * case.
     */
    public interface IHighSpeedCopyFileCallback {
        void onStartHighSpeedCopy();

        void onFinishHighSpeedCopy(boolean isCopyResultSuc);
    }

    /**
     * onSuccess gets lengths read before each deletion. In deleteDirectory it also fires for
     * folders and for items whose delete failed, so summing the values counts the bytes attempted,
     * not the bytes freed.
     */
    public interface IDeleteCallback {
        void onSuccess(long size);
    }


}
