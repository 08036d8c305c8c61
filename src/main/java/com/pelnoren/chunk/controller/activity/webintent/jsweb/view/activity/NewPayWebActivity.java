/*
 * Payment web screen using MainWebPresenter with NewPayWebModel. open serializes the whole JSON
 * object and passes it under the same "url" extra that other pages use for a plain link.
 */
package com.pelnoren.chunk.controller.activity.webintent.jsweb.view.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.pelnoren.chunk.controller.activity.webintent.jsweb.contract.JsBridgeWebContract;
import com.pelnoren.chunk.controller.activity.webintent.jsweb.model.NewPayWebModel;
import com.pelnoren.chunk.controller.activity.webintent.jsweb.presenter.MainWebPresenter;

import org.json.JSONObject;

public final class NewPayWebActivity extends AbsJsBridgeWebActivity<MainWebPresenter, JsBridgeWebContract.IModel> {

    /**
     * Does nothing if either argument is null. Unlike the other helpers, it has no try/catch, so a
     * failure to start propagates to the caller.
     */
    public static void open(Context context, JSONObject pageIntent) {
        if (context != null && pageIntent != null) {
            Intent intent = new Intent(context, NewPayWebActivity.class);
            intent.putExtra("url", pageIntent.toString());
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }

    @Override
    protected MainWebPresenter providePresenter() {
        return new MainWebPresenter();
    }

    @Override
    protected JsBridgeWebContract.IModel provideModel() {
        return new NewPayWebModel();
    }
}
