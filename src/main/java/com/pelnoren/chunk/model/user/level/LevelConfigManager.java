/*
 * Keeps the level configuration JSON current and answers lookups by level number.
 * checkVersionUpdate compares the server version with the stored one, or with the bundled
 * LevelInnerData version when none is stored, and if an update is needed it starts a single
 * background download into a cache file. A successful download stores the new version and clears
 * the in-memory data, so the next lookup reloads it. getLevelConfigInfo serves lookups from the
 * in-memory "levels" object, which it loads lazily from the cache file or, failing that, from the
 * bundled data.
 */
package com.pelnoren.chunk.model.user.level;

import android.text.TextUtils;
import android.webkit.URLUtil;

import com.pelnoren.chunk.app.config.SDCardConfig;
import com.pelnoren.chunk.app.utils.HelperUtils;
import com.pelnoren.chunk.app.utils.JsonUtils;
import com.pelnoren.chunk.app.utils.SDCardUtils;
import com.pelnoren.http.client.HcDownloader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;

import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

public class LevelConfigManager {
    public static final String CONFIG_FILE_NAME = "Level.party";

    /**
     * Preference key under which the version of the last fully downloaded file is stored.
     */
    private final String CONFIG_LEVEL_VERSION = "config_level_version";

    /**
     * volatile so that the double-checked locking in ins() sees a fully constructed instance.
     */
    private static volatile LevelConfigManager instance;

    /**
     * Holds only the "levels" object, not the whole file; null means it is reloaded on the next
     * lookup.
     */
    private JSONObject levelCacheData = null;

    public static LevelConfigManager ins() {
        if (null == instance) {
            synchronized (LevelConfigManager.class) {
                if (null == instance) {
                    instance = new LevelConfigManager();
                }
            }
        }
        return instance;
    }

    /**
     * The constructor is public, so instances other than the shared one can exist, each with its
     * own levelCacheData.
     */
    public LevelConfigManager() {
        super();
    }

    /**
     * 检查等级文件的版本是否有更新
     *
     * @param newVersion 服务返回的版本号
     */
    public void checkVersionUpdate(String newVersion, final String fileUrl) {
        if (android.text.TextUtils.isEmpty(newVersion)) return;
        if (android.text.TextUtils.isEmpty(fileUrl)) return;
        String oldVersion = getLevelVersion();
        String localVersion = LevelInnerData.getLevelInnerVersion();
        // Example: stored "5", server "5", cache file present gives no update; the same versions
        // with the cache file deleted download again. With nothing stored, a server version equal
        // to the bundled one downloads nothing.
        boolean hasUpdate = true;
        if (!TextUtils.isEmpty(oldVersion)) {
            hasUpdate = !(TextUtils.equals(newVersion, oldVersion) && getCacheFile().exists());
        } else {
            hasUpdate = !TextUtils.equals(newVersion, localVersion);
        }
        if (hasUpdate) {
            updateLevelConfigData(newVersion, fileUrl);
        }
    }

    private Thread downloadThread;

    private synchronized void updateLevelConfigData(final String newVersion, final String fileUrl) {
        if (!URLUtil.isNetworkUrl(fileUrl)) return;
        // While an earlier download thread has not terminated, this call does nothing. At most one
        // download runs at a time, and the dropped version is only retried by a later check.
        if (downloadThread != null) {
            Thread.State state = downloadThread.getState();
            if (state != Thread.State.TERMINATED) {
                return;
            }
            downloadThread = null;
        }
        downloadThread = new Thread(new Runnable() {
            @Override
            public void run() {
                innerOnlineFileDownload(newVersion, fileUrl);
            }
        });
        downloadThread.start();
    }

    private File getCacheFile() {
        return new File(SDCardConfig.FILE_CACHE, CONFIG_FILE_NAME);
    }

    private void innerOnlineFileDownload(String newVersion, String fileUrl) {
        if (!URLUtil.isNetworkUrl(fileUrl)) return;
        boolean isSuccess = false;
        Response response = null;
        InputStream inputStream = null;
        FileOutputStream outputStream = null;
        File cacheFile = null;
        try {
            cacheFile = getCacheFile();
            // The old cache is deleted before downloading, so a reload during the download falls
            // back to the bundled data.
            if (cacheFile.exists()) {
                cacheFile.delete();
            } else {
                File parentFile = cacheFile.getParentFile();
                if (parentFile != null) {
                    parentFile.mkdirs();
                }
            }

            response = HcDownloader.ins().syncResponse(fileUrl, true);
            if (response != null && response.isSuccessful()) {
                ResponseBody responseBody = response.body();
                if (responseBody != null) {
                    // OkHttp reports -1 for an unknown length, so any body then passes the
                    // completeness check. With a declared 2048 bytes and 1500 read, the download
                    // fails.
                    int contentLength = (int) responseBody.contentLength();
                    inputStream = responseBody.byteStream();
                    int hasRead = 0;
                    byte[] buff = new byte[1024];
                    int bufferRead;
                    outputStream = new FileOutputStream(cacheFile);
                    while ((bufferRead = inputStream.read(buff)) != -1) {
                        outputStream.write(buff, 0, bufferRead);
                        hasRead += bufferRead;
                    }
                    outputStream.flush();
                    isSuccess = (hasRead >= contentLength);
                }
            }
        } catch (Exception e) {
            // on an exception the partial cache file is removed and the stored version is left as it is
            SDCardUtils.closeSafely(inputStream);
            SDCardUtils.closeSafely(outputStream);
            SDCardUtils.closeSafely(response);
            if (cacheFile != null && cacheFile.exists()) {
                cacheFile.delete();
            }
            return;
        } catch (Throwable e) {
            SDCardUtils.closeSafely(inputStream);
            SDCardUtils.closeSafely(outputStream);
            SDCardUtils.closeSafely(response);
            if (cacheFile != null && cacheFile.exists()) {
                cacheFile.delete();
            }
            throw e;
        }
        SDCardUtils.closeSafely(inputStream);
        SDCardUtils.closeSafely(outputStream);
        SDCardUtils.closeSafely(response);
        // On failure the incomplete file is removed and the stored version is left alone, so the
        // next check tries again.
        if (isSuccess) {
            setLevelVersion(newVersion);
            setLevelCacheData(null);
        } else {
            if (cacheFile != null && cacheFile.exists()) {
                cacheFile.delete();
            }
        }
    }


