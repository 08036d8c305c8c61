/*
 * Identifies a file's real type by reading its first 50 bytes, turning them into an uppercase hex
 * string and matching the start of that string against a table of known signatures, whatever the
 * file name's extension says. The path, File and Uri entry points each go through getFileHeader
 * and then findFileType, which rebuilds the signature table on every call; isZipFile builds on the
 * File route. Separately, isDataFile opens a file read-only as SQLite and, when given table names,
 * requires every one of them to appear in sqlite_master. The class keeps no mutable state, and its
 * private constructor prevents instances.
 */
package com.pelnoren.chunk.app.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import com.pelnoren.chunk.analysis.BuglyManager;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 通过头部文件判断文件类型，判断是否能正常解压
 */
public final class FileTypeUtil {

    // 获取文件头信息长度 一般情况下16个字节就可判断出来，不同的情况也有超过20个的，所以取50个字节
    private static final int headerSize = 50;


    private FileTypeUtil() {

    }


    /**
     * 设置各类文件头信息（文件头信息与文件名后缀没有必然联系，即文件名后缀和文件真实类型可能不同）
     */
    private static void initSupportFileType(HashMap<String, String> mapFileType) {
        // images:
        // jpg/jpeg
        mapFileType.put("jpg", "FFD8FF");
        // png
        mapFileType.put("png", "89504E47");
        // gif
        mapFileType.put("gif", "47494638");
        // tif
        mapFileType.put("tif", "49492A00");
        // bmp
        mapFileType.put("bmp", "424D");
        // heic
        mapFileType.put("heic", "00000018667479706865696300000000");


        // CAD
        // dwg
        mapFileType.put("dwg", "41433130");
        // html
        mapFileType.put("html", "68746D6C3E");
        // rtf
        mapFileType.put("rtf", "7B5C727466");
        // xml
        mapFileType.put("xml", "3C3F786D6C");

        // archives:
        // zip
        mapFileType.put("zip", "504B0304");
        // zip
        mapFileType.put("zip2", "504B0506");
        // rar
        mapFileType.put("rar", "52617221");
        // psd
        mapFileType.put("psd", "38425053");
        // eml
        mapFileType.put("eml", "44656C69766572792D646174653A");
        // dbx
        mapFileType.put("dbx", "CFAD12FEC5FD746F");
        // pst
        mapFileType.put("pst", "2142444E");
        // xls
        mapFileType.put("xls", "D0CF11E0");
        // doc
        mapFileType.put("doc", "D0CF11E0");
        // mdb
        mapFileType.put("mdb", "5374616E64617264204A");
        // wpd
        mapFileType.put("wpd", "FF575043");
        // eps
        mapFileType.put("eps", "252150532D41646F6265");
        // ps
        mapFileType.put("ps", "252150532D41646F6265");
        // pdf
        mapFileType.put("pdf", "255044462D312E");
        // qdf
        mapFileType.put("qdf", "AC9EBD8F");
        // pwl
        mapFileType.put("pwl", "E3828596");
        // wav
        mapFileType.put("wav", "57415645");
        // avi
        mapFileType.put("avi", "41564920");
        // ram
        mapFileType.put("ram", "2E7261FD");
        // rm
        mapFileType.put("rm", "2E524D46");
        // mpg
        mapFileType.put("mpg", "000001BA");
        // mov
        mapFileType.put("mov", "6D6F6F76");
        // asf
        mapFileType.put("asf", "3026B2758E66CF11");
        // mid
        mapFileType.put("mid", "4D546864");

        // gz
        mapFileType.put("gz", "1F8B08");

        // m4a
        mapFileType.put("m4a", "00000018667479704D34412000000200");

        // txt
        mapFileType.put("txt", "EFBBBF");
    }


    /**
     * 判断文件是否为zip文件
     *
     * @param file 文件
     * @return 是否为zip文件
     */
    public static boolean isZipFile(final File file) {
        // Any of these four keys counts as an archive; zip2 is a second signature under its own
        // key, so it has to be listed here as well. A null file, an unreadable file, a file
        // shorter than 50 bytes, or any other type gives false.
        boolean isZipFile = false;
        if (file != null) {
            String type = getFileType(file);
            if (type != null && type.length() != 0
                    && ("zip".equals(type) || "zip2".equals(type) || "rar".equals(type) || "gz".equals(type))) {
                isZipFile = true;
            }
        }
        return isZipFile;
    }

