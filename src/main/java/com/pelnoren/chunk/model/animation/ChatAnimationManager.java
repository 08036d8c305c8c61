/*
 * Keeps the chat animation resource package current by comparing a stored resource version with an
 * offered one. When needed, it downloads and verifies the package, unzips it into a directory
 * named after the version and hands that directory to LottieAnimationManager. checkVersionUpdate
 * is the entry point, and innerOnlineFileDownload runs on a new background thread. Once its URL
 * and MD5 are usable, the download always ends by calling onInnerOnlineFileDownloadResult, which
 * checks the MD5, unzips, records version, MD5 and URL in AppConfig and reports to the single
 * registered listener. clean removes the directory of a version recorded by the preferences
 * helper.
 */
package com.pelnoren.chunk.model.animation;

import android.text.TextUtils;
import android.webkit.URLUtil;

import com.pelnoren.chunk.app.config.AppConfig;
import com.pelnoren.chunk.app.config.SDCardConfig;
import com.pelnoren.chunk.app.tools.hint.animation.LottieAnimationManager;

import com.pelnoren.chunk.app.utils.HashUtils;
import com.pelnoren.chunk.app.utils.HelperUtils;
import com.pelnoren.chunk.app.utils.SDCardUtils;
import com.pelnoren.chunk.app.utils.XMLSPHelperExtend;
import com.pelnoren.chunk.app.utils.ZipUtil;
import net.lingala.zip4j.exception.ZipException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;

public class ChatAnimationManager {

	/**
	 * Receives the outcome of a download-and-unzip run; both methods are called on the download
	 * thread, not on the thread that called checkVersionUpdate.
	 */
	public interface IOnUnZipListener {
        void onSuccess();

        void onFailure();
    }

    /**
     * volatile so the double-checked locking in _ins publishes a fully built instance to other
     * threads.
     */
    private static volatile ChatAnimationManager instance = null;

    public static ChatAnimationManager _ins() {
        if (null == instance) {
            synchronized (ChatAnimationManager.class) {
                if (null == instance) {
                    instance = new ChatAnimationManager();
                }
            }
        }
        return instance;
    }

    /**
     * Only one listener is kept; setting another replaces it, and with none set the outcome is
     * silently dropped.
     */
    private IOnUnZipListener mIOnUnZipListener;//解压回调

