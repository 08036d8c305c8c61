/*
 * Accompaniment update screen. initData fetches update info online, and bindInfo fills the
 * version, intro, date and description views. The update button shows only when the offered
 * version number is higher than AccompanyConfig's current version. Pressing update lazily creates
 * an AccompanyLocalManager. Its begin, progress and end callbacks are wrapped in Tasks, posted to
 * the UI thread, and dispatched by mTaskHandler to the three updateUiOf methods. Cancel stops a
 * running update; back does the same and then finishes. On success the result becomes RESULT_OK
 * and EventProxy is notified with event 29.
 */
package com.pelnoren.chunk.controller.activity.users.accompany;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.pelnoren.chunk.app.base.BaseActivity;
import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.common.event.EventProxy;
import com.pelnoren.chunk.app.common.task.ITaskHandler;
import com.pelnoren.chunk.app.common.task.Task;
import com.pelnoren.chunk.app.config.AccompanyConfig;
import com.pelnoren.chunk.app.database.beat.AccompanyLocalManager;
import com.pelnoren.chunk.app.image.LoadImageUtils;
import com.pelnoren.chunk.app.image.core.DisplayImageOptions;
import com.pelnoren.chunk.app.image.core.ImageLoader;
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil;
import com.pelnoren.chunk.app.utils.TimeFormat;
import com.pelnoren.chunk.app.utils.ToastUtils;
import com.pelnoren.chunk.model.accompany.RequestSongUpdateData;
import com.pelnoren.chunk.model.accompany.UpdateInfo;
import com.pelnoren.party.R;

import java.util.Locale;

public class AccompanyUpdateActivity extends BaseActivity {

    private View vContent;
    private ImageView ivImage;
    private BaseTextView tvNewBeatCount;
    private BaseTextView tvNowVersion;
    private BaseTextView tvNewVersion;
    private BaseTextView tvUpdate;
    private BaseTextView tvIntro;
    private BaseTextView tvUpdateTime;
    private BaseTextView tvDescription;

    private View llUpdateProgress;
    private BaseTextView tvUpdateProgressValue;
    private ProgressBar pbUpdateProgress;

    private BaseTextView tvUpdateDone;

    /**
     * Last value given to bindInfo, possibly null; onUpdateNowClick passes it to onlineUpdate.
     */
    private UpdateInfo mUpdateInfo;
    private DisplayImageOptions options = LoadImageUtils.getBuilder(R.drawable.public_default_rectangular)
            .build();

    /**
     * Null until the first update tap, then reused. Cancel and back skip it while it is null.
     */
    private AccompanyLocalManager mBeatLocalManager;

