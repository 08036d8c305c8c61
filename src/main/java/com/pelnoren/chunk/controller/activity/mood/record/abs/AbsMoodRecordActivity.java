/*
 * Base activity for the mood recording screens. It hands back presses to the presenter, picks the
 * close transition in finish, and implements the view callbacks that show or hide a loading
 * dialog, the filter and face-beauty dialog, and the face-sticker dialog. Three anchored popups
 * (lyric selection, low volume, auto supplement) follow one pattern: showing one first dismisses
 * the previous one, then shows at once if the anchor is laid out, or else waits for a global
 * layout pass. A waiting flag and the identity of the latest listener make any stale or cancelled
 * listener unregister itself instead of showing.
 */
package com.pelnoren.chunk.controller.activity.mood.record.abs;

import android.view.View;
import android.view.ViewTreeObserver;

import androidx.core.view.ViewCompat;

import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameActivity;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.controller.activity.mood.record.manage.MoodRecordVideoConsole;
import com.pelnoren.chunk.controller.dialog.mood.MoodRecordVideoPreassemblingEffectDialog;
import com.pelnoren.chunk.controller.dialog.mood.MoodVideoParamDialog;
import com.pelnoren.chunk.controller.popup.mood.record.MoodRecordAutoSupplementPopup;
import com.pelnoren.chunk.controller.popup.mood.record.MoodRecordLowVolumePopup;
import com.pelnoren.chunk.controller.popup.mood.record.MoodRecordSelectLyricPopup;
import com.pelnoren.chunk.model.mood.record.video.MoodVideoPreassemblingEffectResourceEntity;

/**
 * Subclasses get two empty hooks for dialog open and close, and can use
 * checkClickIntervalAvailable to throttle clicks.
 */
public abstract class AbsMoodRecordActivity<P extends AbsMoodRecordContract.IPresenter, M extends AbsMoodRecordContract.IModel> extends BaseMVPFrameActivity<P, M> implements AbsMoodRecordContract.IView {

    /**
     * Starts as true, so finish plays the top-to-bottom transition unless the presenter switches
     * it off through onReceivedCloseAnimationConfig.
     */
    private boolean showCloseAnimation = true;

    @Override
    protected void onInitFuture() {
        animBottomToTopJustSelf();
        setKeepScreenOn();
    }

    @Override
    public final void onReceivedCloseAnimationConfig(boolean showCloseAnimation) {
        this.showCloseAnimation = showCloseAnimation;
    }

    @Override
    public final void onBackPressed() {
        // Back presses never reach the default handling, so the presenter must call finish itself
        // when the screen should close.
        mPresenter.handleBackPressed();
    }

    @Override
    public void finish() {
        super.finish();
        // The transition is applied after super.finish() so it affects this finish; passing 0 and
        // 0 to overridePendingTransition turns the animation off.
        if (showCloseAnimation) {
            animTopToBottomJustSelf();
        } else {
            overridePendingTransition(0, 0);
        }
    }

    private DialogHint mLoadingDialog;

    @Override
    public void onReceivedDisplayLoadingInstructions() {
        // A new dialog is built only when none exists or the old one is no longer showing, so
        // repeated calls do not stack loading dialogs.
        if (mLoadingDialog == null || !mLoadingDialog.isShowing()) {
            // Back and outside touches cannot cancel it, so only
            // onReceivedDismissLoadingInstructions removes it.
            mLoadingDialog = DialogHint.makeMoodLoadingDialog(this)
                    .redefineCancelable(false).redefineCancelableOutsideTouch(false)
                    .priority(-1);
            mLoadingDialog.show();
        }
    }

    @Override
    public void onReceivedDismissLoadingInstructions() {
        if (mLoadingDialog != null) {
            if (mLoadingDialog.isShowing()) {
                mLoadingDialog.dismiss();
            }
            // Cleared even when it was already hidden, so the next display call builds a fresh
            // dialog.
            mLoadingDialog = null;
        }
    }

    private MoodRecordSelectLyricPopup mMoodRecordSelectLyricPopup;
    /**
     * True while a show waits for the anchor's layout; the dismiss method clears it, and a waiting
     * listener then gives up.
     */
    private boolean isWaitingShowMoodRecordSelectLyricPopup = false;
    /**
     * Only the latest deferred listener may show the popup; older listeners see that they no
     * longer match and remove themselves.
     */
    private ViewTreeObserver.OnGlobalLayoutListener mPendingLyricPopupLayoutListener;

