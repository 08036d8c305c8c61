/*
 * Base for WeChat login classes. It owns the IWXAPI handle and leaves result handling to
 * subclasses through onActivityResult.
 */
package com.pelnoren.chunk.app.tools.other.base;

import android.content.Context;
import android.content.Intent;

import com.pelnoren.chunk.app.tools.other.login.LoginPlatformWeChat;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * <pre>
 *     desc   : 微信平台信息类
 * </pre>
 */

@SuppressWarnings("unused")
public abstract class PlatformWeChat extends PlatformWeChatUtil {

    protected IWXAPI mIWXAPI;

    public PlatformWeChat(Context context) {
        super(context);
    }

    /**
     * Creates and registers the IWXAPI. mIWXAPI is null until this runs, and returning this lets
     * callers chain init() right after construction.
     */
    public PlatformWeChatUtil init(){
        mIWXAPI = WXAPIFactory.createWXAPI(mContext, "YOUR_WECHAT_APP_ID", false);
        mIWXAPI.registerApp("YOUR_WECHAT_APP_ID");
        return this;
    }

    public abstract void onActivityResult(LoginPlatformWeChat.WeChatType type, Intent data);
}
