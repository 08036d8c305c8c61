/*
 * Parses the HTTP Range and Content-Range header values a local proxy deals with, builds
 * hash-based tags for resource addresses, and turns a proxy request path into a ProxyRequestEx.
 * The path parser reads a format number, a resource ID and two URL-safe Base64 addresses from
 * fixed path segments. It keeps a local path only if it is an existing regular file, and an online
 * address only if it uses http or https. It returns null unless at least one of them survives.
 * Debug logging is gated on a build flag.
 */
package com.pelnoren.chunk.media.v55;

import android.text.TextUtils;
import android.util.Base64;
import android.webkit.URLUtil;

import com.pelnoren.chunk.app.utils.HashUtils;
import com.pelnoren.chunk.app.utils.LogUtil;
import com.pelnoren.party.BuildConfig;

import java.io.File;
import java.util.Locale;

class ProxyUtils {

    /**
     * Segment value meaning no address was given; such a segment is skipped rather than
     * Base64-decoded.
     */
    protected static final String PROXY_URL_BLANK_HOLDER = "mc";

    protected static final boolean DEBUG = BuildConfig.proxyUtilsDebugLog;

    /**
     * 获取 bytes=7854-9256 的范围信息
     *
     * @param rangeInfo eg：bytes=7854-9256
     * @return 下标为0的是开始点，为1的是结束点
     */
    protected static long[] getResolveRangeInfoFromRequestHeader(String rangeInfo) {
        long[] result = new long[2];
        result[0] = 0L;
        result[1] = -1L;

        // Returns {start, end} with -1 as an open end: "bytes=7854-9256" gives {7854, 9256},
        // "bytes=500-" gives {500, -1} because parsing the empty end fails, and "bytes=-500" has
        // its dash at index 0 and stays {0, -1}.
        if (!TextUtils.isEmpty(rangeInfo) && rangeInfo.startsWith("bytes=")) {
            String value = rangeInfo.substring(6);
            int index = value.indexOf('-');
            if (index > 0) {
                try {
                    long start = Long.parseLong(value.substring(0, index));
                    result[0] = start;
                } catch (NumberFormatException e) {
                    result[0] = 0;
                }
                try {
                    long end = Long.parseLong(value.substring(index + 1));
                    result[1] = end;
                } catch (NumberFormatException e) {
                    result[1] = -1;
                }
            }
        }
        return result;
    }

    /**
     * 获取响应HTTP头的数据范围信息
     * 格式：bytes 0-2595576/2595576
     * 注意：部分服务多了"[""]"符号
     * @param rangeInfo 范围信息
     * @return 数据
     */
    protected static long[] getResolveRangeInfoFromResponseHeader(String rangeInfo) {
        // Returns {start, end, total}, defaulting to {0, 0, -1}.
        long[] result = new long[3];
        result[0] = 0L;
        result[1] = 0L;
        result[2] = -1L;
        if (!TextUtils.isEmpty(rangeInfo)) {
            //去除[]符号-->改用replaceAll
            rangeInfo = rangeInfo.replaceAll("[\\[|\\]]", "");
            if (rangeInfo.startsWith("bytes")) {
                String value = rangeInfo.substring(5);
                int index = value.indexOf('/');
                if (index > 0) {
                    String mist = value.substring(0, index).trim();
                    int tmpIndex = mist.indexOf('-');
                    if (tmpIndex > 0) {
                        try {
                            result[0] = Long.parseLong(mist.substring(0, tmpIndex));
                        } catch (NumberFormatException e) {
                            result[0] = 0;
                        }
                        try {
                            result[1] = Long.parseLong(mist.substring(tmpIndex + 1));
                        } catch (NumberFormatException e) {
                            result[1] = 0;
                        }
                    }
                    try {
                        result[2] = Long.parseLong(value.substring(index + 1));
                    } catch (NumberFormatException e) {
                        result[2] = -1;
                    }
                }
            }
        }
        return result;
    }

    protected static void logout(String msg, Throwable e) {
        if (DEBUG) {
            LogUtil.d("MediaSer", "info" + msg + "\t Exception:" + e.getMessage());
        }
    }

    protected static void logout(String msg) {
        if (DEBUG) {
            LogUtil.d("MediaSer", msg);
        }
    }

    /**
     * Release builds log only infoMsg at info level; debug builds log msg and the exception
     * message instead.
     */
    protected static void logout(String msg, String infoMsg,  Exception e) {
        if (DEBUG) {
            LogUtil.d("MediaSer", "info" + msg + "\t Exception:" + e.getMessage());
        } else {
            LogUtil.i("MediaSer", infoMsg);
        }
    }