    public LevelConfigInfo getLevelConfigInfo(int level) {
        JSONObject levelCacheData = this.levelCacheData;
        if (levelCacheData != null) {
            String strLevel = String.valueOf(level);
            JSONObject jsonObject = levelCacheData.optJSONObject(strLevel);
            if (jsonObject != null) {
                return new LevelConfigInfo(level, jsonObject);
            } else {
                // Finds the highest numeric key and skips non-numeric ones. Example: with keys "1"
                // to "50", level 60 returns entry "50" labelled as level 60. Level 0, or a gap
                // below the maximum, returns null.
                Iterator<String> maxIterator = levelCacheData.keys();
                int maxLevel = 0;
                while (maxIterator.hasNext()) {
                    String key = maxIterator.next();
                    try {
                        int keyLevel = Integer.parseInt(key);
                        if (keyLevel > maxLevel) maxLevel = keyLevel;
                    } catch (NumberFormatException e) {
                    }
                }
                if (level > maxLevel) {
                    jsonObject = levelCacheData.optJSONObject(String.valueOf(maxLevel));
                    if (jsonObject != null) {
                        return new LevelConfigInfo(level, jsonObject);
                    }
                }

            }
        } else {
            // This first-load path only looks up the exact key; the highest-level fallback applies
            // from the next call on.
            JSONObject levelsJsonoObject = getCachedLevelJson();
            if (levelsJsonoObject == null) {
                levelsJsonoObject = new LevelInnerData().getLocalLevelData();
            }
            if (levelsJsonoObject != null) {
                JSONObject levelsObject = levelsJsonoObject.optJSONObject("levels");
                if (levelsObject != null) {
                    // If "levels" is absent, levelCacheData stays null and every call reads the
                    // file again.
                    this.levelCacheData = levelsObject;
                    JSONObject jsonObject = levelsObject.optJSONObject(String.valueOf(level));
                    if (jsonObject != null) {
                        return new LevelConfigInfo(level, jsonObject);
                    }
                }
            }
        }

        return null;
    }

    /**
     * Passing null forces the next lookup to reload from disk.
     */
    public void setLevelCacheData(JSONObject levelCacheData) {
        this.levelCacheData = levelCacheData;
    }

    private JSONObject getCachedLevelJson() {
        FileInputStream inputStream = null;
        ByteArrayOutputStream outputStream = null;
        String cacheString = null;
        try {
            File cacheFile = getCacheFile();
            if (cacheFile.exists()) {
                inputStream = new FileInputStream(cacheFile);
                // Reads in 1 MiB chunks, collects the whole file and decodes it as UTF-8.
                byte[] buff = new byte[1024 * 1024];
                outputStream = new ByteArrayOutputStream();
                int bufferRead;
                while ((bufferRead = inputStream.read(buff)) != -1) {
                    outputStream.write(buff, 0, bufferRead);
                }
                byte[] bytes = outputStream.toByteArray();
                cacheString = new String(bytes, StandardCharsets.UTF_8);
            } else {
                // With no file, or on a read error, cacheString stays null and is passed to
                // JsonUtils.getJSONObject as is.
                File parentFile = cacheFile.getParentFile();
                if (parentFile != null && !parentFile.exists()) parentFile.mkdirs();
            }
        } catch (Exception e) {

        } finally {
            SDCardUtils.closeSafely(outputStream);
            SDCardUtils.closeSafely(inputStream);
        }
        return JsonUtils.getJSONObject(cacheString);
    }

    public String getLevelVersion() {
        // Returns an empty string when nothing is stored, which checkVersionUpdate treats as never
        // downloaded.
        return HelperUtils.getHelperAppInstance().getSValue(CONFIG_LEVEL_VERSION, "");
    }

    public void setLevelVersion(String version) {
        HelperUtils.getHelperAppInstance().setValue(CONFIG_LEVEL_VERSION, version);
    }
}
