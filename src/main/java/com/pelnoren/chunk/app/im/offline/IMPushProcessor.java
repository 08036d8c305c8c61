package com.pelnoren.chunk.app.im.offline;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.pelnoren.chunk.controller.activity.webintent.BrowserActivity;

import org.json.JSONObject;

/**
 * 离线推送的点击处理：IM 离线推送打开应用时，启动页从推送附带的 ext（JSON）中取出跳转链接。
 */
public class IMPushProcessor {

    /**
     * Returns the intent that opens the push's link, or null when the launch did not come from an
     * offline push with a link.
     */
    public Intent handleLaunchIntent(Context context, Intent launchIntent) {
        if (context == null || launchIntent == null) {
            return null;
        }
        final String ext = launchIntent.getStringExtra("ext");
        if (TextUtils.isEmpty(ext)) {
            return null;
        }
        try {
            final String link = new JSONObject(ext).optString("link");
            if (TextUtils.isEmpty(link)) {
                return null;
            }
            Intent intent = BrowserActivity.generateIntent(context);
            intent.setData(Uri.parse(link));
            intent.putExtra("BROWSER_HAS_NOT_WEB_SCHEME", false);
            return intent;
        } catch (Exception e) {
            return null;
        }
    }
}
