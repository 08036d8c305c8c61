/*
 * Drives a region-selection page with two modes: completing a new user's profile when a LoginInfo
 * arrives in the intent, or changing an existing user's region otherwise. Bits in mFlags are set
 * from the launch intent and from changeRegion, and they decide what complete() and the back key
 * do. The model holds the selection and makes the requests, and reports back through the Binder
 * callbacks. Those callbacks either show a toast or finish with RESULT_OK and an "entity" extra.
 * The subscription taken in onIViewCreated is released in onIViewDestroyed.
 */
package com.pelnoren.chunk.controller.activity.users.me.region;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;

import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.tools.memory.Subscription;
import com.pelnoren.chunk.controller.model.log.XLogHelper;
import com.pelnoren.chunk.model.login.LoginInfo;
import com.pelnoren.chunk.model.user.area.RegionCodesEntity;
import com.pelnoren.party.R;

import java.util.List;

class RegionModifyPresenter extends RegionModifyContract.IPresenter implements RegionModifyContract.IModel.Binder {
    /**
     * Bit value 1: the page is completing profile info for a LoginInfo taken from the intent,
     * rather than editing the stored region.
     */
    private final int FLAG_IS_PERFECT_INFO = 1;
    /**
     * Bit value 2: complete() must send a request. With both bits set, mFlags is 3.
     */
    private final int FLAG_AREA_CODE_CHANGED = 1 << 1;

    private int mFlags;

    private boolean hasFlag(int flag) {
        return (mFlags & flag) != 0;
    }

    private void addFlag(int flag) {
        mFlags |= flag;
    }

    private void removeFlag(int flag) {
        mFlags &= ~flag;
    }

    private Subscription mSubscription;

    @Override
    protected void onIViewReceivedIntent(Intent intent, boolean isRestored, Bundle savedState) {
        boolean hasEntity = false;
        if (intent != null) {
            if (intent.hasExtra("user_info")) {
                // The class loader is set first so the LoginInfo parcelable in the extras can be
                // unmarshalled.
                intent.setExtrasClassLoader(LoginInfo.class.getClassLoader());
                Parcelable serializableExtra = intent.getParcelableExtra("user_info");
                if (serializableExtra instanceof LoginInfo) {
                    mModel.savePerfectInfo((LoginInfo) serializableExtra);
                    addFlag(FLAG_IS_PERFECT_INFO);
                }
            }

            Parcelable serializableExtra = intent.getParcelableExtra("entity");
            if (serializableExtra instanceof RegionCodesEntity) {
                hasEntity = true;
                RegionCodesEntity regionCodesEntity = (RegionCodesEntity) serializableExtra;
                // A normal preset entity is selected in the model without setting the changed bit,
                // so complete() just finishes unless the user picks again. The special incomplete
                // code selects nothing and forces a submit instead.
                if (!TextUtils.equals(regionCodesEntity.brevityCode, RegionCodesEntity.SPECIAL_BREVITY_CODE_IN_COMPLETE)) {
                    mModel.changeSelectedRegionCode(regionCodesEntity);
                } else {
                    addFlag(FLAG_AREA_CODE_CHANGED);
                }
            }
        }

        // 如果还没有有效数据 ...
        if (!hasEntity) {
            // With no region supplied there is nothing to keep, so any later complete() sends a
            // request.
            addFlag(FLAG_AREA_CODE_CHANGED);
            if (!hasFlag(FLAG_IS_PERFECT_INFO)) {
                // Only edit mode reports the auto-opened page to the server, using the host view;
                // profile mode skips both this call and the config reset.
                mModel.notifyServerAreaModifyAutoOpened(mView.onProvideViewInstance());
                // 清除自动扶起标志 ...
                BaseUserConfig.ins().setOpenAreaModifyNextTime(false);
            }
        }

        // RESULT_CANCELED with no data is configured up front, and only the success callbacks
        // below finish with RESULT_OK.
        mView.onReceivedConfigureResultInstructions(Activity.RESULT_CANCELED, null);
    }

