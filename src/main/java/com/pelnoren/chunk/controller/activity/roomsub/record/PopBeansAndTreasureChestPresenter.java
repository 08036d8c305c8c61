/*
 * Links the record view to the model. It reads the room id from the launching intent, registers
 * itself as the model's callback, and forwards record requests for either tab. Results return
 * through the callback methods, which use the offset passed back to pick first-page view methods
 * (offset 0) or load-more view methods. Success results are dropped when the hosting activity is
 * null or finishing, while failure and no-permission results are forwarded without that check.
 */
package com.pelnoren.chunk.controller.activity.roomsub.record;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.pelnoren.chunk.controller.activity.roomsub.record.info.RecordBombInfo;
import com.pelnoren.chunk.controller.activity.roomsub.record.info.RecordTreasureInfo;
import com.pelnoren.chunk.controller.popup.PopChooseTypeWindow;

import java.util.ArrayList;

public class PopBeansAndTreasureChestPresenter extends PopBeansAndTreasureChestContract.IPresenter implements PopBeansAndTreasureChestContract.IModel.IModelCallback {

    /**
     * Read from the "roomId" extra; it stays 0 when the intent is null or has no such extra, which
     * the model reports as a failure.
     */
    private int roomId;

    /**
     * Always 0, so every requestRecord call asks for a first page.
     */
    private final long offset = 0;

    @Override
    protected void onIViewReceivedIntent(Intent intent, boolean isSaveInstanceState, Bundle savedInstanceState) {
        super.onIViewReceivedIntent(intent, isSaveInstanceState, savedInstanceState);
        if (intent != null){
            roomId = intent.getIntExtra("roomId", 0);
        }

        // The callback is registered even when the intent is null, so model outcomes always reach
        // this presenter.
        this.mModel.setCallback(this);
    }

    @Override
    protected void onIViewDestroyed() {
        super.onIViewDestroyed();
        this.mView.onDestroyed();
    }

    @Override
    public void requestRecord(@PopBeansAndTreasureChestViewPagePagination.PopBeansAndTreasureChestViewPagePaginationStatus int index, PopChooseTypeWindow.PopChooseTypeEntity entity
            , PopChooseTypeWindow.PopChooseTypeEntity typeEntity) {
        // Only entity is used for the bombs tab and only typeEntity for the treasure tab; any
        // other index does nothing.
        if (index == PopBeansAndTreasureChestViewPagePagination.POP_BEANS) {
            mModel.requestPopBeansRecord(mView.onProvideViewInstance(), roomId, offset, entity);
        } else if (index == PopBeansAndTreasureChestViewPagePagination.TREASURE_CHEST) {
            mModel.requestPopTreasureChestRecord(mView.onProvideViewInstance(), roomId, offset, typeEntity);
        }
    }

    @Override
    public void onReceivedPopBeansRecordSuccess(ArrayList<RecordBombInfo> rbs, String text, long offset, int pageSize) {
        FragmentActivity activity = mView.onProvideViewInstance();
        // Skips view updates once the activity is gone or finishing.
        if (activity != null && !activity.isFinishing()) {
            // Offset 0 replaces the list with the first page and its text; any other offset
            // appends and drops the text.
            if (offset == 0) {
                ((PopBeansAndTreasureChestContract.IView)mView).onReceivedPopBeansRecord(rbs, text, pageSize);
            } else {
                ((PopBeansAndTreasureChestContract.IView)mView).onLoadMoreReceivedPopBeansRecord(rbs, pageSize);
            }
        }
    }

    @Override
    public void onReceivedPopBeansRecordNoPermission(long offset) {
        mView.onReceivedPopBeansRecordNoPermission(offset);
    }

    @Override
    public void onReceivedPopBeansRecordFailed(long offset) {
        // Offset 0 means the first load failed; any other offset means a load-more failed.
        if (offset == 0) {
            mView.onReceivedPopBeansRecordFailed();
        } else {
            mView.onReceivedPopBeansRecordLoadMoreFail();
        }
    }

    @Override
    public void onReceivedPopTreasureChestSuccess(ArrayList<RecordTreasureInfo> rbs, String text, long offset, int pageSize, PopChooseTypeWindow.PopChooseTypeEntity typeEntity) {
        FragmentActivity activity = mView.onProvideViewInstance();
        if (activity != null && !activity.isFinishing()) {
            // Same split as for bombs: offset 0 replaces the list, any other offset appends.
            if (offset == 0) {
                ((PopBeansAndTreasureChestContract.IView)mView).onReceivedPopTreasureChestRecord(rbs, text, pageSize);
            } else {
                ((PopBeansAndTreasureChestContract.IView)mView).onPullReceivedPopTreasureChestRecord(rbs, pageSize);
            }
        }
    }

    @Override
    public void onReceivedPopTreasureChestFailed(long offset, PopChooseTypeWindow.PopChooseTypeEntity typeEntity) {
        if (offset == 0) {
            mView.onReceivedPopTreasureChestFailed();
        } else {
            mView.onReceivedPopTreasureChestLoadMoreFail();
        }
    }

    @Override
    public void onReceivedPopTreasureChestNoPermission(long offset) {
        mView.onReceivedPopTreasureChestRecordNoPermission(offset);
    }

    @Override
    public void requestPopBeansRecord(long offset, PopChooseTypeWindow.PopChooseTypeEntity entity) {
        // Paging entry point: a caller that passes a nonzero offset gets its result routed to the
        // load-more methods.
        this.mModel.requestPopBeansRecord(mView.onProvideViewInstance(), this.roomId, offset, entity);
    }

    @Override
    public void requestPopTreasureChestRecord(long offset, PopChooseTypeWindow.PopChooseTypeEntity typeEntity) {
        this.mModel.requestPopTreasureChestRecord(mView.onProvideViewInstance(), this.roomId, offset, typeEntity);
    }
}