    /**
     * 检查资源包是否需要更新
     */
    public synchronized void checkVersionUpdate(String updateUrl, String updateMD5, int updateVersion) {
        // A stored value of -1 means no package has been installed yet and always forces a
        // download. Otherwise, a stored version of 5 with an offered 3 or 5 skips the download and
        // loads the directory named after the offered version.
        int versionNumber = AppConfig.getChatGiftResourceVersion();
        if (versionNumber != -1 && versionNumber >= updateVersion) {
            File file = new File(SDCardConfig.ANIMATION_CHAT_ROOT + File.separator + updateVersion);
            LottieAnimationManager.initChat(file);
        } else {
            // Each call that needs an update starts its own thread. The method's lock covers only
            // this decision, so two calls can download at once, and the synchronized result
            // handler then takes their results one at a time.
            Thread downloadFileThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    innerOnlineFileDownload(updateUrl, updateMD5, updateVersion);
                }
            });
            downloadFileThread.start();
        }
    }

    private void innerOnlineFileDownload(String url, String md5, int versionCode) {
        // A non-network URL or an empty MD5 ends here without any listener callback.
        if (URLUtil.isNetworkUrl(url) && !TextUtils.isEmpty(md5)) {
            // The download is saved under the upper-cased MD5 with an .svg extension, so offers
            // with the same MD5 share one temporary file.
            File targetFile = new File(SDCardConfig.ANIMATION_CHAT_ROOT, String.format(Locale.ENGLISH, "%1$s.svg", md5.toUpperCase()));

            //下载是否完整
            boolean result = false;
            InputStream is = null;
            FileOutputStream fos = null;
            try {
                // A leftover file from an earlier attempt is deleted; otherwise the root directory
                // is created, and mkdir creates only the last level of that path.
                if (targetFile.exists()) {
                    targetFile.delete();
                } else {
                    File parentFile = targetFile.getParentFile();
                    if (parentFile != null && !parentFile.exists()) {
                        parentFile.mkdir();
                    }
                }

                URL mDownloadUrl = new URL(url);
                HttpURLConnection mDownloadConnection;
                if (URLUtil.isHttpsUrl(url)) {
                    mDownloadConnection = (HttpsURLConnection) mDownloadUrl.openConnection();
                } else {
                    mDownloadConnection = (HttpURLConnection) mDownloadUrl.openConnection();
                }
                mDownloadConnection.setConnectTimeout(10000);//设置连接主机超时（单位：毫秒）
                mDownloadConnection.setReadTimeout(10000);//设置从主机读取数据超时（单位：毫秒）
                mDownloadConnection.connect();
                int responseCode = mDownloadConnection.getResponseCode();

                //302重定向时，从Location获取新的下载地址
                if (responseCode == HttpURLConnection.HTTP_MOVED_TEMP) {
                    String temp = mDownloadConnection.getHeaderField("Location");
                    if (URLUtil.isNetworkUrl(temp)) {
                        mDownloadUrl = new URL(temp);
                        if (URLUtil.isHttpsUrl(temp)) {
                            mDownloadConnection = (HttpsURLConnection) mDownloadUrl.openConnection();
                        } else {
                            mDownloadConnection = (HttpURLConnection) mDownloadUrl.openConnection();
                        }
                        mDownloadConnection.setConnectTimeout(10000);//设置连接主机超时（单位：毫秒）
                        mDownloadConnection.setReadTimeout(10000);//设置从主机读取数据超时（单位：毫秒）
                        mDownloadConnection.connect();
                        responseCode = mDownloadConnection.getResponseCode();
                    }
                }
                // getContentLength is -1 when the server sends no length; the size check below then
                // accepts any byte count and the md5 check decides.
                int total = mDownloadConnection.getContentLength();

                int process = 0;
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    is = mDownloadConnection.getInputStream();//获取资源
                    int len;
                    byte[] buff = new byte[1024];
                    fos = new FileOutputStream(targetFile);
                    // Copies in 1 KB chunks and counts bytes so the count can be compared with the
                    // advertised length.
                    while ((len = is.read(buff)) != -1) {
                        fos.write(buff, 0, len);
                        fos.flush();
                        process += len;
                    }
                    is.close();
                    fos.close();
                    // Success needs the byte count to equal the advertised length when one is sent.
                    // For example, 2048 of 4096 bytes leaves result false.
                    if (total == -1 || total == process)
                        result = true;
                }
            } catch (Exception e) {
            } finally {
                // Any exception during the download leaves result false. The nested finally blocks
                // close both streams, ignore close errors, and then always deliver the result.
                try {
                    if (is != null) {
                        is.close();
                    }
                } catch (Exception e) {
                } finally {
                    try {
                        if (fos != null)
                            fos.close();
                    } catch (IOException e) {
                    } finally {
                        onInnerOnlineFileDownloadResult(url, result, versionCode, targetFile, md5);
                    }
                }
            }
        }
    }

    public void setIOnUnZipListener(IOnUnZipListener IOnUnZipListener) {
        mIOnUnZipListener = IOnUnZipListener;
    }

    /**
     * 资源包下载结果回调
     *
     * @param isSuccess 是否下载成功
     * @param dstFile   下载到本地的文件
     */
    private synchronized void onInnerOnlineFileDownloadResult(String url, boolean isSuccess, int versionCode, File dstFile, String md5) {
        // synchronized so concurrent downloads unzip and record their versions one at a time. A
        // failed download goes straight to onFailure, and in every branch the downloaded file is
        // deleted at the end.
        if (isSuccess && !TextUtils.isEmpty(md5)) {
            //校验下载文件的MD5，确认文件完整
            String md5Text = new HashUtils().md5File(dstFile);
            // On an md5 mismatch the listener gets onFailure and the download is deleted below.
            if (md5.equalsIgnoreCase(md5Text)) {
                File targetFile = new File(SDCardConfig.ANIMATION_CHAT_ROOT, String.valueOf(versionCode));
                if (targetFile.exists()) {
                    // The existing directory is removed with its contents before unzipping.
                    SDCardUtils.deleteDirectory(targetFile.getAbsolutePath());
                }
                // Only a ZipException marks the unzip as failed; the finally block then picks the
                // success path or the cleanup path.
                boolean isZipOk = true;
                try {
                    ZipUtil.unzip(dstFile.getAbsolutePath(), targetFile.getAbsolutePath(), "");
                } catch (ZipException e) {
                    isZipOk = false;
                } finally {
                    if (isZipOk) {
                        //解压成功，记录资源信息并加载动画
                        AppConfig.setChatGiftResourceVersion(versionCode);
                        AppConfig.setChatGiftResourceMd5(md5);
                        AppConfig.setChatGiftResourceUrl(url);
                        LottieAnimationManager.initChat(targetFile);
                        if (mIOnUnZipListener != null)
                            mIOnUnZipListener.onSuccess();
                    } else {
                        // A partly extracted directory is removed so a later check does not load
                        // incomplete content.
                        if (targetFile.exists()) {
                            SDCardUtils.deleteDirectory(targetFile.getAbsolutePath());
                        }
                        if (mIOnUnZipListener != null)
                            mIOnUnZipListener.onFailure();
                    }
                }
            } else if (mIOnUnZipListener != null) {
                mIOnUnZipListener.onFailure();
            }
        } else if (mIOnUnZipListener != null) {
            mIOnUnZipListener.onFailure();
        }
        if (dstFile != null && dstFile.exists()) {
            dstFile.delete();
        }
    }

    public void clean() {
        XMLSPHelperExtend helperAppInstance = HelperUtils.getHelperAppInstance();
        // A trash version of 0 or less means nothing to remove; otherwise the path is built by
        // appending the number to ANIMATION_CHAT_ROOT.
        int animationResourceTrashVersion = helperAppInstance.getAnimationResourceTrashVersion();
        if (animationResourceTrashVersion > 0) {
            SDCardUtils.deleteDirectory(SDCardConfig.ANIMATION_CHAT_ROOT + String.valueOf(animationResourceTrashVersion));
        }
    }
}
