/*
 * Adds two static launchers to MainWebActivity that start this subclass with the address in the
 * "url" extra. openPageWithMutePullStream also passes a title and sets the boolean "state" extra
 * to true.
 */
package com.pelnoren.chunk.controller.activity.webintent.jsweb.view.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.pelnoren.party.R;

public class WebViewActivityCompat extends MainWebActivity {

    /**
     * A null context is ignored. From an Activity the page opens in the caller's task with the
     * push-left animation, and other contexts need FLAG_ACTIVITY_NEW_TASK. Exceptions from
     * starting the activity are caught and ignored, so a failed launch returns without any sign.
     */
    public static void openPage(Context context, String url) {
        if (null != context) {
            Intent intent = new Intent(context, WebViewActivityCompat.class);
            intent.putExtra("url", url);

            try {
                if (context instanceof Activity) {
                    context.startActivity(intent);
                    ((Activity) context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                } else {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * 打开一个默认不拉流的页面
     *
     * @param title: 传递的 标题
     */
    public static void openPageWithMutePullStream(Context context, String url, String title) {
        if (null != context) {
            Intent intent = new Intent(context, WebViewActivityCompat.class);
            intent.putExtra("title", title);
            intent.putExtra("url", url);
            // This launcher always sets "state" to true, while openPage leaves it unset.
            intent.putExtra("state", true);

            try {
                if (context instanceof Activity) {
                    context.startActivity(intent);
                    ((Activity) context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                } else {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            } catch (Exception e) {
            }
        }
    }

}