    /**
     * 根据资源地址生成资源标识（两次MD5）
     *
     * @param resProxyUrl 资源地址
     * @return 资源标识，地址为空时返回空串
     */
    protected static String buildResourceTag(String resProxyUrl) {
        String result = "";

        // The address is hashed with MD5, a fixed suffix is appended to that digest, and the
        // result is hashed again, so the same address always maps to the same tag.
        if (!TextUtils.isEmpty(resProxyUrl)) {
            final String TAIL_STR = "_com.dravoza.pelnoren";

            HashUtils hashUtils = new HashUtils();
            String first16MD5 = hashUtils.md5String(resProxyUrl);
            result = hashUtils.md5String(first16MD5 + TAIL_STR);
        }

        return result;
    }

    /**
     * 解析代理URL地址，返回需要的代理请求资源实体
     * --------------------------------------------------
     * 路径第3段：格式
     * 路径第4段：资源ID
     * 路径第5段：本地地址，URL安全的Base64编码（全路径地址）
     * 路径第6段：在线地址，URL安全的Base64编码
     * 地址为空时使用"mc"占位
     * ---------------------------------------------------
     * @param baseUrl 主机地址
     * @param url 链接地址
     * @return 代理响应体
     */
    protected static ProxyRequestEx getResolveToProxyRequestEx(String baseUrl, String url) {
        if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(baseUrl)) {
            // Splitting on '/' makes a leading slash yield an empty first element:
            // "/p/2/id/<local>/<online>" gives format 2 from index 2, ID "id" from index 3 and the
            // encoded addresses from indexes 4 and 5.
            String[] values = url.split("/");
            ProxyRequestEx proxyRequest = null;
            String onlineUrl = null;
            String localUrl = null;

            /**解析格式:int 默认为0*/
            int resFormat = 0;
            if (values.length > 2) {
                try {
                    resFormat = Integer.parseInt(values[2]);
                } catch (NumberFormatException e) {
                    // A non-numeric format segment rejects the whole request.
                    return null;
                }
            }

            /***解析资源ID：String*/
            String resID = null;
            if (values.length > 3) {
                resID = values[3];
            }

            // With fewer than six segments no address is decoded, and the request is rejected
            // below because both addresses stay empty.
            if(values.length > 5){
                try {
                    String encodeLocalUrl = values[4];
                    String encodeOnlineUrl = values[5];

                    //解析URL信息
                    if (!TextUtils.isEmpty(encodeLocalUrl)) {
                        if(!PROXY_URL_BLANK_HOLDER.equals(encodeLocalUrl)){
                            localUrl = new String(Base64.decode(encodeLocalUrl, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING));
                        }
                    }

                    if(!TextUtils.isEmpty(encodeOnlineUrl)){
                        if(!PROXY_URL_BLANK_HOLDER.equals(encodeOnlineUrl)) {
                            onlineUrl = new String(Base64.decode(encodeOnlineUrl, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING));
                        }
                    }
                }catch (Exception e){
                    if(DEBUG){
                        logout("解析URL编码错误");
                    }
                    // A decode failure in either segment discards both addresses, not just the one
                    // that failed.
                    onlineUrl = null;
                    localUrl = null;
                }
            }

            if(DEBUG){
                logout("    资源格式:"+resFormat+"  ID:"+(null==resID?"null":resID));
                logout("    资源地址:"+localUrl);
                logout("    资源在线:"+onlineUrl);
            }

            // Requires an ID and at least one non-empty decoded address; otherwise null is
            // returned.
            if (null != resID && (!TextUtils.isEmpty(localUrl) || !TextUtils.isEmpty(onlineUrl))) {
                // Counts the sources that pass validation, the local file and the online address,
                // so it ends at zero, one or two.
                int targetIndex = 0;

                proxyRequest = new ProxyRequestEx(resFormat, resID);

                if (!TextUtils.isEmpty(localUrl)) {
                    File file = null;
                    try {
                        file = new File(localUrl);
                        // A path that does not name an existing regular file, such as a directory,
                        // is dropped without error.
                        if (!file.isFile() || !file.exists()) {
                            file = null;
                        }
                    } catch (Exception e) {
                        file = null;
                    }
                    if(null != file){
                        proxyRequest.setLocalFile(file);
                        proxyRequest.setLocalFileTag(buildResourceTag(localUrl));
                        targetIndex += 1;
                    }

                }

                // Only http and https addresses are accepted; any other scheme or a null address
                // leaves the online source unset.
                if (URLUtil.isHttpsUrl(onlineUrl) || URLUtil.isHttpUrl(onlineUrl)) {
                    proxyRequest.setOnlineResUrl(onlineUrl);
                    proxyRequest.setOnlineResUrlTag(buildResourceTag(onlineUrl));
                    targetIndex += 1;
                }

                if(targetIndex > 0){
                    url = !url.startsWith("/")?"/"+url:url;
                    String responseUrl = String.format(Locale.ENGLISH, "http://%1$s%2$s", baseUrl, url);
                    proxyRequest.setUrl(responseUrl);
                }else{
                    // Both sources failed validation, so there is nothing to serve and null is
                    // returned.
                    proxyRequest = null;
                }
            }
            return proxyRequest;
        }
        return null;
    }
}