    @Override
    protected void onIViewCreated() {
        // Reads the bit set in onIViewReceivedIntent, so that method must have run before this
        // one.
        mView.onReceivedPageMode(hasFlag(FLAG_IS_PERFECT_INFO));

        List<RegionCodesEntity> list = mModel.provideCanSelectRegionCodes();
        mView.onReceivedCanSelectRegionCodes(list);
        // The returned subscription is kept so onIViewDestroyed can cancel the model callbacks.
        mSubscription = mModel.bind(this);
    }

    @Override
    protected void onIViewResumed() {
        super.onIViewResumed();
        if (hasFlag(FLAG_IS_PERFECT_INFO)) {
            XLogHelper.reportView(XLogHelper.getLoginViewName().getCountry());
        }
    }

    @Override
    protected void onIViewDestroyed() {
        // Nulling the field makes a repeated destroy call do nothing.
        if (mSubscription != null) mSubscription.unsubscribe();
        mSubscription = null;
    }

    @Override
    public void handleBackPressed() {
        // In profile mode the back key is ignored, so the user has to submit a region to leave.
        if (!hasFlag(FLAG_IS_PERFECT_INFO)) {
            mView.onReceivedFinishInstructions();
        }
    }

    @Override
    public void changeRegion(RegionCodesEntity entity) {
        if (hasFlag(FLAG_IS_PERFECT_INFO)) {
            XLogHelper.reportClick(XLogHelper.getLoginViewName().getCountry(),
                    XLogHelper.getLoginClickName().getCountry(), entity.brevityCode);
        }

        // The bit is set only when the model reports a real change, and nothing clears it. Picking
        // another region and then the original one still leads to a submit.
        if (mModel.changeSelectedRegionCode(entity)) {
            addFlag(FLAG_AREA_CODE_CHANGED);
        }
    }

    @Override
    public void complete() {
        // When nothing changed, the page finishes without a request and the cancelled result
        // stays.
        if (hasFlag(FLAG_AREA_CODE_CHANGED)) {
            if (hasFlag(FLAG_IS_PERFECT_INFO)) {
                RegionCodesEntity entity = mModel.provideSelectedRegionCode();
                if (entity != null) {
                    XLogHelper.reportClick(XLogHelper.getLoginViewName().getCountry(),
                            XLogHelper.getLoginClickName().getSubmit(),
                            entity.brevityCode);
                }
                // Profile mode submits the whole profile; edit mode below updates only the region
                // code.
                mModel.requestPerfectInfo(mView.onProvideViewInstance());
            } else {
                mModel.requestUpdateRegionCode(mView.onProvideViewInstance());
            }
        } else {
            mView.onReceivedFinishInstructions();
        }
    }

    @Override
    public void onSelectedRegionCodeChanged(RegionCodesEntity entity) {
        mView.onReceivedSelectingCodeChanged(entity);
    }

    @Override
    public void onRequestPerfectInfoSucceed(LoginInfo loginInfo) {
        // The completed LoginInfo goes back under the same "entity" key that a region result uses.
        Intent data = new Intent().putExtra("entity", loginInfo);
        mView.onReceivedFinishInstructions(Activity.RESULT_OK, data);
    }

    @Override
    public void onRequestPerfectInfoFailed(int errorCode, String message) {
        // Both failure callbacks show the same toast and leave the page open, so complete() can be
        // tried again.
        mView.onReceivedToastNotify(R.string.modify_area_request_failed);
    }

    @Override
    public void onRequestUpdateRegionCodeSucceed(RegionCodesEntity regionCodesEntity) {
        // The new region is stored in BaseUserConfig before finishing, so later readers of the
        // config see it.
        BaseUserConfig.ins().setRegion(regionCodesEntity);

        Intent data = new Intent().putExtra("entity", regionCodesEntity);
        mView.onReceivedFinishInstructions(Activity.RESULT_OK, data);
    }

    @Override
    public void onRequestUpdateRegionCodeFailed(int errorCode, String message) {
        mView.onReceivedToastNotify(R.string.modify_area_request_failed);
    }
}
