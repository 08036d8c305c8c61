/*
 * Runs the screen where a user writes and publishes a mood post, as the view half of an MVP
 * contract: clicks and text edits go to the presenter, and the presenter answers through the
 * onReceived... callbacks that update the widgets. The description field holds text plus topic
 * tags, and its content and length are pushed to the presenter after every edit. Settings owned by
 * the more-settings dialog (score, HQ, guide song, save to local, template) are written into a
 * shared MoodMoreSettingConfig until that dialog has been created; after that they are forwarded
 * to the dialog. The summary line under the more-settings row is rebuilt from that config by
 * spliceMoreSettingTips. Fields are bound in initViews, so presenter callbacks rely on it having
 * run first.
 */
package com.pelnoren.chunk.controller.activity.mood.publish;

import android.text.Editable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.pelnoren.chunk.analysis.BuglyManager;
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

import kotlin.text.StringsKt;

public class MoodPublishActivity extends BaseSoftKeyboardMVPFrameActivity<MoodPublishContract.IPresenter, MoodPublishContract.IModel> implements MoodPublishContract.IView, MoodPublishMoreSettingDialog.OnSettingItemClickListener {

    private View moodPublishActivity_ll_cover;
    private ImageView moodPublishActivity_iv_cover;
    private TextView moodPublishActivity_tv_privacy;
    private BeanEditText editText;
    private BaseTextView moodPublishActivity_tv_des;
    private View moodPublishActivity_ll_allowChorus;
    private BaseTextView moodPublishActivity_tv_allowChorusTitle, moodPublishActivity_tv_allowChorusTip;
    private SwitchViewV2 moodPublishActivity_v_allowChorus;
    /**
     * Non-null only between a show and a dismiss of the loading dialog;
     * onReceivedDismissLoadingInstructions resets it to null so the next show builds a fresh one.
     */
    private DialogHint mLoadingDialog;
    /**
     * Built once in initViews. With memory and disk caching off, every display of the cover reads
     * the file again.
     */
    private DisplayImageOptions mCoverOptions;
    /**
     * Wrapper that shows mMoodGenerateDialog; both fields are set and cleared together, so a null
     * pair means no progress dialog is up.
     */
    private DialogHint mMoodGenerateDialogWithManage;
    private MoodProgressDialog mMoodGenerateDialog;
    private View moodPublishActivity_iv_inviteChorusNumber;
    private TextView moodPublishActivity_tv_inviteChorusNumber;

    private BaseTextView tvRankTip, tvMoreSettingTip, tvOpenLocation;
    private SwitchViewV2 switchRank;
    private View rlMoreSetting;
    private InfiniteRotateImageView mLocationLoadingAnim;

