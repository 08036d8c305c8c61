/*
 * Connects the visitor view to its model: once the view exists it registers itself as the model
 * callback and listens for event 52, and it stops listening when the view is destroyed. Load
 * results are routed by whether the request carried a VisitsInfo: with none, the view gets today's
 * count, the total and the list, otherwise only the list. A failed load puts the view into its
 * failed state. Both an OK result for REQUEST_CODE and event 52 ask the view to recheck VIP
 * status.
 */
package com.pelnoren.chunk.controller.activity.users.visitor.presenter;

import android.app.Activity;
import android.content.Intent;

import com.pelnoren.chunk.app.common.event.EventObserver;
import com.pelnoren.chunk.app.common.event.EventProxy;
import com.pelnoren.chunk.app.common.task.Task;
import com.pelnoren.chunk.controller.activity.users.visitor.contract.VisitorContract;
import com.pelnoren.chunk.controller.activity.users.visitor.info.VisitsInfo;

import java.util.ArrayList;

/**
 * 来访者业务管理--Presenter层
 *
 */

public class VisitorPresenter extends VisitorContract.IPresenter implements VisitorContract.ModelCallBack, EventObserver {

    /**
     * Only an OK result for this code triggers the VIP recheck in handleActivityResult.
     */
    public static final int REQUEST_CODE = 0x201;

    @Override
    protected void onIViewCreated() {
        super.onIViewCreated();
        mModel.setModelCallBack(this);
        // Paired with the removal in onIViewDestroyed, so the destroyed view is not notified.
        EventProxy.addEventListener(this, 52);
    }

    @Override
    public void onReverseVisitorSuccess(VisitsInfo info, long today, long total, ArrayList<VisitsInfo> list) {
        if (null == info) {
            mView.reverseVisitorAddData(today, total, list);
        } else {
            mView.reverseVisitorAddData(list);
        }
    }

    @Override
    public void onReverseVisitorFailed(int error, String message) {
        // The error code and message are ignored; every failure shows the same state.
        mView.setStateFailed();
    }

    @Override
    public void onRetryData(VisitsInfo info) {
        // A null info asks for a load without an offset, whose result then includes the counts.
        if (null == info) {
            mModel.onVisitorData(mView.onProvideViewInstance());
        } else {
            mModel.onVisitorData(mView.onProvideViewInstance(), info);
        }
    }

    @Override
    protected void handleActivityResult(int requestCode, int resultCode, Intent data) {
        super.handleActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            mView.onUpdateUiCheckVip();
        }
    }

    @Override
    protected void onIViewDestroyed() {
        super.onIViewDestroyed();
        EventProxy.removeEventListener(this);
    }

    @Override
    public void onNotify(Object sender, int eventCode, Object... args) {
        switch (eventCode) {
            case 52: {
                // Posts the update through a UI task, so the view is touched from the UI side
                // whichever thread raised the event.
                new Task(0, (task, taskindex, args1) -> mView.onUpdateUiCheckVip()).postToUI();
            }
            break;
        }
    }
}
