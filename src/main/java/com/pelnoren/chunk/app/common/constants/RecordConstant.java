/*
 * Groups recording settings: a VAD threshold, accompaniment id and type codes, download status
 * codes, and a few mutable static fields that act as process-wide shared state.
 */
package com.pelnoren.chunk.app.common.constants;

public class RecordConstant {
    //VAD 判断是否检测到声音的阈值
    public static final float VAD_THRESHOLD = 0.4f;
    //默认伴奏ID
    public static final int BEAT_ID_DEFAULT = 0;
    //普通伴奏
    public static final int BEAT_TYPE_COMMON = 1;
    //默认伴奏
    public static final int BEAT_TYPE_DEFAULT = 2;
    //高清伴奏
    public static final int BEAT_TYPE_HD = 3;
    //合唱歌曲
    public static final int BEAT_TYPE_CHORUS = 4;
    //原唱
    public static final int BEAT_TYPE_ORIGINAL = 5;
    //自适应伴奏
    public static final int BEAT_TYPE_ADAPT = 6;
    //录音界面来自歌曲列表
    public static final int RECORDSONGLISTACTIVITY = 1;
    /**
     * Unlike the rest, these are not final: one copy is shared by every caller in the process, and
     * any of them can change it.
     */
    public static int percent = 0;
    public static boolean isDownloading = false;

    /**
     * Not final despite the constant-style name, so its value can be switched at run time by any
     * caller.
     */
    public static boolean DUET_HALF_MODE_SWITCH=true;

    //未开始下载
    public final static int STATUS_NORMAL = 0;
    //等待下载
    public final static int STATUS_WAIT = 1;
    //下载中
    public final static int STATUS_LOADING = 2;
    //解压中
    public final static int STATUS_ZIP = 3;
    //已经下载、解压完成
    public final static int STATUS_LOADED = 4;
    //下载失败
    public final static int STATUS_FAILURE = 5;
}
