/*
 * Shows the account-unavailable web page with AccountUnavailablePresenter and MainWebModel. It
 * always launches the page above a freshly cleared task whose root is LoginActivity, so leaving
 * the page lands on login.
 */
package com.pelnoren.chunk.controller.activity.webintent.jsweb.view.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.pelnoren.chunk.app.config.AppConfig;
import com.pelnoren.chunk.app.utils.AESUtils;
import com.pelnoren.chunk.app.utils.JsonUtils;
import com.pelnoren.chunk.controller.activity.login.LoginActivity;
import com.pelnoren.chunk.controller.activity.webintent.jsweb.model.MainWebModel;
import com.pelnoren.chunk.controller.activity.webintent.jsweb.presenter.AccountUnavailablePresenter;
import com.pelnoren.party.R;

import org.json.JSONObject;

/**
 * 账号失效页面
 */

public class AccountUnavailableActivity extends AbsJsBridgeWebActivity<AccountUnavailablePresenter, MainWebModel> {

    /**
     * Starts LoginActivity and this page together. NEW_TASK, CLEAR_TOP and CLEAR_TASK on the login
     * Intent wipe the current task, and the login screen becomes its root below this page. The url
     * goes into the "url" extra. Nothing happens for a null context, and any exception from
     * starting is swallowed.
     */
    public static void openPage(Context context, String url) {
        if (context != null) {
            Intent intent = new Intent(context, AccountUnavailableActivity.class);
            Intent i = new Intent(context,LoginActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra("url", url);
            try {
                if (!(context instanceof Activity)) {
                    // A non-Activity context needs NEW_TASK to start an activity. The slide
                    // animation is applied only when the context is an Activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivities(new Intent[]{i,intent});
                } else {
                    context.startActivities(new Intent[]{i, intent});
                    ((Activity) context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                }
            } catch (Exception e) {
            }
        }

    }

    public static void openPageRefund(Context context, String url) {

        // The argument is not a plain link. It is passed to AESUtils.des with AppConfig.signAES()
        // and the result is parsed as JSON; nothing starts if parsing gives null or the context is
        // null.
        AESUtils aesUtils = new AESUtils();
        JSONObject object1 = JsonUtils.getJSONObject(aesUtils.des(url, AppConfig.signAES()));
        if (context != null && object1 != null) {
            // optString returns "" for a missing key. The JSON "url" and "userToken" values become
            // the "url" and "temp_token" extras.
            String backUrl = object1.optString("url");
            String userToken = object1.optString("userToken");
            Intent intent = new Intent(context, AccountUnavailableActivity.class);
            Intent i = new Intent(context,LoginActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra("url", backUrl);
            intent.putExtra("temp_token", userToken);
            try {
                if (!(context instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivities(new Intent[]{i,intent});
                } else {
                    context.startActivities(new Intent[]{i, intent});
                    ((Activity) context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                }
            } catch (Exception e) {
            }
        }

    }

    @Override
    protected AccountUnavailablePresenter providePresenter() {
        return new AccountUnavailablePresenter();
    }

    @Override
    protected MainWebModel provideModel() {
        return new MainWebModel();
    }

}
