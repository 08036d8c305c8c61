/*
 * Presenter for the full list of collected accompaniments. It reads the share flag from the
 * incoming intent and registers itself as the model's callback when the view is created. On each
 * resume it either starts a request or only redraws the list. The model reports back through the
 * callback methods below, which keep isRefreshIng in step with the view's loading indicator and
 * pass results on to the view. The presenter also routes the view's cancel, detail, edit and share
 * actions to the model or to a new screen.
 */
package com.pelnoren.chunk.controller.fragment.accompany.sub;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.pelnoren.chunk.app.base.BaseApplication;
import com.pelnoren.chunk.app.config.AppStatusConfig;
import com.pelnoren.chunk.app.utils.TimeFormat;
import com.pelnoren.chunk.controller.activity.share.v2.NewShareActivity;
import com.pelnoren.chunk.controller.activity.users.accompany.edit.AccompanyCollectEditActivity;
import com.pelnoren.chunk.controller.activity.users.accompany.edit.AccompanyCollectEditDataTransform;
import com.pelnoren.chunk.model.accompany.AccompanyInfo;
import com.pelnoren.chunk.model.accompany.AccompanyOperateEnum;

import java.util.List;

public class AccompanyCollectAllPresenter extends AccompanyCollectAllContract.IPresenter implements AccompanyCollectAllContract.IModel.CollectModelCallback {
    /**
     * Read from the "is_share_accompany" intent extra and false until an intent carrying it
     * arrives; passed to the view both when building its adapter and when asking whether data is
     * needed.
     */
    private boolean isShareAccompany;
    /**
     * True from the model's loading callback until its success or failure callback; resume checks
     * it so a second request is not started while one is still running.
     */
    private boolean isRefreshIng = false;

    @Override
    protected void onIViewReceivedIntent(Intent intent, boolean isNewIntent, Bundle onSaveInstanceState) {
        super.onIViewReceivedIntent(intent, isNewIntent, onSaveInstanceState);
        if (intent != null) {
            isShareAccompany = intent.getBooleanExtra("is_share_accompany", false);
        }
    }

    @Override
    protected void onIViewCreated() {
        super.onIViewCreated();
        mModel.setModelCallback(this);
        mView.onInitDataAdapter(getOperateEnum(), isShareAccompany);
    }

    @Override
    protected void onIViewResumed() {
        super.onIViewResumed();
        // Both request branches need isRefreshIng false. If a request is in flight on resume,
        // control falls to the else branch, which only redraws, and the next line keeps the
        // indicator showing because isRefreshIng is still true.
        if (mView.isNeedRequestData(isShareAccompany, getOperateEnum()) && !isRefreshIng) {
            requestCollectAccompany(0, false);
        } else if (isNeedReRequestData() && !isRefreshIng) {
            requestCollectAccompany(0, false);
        } else {
            mView.notifyDataChange();
        }
        mView.showRefreshLoading(isRefreshIng);

        // Records "collect" as the source of the current accompaniment. A room operate type sets
        // the room source; a null or non-room type sets the mood source.
        AppStatusConfig config = BaseApplication.getAppStatusConfig();
        if (config != null) {
            AccompanyOperateEnum accompanyOperateEnum = getOperateEnum();
            if (accompanyOperateEnum != null && accompanyOperateEnum.isRoom()) {
                config.setCurrentRoomAccompanySource("collect");
            } else {
                config.setCurrentMoodAccompanySource("collect");
            }
        }
    }

    @Override
    public void cancelCollectedAccompany(AccompanyInfo accompanyInfo) {
        FragmentActivity activity = onProvideViewInstance();
        // Returns without calling the model when the host activity is gone or finishing, or when
        // the item is null.
        if (activity == null || activity.isFinishing()) return;
        if (accompanyInfo == null) return;
        mModel.cancelCollectAccompany(activity, accompanyInfo);
    }

    @Override
    public void onRequestAccompanyInfo(AccompanyInfo accompanyInfo) {
        FragmentActivity activity = onProvideViewInstance();
        if (activity == null || activity.isFinishing()) return;
        if (accompanyInfo == null) return;
        mModel.requestAccompanyInfo(activity, getOperateEnum().getSource(), accompanyInfo);
    }

    @Override
    public void requestCollectAccompany(long lastId, boolean reset) {
        FragmentActivity activity = onProvideViewInstance();
        if (activity == null || activity.isFinishing()) return;
        // Stamps the request time, taken from TimeFormat's server time derived from the local
        // clock, before handing off to the model; resume always passes lastId 0 and reset false.
        setLastRequestDataTime(TimeFormat.getServerTimeByLocal());
        mModel.requestCollectAccompany(activity, lastId, reset);
    }

    @Override
    public void onEditCollectAccompany(List<AccompanyInfo> list, int position) {
        FragmentActivity activity = mView.onProvideViewInstance().getActivity();
        if (activity != null) {
            Bundle bundle = new Bundle();
            bundle.putInt("accompany_operate", getOperateEnum().ordinal());
            // The list and the selected position are handed to AccompanyCollectEditDataTransform
            // before the edit screen is opened for a result.
            AccompanyCollectEditDataTransform.buildEditDataTransform(list, position);
            AccompanyCollectEditActivity.openForResult(activity, getOperateEnum());
        }
    }

    @Override
    public void shareAccompany(AccompanyInfo accompanyInfo) {
        FragmentActivity activity = mView.onProvideViewInstance().getActivity();
        if (activity != null && accompanyInfo != null) {
            // The share screen gets the beat id, converted song and singer names and the singer
            // avatar as extras; the view performs the launch.
            Intent intent = new Intent(activity, NewShareActivity.class);
            intent.putExtra("share_index", 20);
            intent.putExtra("beatId", accompanyInfo.getBeatId());
            intent.putExtra("song_name", accompanyInfo.convertAccompanyName());
            intent.putExtra("singer_name", accompanyInfo.convertSingerName());
            intent.putExtra("user_avatar", accompanyInfo.getSingerAvatar());
            mView.onReceivedOpenActivityInstructions(intent, false);
        }
    }

    @Override
    public void onRequestHotAccompanyLoading() {
        // Called by the model when a request starts; sets the flag that resume checks before
        // requesting again.
        isRefreshIng = true;
        mView.showRefreshLoading(true);
    }

    @Override
    public void onRequestCollectAccompanySuccess(List<AccompanyInfo> list, int total, long lastId) {
        // The flag is cleared before the data goes to the view, so a resume that follows can
        // request again.
        isRefreshIng = false;
        mView.onReceivedAccompanyDataSuccess(list, total, lastId);
        mView.showRefreshLoading(false);
    }

    @Override
    public void onRequestCollectAccompanyFail(long lastId, int resultCode, String resultMsg) {
        isRefreshIng = false;
        mView.onReceivedAccompanyDataFail(lastId, resultCode, resultMsg);
        mView.showRefreshLoading(false);
    }

    @Override
    public void onCancelCollectAccompanySuccess(AccompanyInfo accompanyInfo) {
        mView.onReceiveCancelCollectAccompany(accompanyInfo);
    }
}
