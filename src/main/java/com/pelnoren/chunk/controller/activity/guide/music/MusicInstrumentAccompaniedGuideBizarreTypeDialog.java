/*
 * Shows a full-screen dialog that walks the user through the music instrument accompaniment guide
 * as numbered steps 1 to 6. Each step is a PenetrationGuideViewDrawTouchTask that
 * MusicInstrumentAccompaniedGuideCallback.getTouchTask supplies and
 * MusicInstrumentAccompaniedGuideView draws. The constructor sets step 1, the view's start button
 * moves to step 2, and from then on click-throughs on the cut-out or background clicks advance the
 * step through mPenetrationTouchCallback. Skip, got-it and a background click on step 6 close the
 * dialog and call onDismiss on the callback. Guide start, open, skip and finish are logged with
 * FacebookEventLogger, and dismiss() is guarded by a flag that the dialog's dismiss listener
 * clears.
 */
package com.pelnoren.chunk.controller.activity.guide.music;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.pelnoren.chunk.analysis.FacebookEventLogger;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.widget.penetration.PenetrationGuideViewDrawTouchTask;
import com.pelnoren.chunk.app.widget.penetration.PenetrationTouchCallback;
import com.pelnoren.party.R;

import java.lang.ref.WeakReference;

/**
 * 乐器辅奏功能引导
 *
 * @see DialogHint.BizarreTypeDialog
 */
public class MusicInstrumentAccompaniedGuideBizarreTypeDialog implements DialogHint.BizarreTypeDialog {

    /**
     * 页面间的跳转
     */
    private final PenetrationTouchCallback mPenetrationTouchCallback = new PenetrationTouchCallback() {
        @Override
        public void onClickThrough(int clickIndex) {
            // Every click-through is reported to the callback first, including one on step 6,
            // which has no next step.
            if (null != mMusicInstrumentAccompaniedGuideCallback) {
                mMusicInstrumentAccompaniedGuideCallback.onClick(clickIndex);
            }

            // A click-through on step n moves to step n+1 for n from 1 to 5. Any other index
            // leaves gotoIndex at -1, so the view is not changed.
            int gotoIndex = -1;
            switch (clickIndex) {
                case 1:
                    gotoIndex = 2;
                    break;
                case 2:
                    gotoIndex = 3;
                    break;
                case 3:
                    gotoIndex = 4;
                    break;
                case 4:
                    gotoIndex = 5;
                    break;
                case 5:
                    gotoIndex = 6;
                    break;
            }

            if (-1 != gotoIndex) {
                if (null != mMusicInstrumentAccompaniedGuideCallback) {
                    PenetrationGuideViewDrawTouchTask task = mMusicInstrumentAccompaniedGuideCallback.getTouchTask(gotoIndex);
                    // If the callback has no target for the next step, an empty-rect task is shown
                    // as step 6 instead. For example, a click-through on step 3 whose
                    // getTouchTask(4) returns null jumps straight to the final step.
                    if (null == task) {
                        task = new PenetrationGuideViewDrawTouchTask(new RectF(), 0, 0);
                        gotoIndex = 6;
                    }
                    // The new task must carry this callback, or a click on it would not advance
                    // the guide.
                    task.setPenetrationTouchCallback(this);
                    if (null != mMusicInstrumentAccompaniedGuideView) {
                        mMusicInstrumentAccompaniedGuideView.setPenetrationGuideViewDrawTouchTask(task, gotoIndex);
                    }
                }
            }
        }

        @Override
        public void onClickBackground(int clickIndex) {
            int gotoIndex = -1;
            // Background clicks advance only steps 2 and 4 and close the guide on step 6. On steps
            // 1, 3 and 5 they do nothing, and unlike click-throughs they are never reported to
            // onClick.
            switch (clickIndex) {
                case 2:
                    gotoIndex = 3;
                    break;
                case 4:
                    gotoIndex = 5;
                    break;
                case 6:
                    dismiss();
                    if (null != mMusicInstrumentAccompaniedGuideCallback) {
                        mMusicInstrumentAccompaniedGuideCallback.onDismiss();
                    }
                    break;
            }

            if (-1 != gotoIndex) {
                if (null != mMusicInstrumentAccompaniedGuideCallback) {
                    PenetrationGuideViewDrawTouchTask task = mMusicInstrumentAccompaniedGuideCallback.getTouchTask(gotoIndex);
                    // This is the same fallback as for click-throughs: a missing target turns the
                    // next step into step 6.
                    if (null == task) {
                        task = new PenetrationGuideViewDrawTouchTask(new RectF(), 0, 0);
                        gotoIndex = 6;
                    }
                    task.setPenetrationTouchCallback(this);
                    if (null != mMusicInstrumentAccompaniedGuideView) {
                        mMusicInstrumentAccompaniedGuideView.setPenetrationGuideViewDrawTouchTask(task, gotoIndex);
                    }
                }
            }
        }
    };

