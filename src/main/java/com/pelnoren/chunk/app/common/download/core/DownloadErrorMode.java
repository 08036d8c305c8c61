/*
 * Pairs each download error code, 0 to 5, with a Chinese message for failure callbacks.
 * PlaybackDownloadTask sends the file-not-found pair for any IOException and the cancel pair for
 * an interrupt. It sends the network pair for a bad status or an empty body.
 */
package com.pelnoren.chunk.app.common.download.core;

public class DownloadErrorMode {
	public static final int    DOWNLOAD_ERRORCODE_FILENOTFOUND = 0;
    public static final int    DOWNLOAD_ERRORCODE_USERCANCEL = 1;
    public static final int    DOWNLOAD_ERRORCODE_URL = 2;
    public static final int    DOWNLOAD_ERRORCODE_PATH = 3;
    public static final int    DOWNLOAD_ERRORCODE_SDCARD = 4;
    public static final int    DOWNLOAD_ERRORCODE_NETWORK = 5;
    
    
    public static final String DOWNLOAD_ERRORSTR_FILENOTFOUND = "文件未找到";
    public static final String DOWNLOAD_ERRORSTR_USERCANCEL = "取消下载";
    public static final String DOWNLOAD_ERRORSTR_URL = "URL非法";
    public static final String DOWNLOAD_ERRORSTR_PATH = "存储路径非法";
    public static final String DOWNLOAD_ERRORSTR_SDCARD = "SD卡错误";
    public static final String DOWNLOAD_ERRORSTR_NETWORK = "网络错误";

}
