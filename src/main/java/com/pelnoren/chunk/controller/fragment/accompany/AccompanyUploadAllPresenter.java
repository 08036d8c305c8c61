/*
 * Connects the uploaded-accompaniment view and model. On view creation it registers itself as the
 * model callback before initialising the adapter, so responses to the resume-time request always
 * have a receiver. On each resume it records "importUploaded" as the current room or mood
 * accompaniment source and reloads the first page. User actions open a delete confirmation, the
 * share screen or the upload guide. Model results are passed straight to the view, except delete
 * failures, which only produce a toast.
 */
package com.pelnoren.chunk.controller.fragment.accompany;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.pelnoren.chunk.app.base.BaseApplication;
import com.pelnoren.chunk.app.config.AppStatusConfig;
import com.pelnoren.chunk.app.tools.hint.HintAction;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.utils.HelperUtils;
import com.pelnoren.chunk.controller.activity.share.v2.NewShareActivity;
import com.pelnoren.chunk.controller.activity.users.home.adapter.AccompanyUploadGuideDialogFragment;
import com.pelnoren.chunk.model.accompany.AccompanyBeatUploadEntity;
import com.pelnoren.chunk.model.accompany.AccompanyInfo;
import com.pelnoren.chunk.model.accompany.AccompanyOperateEnum;
import com.pelnoren.party.R;

import java.util.List;

public class AccompanyUploadAllPresenter extends AccompanyUploadAllContract.IPresenter implements AccompanyUploadAllContract.IModel.ImportModelCallback {

    /**
     * Comes from the "is_share_accompany" intent extra, defaulting to false, and is passed to the
     * view to switch the list into share mode.
     */
    private boolean isShareAccompany;

    @Override
    protected void onIViewReceivedIntent(Intent intent, boolean isNewIntent, Bundle bundle) {
        super.onIViewReceivedIntent(intent, isNewIntent, bundle);
        if (intent != null) {
            isShareAccompany = intent.getBooleanExtra("is_share_accompany", false);
        }
    }

    @Override
    protected void onIViewCreated() {
        super.onIViewCreated();
        // The callback must be registered before the first request in onIViewResumed, or the model
        // would drop the results.
        mModel.setImportModelCallback(this);
        mView.onInitDataAdapter(getOperateEnum(), isShareAccompany);
    }

    @Override
    protected void onIViewResumed() {
        super.onIViewResumed();
        AppStatusConfig appStatusConfig = BaseApplication.getAppStatusConfig();
        if (appStatusConfig != null) {
            AccompanyOperateEnum operateEnum = getOperateEnum();
            // A null operate mode counts as non-room and writes the mood source.
            if (operateEnum != null && operateEnum.isRoom()) {
                appStatusConfig.setCurrentRoomAccompanySource("importUploaded");
            } else {
                appStatusConfig.setCurrentMoodAccompanySource("importUploaded");
            }
        }
        // Every resume reloads from offset 0, so returning to the screen refreshes the list and
        // resets paging.
        requestUploadData(0);
    }

    /**
     * 获取上传的伴奏列表
     */
    @Override
    public void requestUploadData(int offset) {
        FragmentActivity activity = onProvideViewInstance();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // Only the first page shows loading; load-more relies on the swipe layout's own indicator.
        if (offset == 0) {
            mView.showRefreshLoading(true);
        }
        mModel.requestUploadData(activity, offset);
    }

    /**
     * 上传伴奏的引导弹窗
     */
    @Override
    public void openAccompanyUploadGuide() {
        FragmentActivity activity = onProvideViewInstance();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        String url = HelperUtils.getHelperAppInstance().getUploadAccompanyUrl();
        // Text and url come from the values the model stored while parsing a list response.
        AccompanyUploadGuideDialogFragment.make(activity, HelperUtils.getHelperAppInstance().getUploadAccompanyText(), url).show();
    }

    /**
     * 删除伴奏
     */
    @Override
    public void deleteUploadAccompany(final AccompanyInfo accompanyInfo, final int position) {
        FragmentActivity activity = onProvideViewInstance();
        if (activity == null || activity.isFinishing() || accompanyInfo == null) {
            return;
        }
        String hint = activity.getString(R.string.accompany_upload_delete_hint);
        // Nothing is deleted until the user confirms; cancel has no action.
        DialogHint.make(DialogConfig.Type.Cancelable, activity, hint, R.string.str_confirm, new HintAction() {
            @Override
            public void onAction() {
                // position passes through the model unchanged and comes back in
                // deleteUploadAccompanySuccess to remove that row.
                mModel.requestDeleteAccompany(activity, accompanyInfo.getBeatId(), position);
            }
        }, R.string.cancel, null).title(R.string.accompany_upload_delete_sure).show();
    }

    /**
     * 分享伴奏
     */
    @Override
    public void shareAccompany(AccompanyInfo accompanyInfo) {
        // The activity is reached through the view's fragment instance.
        FragmentActivity activity = mView.onProvideViewInstance().getActivity();
        if (activity == null || accompanyInfo == null) {
            return;
        }
        Intent intent = new Intent(activity, NewShareActivity.class);
        // The beat id, display names and singer avatar travel as extras to the share screen.
        intent.putExtra("share_index", 20);
        intent.putExtra("beatId", accompanyInfo.getBeatId());
        intent.putExtra("song_name", accompanyInfo.convertAccompanyName());
        intent.putExtra("singer_name", accompanyInfo.convertSingerName());
        intent.putExtra("user_avatar", accompanyInfo.getSingerAvatar());
        mView.onReceivedOpenActivityInstructions(intent, false);
    }

    @Override
    public void requestUploadSuccess(int offset, List<AccompanyInfo> dataList, AccompanyBeatUploadEntity uploadEntity) {
        // Passes the offset through so the view can tell a first page from a later one.
        mView.onReceivedAccompanyDataSuccess(offset, dataList, uploadEntity);
    }

    @Override
    public void requestUploadFail(int errorCode, String errorMsg) {
        mView.onReceivedAccompanyDataFail(errorCode, errorMsg);
    }

    @Override
    public void deleteUploadAccompanySuccess(int position) {
        mView.onReceivedDeleteUploadAccompanySuccess(position);
    }

    @Override
    public void deleteUploadAccompanyFail(int errorCode, String errorMsg) {
        // A failed delete leaves the list unchanged; the user only sees a toast, and only when the
        // message is non-empty.
        if (!TextUtils.isEmpty(errorMsg)) {
            mView.onReceivedToastNotify(errorMsg);
        }
    }
}