    /**
     * Handles the guide view's start, skip and got-it buttons.
     */
    private final MusicInstrumentAccompaniedTouchCallback mMusicInstrumentAccompaniedTouchCallback = new MusicInstrumentAccompaniedTouchCallback() {
        @Override
        public void onClickStart() {
            Activity activity = mActivity.get();
            if (null != activity) {
                FacebookEventLogger facebookEventLogger = new FacebookEventLogger(activity);
                facebookEventLogger.log(FacebookEventLogger.EventEnum.MUSIC_INSTRUMENT_GUIDE_OPEN);
            }

            if (null != mMusicInstrumentAccompaniedGuideCallback) {
                // Start moves from step 1 to step 2. If the callback has no task for step 2, the
                // view stays on step 1, because this path has no step-6 fallback.
                PenetrationGuideViewDrawTouchTask task = mMusicInstrumentAccompaniedGuideCallback.getTouchTask(2);
                if (null != task) {
                    task.setPenetrationTouchCallback(mPenetrationTouchCallback);
                    if (null != mMusicInstrumentAccompaniedGuideView) {
                        mMusicInstrumentAccompaniedGuideView.setPenetrationGuideViewDrawTouchTask(task, 2);
                    }
                }
            }
        }

        @Override
        public void onClickSkip() {
            Activity activity = mActivity.get();
            if (null != activity) {
                FacebookEventLogger facebookEventLogger = new FacebookEventLogger(activity);
                facebookEventLogger.log(FacebookEventLogger.EventEnum.MUSIC_INSTRUMENT_GUIDE_SKIP);
            }

            // Skip closes the guide at whatever step it has reached.
            dismiss();
            if (null != mMusicInstrumentAccompaniedGuideCallback) {
                mMusicInstrumentAccompaniedGuideCallback.onDismiss();
            }
        }

        @Override
        public void onClickGotIt() {
            Activity activity = mActivity.get();
            if (null != activity) {
                FacebookEventLogger facebookEventLogger = new FacebookEventLogger(activity);
                facebookEventLogger.log(FacebookEventLogger.EventEnum.MUSIC_INSTRUMENT_GUIDE_FINISH);
            }

            // Finishing logs its own event, then closes the guide the same way as skip.
            dismiss();
            if (null != mMusicInstrumentAccompaniedGuideCallback) {
                mMusicInstrumentAccompaniedGuideCallback.onDismiss();
            }
        }
    };

    /**
     * The activity is held weakly. show() and the logging paths skip their work once the reference
     * is cleared.
     */
    private final WeakReference<Activity> mActivity;
    private final Dialog mDialog;
    private final MusicInstrumentAccompaniedGuideView mMusicInstrumentAccompaniedGuideView;
    private final MusicInstrumentAccompaniedGuideCallback mMusicInstrumentAccompaniedGuideCallback;

