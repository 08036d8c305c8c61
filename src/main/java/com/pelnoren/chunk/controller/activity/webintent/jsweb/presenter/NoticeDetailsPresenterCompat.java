/*
 * Presenter for an official notice detail page. After the base builds the URL it sets a fixed
 * official-notice title, and when URL building fails it shows a toast.
 */
package com.pelnoren.chunk.controller.activity.webintent.jsweb.presenter;

import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.pelnoren.chunk.controller.activity.webintent.jsweb.contract.JsBridgeWebContract;
import com.pelnoren.party.R;

/**
 * 消息详情
 */
public class NoticeDetailsPresenterCompat extends AbsJsBridgeWebPresenter<JsBridgeWebContract.IModel, JsBridgeWebContract.IView<FragmentActivity>> {

    @Override
    public void buildUrl(Intent intent) {
        super.buildUrl(intent);
        mView.onReceivedWebTitle(mView.onProvideViewInstance().getString(R.string.chat_notice_official));
    }

    @Override
    public void onBuildWebUrlFailed(int failedCode, String failedMsg) {
        super.onBuildWebUrlFailed(failedCode, failedMsg);
        // Code -1 shows the generic URL error string; any other code shows the given failure
        // message as it is.
        if (failedCode == -1) {
            mView.onReceivedToastNotify(R.string.url_error);
        } else {
            mView.onReceivedToastNotify(failedMsg);
        }
    }

}
