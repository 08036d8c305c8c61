/*
 * Coordinates the singer detail screen between the activity and the model. It takes the singer id
 * and name from the launch intent, and when the view is created it registers itself as the model's
 * callback, initialises the view and requests the first page. Model results are passed straight to
 * the view, and openImportAccompanyActivity forwards the current operation and replace song to the
 * import screen.
 */
package com.pelnoren.chunk.controller.activity.users.accompany;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.pelnoren.chunk.model.accompany.AccompanyOperateEnum;
import com.pelnoren.chunk.model.accompany.AccompanySearchResultEntity;
import com.pelnoren.chunk.model.room.MicQueueUserEntity;

public class AccompanySingerDetailPresenter extends AccompanySingerDetailContract.IPresenter implements AccompanySingerDetailContract.IModel.SingerCallback {
    /**
     * Stays 0 if the extras lack the singer id, and that value is then sent as singerId.
     */
    private int mSingerId;
    private String mSingerName;

    @Override
    protected void onIViewReceivedIntent(Intent intent, boolean isNewIntent, Bundle bundle) {
        super.onIViewReceivedIntent(intent, isNewIntent, bundle);
        if (intent == null) {
            return;
        }
        Bundle extras = intent.getExtras();
        // Without extras both fields keep their defaults, 0 and null, and a null name leaves the
        // title blank.
        if (extras == null || extras.isEmpty()) {
            return;
        }
        if (extras.containsKey("REQUEST_SONG_SINGERID")) {
            mSingerId = extras.getInt("REQUEST_SONG_SINGERID");
        }
        if (extras.containsKey("REQUEST_SONG_NAME")) {
            mSingerName = extras.getString("REQUEST_SONG_NAME");
        }
    }

    @Override
    protected void onIViewCreated() {
        super.onIViewCreated();
        // The callback is registered before the first request so its response is not dropped, and
        // onViewInit runs before requestData because the result handlers use the adapter it
        // creates.
        mModel.setSingerCallback(this);
        mView.onViewInit(mSingerName, getOperateEnum());
        requestData(0);
    }

    @Override
    public void requestAccompanySuccess(int offset, AccompanySearchResultEntity result) {
        mView.onReceivedAccompanyDataSuccess(offset, result);
    }

    @Override
    public void requestAccompanyFail(int code, String msg) {
        mView.onReceivedAccompanyDataFail(code, msg);
    }

    @Override
    void requestData(int offset) {
        // The view's activity serves as the request context.
        mModel.requestAccompanyData(mView.onProvideViewInstance(), mSingerId, offset);
    }

    @Override
    public void openImportAccompanyActivity() {
        FragmentActivity activity = mView.onProvideViewInstance();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        Bundle bundle = new Bundle();
        MicQueueUserEntity replace = getReplaceSong();
        AccompanyOperateEnum operate = getOperateEnum();
        // With no operation the import screen is not opened at all.
        if (operate != null) {
            bundle.putInt("accompany_operate", operate.ordinal());
            bundle.putParcelable("song_bean", replace);
            Intent intent = new Intent(activity, ImportAccompanyActivity.class);
            intent.putExtras(bundle);
            activity.startActivity(intent);
        }
    }
}
