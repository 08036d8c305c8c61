/*
 * Gives static access to the user info each third-party platform cached at the last login, with
 * one read method and one clear method per platform. Each call creates a new platform util for the
 * given Context and delegates readUser or clear to it. A null Context makes a read return null and
 * a clear do nothing. LoginManager.readThirdUserInfo chooses among the read methods by login type.
 */
package com.pelnoren.chunk.app.tools.other;

import android.content.Context;

import com.pelnoren.chunk.app.tools.other.base.PlatformFacebookUtil;
import com.pelnoren.chunk.app.tools.other.base.PlatformGoogleUtil;
import com.pelnoren.chunk.app.tools.other.base.PlatformLineUtil;
import com.pelnoren.chunk.app.tools.other.base.PlatformQQUtil;
import com.pelnoren.chunk.app.tools.other.base.PlatformWeChatUtil;
import com.pelnoren.chunk.app.tools.other.base.PlatformWeiboUtil;
import com.pelnoren.chunk.app.tools.other.info.TripartiteUserInfo;
import com.pelnoren.chunk.app.tools.other.info.TripartiteUserInfoGoogle;

/**
 * 用户个人信息
 * @see TripartiteUserInfo
 */
public final class UserInfoManager {
    /**
     * 读取上次用户登录时QQ平台成功后缓存的信息
     * @param context
     * @return
     */
    public static TripartiteUserInfo getQQUserInfo(Context context){
        // A new util is made on every call, so this class keeps nothing between calls.
        return (context == null) ? null : new PlatformQQUtil(context).readUser();
    }

    /**
     * 清除上次用户登录时QQ平台成功后缓存的信息
     * @param context
     */
    public static void clearQQ(Context context) {
        if (context != null){
            new PlatformQQUtil(context).clear();
        }
    }

    /**
     * 读取上次用户登录时WeiBo平台成功后缓存的信息
     * @param context
     * @return
     */
    public static TripartiteUserInfo getWeiBoUserInfo(Context context){
        return (context == null) ? null : new PlatformWeiboUtil(context).readUser();
    }

    /**
     * 清除上次用户登录时WeiBo平台成功后缓存的信息
     * @param context
     */
    public static void clearWeiBo(Context context) {
        if (context != null){
            new PlatformWeiboUtil(context).clear();
        }
    }

    /**
     * 读取上次用户登录时WeChat平台成功后缓存的信息
     * @param context
     * @return
     */
    public static TripartiteUserInfo getWeChatInfo(Context context){
        return (context == null) ? null : new PlatformWeChatUtil(context).readUser();
    }

    /**
     * 清除上次用户登录时WeChat平台成功后缓存的信息
     * @param context
     */
    public static void clearWeChat(Context context) {
        if (context != null){
            new PlatformWeChatUtil(context).clear();
        }
    }

    /**
     * 读取上次用户登录时Facebook平台成功后缓存的信息
     * @param context
     * @return
     */
    public static TripartiteUserInfo getFacebookInfo(Context context){
        return (context == null) ? null : new PlatformFacebookUtil(context).readUser();
    }

    /**
     * 清除上次用户登录时Facebook平台成功后缓存的信息
     * @param context
     */
    public static void clearFacebook(Context context) {
        if (context != null){
            new PlatformFacebookUtil(context).clear();
        }
    }

    /**
     * 清除上次用户登录时line平台成功后缓存的信息
     * @param context
     */
    public static void clearLine(Context context) {
        if (context != null){
            new PlatformLineUtil(context).clear();
        }
    }

    /**
     * 读取上次用户登录时line平台成功后缓存的信息
     * @param context
     * @return
     */
    public static TripartiteUserInfo getLineInfo(Context context){
        return (context == null) ? null : new PlatformLineUtil(context).readUser();
    }

    /**
     * 读取上次用户登录时google平台成功后缓存的信息
     * @param context
     * @return
     */
    public static TripartiteUserInfoGoogle getGoogleUserInfo(Context context){
        // Returns the Google-specific type, which readThirdUserInfo stores in a TripartiteUserInfo
        // variable.
        return (context == null) ? null : new PlatformGoogleUtil(context).readUser();
    }

    /**
     * 清除上次用户登录时google平台成功后缓存的信息
     * @param context
     */
    public static void clearGoogle(Context context) {
        if (context != null){
            new PlatformGoogleUtil(context).clear();
        }
    }
}
