/*
 * Sends Facebook App Events analytics from a fixed set of event names held in EventEnum. The
 * constructor starts the Facebook SDK if it is not yet running, then creates one AppEventsLogger
 * that every send path in this class uses. log() turns an EventEnum and its optional arguments
 * into a name string through getReportContent, sends it, flushes and, if a tiny-file sink is set,
 * writes the same text there. log3020 instead sends a caller-chosen event name with a Bundle of
 * parameters. log returns this, so calls can be chained.
 */
package com.pelnoren.chunk.analysis;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.pelnoren.chunk.app.utils.LogTinyFileUtil;

import java.util.Locale;

/**
 * facebook 事件发送器
 */
public class FacebookEventLogger {
    /**
     * Created once per instance in the constructor; each send below is followed by a flush on this
     * same logger.
     */
    private final AppEventsLogger mLogger;
    /**
     * Optional local text sink for sent events; every write is guarded by a null check, so sending
     * to Facebook goes ahead whether or not it is set.
     */
    private final LogTinyFileUtil mLogTinyFileUtil;

    public FacebookEventLogger(Context context) {
        // Initialises the SDK only when it is not already running, so building several loggers
        // does not repeat initialisation; the application context is passed rather than the
        // caller's context.
        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.setAutoInitEnabled(true);
            FacebookSdk.sdkInitialize(context.getApplicationContext(), null);
        }
        mLogger = AppEventsLogger.newLogger(context);
        mLogTinyFileUtil = null;
    }

    /**
     * 添加事件日志
     *
     * @param params 参数，可选，事件的描述参数，类似于事件的 content
     */
    public FacebookEventLogger log(EventEnum event, Object... params) {
        // A null event sends nothing and still returns this, so a chained call does not break.
        if (event == null) {
            return this;
        }
        // This event is expanded once per argument, each as its own one-argument format;
        // log(INTEREST_CATEGORY_SETUP, 3, 7) sends "app_event_interest_category_setup_3" and then
        // "app_event_interest_category_setup_7" as two events. Null arguments are skipped, and so
        // is any argument that fails the %d format, such as the string "abc", because
        // getReportContent returns null for it.
        if (event == EventEnum.INTEREST_CATEGORY_SETUP) {
            if (params != null && params.length > 0) {
                // Lets the batch flush once at the end, and not at all when nothing was sent (no
                // arguments, all null or all unformattable).
                boolean needFlush = false;
                for (Object param : params) {
                    if (param != null) {
                        // A single Object is wrapped by varargs into a one-element array, which
                        // matches this event's format count of 1.
                        String content = event.getReportContent(param);
                        if (!TextUtils.isEmpty(content)) {
                            mLogger.logEvent(content);
                            if (mLogTinyFileUtil != null) {
                                mLogTinyFileUtil.write(content);
                            }
                            needFlush = true;
                        }
                    }
                }
                if (needFlush) {
                    mLogger.flush();
                }
            }
        } else {
            // Every other event passes the whole argument array. log(TUNE_STATE, 2) sends
            // "tune_state_2". A wrong number of arguments gives null, so nothing is sent or
            // written. Events with a format count of 0 ignore the arguments and send their fixed
            // name.
            String content = event.getReportContent(params);
            if (!TextUtils.isEmpty(content)) {
                mLogger.logEvent(content);
                // Each single event is flushed right after it is logged, unlike the batch path
                // above, which flushes once.
                mLogger.flush();
                if (mLogTinyFileUtil != null) {
                    mLogTinyFileUtil.write(content);
                }
            }
        }
        return this;
    }

    /**
     * 注册完成
     */
    public void log3020NewUserLogin(Bundle bundle) {
        // Uses the SDK's standard completed-registration event name, with the bundle as its
        // parameters.
        log3020(AppEventsConstants.EVENT_NAME_COMPLETED_REGISTRATION, bundle);
    }

    /**
     * Sends eventName with the bundle, writes "name" or "name Bundle[...]" to the sink when a sink
     * is set and the name is not empty, then flushes. A null bundle only drops the suffix from the
     * sink text.
     */
    public void log3020(String eventName, Bundle bundle) {
        mLogger.logEvent(eventName, bundle);
        if (mLogTinyFileUtil != null && !TextUtils.isEmpty(eventName)) {
            StringBuilder content = new StringBuilder(eventName);
            if (bundle != null) {
                // The bundle is written through its toString form after a single space separator.
                content.append(" ").append(bundle);
            }
            if (content.length() > 0) {
                mLogTinyFileUtil.write(content.toString());
            }
        }
        // Flushes whether or not the sink write happened.
        mLogger.flush();
    }

    /**
     * Each constant holds a report format string and the number of format arguments it needs.
     * Constants made with the one-argument constructor get a count of 0 and always report their
     * fixed string. Only INTEREST_CATEGORY_SETUP and TUNE_STATE take a count of 1, and their
     * argument is formatted as an integer through %1$d.
     */
    public enum EventEnum {
        /**
         * 登录
         */
        LOGIN("app_event_login"),
        /**
         * 兴趣推荐弹框出现
         */
        INTEREST_GUIDE_DISPLAY("app_event_interest_guide_display"),
        /**
         * 兴趣推荐弹框点击去找活动
         */
        INTEREST_GUIDE_CLICK_JUMP("app_event_interest_guide_click_jump"),
        /**
         * 兴趣推荐弹框点击看看推荐
         */
        INTEREST_GUIDE_CLICK_SETUP("app_event_interest_guide_click_setup"),
        /**
         * 推荐兴趣英文乐问卷，点让我看看 常规音乐进入真正做问卷动作 (兼容老问卷)
         */
        INTEREST_SETUP("app_event_interest_setup"),
        /**
         * 选中某一类型的兴趣，也会触发
         */
        INTEREST_CATEGORY_SETUP("app_event_interest_category_setup_%1$d", 1),
        /**
         * 「我的」(我的fragment) 的点击
         */
        ME_MAIN("app_event_me_from_main"),
        /**
         * 「我的」(近期联系等) 的点击
         */
        ME_HOME("app_event_me_from_home"),
        /**
         * 滑调
         */
        TUNE_STATE("tune_state_%1$d", 1),
        /**
         * 扫一扫入口点击
         */
        SHORTCUT_SCAN("app_event_shortcut_scan"),
        /**
         * 我的二维码入口点击
         */
        SHORTCUT_QRCODE("app_event_shortcut_qrcode"),
        /**
         * 心情入口点击
         */
        SHORTCUT_MOOD("app_event_shortcut_mood"),
        /**
         * 乐器新手引导
         *
         * 进入乐器新手引导
         */
        MUSIC_INSTRUMENT_GUIDE_OPEN("app_event_music_instrument_guide_open"),
        /**
         * 点击开始训练/再来一次
         */
        MUSIC_INSTRUMENT_GUIDE_START("app_event_music_instrument_guide_start"),
        /**
         * 点击点此跳过
         */
        MUSIC_INSTRUMENT_GUIDE_SKIP("app_event_music_instrument_guide_skip"),
        /**
         * 完成总结页恭喜获得称号
         */
        MUSIC_INSTRUMENT_GUIDE_FINISH("app_event_music_instrument_guide_finish"),

        /**
         * 主界面第一个tab类别
         */
        MAIN_TAB_LIVE("tab_home"),
        /**
         * 主界面第二个tab类别
         */
        MAIN_TAB_FEED("tab_work"),
        /**
         * 主界面第三个tab类别
         */
        MAIN_TAB_SING("tab_sing"),
        /**
         * 主界面第四个tab类别
         */
        MAIN_TAB_FAMILY("tab_family"),
        /**
         * 主界面第五个tab类别
         */
        MAIN_TAB_CHAT("tab_chat"),
        /**
         * 主界面第六个tab类别
         */
        MAIN_TAB_ME("tab_me"),

        /**
         * 录制合唱/独唱
         */
        WORK_ACCOMPANY_RECORD("work_accompany_record"),
        /**
         * 录制完进入编辑
         */
        WORK_ACCOMPANY_EDIT("work_accompany_edit"),
        /**
         * 编辑进入发布
         */
        WORK_ACCOMPANY_PUBLISH("work_accompany_publish"),
        /**
         * 点击进入二级绕过直接发布（上传）
         */
        WORK_ACCOMPANY_UPLOAD("work_accompany_upload"),
        /**
         * 启动录制点击进入草稿箱
         */
        WORK_ACCOMPANY_DRAFT("work_accompany_draft"),

        /**
         * 点击（录创作）录制（部分）
         */
        WORK_QUICK_RECORD("work_quick_record"),
        /**
         * 点击进入编辑逻辑
         */
        WORK_QUICK_EDIT("work_quick_edit"),
        /**
         * 点击进入发布逻辑
         */
        WORK_QUICK_PUBLISH("work_quick_publish"),
        /**
         * 发布二级（录创作）上传
         */
        WORK_QUICK_UPLOAD("work_quick_upload"),
        /**
         * 启动录制点击进入草稿箱
         */
        WORK_QUICK_DRAFT("work_quick_draft"),

        /**
         * 说唱Rap录制
         */
        WORK_SPEAK_RECORD("work_speak_record"),
        /**
         * 录制完进入编辑
         */
        WORK_SPEAK_EDIT("work_speak_edit"),
        /**
         * 编辑进入发布
         */
        WORK_SPEAK_PUBLISH("work_speak_publish"),
        /**
         * 点击（说唱Rap）发布直接发布
         */
        WORK_SPEAK_UPLOAD("work_speak_upload"),
        /**
         * 启动录制点击进入草稿箱
         */
        WORK_SPEAK_DRAFT("work_speak_draft"),

        /**
         * 我听录制
         */
        WORK_PLAY_RECORD("work_play_record"),
        /**
         * 录制完进入编辑
         */
        WORK_PLAY_EDIT("work_play_edit"),
        /**
         * 编辑进入发布
         */
        WORK_PLAY_PUBLISH("work_play_publish"),
        /**
         * 点击（我听）发布直接发布
         */
        WORK_PLAY_UPLOAD("work_play_upload"),
        /**
         * 启动录制点击进入草稿箱
         */
        WORK_PLAY_DRAFT("work_play_draft"),

        /**
         * 创作录制
         */
        WORK_CREATE_RECORD("work_create_record"),
        /**
         * 录制完进入编辑
         */
        WORK_CREATE_EDIT("work_create_edit"),
        /**
         * 编辑进入发布
         */
        WORK_CREATE_PUBLISH("work_create_publish"),
        /**
         * 点击（创作）发布直接发布
         */
        WORK_CREATE_UPLOAD("work_create_upload"),
        /**
         * 启动录制点击进入草稿箱
         */
        WORK_CREATE_DRAFT("work_create_draft"),

        /**
         * 直接发布--编辑进入发布(实际就是编辑)
         */
        WORK_ROOM_EDIT("work_room_edit"),
        /**
         * 直接发布--编辑进入发布(实际就是编辑)
         */
        WORK_ROOM_PUBLISH("work_room_publish"),
        /**
         * 直接发布--编辑进入发布(实际就是编辑) 点击作品的发布直接发布/
         */
        WORK_ROOM_UPLOAD("work_room_upload"),
        /**
         * 启动某种方式录制点击进入草稿箱
         */
        WORK_ROOM_DRAFT("work_room_draft"),

        /**
         * 点击（主页+号）的录制
         */
        WORK_CHORUS_RECORD("work_chorus_record"),
        /**
         * 点击编辑
         */
        WORK_CHORUS_EDIT("work_chorus_edit"),
        /**
         * 点击发布/
         */
        WORK_CHORUS_PUBLISH("work_chorus_publish"),
        /**
         * 直接点击主页+号 点击上传页的发布
         */
        WORK_CHORUS_UPLOAD("work_chorus_upload"),
        /**
         * 点击草稿箱
         */
        WORK_CHORUS_DRAFT("work_chorus_draft"),

        /**
         * 合唱/独唱（音频）开始
         */
        RECORD_ACCOMPANY_AUDIO_START("work_accompany_record_a"),
        /**
         * 合唱/独唱（音频）编辑
         */
        RECORD_ACCOMPANY_AUDIO_EDIT("work_accompany_edit_a"),
        /**
         * 合唱/独唱（音频）发布
         */
        RECORD_ACCOMPANY_AUDIO_PUBLISH("work_accompany_publish_a"),
        /**
         * 合唱/独唱（视频）开始
         */
        RECORD_ACCOMPANY_VIDEO_START("work_accompany_record_v"),
        /**
         * 合唱/独唱（视频）编辑
         */
        RECORD_ACCOMPANY_VIDEO_EDIT("work_accompany_edit_v"),
        /**
         * 合唱/独唱（视频）发布
         */
        RECORD_ACCOMPANY_VIDEO_PUBLISH("work_accompany_publish_v"),

        /**
         * 录创作（音频）开始
         */
        RECORD_QUICK_AUDIO_START("work_quick_record_a"),
        /**
         * 录创作（音频）编辑
         */
        RECORD_QUICK_AUDIO_EDIT("work_quick_edit_a"),
        /**
         * 录创作（音频）发布
         */
        RECORD_QUICK_AUDIO_PUBLISH("work_quick_publish_a"),
        /**
         * 录创作（视频）开始
         */
        RECORD_QUICK_VIDEO_START("work_quick_record_v"),
        /**
         * 录创作（视频）编辑
         */
        RECORD_QUICK_VIDEO_EDIT("work_quick_edit_v"),
        /**
         * 录创作（视频）发布
         */
        RECORD_QUICK_VIDEO_PUBLISH("work_quick_publish_v"),

        /**
         * 说唱（音频）开始
         */
        RECORD_SPEAK_AUDIO_START("work_speak_record_a"),
        /**
         * 说唱（音频）编辑
         */
        RECORD_SPEAK_AUDIO_EDIT("work_speak_edit_a"),
        /**
         * 说唱（音频）发布
         */
        RECORD_SPEAK_AUDIO_PUBLISH("work_speak_publish_a"),
        /**
         * 说唱（视频）开始
         */
        RECORD_SPEAK_VIDEO_START("work_speak_record_v"),
        /**
         * 说唱（视频）编辑
         */
        RECORD_SPEAK_VIDEO_EDIT("work_speak_edit_v"),
        /**
         * 说唱（视频）发布
         */
        RECORD_SPEAK_VIDEO_PUBLISH("work_speak_publish_v"),

        /**
         * 我听（音频）开始
         */
        RECORD_CREATE_AUDIO_START("work_create_record_a"),
        /**
         * 我听（音频）编辑
         */
        RECORD_CREATE_AUDIO_EDIT("work_create_edit_a"),
        /**
         * 我听（音频）发布
         */
        RECORD_CREATE_AUDIO_PUBLISH("work_create_publish_a"),
        /**
         * 我听（视频）开始
         */
        RECORD_CREATE_VIDEO_START("work_create_record_v"),
        /**
         * 我听（视频）编辑
         */
        RECORD_CREATE_VIDEO_EDIT("work_create_edit_v"),
        /**
         * 我听（视频）发布
         */
        RECORD_CREATE_VIDEO_PUBLISH("work_create_publish_v"),

        /**
         * 新谱子(音频)展开
         */
        AUDIO_SCORE_UNFOLD("score_unfold_a"),
        /**
         * 新谱子(音频)合并
         */
        AUDIO_SCORE_FOLD("score_fold_a"),
        /**
         * 新谱子(视频)展开
         */
        VIDEO_SCORE_UNFOLD("score_unfold_v"),
        /**
         * 新谱子(视频)合并
         */
        VIDEO_SCORE_FOLD("score_fold_v"),

        /**
         * 录制结果页（计分页）评星打开
         */
        SCORE_OPEN("score_result_open"),
        /**
         * 录制结果页（计分页）截图
         */
        SCORE_SCREENSHOT("score_result_screenshot"),
        /**
         * This lone semicolon ends the constant list so the fields and constructors below can
         * follow.
         */
        ;


        /**
         * facebook日志格式化串，%1$d 作为param参数的格式化载体
         */
        private final String mReportContentFormat;
        /**
         * 格式化 参数个数
         */
        private final int mReportContentFormatCount;

        /**
         * A count of 0 marks the format string as a fixed name that is never passed to
         * String.format.
         */
        EventEnum(String reportContentFormat) {
            this(reportContentFormat, 0);
        }

        EventEnum(String reportContentFormat, int reportContentFormatCount) {
            mReportContentFormat = reportContentFormat;
            mReportContentFormatCount = reportContentFormatCount;
        }

        /**
         * 获取构造 facebook 日志描述值
         */
        public String getReportContent(Object... params) {
            // When a count is set, the argument count must match it exactly. A null array or a
            // different length returns null, and callers treat null as "send nothing".
            if (mReportContentFormatCount > 0) {
                if (params == null || params.length != mReportContentFormatCount) {
                    return null;
                } else {
                    try {
                        // Locale.ENGLISH keeps %d output in ASCII digits whatever the device
                        // locale is, so the same argument always gives the same event name. A
                        // formatting error, such as a non-integer for %d, is caught and returns
                        // null.
                        return String.format(Locale.ENGLISH, mReportContentFormat, params);
                    } catch (Exception ignore) {
                        return null;
                    }
                }
            }
            // With a count of 0 the format string is returned as is, and any arguments are
            // ignored.
            return mReportContentFormat;
        }
    }
}
