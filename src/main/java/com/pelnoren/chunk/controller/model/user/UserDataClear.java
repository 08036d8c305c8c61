/*
 * Clears the signed-in user's local data on logout: token, stored config, lyric parse data,
 * third-party login records, custom quick phrases, queued mood uploads, recording history and the
 * log session. The steps are independent static calls with no shared state.
 */
package com.pelnoren.chunk.controller.model.user;

import android.content.Context;

import com.pelnoren.chunk.app.base.BaseApplication;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.config.init.QuickPhrasesManger;
import com.pelnoren.chunk.app.lyric.dataset.NewLyricParse;
import com.pelnoren.chunk.app.tools.http.UserToken;
import com.pelnoren.chunk.app.tools.other.UserInfoManager;
import com.pelnoren.chunk.app.tools.v2.upload.V2MoodUploadManger;
import com.pelnoren.chunk.app.utils.LogUtil;
import com.pelnoren.chunk.model.accompany.RecordController;

import party.xlog.android.sdk.LogApi;

/**
 * 用户数据清理
 */

public class UserDataClear {


    /**
     * The booleans returned by the two private helpers are discarded, so a false result does not
     * stop the remaining steps.
     */
    public static void clearUserData() {
        clearVariable();
        clearStorageInfo();
        QuickPhrasesManger.ins().clearCustomData();  //清除快捷短语
        V2MoodUploadManger.ins().interrupt(true);    //清除心情上传队列
        RecordController.getInstance().clearHistory(); //清除历史录音
        LogApi.ins().logout();
    }

    //清理三方平台登陆信息
    public static void clearThirdPartyData() {
        // Uses the application context, so this can run without an activity.
        Context context = BaseApplication.getContext();
        UserInfoManager.clearWeChat(context);
        UserInfoManager.clearQQ(context);
        UserInfoManager.clearWeiBo(context);
        UserInfoManager.clearFacebook(context);
        UserInfoManager.clearLine(context);
        UserInfoManager.clearGoogle(context);
    }

    private static boolean clearVariable() {
        return UserToken.reset();
    }

    private static boolean clearStorageInfo() {
        //清除config信息
        BaseUserConfig.ins().removeAll();
        //调用释放方法释放歌词解析文件
        NewLyricParse.release();
        // Only the third-party clearing is guarded; an exception there is logged and turned into
        // false after config and lyric data have already been released.
        try {
            //清除三方平台登陆信息
            clearThirdPartyData();
            return true;
        } catch (Exception e) {
            LogUtil.d("UserDataClear", "注销登陆，异常:  " + e.toString());
            return false;
        }
    }
}