    /*************************************************************************************
     * 以下功能用于判定主应用数据文件(数据库文件)是否有必需的表,这样才能判定文件是正常的
     *************************************************************************************/

    public static boolean isDataFile(Context context, File file) {
        // With no table list, any existing file that SQLite opens read-only and whose
        // sqlite_master it can query is accepted.
        return isDataFile(context, file, null);
    }

    /**
     * 一定要记住使用的时候在异常线程里使用
     *
     * @return 是否是数据的真实文件
     */
    public static boolean isDataFile(Context context, File file, List<String> requestTableName) {
        // Missing file is rejected up front; the check reads an existing file only.
        if (context == null || file == null || !file.exists()) {
            return false;
        }
        boolean result = false;
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            // The file is opened directly and read-only, so its user_version is never written and
            // a corrupt file is left in place; a failed open throws into the outer catch.
            db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY,
                    new DatabaseErrorHandler() {
                        @Override
                        public void onCorruption(SQLiteDatabase dbObj) {
                            // ignore...
                        }
                    });
            // 排除android_metadata表
            cursor = db.rawQuery("SELECT [name],* FROM [sqlite_master] WHERE type=\"table\" and [name] not in (\"android_metadata\")", null);
            // 如果没有表需要检查直接返回文件无问题
            result = true;
            // When tables were requested, an empty cursor makes the check fail, so a database
            // with no user tables does not pass.
            if (null != requestTableName && requestTableName.size() > 0) {
                // Example: requesting user and msg on a database holding user, msg and
                // sqlite_sequence counts 2 of 2 and passes, while a database with only user counts
                // 1 of 2 and fails.
                result = hasSqlTables(requestTableName, cursor);
            }
        } catch (Exception e) {
            // Any exception from opening or querying, such as a file that is not a SQLite
            // database, makes the result false and is handed to BuglyManager.report.
            result = false;
            BuglyManager.report(e);
        } finally {
            // Close order is cursor, then database; every close tolerates null because any step
            // above may have failed.
            SDCardUtils.closeSafely(cursor);
            SDCardUtils.closeSafely(db);
        }

        return result;
    }

    /**
     * Counts the cursor rows whose first column, the name the query selects first, equals some
     * requested name, and passes only when that count equals the list size. The break stops one
     * row from counting twice, so a name listed twice in the request can never reach the full
     * count. Matching is exact and case-sensitive through TextUtils.equals.
     */
    private static boolean hasSqlTables(List<String> requestTableName, Cursor cursor) {
        //判断是否所有表名都找到了
        int count = 0;
        if (cursor.moveToFirst()) {
            do {
                String name = cursor.getString(0);
                for (String tableName : requestTableName) {
                    if (TextUtils.equals(name, tableName)) {
                        count++;
                        break;
                    }
                }
            } while (cursor.moveToNext());
        }
        return count == requestTableName.size();

    }


    /****************************************************************************************
     * 以下功能用于判定主应用数据文件(数据库文件)是否有必需的表,这样才能判定文件是正常的，End
     ****************************************************************************************/


    /**
     * 获取文件类型
     *
     * @param filePath 文件路径
     * @return 文件类型
     */
    public static String getFileType(String filePath) {
        // Returns null when no header can be read, including for files under 50 bytes, or when no
        // signature matches.
        String fileHeader = getFileHeader(filePath);
        if (fileHeader != null && fileHeader.length() > 0) {
            return findFileType(fileHeader);
        }
        return null;
    }

    /**
     * 获取文件类型
     *
     * @param file 文件
     * @return 文件类型
     */
    public static String getFileType(File file) {
        String fileHeader = getFileHeader(file);
        if (fileHeader != null && fileHeader.length() > 0) {
            return findFileType(fileHeader);
        }
        return null;
    }

    /**
     * 获取文件类型
     *
     * @param uri uri
     * @return 文件类型
     */
    public static String getFileType(Context context, Uri uri) {
        // Same route as the other overloads, but it reads through the ContentResolver, so content
        // URIs work without a file path.
        String fileHeader = getFileHeader(context, uri);
        if (fileHeader != null && fileHeader.length() > 0) {
            return findFileType(fileHeader);
        }
        return null;
    }

    /**
     * 根据文件头部信息判断出文件 【文件类型-具体文件类型】
     *
     * @param fileHeader 文件头部信息
     * @return 文件具体类型
     */
    private static String findFileType(String fileHeader) {
        String fileType = null;
        if (fileHeader != null && fileHeader.length() > 0) {
            // A fresh map is filled on each lookup; the capacity of 50 only sizes the map.
            HashMap<String, String> mapFileType = new HashMap<>(50);
            FileTypeUtil.initSupportFileType(mapFileType);
            // The first entry whose hex signature is a prefix of the header wins, in HashMap
            // iteration order. Keys that share a signature, such as xls and doc or eps and ps,
            // return whichever one the iteration reaches first, so callers cannot count on getting
            // one of them in particular. Example: a header beginning 1F8B08 returns gz.
            for (Map.Entry<String, String> e : mapFileType.entrySet()) {
                if (e != null && e.getKey() != null && e.getValue() != null && e.getKey().length() > 0 && e.getValue().length() > 0 && fileHeader.startsWith(e.getValue())) {
                    fileType = e.getKey();
                    break;
                }
            }
        }
        return fileType;
    }

    /**
     * 通过文件路径获取文件头部信息
     *
     * @param filePath 文件路径
     * @return 文件头部信息
     */
    public static String getFileHeader(String filePath) {
        String hexString = null;
        FileInputStream is = null;
        try {
            is = new FileInputStream(filePath);
            // One read call fills a buffer of headerSize bytes; exceptions such as a missing path
            // are swallowed and leave the result null.
            byte[] b = new byte[FileTypeUtil.headerSize];
            int len = is.read(b, 0, b.length);

            // A read shorter than the full 50 bytes, as for any file below that size, leaves the
            // header null, so such files never get a type.
            if (len == b.length) {
                hexString = FileTypeUtil.bytesToHexString(b);
            }

        } catch (Exception e) {
            // ignore...
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    // ignore...
                }
            }
        }
        return hexString;
    }

    /**
     * 通过文件获取文件头部信息
     *
     * @param file 文件
     * @return 文件头部信息
     */
    public static String getFileHeader(File file) {
        String hexString = null;
        FileInputStream is = null;
        try {
            is = new FileInputStream(file);
                byte[] b = new byte[FileTypeUtil.headerSize];
                int len = is.read(b, 0, b.length);

            // Same rules as the path overload: one read, and only a full 50-byte read produces a
            // hex string. A null file makes the FileInputStream constructor throw, and that
            // exception is swallowed.
            if (len == b.length) {
                hexString = FileTypeUtil.bytesToHexString(b);
            }

        } catch (Exception e) {
            // ignore...
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    // ignore...
                }
            }
        }
        return hexString;
    }

    /**
     * 通过文件获取文件头部信息
     *
     * @param uri uri
     * @return 文件头部信息
     */
    public static String getFileHeader(Context context, Uri uri) {
        String hexString = null;
        FileInputStream is = null;
        ParcelFileDescriptor pfd = null;
        // Null arguments return null before any descriptor is opened.
        if (uri == null || context == null) return hexString;
        try {
            // The ParcelFileDescriptor is kept and closed below with the stream; a null
            // result from openFileDescriptor throws and is swallowed, returning null.
            pfd = context.getContentResolver().openFileDescriptor(uri, "r");
            FileDescriptor fileDescriptor = pfd.getFileDescriptor();
            if (null != fileDescriptor) {
                is = new FileInputStream(fileDescriptor);
                byte[] b = new byte[FileTypeUtil.headerSize];
                int len = is.read(b, 0, b.length);

                // Same full-length rule as the other overloads, so a short stream gives null.
                if (len == b.length) {
                    hexString = FileTypeUtil.bytesToHexString(b);
                }
            }
        } catch (Exception e) {
            // ignore...
        } finally {
            // pfd is released here whether reading succeeded or failed, before the stream itself
            // is closed.
            SDCardUtils.closeSafely(pfd);
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    // ignore...
                }
            }
        }
        return hexString;
    }

    /**
     * bytes to java.lang.String.
     *
     * @param b byte[]
     * @return java.lang.String
     */
    private static String bytesToHexString(byte[] b) {
        StringBuilder stringBuilder = new StringBuilder();
        // Null or empty input gives null, not an empty string.
        if (b == null || b.length <= 0) {
            return null;
        }
        // Each byte is masked to 0..255 and written as two uppercase hex digits, so 50 bytes
        // become 100 characters. Example: byte 0x0A gives A, which is padded to 0A, and byte -1
        // masks to 255 and gives FF.
        for (byte aB : b) {
            int v = aB & 0xFF;
            String hexString = Integer.toHexString(v).toUpperCase(Locale.ENGLISH);
            if (hexString.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hexString);
        }
        return stringBuilder.toString();
    }
}