    /**
     * Window behaviour is set here before the layout is inflated; animBottomToTop pairs with
     * animTopToBottom in finish so the screen slides in and out vertically.
     */
    @Override
    protected void onInitFuture() {
        setDefaultTransitionAnim(false);
        supportStatusBar(false);
        setKeepScreenOn();
        animBottomToTop();
        super.setInterceptHeadsetMedia(true);
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.mood_publish_layout);
        supportTitleView((RelativeLayout) findViewById(R.id.moodPublishActivity_rl_topView), true);
        findViewById(R.id.moodPublishActivity_fl_back).setOnClickListener(mClickListener);
        moodPublishActivity_ll_cover = findViewById(R.id.moodPublishActivity_ll_cover);
        moodPublishActivity_tv_privacy = (TextView) findViewById(R.id.moodPublishActivity_tv_privacy);
        findViewById(R.id.moodPublishActivity_ll_publish).setOnClickListener(mClickListener);
        moodPublishActivity_iv_cover = (ImageView) findViewById(R.id.moodPublishActivity_iv_cover);
        editText = (BeanEditText) findViewById(R.id.moodPublishActivity_et_edit);
        // Only afterTextChanged does work; the other two callbacks are required by TextWatcher and
        // left empty.
        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The draft goes to the presenter before the length, so its description state is
                // current when the counter is recalculated.
                mPresenter.changeDescription(editText.getDraft());
                mPresenter.calculateInputtedLength(editText.contentLength());
            }
        });
        editText.setOpenActivityCallback(new BeanEditText.IOnOpenActivityCallback() {
            @Override
            public void onOpenUserView() {

            }

            @Override
            public void onOpenTopicView() {
                // The IDs already in the text are passed so the topic page knows which topics the
                // draft holds.
                mPresenter.openBeenTopicPage(editText.getIDs());
            }
        });
        moodPublishActivity_tv_des = (BaseTextView) findViewById(R.id.moodPublishActivity_tv_des);
        // The counter starts at 0 and is first updated when the text changes or the presenter sets
        // a description.
        moodPublishActivity_tv_des.setText(getResources().getString(R.string.mood_publish_description_limit, 0));
        findViewById(R.id.moodPublishActivity_tv_been).setOnClickListener(mClickListener);
        moodPublishActivity_ll_allowChorus = findViewById(R.id.moodPublishActivity_ll_allowChorus);
        moodPublishActivity_tv_allowChorusTitle = (BaseTextView) findViewById(R.id.moodPublishActivity_tv_allowChorusTitle);
        moodPublishActivity_tv_allowChorusTip = (BaseTextView) findViewById(R.id.moodPublishActivity_tv_allowChorusTip);
        moodPublishActivity_v_allowChorus = (SwitchViewV2) findViewById(R.id.moodPublishActivity_v_allowChorus);
        moodPublishActivity_tv_privacy.setOnClickListener(mClickListener);
        // Rounded corners use the padding_normal dimension as radius.
        mCoverOptions = LoadImageUtils.getBuilder()
                .cacheInMemory(false)
                .cacheOnDisk(false)
                .displayer(new RoundedBitmapDisplayer(getResources().getDimensionPixelSize(R.dimen.padding_normal)))
                .build();
        moodPublishActivity_iv_inviteChorusNumber = findViewById(R.id.moodPublishActivity_iv_inviteChorusNumber);
        moodPublishActivity_tv_inviteChorusNumber = (TextView) findViewById(R.id.moodPublishActivity_tv_inviteChorusNumber);

        tvRankTip = findViewById(R.id.tvRankTip);
        tvOpenLocation = findViewById(R.id.tvOpenLocation);
        switchRank = findViewById(R.id.switchRank);
        rlMoreSetting = findViewById(R.id.rlMoreSetting);
        // The more-settings row and rank switch share mClickListener; the row's dialog is opened
        // here in the activity, not by the presenter.
        rlMoreSetting.setOnClickListener(mClickListener);
        switchRank.setOnClickListener(mClickListener);

        tvMoreSettingTip = findViewById(R.id.tvMoreSettingTip);
        mLocationLoadingAnim = findViewById(R.id.mLocationLoadingAnim);
        tvOpenLocation.setOnClickListener(mClickListener);
        findViewById(R.id.imgRankDialog).setOnClickListener(mClickListener);
    }

    /**
     * One listener dispatches every click by view id. The cover, allow-chorus switch and chorus
     * row get this listener only from presenter callbacks, so their branches fire only once the
     * presenter has enabled them.
     */
    private final OnBaseClickListener mClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View view) {
            int id = view.getId();
            if (id == R.id.moodPublishActivity_fl_back) {
                mPresenter.handleBackPressed();
            } else if (id == R.id.moodPublishActivity_tv_privacy) {
                mPresenter.changePrivacyType();
            } else if (id == R.id.moodPublishActivity_ll_publish) {
                // Publishing starts by handing the topic IDs in the text to checkBeen.
                mPresenter.checkBeen(editText.getIDs());
            } else if (id == R.id.moodPublishActivity_v_allowChorus) {
                mPresenter.changeAllowChorus();
            } else if (id == R.id.moodPublishActivity_iv_cover) {
                mPresenter.changeCover();
            } else if (id == R.id.moodPublishActivity_tv_been) {
                mPresenter.openBeenTopicPage(editText.getIDs());
            } else if (id == R.id.moodPublishActivity_ll_allowChorus) {
                mPresenter.clickToInviteFriend();

            } else if (id == R.id.imgRankDialog) {
                mPresenter.showRankTipsDialog();

            } else if (id == R.id.rlMoreSetting) {
                // The only branch that does not go through the presenter; the dialog is built from
                // moodMoreSettingConfig.
                showMoreSettingDialog();
            } else if (id == R.id.tvOpenLocation) {
                mPresenter.requestLocationPermissions();

            } else if (id == R.id.switchRank) {
                mPresenter.onRankClick();

            }
        }
    };

    @Override
    protected MoodPublishContract.IPresenter providePresenter() {
        return new MoodPublishPresenter();
    }

    @Override
    protected MoodPublishContract.IModel provideModel() {
        return new MoodPublishModel();
    }

    @Override
    public void onReceivedDisplayLoadingInstructions() {
        // A new dialog is made only when none is showing, so repeated calls don't stack dialogs.
        // It cannot be dismissed by back or an outside touch, only by the dismiss instruction.
        if (mLoadingDialog == null || !mLoadingDialog.isShowing()) {
            mLoadingDialog = DialogHint.makeMoodLoadingDialog(this).redefineCancelable(false).redefineCancelableOutsideTouch(false).priority(-1);
            mLoadingDialog.show();
        }
    }

    @Override
    public void onReceivedDismissLoadingInstructions() {
        // Dismisses only if showing, but always drops the reference so a stale dialog is never
        // reused.
        if (mLoadingDialog != null) {
            if (mLoadingDialog.isShowing()) {
                mLoadingDialog.dismiss();
            }
            mLoadingDialog = null;
        }
    }

    @Override
    public void finish() {
        // The exit animation is applied after super.finish so it replaces the default transition.
        super.finish();
        animTopToBottom();
    }

    @Override
    public synchronized void onBackPressed() {
        mPresenter.handleBackPressed();
    }

    @Override
    public void onReceivedShowMoodPublishDialogInstruction(int type, MoodPrivacyDialog.MoodPublishDialogListener listener) {
        MoodPrivacyDialog.make(this, type, listener).show();
    }

    @Override
    public void onReceivedPrivacyTypeChanged(int type) {
        // type is used as a string resource id, through setText(int).
        moodPublishActivity_tv_privacy.setText(type);
    }


    @Override
    public void onReceivedSaveToLocalStatusChanged(boolean isSave) {
        if (settingDialog != null) {
            settingDialog.onReceivedSaveToLocalStatusChanged(isSave);
        } else {
            moodMoreSettingConfig.setSaveToLocal(isSave);
        }
    }

    @Override
    protected void initData() {

    }


    @Override
    public void onReceivedAllowToChorusStatusChanged(boolean allow, boolean force) {
        boolean isOn = moodPublishActivity_v_allowChorus.isSwitchOn();
        if (force || isOn != allow) {
            moodPublishActivity_v_allowChorus.setSwitchOn(allow);
        } else {
            moodPublishActivity_v_allowChorus.kickBack();
        }
    }

    @Override
    public void onReceivedShowScoreStatusChanged(boolean isShow) {
        if (settingDialog != null) {
            settingDialog.onReceivedShowScoreStatusChanged(isShow);
        } else {
            moodMoreSettingConfig.setShowScore(isShow);
        }
    }

    @Override
    public void onReceivedDescriptionChanged(String description) {
        // Replacing the text changes its length, so the counter is recalculated straight away.
        editText.setTextDraft(description);
        mPresenter.calculateInputtedLength(editText.contentLength());
    }

    @Override
    public void onInputtedDescriptionLengthChanged(int length) {
        moodPublishActivity_tv_des.setText(getResources().getString(R.string.mood_publish_description_limit, length));
    }

    @Override
    public void onReceivedHQChanged(boolean isHQ) {
        if (settingDialog != null) {
            settingDialog.onReceivedHQChanged(isHQ);
        } else {
            moodMoreSettingConfig.setHQChangedIsHq(isHQ);
        }
    }

    @Override
    public void onInitHQStatus(boolean hq, boolean isMV) {
        if (settingDialog != null) {
            settingDialog.onInitHQStatus(hq, isMV);
        } else {
            moodMoreSettingConfig.setHQStatusIsHQ(hq);
            moodMoreSettingConfig.setHQStatusIsMV(isMV);
        }
    }

    @Override
    public String[] provideUploadDescriptionInfo() {
        return editText.getPublishInfo();
    }

    @Override
    public void onReceivedTopicEntity(MoodHomeTopicsListEntity entity) {
        if (entity != null) {
            // Insertion errors are reported with the topic id and title and not rethrown, so a bad
            // topic does not close the screen.
            try {
                editText.insertTopic(entity.getTopicId(), entity.getTitle());
            } catch (Exception e) {
                BuglyManager.report(new IgnoreException("topic1:" + entity.getTopicId() + "," + entity.getTitle(), e));
            }
        }
    }

    @Override
    public void onReceivedTopicEntity(MoodSameTopicEntity entity) {
        if (entity != null) {
            try {
                editText.insertTopic(entity.id, entity.title);
            } catch (Exception e) {
                BuglyManager.report(new IgnoreException("topic2:" + entity.id + "," + entity.title, e));
            }
        }
    }

    /**
     * Carries a message and a cause only, so reports keep the original stack trace.
     */
    static final class IgnoreException extends Exception {
        public IgnoreException(String message, Throwable cause) {
            super(message, cause);
        }
    }

    @Override
    public String provideBeenNameArray(String[] names) {
        // The edit text maps the given names, and the result is placed into the "unavailable"
        // message.
        return getString(R.string.mood_publish_check_unavailable, editText.getNames(names));
    }

    @Override
    public void onReceivedMoodCoverPath(String path) {
        // A null path shows an empty source; any other path is wrapped in the file scheme for the
        // loader.
        ImageLoader.ins().displayImage(path == null ? "" : ImageDownloader.Scheme.FILE.wrap(path), moodPublishActivity_iv_cover, mCoverOptions);
    }

    @Override
    public void onReceivedShowMoodGenerateDialog(int progressNum, int max, MoodProgressDialog.MoodProgressDialogListener listener) {
        // Any earlier progress dialog is dismissed first, so at most one is up.
        onReceivedDismissMoodGenerateDialog();
        mMoodGenerateDialog = MoodProgressDialog.make(this, getResources().getString(R.string.mood_edit_progress_formatter), max, progressNum, listener);
        mMoodGenerateDialogWithManage = DialogHint.make(mMoodGenerateDialog);
        mMoodGenerateDialogWithManage.show();
    }

    @Override
    public void onReceivedDismissMoodGenerateDialog() {
        if (mMoodGenerateDialogWithManage != null && mMoodGenerateDialogWithManage.isShowing()) {
            mMoodGenerateDialogWithManage.dismiss();
        }
        mMoodGenerateDialogWithManage = null;
        mMoodGenerateDialog = null;
    }

    @Override
    public void onReceivedShowMoodGenerateDialogCloseButtonInstructions() {
        // Ignored when no progress dialog is up, such as after a dismiss.
        if (mMoodGenerateDialog != null) {
            mMoodGenerateDialog.showCloseButton();
        }
    }

    @Override
    public void onReceivedMoodGenerateDialogProgressUpdate(int progressNum) {
        if (mMoodGenerateDialog != null) {
            mMoodGenerateDialog.updateProgress(progressNum);
        }
    }

    @Override
    public void onReceivedIsMoodCoverEditable(boolean isEditable) {
        // The cover gets a click listener only when editable; otherwise it is cleared so taps do
        // nothing.
        moodPublishActivity_ll_cover.setVisibility(isEditable ? View.VISIBLE : View.GONE);
        moodPublishActivity_iv_cover.setOnClickListener(isEditable ? mClickListener : null);
    }

    @Override
    public void onReceivedSoloSongsChorusProperties(String title, String info, boolean allowChorus) {
        onReceivedChorusPropertiesText(title, info);
        moodPublishActivity_v_allowChorus.setVisibility(View.VISIBLE);
        moodPublishActivity_tv_inviteChorusNumber.setVisibility(View.GONE);
        moodPublishActivity_iv_inviteChorusNumber.setVisibility(View.GONE);
        onReceivedAllowToChorusStatusChanged(allowChorus, false);
        moodPublishActivity_v_allowChorus.setOnClickListener(mClickListener);
    }

    @Override
    public void onReceivedAddChorusSongsChorusProperties(String title, String info, boolean canRequest) {
        onReceivedChorusPropertiesText(title, info);
        moodPublishActivity_v_allowChorus.setVisibility(View.VISIBLE);
        moodPublishActivity_tv_inviteChorusNumber.setVisibility(View.GONE);
        moodPublishActivity_iv_inviteChorusNumber.setVisibility(View.GONE);
        onReceivedAllowToChorusStatusChanged(canRequest, false);
        moodPublishActivity_v_allowChorus.setOnClickListener(mClickListener);
    }

    @Override
    public void onReceivedStartChorusSongsChorusProperties(String title, String info, boolean canRequest) {
        onReceivedChorusPropertiesText(title, info);
        moodPublishActivity_v_allowChorus.setVisibility(View.GONE);
        moodPublishActivity_tv_inviteChorusNumber.setVisibility(View.VISIBLE);
        moodPublishActivity_iv_inviteChorusNumber.setVisibility(View.VISIBLE);
        moodPublishActivity_tv_inviteChorusNumber.setText(String.valueOf(0));
        onReceivedInviteChorusAlpha(!canRequest);
        moodPublishActivity_ll_allowChorus.setOnClickListener(canRequest ? mClickListener : null);
    }

    @Override
    public void onReceivedChorusPropertiesText(String title, String info) {
        if (TextUtils.isEmpty(title)) {
            moodPublishActivity_ll_allowChorus.setVisibility(View.GONE);
        } else {
            moodPublishActivity_ll_allowChorus.setVisibility(View.VISIBLE);
            moodPublishActivity_tv_allowChorusTitle.setText(title);
            boolean flag = !TextUtils.isEmpty(info);
            moodPublishActivity_tv_allowChorusTip.setVisibility(flag ? View.VISIBLE : View.INVISIBLE);
            if (flag) {
                moodPublishActivity_tv_allowChorusTip.setText(info);
            }
        }
    }

    @Override
    public void onReceivedChorusPropertiesInviteFriendNum(int num) {
        moodPublishActivity_tv_inviteChorusNumber.setText(String.valueOf(num));
    }

    @Override
    public void onReceivedChorusTips(String text) {
        // Forces the tip visible even if onReceivedChorusPropertiesText hid it for empty info.
        moodPublishActivity_tv_allowChorusTip.setVisibility(View.VISIBLE);
        moodPublishActivity_tv_allowChorusTip.setText(text);
    }

    @Override
    public void onReceivedShowScoreProperty(boolean hasProperty, boolean defaultShow) {
        if (settingDialog != null) {
            settingDialog.onReceivedShowScoreProperty(hasProperty, defaultShow);
        } else {
            moodMoreSettingConfig.setHasProperty(hasProperty);
            moodMoreSettingConfig.setShowScoreProperty(defaultShow);
        }
    }

    @Override
    public void onReceivedInviteChorusAlpha(boolean force) {
        // Dimmed rows use 0.4 and full rows 1; the invite icon gets its own value in
        // nestCallHierarchyViewSetAlpha.
        float alpha = force ? 0.4F : 1F;
        nestCallHierarchyViewSetAlpha(moodPublishActivity_ll_allowChorus, force, alpha);
        moodPublishActivity_ll_allowChorus.setOnClickListener(force ? null : mClickListener);
    }

    @Override
    public void onReceivedGuideSongVisible(boolean isVisible) {
        if (settingDialog != null) {
            settingDialog.onReceivedGuideSongVisible(isVisible);
        } else {
            moodMoreSettingConfig.setGuideSongVisible(isVisible);
        }
    }

    @Override
    public void onReceivedGuideSongTips(String price, int priceColor) {
        if (settingDialog != null) {
            settingDialog.onReceivedGuideSongTips(price, priceColor);
        } else {
            moodMoreSettingConfig.setGuideSongText(price);
            moodMoreSettingConfig.setGuideSongTextColor(priceColor);
        }
    }

    @Override
    public void onReceivedGuideSongSelectStatus(boolean enable, boolean select, boolean userClick) {
        if (settingDialog != null) {
            settingDialog.onReceivedGuideSongSelectStatus(enable, select, userClick);
        } else {
            moodMoreSettingConfig.setGuideSongEnable(enable);
            moodMoreSettingConfig.setGuideSongSelect(select);
            moodMoreSettingConfig.setGuideSongManualTouch(userClick);
        }
    }

    /**
     * rank滑动按钮启用状态
     */
    @Override
    public void onReceivedRankSelectStatus(String rankTip, boolean select, boolean userClick) {
        if (!TextUtils.isEmpty(rankTip)) {
            tvRankTip.setText(rankTip);
        }
        switchRank.setSwitchOn(select);
        if (!select && userClick) {
            switchRank.kickBack();
        }
    }

    // 是否已经打开定位权限 或者需要重新打开
    @Override
    public void onReceivedHasLocationPermissionChanged(boolean isPermission, boolean showClick) {
        // showClick picks the reopen link; otherwise a missing permission picks the goto link;
        // with permission and no reopen the string stays empty and no link is added.
        String reopenLocation = "";
        if (showClick) {
            reopenLocation = getResources().getString(R.string.mood_publish_reopen_location);
        } else if (!isPermission) {
            reopenLocation = getResources().getString(R.string.mood_publish_goto_location);
        }
        // The previous link text is stripped before the new one is appended, so repeated calls do
        // not stack links; the "  " prefix matches the separator appended below. Both link texts
        // are removed, since the earlier state's link may differ from the current one.
        String tipsTxt = tvRankTip.getText().toString().replace("  " + getResources().getString(R.string.mood_publish_reopen_location), "").replace("  " + getResources().getString(R.string.mood_publish_goto_location), "");
        // This second pass removes link text that appears without the two-space prefix.
        if (!showClick && isPermission) {
            // 打开也不是重新打开 则不显示
            tipsTxt = tipsTxt.replace(getResources().getString(R.string.mood_publish_reopen_location), "").replace(getResources().getString(R.string.mood_publish_goto_location), "");
        }
        SpannableStringBuilder span = new SpannableStringBuilder(tipsTxt);
        // Kotlin's isBlank also treats whitespace-only text as blank, so nothing is appended then.
        if (!StringsKt.isBlank(reopenLocation)) {
            SpannableString reopenTxt = new SpannableString(reopenLocation);
            // The span covers the whole link text, draws it in the accent colour, underlined, and
            // asks for location permissions on tap.
            reopenTxt.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    mPresenter.requestLocationPermissions();
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(ContextCompat.getColor(MoodPublishActivity.this, R.color.color_ff583c));
                    ds.setUnderlineText(true);
                }
            }, 0, reopenTxt.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            // ClickableSpan gets taps only when the TextView has LinkMovementMethod; the highlight
            // colour matches the link colour.
            tvRankTip.setMovementMethod(LinkMovementMethod.getInstance());
            tvRankTip.setHighlightColor(ContextCompat.getColor(this, R.color.color_ff583c));
            span.append("  ");
            span.append(reopenTxt);
        }

        tvRankTip.setText(span);
    }

    @Override
    public void onReceivedAbleToApplyTemplateChanger(boolean isAble) {
        if (settingDialog != null) {
            settingDialog.isAbleToApplyTemplate(isAble);
        } else {
            moodMoreSettingConfig.setAbleToApplyTemplate(isAble);
        }
    }

    @Override
    public void onReceivedRankLocationStatus(boolean isRankApply) {
        // The loading animation is shown only while a rank location request is in progress.
        mLocationLoadingAnim.setVisibility(isRankApply ? View.VISIBLE : View.GONE);
    }

    @Override
    public void notifyRankTip() {
        // HD counts as on if either the initial HQ status or the changed HQ flag in the config is
        // true.
        spliceMoreSettingTips(moodMoreSettingConfig.getShowScoreProperty(), moodMoreSettingConfig.getHQStatusIsHQ() || moodMoreSettingConfig.getHQChangedIsHq(), moodMoreSettingConfig.getGuideSongSelect(), moodMoreSettingConfig.getSaveToLocal());
    }

    /**
     * Shared store for more-settings state before the dialog exists; it seeds each dialog and
     * feeds the summary line.
     */
    private final MoodMoreSettingConfig moodMoreSettingConfig = new MoodMoreSettingConfig();

    private void showMoreSettingDialog() {
        // Every open builds a new dialog from the config and keeps it, so later setting callbacks
        // go to the most recent dialog.
        this.settingDialog = MoodPublishMoreSettingDialog.Companion.make(this, moodMoreSettingConfig, this);
        final DialogHint dialogHint = DialogHint.make(this.settingDialog);
        dialogHint.show();
    }

    private MoodPublishMoreSettingDialog settingDialog;

    /**
     * Walks the tree and sets alpha only on leaf views, never on groups. Android multiplies a
     * parent's alpha into its children, so 0.4 on a group and its child would render at 0.16. The
     * invite icon uses 0.7 when dimmed.
     */
    private void nestCallHierarchyViewSetAlpha(View view, boolean force, float alpha) {
        if (view instanceof ViewGroup) {
            ViewGroup parentView = (ViewGroup) view;
            int size = parentView.getChildCount();
            for (int i = 0; i < size; i++) {
                View childView = parentView.getChildAt(i);
                if (childView != null) {
                    if (childView == moodPublishActivity_iv_inviteChorusNumber) {
                        moodPublishActivity_iv_inviteChorusNumber.setAlpha(force ? 0.7F : 1F);
                    } else {
                        if (childView instanceof ViewGroup) {
                            nestCallHierarchyViewSetAlpha(childView, force, alpha);
                        } else {
                            childView.setAlpha(alpha);
                        }
                    }
                }
            }
        } else {
            // A non-group root is set directly.
            view.setAlpha(alpha);
        }
    }

    // MoodPublishMoreSettingDialog.OnSettingItemClickListener
    @Override
    public void onScoreClick() {
        // The dialog's item clicks are forwarded to the presenter, which answers through the
        // onReceived... setting callbacks.
        mPresenter.changeShowScore();
    }

    @Override
    public void onHDClick() {
        mPresenter.changeHQ();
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
    public void onSwitchDisabled(boolean showScore, boolean isHd, boolean guideSelect, boolean isSaveToLocal) {
        moodMoreSettingConfig.setShowScoreProperty(showScore);
        moodMoreSettingConfig.setHQStatusIsHQ(isHd);
        moodMoreSettingConfig.setHQStatusIsHQ(isHd);
        moodMoreSettingConfig.setGuideSongSelect(guideSelect);
        moodMoreSettingConfig.setSaveToLocal(isSaveToLocal);
        spliceMoreSettingTips(showScore, isHd, guideSelect, isSaveToLocal);
    }

    /**
     * Builds "tip + item、item、…" for each setting that applies; items that are on get the open
     * suffix and the accent colour. Example: score applies and is on, MV is false, guide song
     * hidden, save switch on but off. The result is tip, coloured score with suffix, "、", save,
     * "、", and the last "、" is then removed.
     */
    private void spliceMoreSettingTips(boolean isScore, boolean isHd, boolean isGuide, boolean isSaveToLocal) {
        if (moodMoreSettingConfig != null) {
            SpannableStringBuilder span = new SpannableStringBuilder();
            String tip = getResources().getString(R.string.mood_publish_more_setting_tip);
            span.append(tip);
            String openTip = getResources().getString(R.string.mood_publish_more_setting_open_tip);
            // Score appears only when the presenter said the property exists.
            if (moodMoreSettingConfig.getHasProperty()) {
                SpannableStringBuilder spanRank = new SpannableStringBuilder(getResources().getString(R.string.mood_publish_show_score));
                if (isScore) {
                    spanRank.append(openTip);
                    spanRank.setSpan(new ForegroundColorSpan(ContextCompat.getColor(MoodPublishActivity.this, R.color.color_ff583c)), 0, spanRank.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                }
                span.append(spanRank);
                span.append("、");
            }
            // HD appears only for MV content.
            if (moodMoreSettingConfig.getHQStatusIsMV()) {
                SpannableStringBuilder spanHD = new SpannableStringBuilder(getResources().getString(R.string.mood_publish_allow_hd));
                if (isHd) {
                    spanHD.append(openTip);
                    spanHD.setSpan(new ForegroundColorSpan(ContextCompat.getColor(MoodPublishActivity.this, R.color.color_ff583c)), 0, spanHD.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                }
                span.append(spanHD);
                span.append("、");
            }
            if (moodMoreSettingConfig.getGuideSongVisible()) {
                SpannableStringBuilder spanGuide = new SpannableStringBuilder(getResources().getString(R.string.mood_publish_allow_guide_song));
                if (isGuide) {
                    spanGuide.append(openTip);
                    spanGuide.setSpan(new ForegroundColorSpan(ContextCompat.getColor(MoodPublishActivity.this, R.color.color_ff583c)), 0, spanGuide.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                }
                span.append(spanGuide);
                span.append("、");
            }
            // Save to local depends on the global user config, not on this screen's config.
            if (BaseUserConfig.ins().getFeedSaveToLocalSwitch()) {
                SpannableStringBuilder spanSave = new SpannableStringBuilder(getResources().getString(R.string.save_to_local));
                if (isSaveToLocal) {
                    spanSave.append(openTip);
                    spanSave.setSpan(new ForegroundColorSpan(ContextCompat.getColor(MoodPublishActivity.this, R.color.color_ff583c)), 0, spanSave.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                }
                span.append(spanSave);
                span.append("、");
            }
            // If nothing was appended the length equals the tip's and the row is hidden; otherwise
            // at least one item and its separator were added.
            if (span.length() > tip.length()) {
                rlMoreSetting.setVisibility(View.VISIBLE);
                // Removes the trailing "、" left by the last item.
                span.delete(span.length() - 1, span.length());
                tvMoreSettingTip.setText(span);
            } else {
                rlMoreSetting.setVisibility(View.GONE);
            }
        }
    }
}
