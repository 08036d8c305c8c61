/*
 * Activity screen for writing and publishing a mood post. It has a description editor that can
 * insert topics, a privacy selector, a rank switch whose tip can carry a location-permission link,
 * a one-line summary of the more-settings options, plus loading and progress dialogs. It acts as
 * the passive view of an MVP trio. Taps and edits go to mPresenter, and the presenter pushes state
 * back through the onReceived callbacks, which mostly just update widgets. Setting values live in
 * moodMoreSettingConfig until the settings dialog exists, and after that they go to the dialog.
 * The callbacks use views looked up in initViews, so they rely on it having run first.
 */
package com.pelnoren.chunk.controller.activity.mood.publish;

import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.base.mvp.BaseSoftKeyboardMVPFrameActivity;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.image.LoadImageUtils;
import com.pelnoren.chunk.app.image.core.DisplayImageOptions;
import com.pelnoren.chunk.app.image.core.ImageLoader;
import com.pelnoren.chunk.app.image.core.display.RoundedBitmapDisplayer;
import com.pelnoren.chunk.app.image.core.download.ImageDownloader;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.widget.InfiniteRotateImageView;
import com.pelnoren.chunk.app.widget.SwitchViewV2;
import com.pelnoren.chunk.app.widget.edittext.BeanEditText;
import com.pelnoren.chunk.controller.dialog.mood.MoodPrivacyDialog;
import com.pelnoren.chunk.controller.dialog.mood.MoodProgressDialog;
import com.pelnoren.chunk.controller.dialog.mood.MoodPublishMoreSettingDialog;
import com.pelnoren.chunk.model.home.mood.MoodHomeTopicsListEntity;
import com.pelnoren.chunk.model.mood.MoodMoreSettingConfig;
import com.pelnoren.chunk.model.mood.record.MoodSameTopicEntity;
import com.pelnoren.party.R;

/**
 * Implements the view side of the publish contract and also listens for item clicks from the
 * more-settings dialog. The presenter and model instances come from the two provide methods below.
 */
