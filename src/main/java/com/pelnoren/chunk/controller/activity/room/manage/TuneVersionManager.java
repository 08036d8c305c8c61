/*
 * Keeps a local sound-effect database in step with a version described by a server JSON object.
 * The constructor reads a version, two MD5 codes and a URL, and zeroes the version when any of
 * them is missing or invalid. check() then compares that version with EffectUtils.dbVersion().
 * When the versions differ, a background Task downloads the zip, checks its MD5, unzips it to a
 * scratch folder, checks the MD5 of the single extracted file, copies that file over the database
 * path and records the new version. When the server gives no valid version but a local one exists,
 * the database is reset instead; every write is gated by hasUpdateable(), and the volatile
 * isProcessing flag makes a second check() return while a task runs.
 */
package com.pelnoren.chunk.controller.activity.room.manage;

import android.text.TextUtils;
import android.webkit.URLUtil;

import com.pelnoren.audioengine.utils.EffectUtils;
import com.pelnoren.chunk.app.base.BaseApplication;
import com.pelnoren.chunk.app.common.task.Task;
import com.pelnoren.chunk.app.config.AppStatusConfig;
import com.pelnoren.chunk.app.config.SDCardConfig;
import com.pelnoren.chunk.app.utils.Base64Utils;
import com.pelnoren.chunk.app.utils.HashUtils;
import com.pelnoren.chunk.app.utils.LogUtil;
import com.pelnoren.chunk.app.utils.SDCardUtils;
import com.pelnoren.chunk.app.utils.ZipUtil;
import com.pelnoren.http.client.HcDownloader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

public class TuneVersionManager {

    /**
     * Set on the calling thread before a Task is posted and cleared at the end of that Task's
     * body, so check() returns early while a download or reset is under way.
     */
    private volatile boolean isProcessing = false;
    private final String mMd5Zip;
    private final String mMd5File;
    private final String mUrl;
    private final int mInfoVersion;

    public TuneVersionManager(JSONObject infoJson) {
        String zipMd5 = null, fileMd5 = null, url = null;
        int version = 0;
        if (infoJson != null) {
            version = infoJson.optInt("soundEffectId", 0);
            zipMd5 = infoJson.optString("zipMd5Code", null);
            fileMd5 = infoJson.optString("fileMd5Code", null);
            url = infoJson.optString("url", null);
            if (TextUtils.isEmpty(zipMd5) || TextUtils.isEmpty(fileMd5) || !URLUtil.isNetworkUrl(url) || version < 1) {
                version = 0;
            }
        }
        mMd5Zip = zipMd5;
        mMd5File = fileMd5;
        mUrl = url;
        mInfoVersion = version;
    }

    /**
     * Returns the Base64-decoded result of EffectUtils.fileCreateTime(); check() passes it as the
     * third argument of ZipUtil.unzipSilent when it extracts the downloaded zip.
     */
    public static String xo() {
        return Base64Utils.decode(EffectUtils.fileCreateTime());
    }