    public MusicInstrumentAccompaniedGuideBizarreTypeDialog(Activity activity, MusicInstrumentAccompaniedGuideCallback musicInstrumentAccompaniedGuideCallback) {
        mActivity = new WeakReference<>(activity);
        mMusicInstrumentAccompaniedGuideCallback = musicInstrumentAccompaniedGuideCallback;

        View contentView = LayoutInflater.from(activity).inflate(R.layout.music_instrument_accompanied_guide_view_layout, null);
        mDialog = new Dialog(activity, R.style.dialog_loading);
        mDialog.setOwnerActivity(activity);
        mDialog.setContentView(contentView);
        // Touching outside the dialog or pressing back cancels it. The cancel listener below
        // reports onDismiss, but it is registered only when a callback is given here.
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.setCancelable(true);
        // mDismissListener is declared further down, but as a field initializer it is assigned
        // before this constructor body runs. It clears the dismiss guard on every dismissal,
        // cancels included.
        mDialog.setOnDismissListener(mDismissListener);
        if (null != musicInstrumentAccompaniedGuideCallback) {
            mDialog.setOnCancelListener(dialog -> {
                if (null != mMusicInstrumentAccompaniedGuideCallback) {
                    mMusicInstrumentAccompaniedGuideCallback.onDismiss();
                }
            });
        }

        // The window fills the screen and extends into display cutouts from Android P. From
        // Lollipop it lays out behind a transparent status bar so the guide mask covers that bar
        // too; on KitKat the status bar is only made translucent.
        Window window = mDialog.getWindow();
        if (null != window) {
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.gravity = Gravity.CENTER;
            attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
            attributes.height = WindowManager.LayoutParams.MATCH_PARENT;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            }
            window.setAttributes(attributes);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.TRANSPARENT);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
        }

        mMusicInstrumentAccompaniedGuideView = contentView.findViewById(R.id.musicInstrumentAccompaniedGuideView);
        // Step 1 starts with a null rect. Leaving it is driven by the view's start button, not by
        // getTouchTask.
        mMusicInstrumentAccompaniedGuideView.setPenetrationGuideViewDrawTouchTask(new PenetrationGuideViewDrawTouchTask(null, 0, 0, mPenetrationTouchCallback), 1);
        mMusicInstrumentAccompaniedGuideView.setMusicInstrumentAccompaniedTouchCallback(mMusicInstrumentAccompaniedTouchCallback);
    }

    @Override
    public void show() {
        // Nothing is shown or logged if the activity is gone or finishing, or if the dialog is
        // already showing, so START is logged once per showing.
        Activity activity = mActivity.get();
        if (null != activity && !activity.isFinishing()) {
            if (null != mDialog && !mDialog.isShowing()) {
                FacebookEventLogger facebookEventLogger = new FacebookEventLogger(activity);
                facebookEventLogger.log(FacebookEventLogger.EventEnum.MUSIC_INSTRUMENT_GUIDE_START);

                mDialog.show();
            }
        }
    }

    @Override
    public void dismiss() {
        // isPerformingDismiss() is checked last, so the flag is set only when the dialog is really
        // showing. The first caller goes ahead, and later callers are refused until the dismiss
        // listener resets the flag.
        if (null != mDialog && mDialog.isShowing() && !isPerformingDismiss()) {
            Activity activity = mDialog.getOwnerActivity();
            // Activity.isDestroyed exists only from API 17, so older versions check isFinishing
            // instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                if (null != activity && !activity.isDestroyed()) {
                    mDialog.dismiss();
                }
            } else {
                if (null != activity && !activity.isFinishing()) {
                    mDialog.dismiss();
                }
            }
        }
    }

    @Override
    public boolean isShowing() {
        return null != mDialog && mDialog.isShowing();
    }

    @Override
    public Activity provideActivity() {
        // Returns null once the activity has been garbage-collected.
        return mActivity.get();
    }

    private final DialogInterface.OnDismissListener mDismissListener = dialog -> resetPerformingDismiss();

    /**
     * 标记是否正在执行 dismiss，避免重复调用 {@link #dismiss()}
     */
    private volatile boolean isPerformingDismiss;

    /**
     * Test-and-set under the object's lock: it returns the previous value and leaves the flag
     * true. Two calls with no dismissal between them return false, then true.
     */
    private synchronized boolean isPerformingDismiss() {
        boolean isPerforming = isPerformingDismiss;
        if (!isPerformingDismiss) {
            isPerformingDismiss = true;
        }
        return isPerforming;
    }

    /**
     * Runs from the dismiss listener, so the next show and dismiss cycle can get past the guard
     * again.
     */
    private synchronized void resetPerformingDismiss() {
        isPerformingDismiss = false;
    }
}