    /**
     * Replaces any shown or pending lyric popup. If the anchor is not laid out yet, the popup is
     * created on a later layout pass with the same anchor and offset.
     */
    protected final void showMoodRecordSelectLyricPopup(View anchor, float lyricLeftOffset) {
        dismissMoodRecordSelectLyricPopup();
        if (ViewCompat.isLaidOut(anchor)) {
            // The dismiss callback clears the field only if it still points to this popup, so a
            // late callback from a replaced popup cannot drop a newer one.
            mMoodRecordSelectLyricPopup = new MoodRecordSelectLyricPopup(this, anchor, lyricLeftOffset, popup -> {
                if (popup == mMoodRecordSelectLyricPopup) {
                    mMoodRecordSelectLyricPopup = null;
                }
            });
            mMoodRecordSelectLyricPopup.show();
        } else {
            isWaitingShowMoodRecordSelectLyricPopup = true;
            anchor.getViewTreeObserver().addOnGlobalLayoutListener(mPendingLyricPopupLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Fails when a later show or a dismiss came after this listener was
                    // registered; the listener then only unregisters itself.
                    if (isWaitingShowMoodRecordSelectLyricPopup && mPendingLyricPopupLayoutListener == this) {
                        // If the anchor is still not laid out, the listener stays registered and
                        // checks again on the next layout pass.
                        if (ViewCompat.isLaidOut(anchor)) {
                            anchor.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            mMoodRecordSelectLyricPopup = new MoodRecordSelectLyricPopup(AbsMoodRecordActivity.this, anchor, lyricLeftOffset, popup -> {
                                if (popup == mMoodRecordSelectLyricPopup) {
                                    mMoodRecordSelectLyricPopup = null;
                                }
                            });
                            mMoodRecordSelectLyricPopup.show();
                        }
                    } else {
                        anchor.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }
            });
        }
    }

    protected final void dismissMoodRecordSelectLyricPopup() {
        // Clearing the flag cancels a deferred show; the pending listener removes itself on its
        // next callback.
        isWaitingShowMoodRecordSelectLyricPopup = false;
        if (mMoodRecordSelectLyricPopup != null && mMoodRecordSelectLyricPopup.isShowing()) {
            mMoodRecordSelectLyricPopup.dismiss();
        }
        mMoodRecordSelectLyricPopup = null;
    }

    private MoodVideoParamDialog mVideoParamDialog;
    private DialogHint mVideoParamDialogHint;

    @Override
    public final void onReceivedOpenVideoFilterControl(MoodRecordVideoConsole console, boolean isFrontFacing, boolean isRecording) {
        // Reuses the dialog when it is bound to the same console and front-facing value, switching
        // it to page 1; otherwise a new dialog opens on page 1.
        if (mVideoParamDialog != null && mVideoParamDialog.isSameConsole(console, isFrontFacing)) {
            mVideoParamDialog.switchPage(1);
        } else {
            mVideoParamDialog = MoodVideoParamDialog.make(this, console, 1, isFrontFacing);
        }
        // The listener is replaced on every call, so the hooks receive this call's isRecording
        // value.
        mVideoParamDialog.updateListener(new MoodVideoParamDialog.MoodVideoParamDialogListener() {
            @Override
            public void onOpened() {
                onReceivedVideoParamDialogOpened(isRecording);
            }

            @Override
            public void onClosed() {
                onReceivedVideoParamDialogClosed(isRecording);
            }
        });
        // A new DialogHint wrapper is stored on each call so that
        // onReceivedCloseVideoAndFaceStickerControl can dismiss it.
        mVideoParamDialogHint = DialogHint.make(mVideoParamDialog);
        mVideoParamDialogHint.show();
    }


    @Override
    public final void onReceivedOpenVideoFaceBeautyControl(MoodRecordVideoConsole console, boolean isFrontFacing, boolean isRecording) {
        // Same flow as the filter control, but it targets page 2.
        if (mVideoParamDialog != null && mVideoParamDialog.isSameConsole(console, isFrontFacing)) {
            mVideoParamDialog.switchPage(2);
        } else {
            mVideoParamDialog = MoodVideoParamDialog.make(this, console, 2, isFrontFacing);
        }
        mVideoParamDialog.updateListener(new MoodVideoParamDialog.MoodVideoParamDialogListener() {
            @Override
            public void onOpened() {
                onReceivedVideoParamDialogOpened(isRecording);
            }

            @Override
            public void onClosed() {
                onReceivedVideoParamDialogClosed(isRecording);
            }
        });
        mVideoParamDialogHint = DialogHint.make(mVideoParamDialog);
        mVideoParamDialogHint.show();
    }

    private MoodRecordVideoPreassemblingEffectDialog mFaceStickerDialog;
    private DialogHint mFaceStickerDialogHint;

    @Override
    public void onReceivedOpenFaceStickerControl(MoodRecordVideoConsole console, boolean isRecording, int openMode, MoodVideoPreassemblingEffectResourceEntity resourceEntity) {
        // Reuse depends only on the console; openMode and resourceEntity take effect only when a
        // new dialog is built.
        if (mFaceStickerDialog == null || !mFaceStickerDialog.isSameConsole(console)) {
            mFaceStickerDialog = MoodRecordVideoPreassemblingEffectDialog.make(this, console, openMode, resourceEntity);
        }

        mFaceStickerDialog.updateListener(new MoodRecordVideoPreassemblingEffectDialog.MoodFaceStickerDialogListener() {
            @Override
            public void onOpened() {
                // The sticker dialog reports through the same hooks as the parameter dialog, so
                // subclasses cannot tell the two apart.
                onReceivedVideoParamDialogOpened(isRecording);
            }

            @Override
            public void onClosed() {
                onReceivedVideoParamDialogClosed(isRecording);
            }
        });
        mFaceStickerDialogHint = DialogHint.make(mFaceStickerDialog);
        mFaceStickerDialogHint.show();
    }

    /**
     * Empty by default; subclasses override it to react when either video dialog opens.
     */
    protected void onReceivedVideoParamDialogOpened(boolean isRecording) {
    }

    protected void onReceivedVideoParamDialogClosed(boolean isRecording) {
    }

    @Override
    public void onReceivedVideoConsoleUpdated(MoodRecordVideoConsole console) {
        // Each dialog that was ever built gets the new console, whether or not it is showing.
        if (mVideoParamDialog != null) {
            mVideoParamDialog.updateConsole(console);
        }
        if (mFaceStickerDialog != null) {
            mFaceStickerDialog.updateConsole(console);
        }
    }

    @Override
    public final void onReceivedCloseVideoAndFaceStickerControl() {
        // Only the wrappers are dismissed and cleared; the dialog objects are kept, so a later
        // open with the same console reuses them.
        if (mVideoParamDialogHint != null) {
            mVideoParamDialogHint.dismiss();
        }
        mVideoParamDialogHint = null;
        if (mFaceStickerDialogHint != null) {
            mFaceStickerDialogHint.dismiss();
        }
        mFaceStickerDialogHint = null;
    }

    private long preClickTimestamp;

    /**
     * Returns false when less than 1000 ms have passed since the last accepted click; rejected
     * clicks do not move the timestamp. Example: clicks at t, t+600 and t+1100 give true, false,
     * true.
     */
    protected final boolean checkClickIntervalAvailable() {
        long currentTimeStamp = System.currentTimeMillis();
        if (currentTimeStamp - preClickTimestamp < 1000) {
            return false;
        }
        preClickTimestamp = currentTimeStamp;
        return true;
    }

    private MoodRecordLowVolumePopup mLowVolumePopup;
    private boolean isWaitingShowLowVolumeHint = false;
    private ViewTreeObserver.OnGlobalLayoutListener mPendingLowVolumeLayoutListener;

    /**
     * Uses the same deferred-show pattern as the lyric popup; any previous low-volume popup is
     * dismissed with false passed on.
     */
    protected final void showLowVolumePopup(View anchor, int stringRes) {
        dismissLowVolumePopup(false);
        if (ViewCompat.isLaidOut(anchor)) {
            mLowVolumePopup = new MoodRecordLowVolumePopup(getLayoutInflater(), stringRes, anchor);
            mLowVolumePopup.show();
        } else {
            isWaitingShowLowVolumeHint = true;
            anchor.getViewTreeObserver().addOnGlobalLayoutListener(mPendingLowVolumeLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (isWaitingShowLowVolumeHint && mPendingLowVolumeLayoutListener == this) {
                        if (ViewCompat.isLaidOut(anchor)) {
                            anchor.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            mLowVolumePopup = new MoodRecordLowVolumePopup(getLayoutInflater(), stringRes, anchor);
                            mLowVolumePopup.show();
                        }
                    } else {
                        anchor.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }
            });
        }
    }

    /**
     * Also cancels a deferred show; the immediately flag is passed to the popup's dismiss.
     */
    protected final void dismissLowVolumePopup(boolean immediately) {
        isWaitingShowLowVolumeHint = false;
        if (mLowVolumePopup != null && mLowVolumePopup.isShowing()) {
            mLowVolumePopup.dismiss(immediately);
        }
        mLowVolumePopup = null;
    }

    private MoodRecordAutoSupplementPopup mAutoSupplementPopup;
    private boolean isWaitingShowAutoSupplementHint = false;
    private ViewTreeObserver.OnGlobalLayoutListener mPendingAutoSupplementLayoutListener;

    /**
     * Uses the same deferred-show pattern as the other popups; the previous popup is dismissed
     * with false.
     */
    protected final void showAutoSupplementPopup(View anchor) {
        dismissAutoSupplementPopup(false);
        if (ViewCompat.isLaidOut(anchor)) {
            mAutoSupplementPopup = new MoodRecordAutoSupplementPopup(this, anchor);
            mAutoSupplementPopup.show();
        } else {
            isWaitingShowAutoSupplementHint = true;
            anchor.getViewTreeObserver().addOnGlobalLayoutListener(mPendingAutoSupplementLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (isWaitingShowAutoSupplementHint && mPendingAutoSupplementLayoutListener == this) {
                        if (ViewCompat.isLaidOut(anchor)) {
                            anchor.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            mAutoSupplementPopup = new MoodRecordAutoSupplementPopup(AbsMoodRecordActivity.this, anchor);
                            mAutoSupplementPopup.show();
                        }
                    } else {
                        anchor.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }
            });
        }
    }

    /**
     * Clears the waiting flag first so a pending layout listener unregisters instead of showing.
     */
    protected final void dismissAutoSupplementPopup(boolean immediately) {
        isWaitingShowAutoSupplementHint = false;
        if (mAutoSupplementPopup != null && mAutoSupplementPopup.isShowing()) {
            mAutoSupplementPopup.dismiss(immediately);
        }
        mAutoSupplementPopup = null;
    }

}