public class MusicInstrumentAccompaniedPublishActivity extends BaseSoftKeyboardMVPFrameActivity<MusicInstrumentAccompaniedPublishContract.IPresenter, MusicInstrumentAccompaniedPublishContract.IModel>
        implements MusicInstrumentAccompaniedPublishContract.IView, MoodPublishMoreSettingDialog.OnSettingItemClickListener {

    private View moodPublishActivity_ll_cover;
    private TextView moodPublishActivity_tv_privacy;
    private ImageView moodPublishActivity_iv_cover;
    private BaseTextView moodPublishActivity_tv_des;
    private View moodPublishActivity_ll_allowChorus;
    private BaseTextView tvRankTip,tvMoreSettingTip,tvOpenLocation;
    private SwitchViewV2 switchRank;
    private View rlMoreSetting;

    /**
     * mLoadingDialog is recreated each time loading is shown and nulled on dismiss.
     * mMoodGenerateDialogWithManage is the DialogHint wrapper around mMoodGenerateDialog, and the
     * two are set and cleared together.
     */
    private DialogHint mLoadingDialog, mMoodGenerateDialogWithManage;
    /**
     * Built once in initViews with rounded corners and no memory or disk caching, and used for
     * every cover display.
     */
    private DisplayImageOptions mCoverOptions;
    private InfiniteRotateImageView mLocationLoadingAnim;

    /**
     * Holds the setting values while no settings dialog exists. It is handed to the dialog when
     * the dialog is created, so the dialog opens with whatever was stored here.
     */
    private final MoodMoreSettingConfig moodMoreSettingConfig = new MoodMoreSettingConfig();
    private BeanEditText editText;
    private MoodProgressDialog mMoodGenerateDialog;
    /**
     * Null until the settings row is first tapped. Nothing in this class resets it to null, so
     * once it is set, every later setting callback is forwarded to the dialog instead of the
     * config.
     */
    private MoodPublishMoreSettingDialog settingDialog;


    /**
     * Creates a new dialog on every open and replaces the previous reference. It passes the
     * current config and this activity as the item-click listener.
     */
    private void showMoreSettingDialog() {
        settingDialog = MoodPublishMoreSettingDialog.Companion.make(this, moodMoreSettingConfig, true, MusicInstrumentAccompaniedPublishActivity.this);
        DialogHint.make(settingDialog).show();
    }

    @Override
    protected MusicInstrumentAccompaniedPublishContract.IPresenter providePresenter() {
        return new MusicInstrumentAccompaniedPublishPresenter();
    }

    @Override
    protected MusicInstrumentAccompaniedPublishContract.IModel provideModel() {
        return new MusicInstrumentAccompaniedPublishModel();
    }

    /**
     * Sets up the entry animation here. finish plays the matching top-to-bottom animation on exit.
     */
    @Override
    protected void onInitFuture() {
        setDefaultTransitionAnim(false);
        supportStatusBar(true);
        setKeepScreenOn();
        animBottomToTop();
        super.setInterceptHeadsetMedia(true);
    }

    /**
     * Skips creation while a loading dialog is already showing, so repeated show instructions do
     * not stack dialogs. The dialog cannot be cancelled by the back key or an outside touch, so
     * only onReceivedDismissLoadingInstructions closes it.
     */
    @Override
    public void onReceivedDisplayLoadingInstructions() {
        if (mLoadingDialog == null || !mLoadingDialog.isShowing()) {
            mLoadingDialog = DialogHint.makeMoodLoadingDialog(this).redefineCancelable(false).redefineCancelableOutsideTouch(false).priority(-1);
            mLoadingDialog.show();
        }
    }

    @Override
    public void onReceivedDismissLoadingInstructions() {
        if (mLoadingDialog != null) {
            if (mLoadingDialog.isShowing()) {
                mLoadingDialog.dismiss();
            }
        }
        // Cleared even when nothing was showing, so the next show instruction always builds a
        // fresh dialog.
        mLoadingDialog = null;
    }

    @Override
    public void finish() {
        super.finish();
        animTopToBottom();
    }

    /**
     * The system back key does not finish the activity directly. Like the on-screen back button,
     * it leaves the decision to the presenter.
     */
    @Override
    public synchronized void onBackPressed() {
        mPresenter.handleBackPressed();
    }

    @Override
    protected void initData() {

    }

    /**
     * Inflates the publish layout, binds the views and routes every clickable view through the
     * shared mClickListener.
     */
    @Override
    protected void initViews() {
        setContentView(R.layout.mood_publish_layout);
        RelativeLayout moodPublishActivity_rl_topView = findViewById(R.id.moodPublishActivity_rl_topView);
        supportTitleView(moodPublishActivity_rl_topView, true);
        findViewById(R.id.moodPublishActivity_fl_back).setOnClickListener(mClickListener);
        moodPublishActivity_ll_cover = findViewById(R.id.moodPublishActivity_ll_cover);
        moodPublishActivity_tv_privacy = findViewById(R.id.moodPublishActivity_tv_privacy);
        findViewById(R.id.moodPublishActivity_ll_publish).setOnClickListener(mClickListener);
        moodPublishActivity_iv_cover = findViewById(R.id.moodPublishActivity_iv_cover);
        editText = findViewById(R.id.moodPublishActivity_et_edit);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            // After every edit, this pushes the current draft and its content length to the
            // presenter, which reports the length back through onInputtedDescriptionLengthChanged.
            @Override
            public void afterTextChanged(Editable editable) {
                mPresenter.changeDescription(editText.getDraft());
                mPresenter.calculateInputtedLength(editText.contentLength());
            }
        });
        editText.setOpenActivityCallback(new BeanEditText.IOnOpenActivityCallback() {
            // Fired by the editor when topic input is triggered. It passes the IDs already in the
            // text to the presenter that opens the topic page.
            @Override
            public void onOpenTopicView() {
                mPresenter.openBeenTopicPage(editText.getIDs());
            }

            // User-mention requests from the editor are ignored on this screen.
            @Override
            public void onOpenUserView() {

            }
        });
        moodPublishActivity_tv_des = findViewById(R.id.moodPublishActivity_tv_des);
        // Shows the counter with 0 before any input, so it is filled in before the first text
        // change.
        moodPublishActivity_tv_des.setText(getResources().getString(R.string.mood_publish_description_limit, 0));
        findViewById(R.id.moodPublishActivity_tv_been).setOnClickListener(mClickListener);
        moodPublishActivity_ll_allowChorus = findViewById(R.id.moodPublishActivity_ll_allowChorus);
        moodPublishActivity_tv_privacy.setOnClickListener(mClickListener);
        mCoverOptions = LoadImageUtils
                .getBuilder()
                .cacheInMemory(false)
                .cacheOnDisk(false)
                .displayer(new RoundedBitmapDisplayer(getResources().getDimensionPixelSize(R.dimen.padding_normal)))
                .build();
        // Hides the cover row and the allow-chorus row for this screen. The cover image can still
        // be loaded, but its container stays gone.
        initMusicInstrumentView();
        tvRankTip = findViewById(R.id.tvRankTip);
        tvOpenLocation = findViewById(R.id.tvOpenLocation);
        switchRank = findViewById(R.id.switchRank);
        rlMoreSetting = findViewById(R.id.rlMoreSetting);
        rlMoreSetting.setOnClickListener(mClickListener);
        switchRank.setOnClickListener(mClickListener);
        tvMoreSettingTip = findViewById(R.id.tvMoreSettingTip);
        mLocationLoadingAnim = findViewById(R.id.mLocationLoadingAnim);
        tvOpenLocation.setOnClickListener(mClickListener);
        findViewById(R.id.imgRankDialog).setOnClickListener(mClickListener);
    }

    private void initMusicInstrumentView() {
        moodPublishActivity_ll_cover.setVisibility(View.GONE);
        moodPublishActivity_ll_allowChorus.setVisibility(View.GONE);
    }

    @Override
    public void onReceivedShowMoodPublishDialogInstruction(int type, MoodPrivacyDialog.MoodPublishDialogListener listener) {
        MoodPrivacyDialog.make(this, type, listener).show();
    }

    @Override
    public void onReceivedPrivacyTypeChanged(int type) {
        // The type is passed to TextView.setText(int), so the presenter must send a string
        // resource id, not a plain code.
        moodPublishActivity_tv_privacy.setText(type);
    }

    /**
     * Same pattern as the guide-song callbacks. If the dialog is open, it updates live. Otherwise
     * the value is stored in the config so a dialog created later starts with it.
     */
    @Override
    public void onReceivedSaveToLocalStatusChanged(boolean enable) {
        if (settingDialog != null) {
            settingDialog.onReceivedSaveToLocalStatusChanged(enable);
        } else {
            moodMoreSettingConfig.setSaveToLocal(enable);
        }
    }

    @Override
    public void onReceivedMoodCoverPath(String coverWithPrefix) {
        // A null path is displayed as an empty URI. Any other path gets the file-scheme prefix
        // before loading.
        ImageLoader.ins().displayImage(coverWithPrefix == null ? "" : ImageDownloader.Scheme.FILE.wrap(coverWithPrefix), moodPublishActivity_iv_cover, mCoverOptions);
    }

    @Override
    public void onReceivedShowMoodGenerateDialog(int max, int current, MoodProgressDialog.MoodProgressDialogListener listener) {
        // Dismisses any earlier progress dialog first, so at most one exists at a time.
        onReceivedDismissMoodGenerateDialog();
        mMoodGenerateDialog = MoodProgressDialog.make(this, getResources().getString(R.string.mood_edit_progress_formatter), current, max, listener);
        mMoodGenerateDialogWithManage = DialogHint.make(mMoodGenerateDialog);
        mMoodGenerateDialogWithManage.show();
    }

    @Override
    public void onReceivedDismissMoodGenerateDialog() {
        if (mMoodGenerateDialogWithManage != null && mMoodGenerateDialogWithManage.isShowing()) {
            mMoodGenerateDialogWithManage.dismiss();
        }
        // Both references are nulled, so progress updates or close-button requests that arrive
        // after dismissal do nothing.
        mMoodGenerateDialogWithManage = null;
        mMoodGenerateDialog = null;
    }

    @Override
    public void onReceivedShowMoodGenerateDialogCloseButtonInstructions() {
        if (mMoodGenerateDialog != null) {
            mMoodGenerateDialog.showCloseButton();
        }
    }

    @Override
    public void onReceivedMoodGenerateDialogProgressUpdate(int progress) {
        if (mMoodGenerateDialog != null) {
            mMoodGenerateDialog.updateProgress(progress);
        }
    }

    @Override
    public void onReceivedDescriptionChanged(String description) {
        // Writes the draft into the editor and then recounts, so the length label matches text set
        // from outside.
        editText.setTextDraft(description);
        mPresenter.calculateInputtedLength(editText.contentLength());
    }

    @Override
    public void onInputtedDescriptionLengthChanged(int inputtedLength) {
        moodPublishActivity_tv_des.setText(getResources().getString(R.string.mood_publish_description_limit, inputtedLength));
    }

    @Override
    public String[] provideUploadDescriptionInfo() {
        return editText.getPublishInfo();
    }

    @Override
    public void onReceivedTopicEntity(MoodHomeTopicsListEntity entity) {
        if (entity != null) {
            editText.insertTopic(entity.getTopicId(), entity.getTitle());
        }
    }

    @Override
    public void onReceivedTopicEntity(MoodSameTopicEntity moodSameTopicEntity) {
        if (moodSameTopicEntity != null) {
            editText.insertTopic(moodSameTopicEntity.id, moodSameTopicEntity.title);
        }
    }

    @Override
    public String provideBeenNameArray(String[] names) {
        return getString(R.string.mood_publish_check_unavailable, editText.getNames(names));
    }

    @Override
    public void onReceivedGuideSongVisible(boolean visible) {
        if (settingDialog != null) {
            settingDialog.onReceivedGuideSongVisible(visible);
        } else {
            moodMoreSettingConfig.setGuideSongVisible(visible);
        }
    }

    @Override
    public void onReceivedGuideSongTips(String desc, int color) {
        if (settingDialog != null) {
            settingDialog.onReceivedGuideSongTips(desc, color);
        } else {
            moodMoreSettingConfig.setGuideSongText(desc);
            moodMoreSettingConfig.setGuideSongTextColor(color);
        }
    }

    @Override
    public void onReceivedGuideSongSelectStatus(boolean enable, boolean select, boolean manualTouch) {
        if (settingDialog != null) {
            settingDialog.onReceivedGuideSongSelectStatus(enable, select, manualTouch);
        } else {
            moodMoreSettingConfig.setGuideSongEnable(enable);
            moodMoreSettingConfig.setGuideSongSelect(select);
            moodMoreSettingConfig.setGuideSongManualTouch(manualTouch);
        }
    }

    @Override
    public void onReceivedRankSelectStatus(String tip, boolean manualCheck, boolean isChecked) {
        if (!TextUtils.isEmpty(tip))
            tvRankTip.setText(tip);
        switchRank.setSwitchOn(manualCheck);
        if (!manualCheck && isChecked)
            switchRank.kickBack();
    }

    @Override
    public void onReceivedHasLocationPermissionChanged(boolean isOpen, boolean reOpen) {
        String openLocation = "";
        if (reOpen) {
            openLocation = getResources().getString(R.string.mood_publish_reopen_location);
        } else if (!isOpen) {
            openLocation = getResources().getString(R.string.mood_publish_goto_location);
        }
        // Strips the previously appended link text (joined with two spaces) so repeated calls do
        // not stack it; both possible link texts are removed, since the earlier state's link may
        // differ from the current one.
        String tip = tvRankTip.getText().toString().replace("  " + getResources().getString(R.string.mood_publish_reopen_location), "").replace("  " + getResources().getString(R.string.mood_publish_goto_location), "");
        // With no link to show, bare copies of either link text, without the two-space prefix, are
        // also removed, so the tip ends as plain text.
        if (!reOpen && isOpen) {
            tip = tip.replace(getResources().getString(R.string.mood_publish_reopen_location), "").replace(getResources().getString(R.string.mood_publish_goto_location), "");
        }
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder(tip);
        if (!TextUtils.isEmpty(openLocation)) {
            SpannableString spanString = new SpannableString(openLocation);
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // 点击事件
                    mPresenter.requestLocationPermissions();
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(ContextCompat.getColor(MusicInstrumentAccompaniedPublishActivity.this, R.color.color_ff583c));//设置字体颜色
                    ds.setUnderlineText(true); //设置是否显示下划线
                }
            };
            // The clickable span covers the whole link text, so a tap anywhere on it asks the
            // presenter for location permissions.
            spanString.setSpan(clickableSpan, 0, spanString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            // Without LinkMovementMethod, the ClickableSpan would never receive taps on the
            // TextView.
            tvRankTip.setMovementMethod(LinkMovementMethod.getInstance());
            tvRankTip.setHighlightColor(ContextCompat.getColor(this, R.color.color_ff583c));
            // The two-space separator is the same prefix the strip step above looks for, which
            // lets the next call remove this link cleanly.
            stringBuilder.append("  ");
            stringBuilder.append(spanString);
        }

        tvRankTip.setText(stringBuilder);
    }

    @Override
    public void onReceivedRankLocationStatus(boolean isLoading) {
        // Shows the spinner next to the rank tip only while a location lookup is in progress.
        mLocationLoadingAnim.setVisibility(isLoading ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onHDClick() {

    }

    @Override
    public void onScoreClick() {

    }

    @Override
    public void notifyRankTip() {
        spliceMoreSettingTips(moodMoreSettingConfig.getGuideSongSelect(), moodMoreSettingConfig.getSaveToLocal());
    }

    @Override
    public void onGuideClick() {
        mPresenter.onGuideSongSelectClick();
    }

    @Override
    public void onSaveClick() {
        mPresenter.changeSaveToLocal();
    }

    @Override
    public void onSwitchDisabled(boolean scoreSelectable, boolean isHQStatus, boolean guideChecked, boolean saveToLocalChecked) {
        moodMoreSettingConfig.setShowScoreProperty(scoreSelectable);
        moodMoreSettingConfig.setHQStatusIsHQ(isHQStatus);
        moodMoreSettingConfig.setHQStatusIsHQ(isHQStatus);
        moodMoreSettingConfig.setGuideSongSelect(guideChecked);
        moodMoreSettingConfig.setSaveToLocal(saveToLocalChecked);
        spliceMoreSettingTips(guideChecked, saveToLocalChecked);
    }

    /**
     * Joins the summary line. It starts with the prefix, adds the guide label if the guide song is
     * visible, and adds the save label if the feed save-to-local switch in the user config is on.
     * Each label is followed by "、". An enabled label gets the open suffix and the highlight color
     * over the whole label. For example, with the guide visible and selected and the save switch
     * off, the result is prefix + guide + open suffix (colored) + "、", and then the trailing "、"
     * is cut.
     */
    private void spliceMoreSettingTips(boolean needGuideSong, boolean needSaveToLocal) {
        if (moodMoreSettingConfig != null) {
            SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
            String openTip = getResources().getString(R.string.mood_publish_more_setting_tip);
            stringBuilder.append(openTip);
            String openStatus = getResources().getString(R.string.mood_publish_more_setting_open_tip);
            if (moodMoreSettingConfig.getGuideSongVisible()) {
                String guideSong = getResources().getString(R.string.mood_publish_allow_guide_demonstration_song);
                SpannableStringBuilder guideBuilder = new SpannableStringBuilder(guideSong);
                if (needGuideSong) {
                    guideBuilder.append(openStatus);
                    guideBuilder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.color_ff583c)), 0, guideBuilder.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                }
                stringBuilder.append(guideBuilder);
                stringBuilder.append("、");
            }
            if (BaseUserConfig.ins().getFeedSaveToLocalSwitch()) {
                String saveLocal = getResources().getString(R.string.save_to_local);
                SpannableStringBuilder saveBuilder = new SpannableStringBuilder(saveLocal);
                if (needSaveToLocal) {
                    saveBuilder.append(openStatus);
                    saveBuilder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.color_ff583c)), 0, saveBuilder.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                }
                stringBuilder.append(saveBuilder);
                stringBuilder.append("、");
            }
            // If only the prefix was appended, no option applies, so the whole row is hidden and
            // its old text is left untouched.
            if (stringBuilder.length() > openTip.length()) {
                rlMoreSetting.setVisibility(View.VISIBLE);
                // drop the trailing separator
                stringBuilder.delete(stringBuilder.length() - 1, stringBuilder.length());
                tvMoreSettingTip.setText(stringBuilder);
            } else {
                rlMoreSetting.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Shared handler that dispatches on view id. Every action except opening the settings dialog
     * is passed to the presenter.
     */
    private final View.OnClickListener mClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            int viewId = v.getId();
            if (viewId == R.id.moodPublishActivity_fl_back) {
                mPresenter.handleBackPressed();
            } else if (viewId == R.id.moodPublishActivity_tv_privacy) {
                mPresenter.changePrivacyType();
            } else if (viewId == R.id.moodPublishActivity_ll_publish) {
                // Publishing starts with a check of the inserted topic IDs rather than an upload,
                // so the presenter can report unavailable items first.
                mPresenter.checkBeen(editText.getIDs());
            } else if (viewId == R.id.moodPublishActivity_tv_been) {
                mPresenter.openBeenTopicPage(editText.getIDs());
            } else if (viewId == R.id.imgRankDialog) {
                mPresenter.showRankTipsDialog();
            } else if (viewId == R.id.rlMoreSetting) {
                showMoreSettingDialog();
            } else if (viewId == R.id.tvOpenLocation) {
                mPresenter.requestLocationPermissions();
            } else if (viewId == R.id.switchRank) {
                // The tap only informs the presenter. The switch's shown state is set afterwards
                // in onReceivedRankSelectStatus.
                mPresenter.onRankClick();
            }
        }
    };


}
