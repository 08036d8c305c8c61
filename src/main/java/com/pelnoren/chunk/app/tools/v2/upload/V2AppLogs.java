/*
 * Reports one upload log line to two places: the LogApi SDK under the "upload" key, and a POST to
 * the upload logs endpoint. Both carry the same map, tagged with the module's type string when a
 * module is given. LogsModule lists the upload features a log can belong to and maps each one to
 * the string sent as the module field.
 */
package com.pelnoren.chunk.app.tools.v2.upload;

import android.content.Context;
import android.text.TextUtils;

import com.pelnoren.chunk.analysis.BuglyManager;
import com.pelnoren.chunk.app.tools.network.OwnRequest;
import com.pelnoren.http.httpenum.HttpMethodEnum;
import com.pelnoren.http.httpenum.HttpRequestLoadingEnum;

import java.util.HashMap;

import party.xlog.android.sdk.LogApi;

public class V2AppLogs {

    public static void report(Context context, LogsModule module, String log){
        // An empty or null log, or a null context, ends the call before anything is built or sent.
        if (TextUtils.isEmpty(log) || context == null){
            return;
        }

        try {
            HashMap<String, String> hashMap = new HashMap<>();
            // A null module leaves out the module key instead of failing.
            if (module != null){
                hashMap.put("module", module.getType());
            }
            if (log != null){
                hashMap.put("log", log);
            }
            LogApi.ins().report("upload", hashMap);
            // SimpleCallback is used with no overrides, so the server's reply is not acted on
            // here.
            new OwnRequest.OwnRequestBuilder(context, new OwnRequest.SimpleCallback())
                    .interfaceName("/v2/api/upload/logs")
                    .httpMethodEnum(HttpMethodEnum.POST)
                    .httpRequestLoadingEnum(HttpRequestLoadingEnum.HTTP_LOADING_NONE)
                    .param(hashMap)
                    .isShowToast(false).buildOwn().enqueue();
        } catch (Exception e){
            // Any exception while building or enqueueing goes to BuglyManager instead of the
            // caller, and LogApi may already have received the entry by then.
            BuglyManager.report(e);
        }
    }

    /**
     * report sends each constant's type string, not its Java name; for example WEB_FILE sends
     * "web_file".
     */
    public enum LogsModule{
        Accompany("accompany"),             //伴奏
        GMELogsUpload("gMELogsUpload"),     //GME上传
        suggestUpload("suggestUpload"),     //意见反馈
        loginSuggestUpload("loginSuggestUpload"),     //登录意见反馈
        photoUpload("photoUpload"),         //批量图片上传
        avatarUpload("avatarUpload"),       //修改头像
        AccompanySuggestUpload("accompanySuggestUpload"),   //修改伴奏意见反馈
        effectUpload("effectUpload"),      //音效上传
        recordFeedbackUpload("recordFeedbackUpload"),      //录音上传
        reportUpload("reportUpload"),      //举报
        feedUpload("feedUpload"),           //动态
        accompanyGroupCoverUpload("accompanyGroupCoverUpload"),     //修改歌单封面
        WEB_FILE("web_file"),               //文件上传（h5）
        FamilyCover("familyCover"),         //家族封面上传
        Group("group"),         //声聊上传
        Room("room"),         //包厢上传
        VoiceRoom("voiceRoom"),         //语音聊天室上传
        SingerDuel("singerDuel"),         //单人歌手对决
        ;

        final String type;

        LogsModule(String type) {
            this.type = type;
        }

        public String getType() {
            return type;
        }
    }
}