    public void check() {
        if (isProcessing) {
            return;
        }
        int dbVersion = EffectUtils.dbVersion();
        // Cases: server 0 with local 3 leads to a reset when hasUpdateable() holds; server 5 with
        // local 5 does nothing; server 5 with local 3 takes the download branch.
        if (mInfoVersion == 0 || mInfoVersion == dbVersion) {
            // 无版本信息或者无需更新，检查是否有本地版本
            if (mInfoVersion == 0 && dbVersion > 0 && hasUpdateable()) {
                isProcessing = true;
                new Task(1, (task1, what, obj) -> {
                    // Checked again on the background thread because the room state can change
                    // between posting the Task and running it.
                    if (hasUpdateable()) {
                        EffectUtils.resetDB();
                    }
                    isProcessing = false;
                }).postToBackground();
            }
        } else {
            // 有版本信息，需更新，检查是否有更新条件
            if (hasUpdateable()) {
                isProcessing = true;
                new Task(0, (task0, what, obj) -> {
                    // Blocking download on the background thread; a null result means the URL was
                    // rejected, the response failed or an exception was thrown, and then only the
                    // flag is cleared.
                    File zipFile = downloadSync(mUrl);
                    if (zipFile != null) {
                        File unzipDir = null;
                        try {
                            File dbFile = new File(EffectUtils.dbPath());
                            // 检查 zip 包文件 md5 是否正确
                            HashUtils hashUtils = new HashUtils();
                            String fileMd5 = hashUtils.md5File(zipFile);
                            if (!TextUtils.isEmpty(fileMd5) && fileMd5.equalsIgnoreCase(mMd5Zip)) {
                                // md5 正确，开始解压
                                unzipDir = new File(zipFile.getParentFile(), "_xx_");
                                SDCardUtils.delete(unzipDir);
                                unzipDir.mkdirs();
                                File[] files = ZipUtil.unzipSilent(zipFile, unzipDir, xo());
                                // A null result, or any count other than exactly one extracted
                                // file, abandons the update without touching the database.
                                if (files != null && files.length == 1) {
                                    // 确保一定只有一个文件
                                    File onlyFile = files[0];
                                    // The extracted file must match fileMd5Code, compared without
                                    // regard to case, as the zip was compared with zipMd5Code.
                                    String dbMd5 = hashUtils.md5File(onlyFile);
                                    if (!TextUtils.isEmpty(dbMd5) && dbMd5.equalsIgnoreCase(mMd5File)) {
                                        // .db文件md5正确，开始拷贝
                                        if (hasUpdateable()) {
                                            // 仅在满足条件，才覆盖原先的 .db
                                            if (SDCardUtils.copyFile(onlyFile, dbFile)) {
                                                // .db 拷贝成功，更新本地版本号
                                                if (!EffectUtils.setDBVersion(mInfoVersion)) {
                                                    // 写版本号失败
                                                    EffectUtils.resetDB();
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // Exceptions from hashing, unzipping or copying are only logged; the
                            // finally block still removes the zip and the scratch folder.
                            LogUtil.e(e);
                        } finally {
                            SDCardUtils.delete(zipFile);
                            SDCardUtils.delete(unzipDir);
                        }
                    }
                    // Cleared whether or not the update succeeded, so a later check() can try
                    // again.
                    isProcessing = false;
                }).postToBackground();
            }
        }
    }

    /**
     * True when no room instance exists or the user is not ordered in the room's mic sequence, and
     * also the app status config is absent or its doHyperLink(null) returns true. check() calls
     * this before posting and again inside each task before writing.
     */
    public boolean hasUpdateable() {
        RoomManager roomManager = RoomManager.currentNullableInstance();
        boolean can = roomManager == null || !roomManager.getMembersAndMicSequenceManager().isSelfOrderedInMicSequence();
        if (can) {
            AppStatusConfig statusConfig = BaseApplication.getAppStatusConfig();
            can = statusConfig == null || statusConfig.doHyperLink(null);
        }
        return can;
    }

    private File downloadSync(String url) {
        if (URLUtil.isNetworkUrl(url)) {
            // Fixed file in the private app cache; it is deleted before the request and again when
            // an exception is thrown.
            File out = new File(SDCardConfig.PRIVATE_APP_CACHE, "_who_sync.zip");
            FileOutputStream fos = null;
            Response response = null;
            InputStream in = null;
            try {
                SDCardUtils.delete(out);
                response = HcDownloader.ins().syncResponse(url, true);
                if (response != null && response.isSuccessful()) {
                    ResponseBody body = response.body();
                    if (body != null) {
                        in = body.byteStream();
                        fos = new FileOutputStream(out);
                        // Copies in 51,200-byte chunks until read returns -1 at the end of the
                        // stream.
                        final int bs = 50 * 1024;
                        byte[] buf = new byte[bs];
                        int len;
                        while ((len = in.read(buf)) != -1) {
                            fos.write(buf, 0, len);
                        }
                        fos.flush();
                        // The finally block still runs after this return and closes the stream,
                        // the body stream and the response.
                        return out;
                    }
                }
            } catch (Exception e) {
                SDCardUtils.delete(out);
            } finally {
                SDCardUtils.closeSafely(fos);
                SDCardUtils.closeSafely(in);
                SDCardUtils.closeSafely(response);
            }
        }
        // Reached for a non-http(s) URL, an unsuccessful response, a null body, or after an
        // exception.
        return null;
    }
}
