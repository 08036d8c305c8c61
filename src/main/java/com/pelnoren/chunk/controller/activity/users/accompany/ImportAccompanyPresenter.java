/*
 * Drives the import screen. It reads the operation and the song to replace from the launching
 * intent. When the view is created it registers with the model and has the view build the upload
 * fragment with those values, and it re-queries the pending count on every resume. The first count
 * is delivered without animation and later ones with it. The phone, PC and link entries open their
 * screens only after check passes.
 */
package com.pelnoren.chunk.controller.activity.users.accompany;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.pelnoren.chunk.app.utils.DialogUtil;
import com.pelnoren.chunk.app.utils.SDCardUtils;
import com.pelnoren.chunk.controller.activity.users.accompany.link.ImportAccompanyFromLinkActivity;
import com.pelnoren.chunk.controller.activity.users.accompany.upload.UnUploadImportAccompanyActivity;
import com.pelnoren.chunk.model.accompany.AccompanyOperateEnum;
import com.pelnoren.chunk.model.accompany.RecordController;
import com.pelnoren.chunk.model.room.MicQueueUserEntity;
import com.pelnoren.party.R;

public class ImportAccompanyPresenter extends ImportAccompanyContract.IPresenter
        implements ImportAccompanyContract.IModel.ImportModelCallback {
    /**
     * Used when the intent carries no "accompany_operate" extra.
     */
    private AccompanyOperateEnum operateEnum = AccompanyOperateEnum.ACCOMPANY_RECORD_MUSIC;
    /**
     * Cleared by the first count delivery, so every later delivery (each following resume) is
     * allowed to animate.
     */
    private boolean isFirstRequest = true;
    private MicQueueUserEntity replaceSong;

    @Override
    protected void onIViewReceivedIntent(Intent intent, boolean onInitialize, Bundle savedInstanceState) {
        super.onIViewReceivedIntent(intent, onInitialize, savedInstanceState);
        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null && !extras.isEmpty()) {
                // Each field is overwritten only when its key is present. Otherwise the defaults
                // stay: ACCOMPANY_RECORD_MUSIC and a null replaceSong.
                if (extras.containsKey("accompany_operate")) {
                    operateEnum = AccompanyOperateEnum.check(extras.getInt("accompany_operate"));
                }
                if (extras.containsKey("song_bean")) {
                    replaceSong = (MicQueueUserEntity) extras.getParcelable("song_bean");
                }
            }
        }
    }

    @Override
    protected void onIViewCreated() {
        super.onIViewCreated();
        // Registered before anything can query, since the model drops counts when no callback is
        // set.
        mModel.setImportModelCallback(this);
        mView.initViewFragment(operateEnum, replaceSong);
    }

    @Override
    protected void onIViewResumed() {
        super.onIViewResumed();
        // Re-queried on every resume, so returning from an import screen refreshes the pending
        // count.
        mModel.queryImportAccompanyCount();
    }

    /**
     * 手机导入-本地导入
     */
    @Override
    public void importAccompanyByPhone() {
        // When check fails it has already shown any warning itself, so nothing else happens here.
        if (check(operateEnum)) {
            mView.onReceivedOpenActivityInstructions(ImportLocalAccompanyActivity.class, null, false);
        }
    }

    /**
     * 电脑导入
     */
    @Override
    public void importAccompanyByPc() {
        if (check(operateEnum)) {
            mView.onReceivedOpenActivityInstructions(ImportPcAccompanyActivity.class, null, false);
        }
    }

    @Override
    public void importAccompanyByLink() {
        if (check(operateEnum)) {
            mView.onReceivedOpenActivityInstructions(ImportAccompanyFromLinkActivity.class, null, false);
        }
    }

    /**
     * 跳转到上传伴奏的列表
     */
    @Override
    public void toImportAccompany() {
        // Passes the same operation and song on to the pending list. Unlike the import entries,
        // this skips check.
        Bundle bundle = new Bundle();
        bundle.putInt("accompany_operate", operateEnum.ordinal());
        bundle.putParcelable("song_bean", replaceSong);
        mView.onReceivedOpenActivityInstructions(UnUploadImportAccompanyActivity.class, bundle, false);
    }

    /**
     * 检测存储空间和导入的伴奏数量
     */
    private boolean check(AccompanyOperateEnum operateEnum) {
        FragmentActivity activity = mView.onProvideViewInstance();

        // Stays false when hasSpace is false; in that case no warning dialog is shown.
        boolean canAdd = false;
        if (SDCardUtils.hasSpace()) {
            canAdd = RecordController.getInstance().isCanAdd(true, null);
            // The warning is shown only when the activity is not finishing and adding is refused.
            if (!activity.isFinishing() && !canAdd) {
                // ACCOMPANY_HOST_MUSIC and ACCOMPANY_CHAT_ROOM_BGM get host_music_is_reach_limit
                // with 200 as both the quantity and the format argument. Every other operation
                // gets accompany_import_upload_max_num_out with 1000.
                if (operateEnum == AccompanyOperateEnum.ACCOMPANY_HOST_MUSIC || operateEnum == AccompanyOperateEnum.ACCOMPANY_CHAT_ROOM_BGM) {//开麦带伴奏
                    DialogUtil.showWarningDlgWithPlurals(activity, R.plurals.host_music_is_reach_limit, 200, 200);
                } else {
                    DialogUtil.showWarningDlgWithPlurals(activity, R.plurals.accompany_import_upload_max_num_out,
                            1000,
                            1000);
                }
            }
        }
        return canAdd;
    }

    /**
     * 收到待上传导入的数量
     */
    @Override
    public void onReceivedImportDataCount(int count) {
        // Trace: the first resume delivers a count with isAnim false. After returning from an
        // import screen, the next resume delivers one with isAnim true.
        boolean isAnim = false;
        if (isFirstRequest) {
            isFirstRequest = false;
        } else {
            isAnim = true;
        }
        mView.onReceivedImportDataCount(count, isAnim);
    }
}
