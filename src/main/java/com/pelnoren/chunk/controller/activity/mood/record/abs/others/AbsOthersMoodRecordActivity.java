/*
 * Base activity for the other mood-record screens that owns the recording countdown popup and a
 * lazily built view configurator. The presenter drives the popup through show, dismiss, pause and
 * resume instructions. The field holds at most one popup, and pause or resume act on it only while
 * it is showing.
 */
package com.pelnoren.chunk.controller.activity.mood.record.abs.others;

import com.pelnoren.chunk.controller.activity.mood.record.abs.AbsMoodRecordActivity;
import com.pelnoren.chunk.controller.activity.mood.record.tool.ViewConfigurator;
import com.pelnoren.chunk.controller.popup.mood.record.NormalRecordTimeCountDownPopup;

public abstract class AbsOthersMoodRecordActivity<P extends AbsOthersMoodRecordContract.IPresenter, M extends AbsOthersMoodRecordContract.IModel> extends AbsMoodRecordActivity<P, M> implements AbsOthersMoodRecordContract.IView {
    private NormalRecordTimeCountDownPopup mNormalRecordTimeCountDownPopup;
    private ViewConfigurator mViewConfigurator;

    @Override
    public final void onReceivedShowNormalRecordTimeCountDownDialogInstructions(Runnable countDownCallback, boolean clickDismiss) {
        // Dismisses any current popup first, so a repeated show instruction never leaves an
        // earlier popup on screen.
        onReceivedDismissNormalRecordTimeCountDownDialogInstructions();
        mNormalRecordTimeCountDownPopup = new NormalRecordTimeCountDownPopup(this, clickDismiss, countDownCallback);
        mNormalRecordTimeCountDownPopup.show();
    }

    @Override
    public final void onReceivedDismissNormalRecordTimeCountDownDialogInstructions() {
        // Clears the field before dismissing, so later pause or resume calls do nothing even if
        // the popup had already been hidden.
        NormalRecordTimeCountDownPopup ppw = mNormalRecordTimeCountDownPopup;
        mNormalRecordTimeCountDownPopup = null;
        if (ppw != null && ppw.isShowing())
            ppw.dismiss();
    }

    /**
     * 恢复倒计时
     */
    @Override
    public void onReceivedResumeTimeCountDown() {
        NormalRecordTimeCountDownPopup ppw = mNormalRecordTimeCountDownPopup;
        if (ppw != null && ppw.isShowing())
            ppw.resume();
    }

    /**
     * 暂停倒计时
     */
    @Override
    public void onReceivedPauseTimeCountDown() {
        NormalRecordTimeCountDownPopup ppw = mNormalRecordTimeCountDownPopup;
        if (ppw != null && ppw.isShowing())
            ppw.pause();
    }

    /**
     * 获取视图配置器（延迟创建）
     */
    protected final ViewConfigurator getViewConfigurator() {
        // Double-checked creation: the lock on the activity is taken only while the configurator
        // is still null, and the inner check stops a second one being built.
        if (mViewConfigurator == null)
            synchronized (this) {
                if (mViewConfigurator == null)
                    mViewConfigurator = new ViewConfigurator(this);
            }
        return mViewConfigurator;
    }
}