    /**
     * One listener serves the back layout, the update button and the cancel button, dispatched by
     * view id. Any other id is ignored.
     */
    private final OnBaseClickListener mOnBaseClickListener = new OnBaseClickListener(1000) {
        @Override
        public void onBaseClick(View v) {
            if (v != null) {
                switch (v.getId()) {
                    case R.id.ll_back_layout:
                        onBackPressed();
                        break;
                    case R.id.tvUpdate:
                        onUpdateNowClick();
                        break;
                    case R.id.tvUpdateCancel:
                        onUpdateCancelClick();
                        break;
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void receiveParam() {

    }

    @Override
    public void onBackPressed() {
        // A running update is cancelled before finish(). A later end callback then meets
        // isFinishing() true in mTaskHandler and is dropped.
        if (mBeatLocalManager != null && mBeatLocalManager.isOnlineUpdating()) {
            mBeatLocalManager.onlineUpdateCancel();
        }
        finish();
    }

    @Override
    public void initData() {
        // The listener only handles success; bindInfo is the sole consumer of the fetched data.
        RequestSongUpdateData mRequestSongUpdateData = new RequestSongUpdateData(this);
        mRequestSongUpdateData.setListener(new RequestSongUpdateData.IRequestSongUpdateData() {
            @Override
            public void onSuccess(UpdateInfo data) {
                bindInfo(data);
            }
        });
        mRequestSongUpdateData.getDataOnline();
    }

    @Override
    public void initViews() {
        StatusBarUtil.setStatusBarMode(this, true, getResources().getColor(R.color.white));
        setContentView(R.layout.pelnoren_request_update_layout);
        LinearLayout ll_back_layout = (LinearLayout) findViewById(R.id.ll_back_layout);
        ll_back_layout.setOnClickListener(mOnBaseClickListener);
        ((BaseTextView) findViewById(R.id.txt_title)).setText(R.string.record_update_title);

        // Later lookups search inside vContent or llUpdateProgress, so the ids must belong to
        // those containers in the layout.
        vContent = findViewById(R.id.vContent);
        ivImage = (ImageView) vContent.findViewById(R.id.ivImage);
        tvNewBeatCount = (BaseTextView) vContent.findViewById(R.id.tvNewBeatCount);
        tvNowVersion = (BaseTextView) vContent.findViewById(R.id.tvNowVersion);
        tvNewVersion = (BaseTextView) vContent.findViewById(R.id.tvNewVersion);
        tvUpdate = (BaseTextView) vContent.findViewById(R.id.tvUpdate);
        tvUpdate.setClickable(true);
        tvUpdate.setOnClickListener(mOnBaseClickListener);
        tvUpdate.setVisibility(View.VISIBLE);
        tvIntro = (BaseTextView) vContent.findViewById(R.id.tvIntro);
        tvUpdateTime = (BaseTextView) vContent.findViewById(R.id.tvUpdateTime);
        tvDescription = (BaseTextView) vContent.findViewById(R.id.tvDescription);

        llUpdateProgress = findViewById(R.id.llUpdateProgress);
        tvUpdateProgressValue = (BaseTextView) llUpdateProgress.findViewById(R.id.tvUpdateProgressValue);
        BaseTextView tvUpdateCancel = (BaseTextView) llUpdateProgress.findViewById(R.id.tvUpdateCancel);
        tvUpdateCancel.setClickable(true);
        tvUpdateCancel.setOnClickListener(mOnBaseClickListener);
        pbUpdateProgress = (ProgressBar) llUpdateProgress.findViewById(R.id.pbUpdateProgress);
        pbUpdateProgress.setMax(100);
        pbUpdateProgress.setIndeterminate(false);

        tvUpdateDone = (BaseTextView) findViewById(R.id.tvUpdateDone);
        // INVISIBLE keeps the layout space but hides the empty labels until bindInfo has data.
        vContent.setVisibility(View.INVISIBLE);
        // Keeps the banner at a 640:300 ratio. The listener stays registered, so the height is
        // recomputed on every layout pass of the window. For example, a measured width of 1080
        // gives 1080 * 300 / 640 = 506 with integer division.
        getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                ViewGroup.LayoutParams layoutParams = ivImage.getLayoutParams();
                // 按 640:300 的比例设置图片高度
                layoutParams.height = ivImage.getMeasuredWidth() * 300 / 640;
                ivImage.setLayoutParams(layoutParams);
            }
        });
    }

    private void bindInfo(UpdateInfo data) {
        // Stored even when null; in that case the views keep their previous content and vContent
        // stays hidden on first load.
        mUpdateInfo = data;
        if (data != null) {
            ImageLoader.getInstance().displayImage(data.getImage(), ivImage, options);
            tvNewBeatCount.setText(String.format(getString(R.string.record_update_new_version_beat_count), data.getNewItemCount()));
            tvNowVersion.setText(String.format(getString(R.string.record_update_now_version), AccompanyConfig.getCurrentVersion()));
            tvNewVersion.setText(String.format(getString(R.string.record_update_new_version), data.getVersion()));
            tvIntro.setText(data.getIntro());
            // The version time is a numeric string. The date line is set only when it parses to a
            // positive value; otherwise tvUpdateTime keeps its layout text.
            if (Integer.parseInt(data.getVersionTime()) > 0) {
                tvUpdateTime.setText(String.format(getString(R.string.record_update_time), TimeFormat.getTime(data.getVersionTime(), TimeFormat.Pattern.yyyy_MM_dd)));
            }
            tvDescription.setText(data.getDescription());
            if (vContent.getVisibility() != View.VISIBLE) {
                vContent.setVisibility(View.VISIBLE);
            }
            // For example, offered 12 with current 11 shows the update button and hides the done
            // label. An offered 11 or lower shows the done label instead.
            if (data.getVersionNumber() > AccompanyConfig.getCurrentVersion()) {
                if (tvUpdateDone != null) {
                    tvUpdateDone.setVisibility(View.INVISIBLE);
                }
                if (tvUpdate != null) {
                    tvUpdate.setVisibility(View.VISIBLE);
                }
            } else {
                if (tvUpdateDone != null) {
                    tvUpdateDone.setVisibility(View.VISIBLE);
                }
                if (tvUpdate != null) {
                    tvUpdate.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    private void onUpdateNowClick() {
        if (mBeatLocalManager == null) {
            // Each callback wraps its event in a Task with an UPDATE_ code and posts it to the UI
            // thread. View changes therefore happen there, whatever thread calls back.
            mBeatLocalManager = new AccompanyLocalManager(this, new AccompanyLocalManager.IUpdateOnline() {
                @Override
                public void onBeginUpdate() {
                    Task task = new Task(UPDATE_BEGIN, mTaskHandler);
                    task.postToUI();
                }

                @Override
                public void onUpdate(int Percentage) {
                    Task task = new Task(UPDATE_PROGRESS, mTaskHandler, Percentage);
                    task.postToUI();
                }

                @Override
                public void onEndUpdate(boolean isSuccess) {
                    // The success flag travels as 1 or 0 in the Task arguments and is turned back
                    // into a boolean in mTaskHandler.
                    Task task = new Task(UPDATE_END, mTaskHandler, isSuccess ? 1 : 0);
                    task.postToUI();
                }
            });
        }
        // Runs on every tap, including later taps that reuse the existing manager.
        mBeatLocalManager.onlineUpdate(mUpdateInfo);
    }

    private void onUpdateCancelClick() {
        if (mBeatLocalManager != null) {
            mBeatLocalManager.onlineUpdateCancel();
        }
    }

    private static final int UPDATE_BEGIN = 101;
    private static final int UPDATE_PROGRESS = 102;
    private static final int UPDATE_END = 103;

    /**
     * Last percentage drawn. updateUiOfUpdateBegin does not reset it; it sets the bar and label to
     * 0 directly.
     */
    private int mLastPercentage = 0;
    private final ITaskHandler mTaskHandler = new ITaskHandler() {
        @Override
        public void handler(Task task, int msg, Object[] args) {
            // Messages that arrive after finish() are ignored.
            if (!isFinishing()) {
                switch (msg) {
                    case UPDATE_BEGIN:
                        updateUiOfUpdateBegin();
                        break;
                    case UPDATE_PROGRESS:
                        // The argument is the boxed int from the Task and is unboxed by the cast.
                        updateUiOfUpdateProgress((int) args[0]);
                        break;
                    case UPDATE_END:
                        updateUiOfUpdateEnd(((int) args[0]) == 1);
                        break;
                }
            }
        }
    };

    private void updateUiOfUpdateBegin() {
        if (tvUpdate != null) {
            tvUpdate.setVisibility(View.INVISIBLE);
        }
        if (tvUpdateProgressValue != null) {
            // Locale.ENGLISH keeps ASCII digits, and "%1$d%%" renders 0 as "0%".
            tvUpdateProgressValue.setText(String.format(Locale.ENGLISH,"%1$d%%", 0));
        }
        if (llUpdateProgress != null) {
            llUpdateProgress.setVisibility(View.VISIBLE);
        }
        if (pbUpdateProgress != null) {
            pbUpdateProgress.setProgress(0);
        }
        if (tvUpdateDone != null) {
            tvUpdateDone.setVisibility(View.INVISIBLE);
        }
    }

    private void updateUiOfUpdateProgress(int percentage) {
        // Repeated values are skipped. For example, reports of 37, 37, 38 redraw the bar twice.
        if (mLastPercentage != percentage) {
            mLastPercentage = percentage;
            if (pbUpdateProgress != null) {
                pbUpdateProgress.setProgress(percentage);
            }
            if (tvUpdateProgressValue != null) {
                tvUpdateProgressValue.setText(String.format(Locale.ENGLISH,"%1$d%%", percentage));
            }
        }
    }

    private void updateUiOfUpdateEnd(boolean isSuccess) {
        if (llUpdateProgress != null) {
            llUpdateProgress.setVisibility(View.INVISIBLE);
        }
        if (isSuccess) {
            // Re-reads AccompanyConfig's current version so the label shows the value after the
            // update.
            if (tvNowVersion != null) {
                tvNowVersion.setText(String.format(getString(R.string.record_update_now_version), AccompanyConfig.getCurrentVersion()));
            }
            if (tvUpdateDone != null) {
                tvUpdateDone.setVisibility(View.VISIBLE);
            }
            if (tvUpdate != null) {
                tvUpdate.setVisibility(View.INVISIBLE);
            }
            // RESULT_OK is set only on success, so the caller sees it once this screen finishes.
            setResult(Activity.RESULT_OK);
            EventProxy.notifyEvent(29);
        } else {
            if (tvUpdateDone != null) {
                tvUpdateDone.setVisibility(View.INVISIBLE);
            }
            if (tvUpdate != null) {
                tvUpdate.setVisibility(View.VISIBLE);
            }
            // The failure toast is suppressed when the manager reports isCancel(), so a user
            // cancel ends silently.
            if (mBeatLocalManager != null && !mBeatLocalManager.isCancel()) {
                ToastUtils.showText(getString(R.string.record_update_fail));
            }
        }
    }
}
