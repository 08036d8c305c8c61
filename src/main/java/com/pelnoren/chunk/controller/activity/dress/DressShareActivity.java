/*
 * Lets the user adjust and save a personal style card that shows their dressed doll, avatar,
 * nickname, labels and a short text, then turns the saved card into a shareable image. initData
 * requests the server configuration, and onSuccess(entity) keeps it in shareEntity as the baseline
 * and a copy in currentEntity, which the seek bar, the text dialog and the label editor then
 * change. Confirm sends currentEntity to the server, and on save success the baseline is replaced
 * and captureDressCard draws the whole content view into a bitmap. Controls stay disabled from
 * initViews until the first load succeeds, and again during each save.
 */
package com.pelnoren.chunk.controller.activity.dress;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.pelnoren.chunk.app.base.BaseActivity;
import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.common.task.Task;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.config.DeviceConfig;
import com.pelnoren.chunk.app.config.SDCardConfig;
import com.pelnoren.chunk.app.image.LoadImageUtils;
import com.pelnoren.chunk.app.image.core.ImageLoader;
import com.pelnoren.chunk.app.image.core.display.CircleBitmapDisplayer;
import com.pelnoren.chunk.app.tools.hint.animation.sing.FashionsResourceGenerator;
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil;
import com.pelnoren.chunk.app.utils.BitmapUtil;
import com.pelnoren.chunk.app.utils.CollectionUtils;
import com.pelnoren.chunk.app.utils.DipPxConversion;
import com.pelnoren.chunk.app.utils.ToastUtils;
import com.pelnoren.chunk.app.widget.SingleTypeRTLFlowLayout;
import com.pelnoren.chunk.app.widget.StateFrameLayout;
import com.pelnoren.chunk.app.widget.textview.vector.OwnTextView;
import com.pelnoren.chunk.controller.activity.share.v2.NewShareActivity;
import com.pelnoren.chunk.controller.adapter.dress.PersonalDesignLabelAdapter;
import com.pelnoren.chunk.controller.dialog.user.fashions.DressWarnDialog;
import com.pelnoren.chunk.model.dress.PersonalDesignData;
import com.pelnoren.chunk.model.dress.PersonalDesignLabelEntity;
import com.pelnoren.chunk.model.dress.PersonalDesignShareEntity;
import com.pelnoren.party.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Serves as the callback target for the load request, the save request and the text edit dialog;
 * the no-argument onSuccess means a save finished, while onSuccess with an entity delivers the
 * loaded configuration.
 */
public class DressShareActivity extends BaseActivity implements PersonalDesignData.IPersonalDesignShareListener, PersonalDesignData.IPersonalDesignSaveShareListener, DressShareEditDialog.IEditResult {

    /**
     * Sent with the label editor launch; onActivityResult only accepts results carrying this code.
     */
    private final int REQUEST_CODE_LABEL_EDIT = 1234;
    private static final int LABEL_HEIGHT_OFFSET_DP = 40; // 标签区域底部最小边距
    // 标签区域参考高度（屏幕高度的12%）
    private final int label_height_12 = (int) (DeviceConfig.displayHeightPixels() * 0.12); // 12%
    /**
     * Read from the launching intent and passed only to the doll bitmap generator; it stays null
     * if the extra is absent.
     */
    private int[] ids; // 伙伴换装ID 仅用于绘制

    // 配置数据
    private PersonalDesignShareEntity shareEntity; // 服务端数据
    /**
     * Working copy that every edit changes; isConfigChanged compares it with shareEntity through
     * equals.
     */
    private PersonalDesignShareEntity currentEntity; // 当前正在使用的配置

    // 业务控制组件
    private PersonalDesignData shareData; // 数据操作实体

    // UI相关
    private SingleTypeRTLFlowLayout mFlowLayoutLabel;
    private LinearLayout mLinearLayoutLabel;
    private FrameLayout mFrameLayoutError;
    private BaseTextView mTextViewEmpty;
    private PersonalDesignLabelAdapter adapter;
    private ImageView mImageViewBack;
    private ImageView mImageViewConfirm;
    private ImageView mImageViewShare;
    private View mImageViewShareBg;
    private ImageView mImageViewEdit;
    private ImageView mImageViewTop;
    private ImageView mImageViewBottom;
    private ImageView mImageViewDoll;
    private ImageView mImageViewIcon;
    private SeekBar mSeekBar;
    private OwnTextView mTextViewTip;

    // 整个组件绘制底板
    private View dorView;

    // 生成的卡片图片
    private Bitmap bitmap;

    // 截图时标签列表是否为空
    private boolean isEmpty = false;

    /**
     * One listener shared by back, confirm, edit, tip text, label area and share background; the
     * share background id has no case, so its clicks do nothing here.
     */
    private final OnBaseClickListener clickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            switch (v.getId()) {
                case R.id.GiftBoxShareActivity_back:
                    onBackPressed();
                    break;
                case R.id.GiftBoxShareActivity_confirm:
                    // Ignored until the first load has produced currentEntity. Progress 0..60 is
                    // sent as a size of 80..140, e.g. progress 25 saves 105.
                    if (null != currentEntity) {
                        // Disabled to block repeated submits; onFail or the end of the share task
                        // enables the controls again.
                        setComponentEnable(false);
                        // 请求，出入当前配置
                        shareData.savePersonalDesignShareData(mSeekBar.getProgress() + 80, currentEntity.getFashionText(),
                                currentEntity.getSaveConfig(currentEntity.getProfile()),
                                currentEntity.getSaveConfig(currentEntity.getTags()),
                                currentEntity.getSaveConfig(currentEntity.getInterests()),
                                DressShareActivity.this);
                    }
                    break;
                // The edit icon and the tip text both open the same dialog, prefilled with the
                // current text; the result comes back through onTextReturned.
                case R.id.GiftBoxShareActivity_edit:
                case R.id.GiftBoxShareActivity_tips:
                    final String text=currentEntity.getFashionText();
                    DressShareEditDialog dialog = new DressShareEditDialog(DressShareActivity.this, DressShareActivity.this,text);
                    dialog.show();
                    break;
                case R.id.GiftBoxShareActivity_labs_layout:
                    // The current configuration travels under "personal_design_data", the same key
                    // onActivityResult reads the edited copy from.
                    Intent intent = new Intent(DressShareActivity.this, PersonalDesignLabelActivity.class);
                    intent.putExtra("personal_design_data", currentEntity);
                    startActivityForResult(intent, REQUEST_CODE_LABEL_EDIT);
                    overridePendingTransition(0, 0);
                    break;
            }
        }
    };



    @Override
    protected void receiveParam() {
        // 获取当前装扮ID
        ids = this.getIntent().getIntArrayExtra("dress_share_info");
    }

    @Override
    protected void initData() {
        shareData = new PersonalDesignData(this);
        // 界面首次进入立刻进行个人品味配置数据请求
        shareData.requestPersonalDesignShareData(this);
    }

    @Override
    protected void initViews() {
        StatusBarUtil.setStatusBarTranslucentMode(this, true);
        // The decor view is passed only as the parent for resolving the root's layout params;
        // attachToRoot is false, so setContentView does the attaching.
        ViewGroup rootView = null;
        Window window = getWindow();
        if (null != window) {
            View decorView = window.getDecorView();
            if (decorView instanceof ViewGroup) {
                rootView = (ViewGroup) decorView;
            }
        }
        dorView = getLayoutInflater().inflate(R.layout.activity_share, rootView, false);
        setContentView(dorView);
        // 返回
        mImageViewBack = findViewById(R.id.GiftBoxShareActivity_back);
        mImageViewBack.setOnClickListener(clickListener);
        // 确认
        mImageViewConfirm = findViewById(R.id.GiftBoxShareActivity_confirm);
        mImageViewConfirm.setOnClickListener(clickListener);
        // With a translucent status bar the back and confirm buttons are pushed down by the bar
        // height so they sit below it.
        if (StatusBarUtil.isAbleToSetStatusBar()) {
            ViewGroup.LayoutParams layoutParams = mImageViewBack.getLayoutParams();
            int h = StatusBarUtil.getStatusBarHeight(this);
            if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) layoutParams).topMargin = h;
            }
            layoutParams = mImageViewConfirm.getLayoutParams();
            if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) layoutParams).topMargin = h;
            }
        }
        // 编辑
        mImageViewEdit = findViewById(R.id.GiftBoxShareActivity_edit);
        mImageViewEdit.setOnClickListener(clickListener);
        // 图标
        mImageViewIcon = findViewById(R.id.GiftBoxShareActivity_icon);
        // 底板
        ImageView imageViewBackground = findViewById(R.id.GiftBoxShareActivity_background);
        // Gender value 1 selects the boy background; any other value selects the girl background.
        imageViewBackground.setImageResource(BaseUserConfig.ins().getCosPlayInfoGender() == 1 ? R.drawable.avatar_fuzzy_background_boy : R.drawable.avatar_fuzzy_background_girl);
        // 玩偶
        mImageViewDoll = findViewById(R.id.GiftBoxShareActivity_doll);
        // The pivot is reset to top-center on every layout, because the width may change, so
        // scaling keeps the doll's top edge fixed and grows it downward and to both sides.
        mImageViewDoll.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                v.setPivotX(v.getWidth() / 2.0f);
                v.setPivotY(0);
            }
        });
        // 刻度
        mSeekBar = findViewById(R.id.GiftBoxShareActivity_scaleBar);
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Maps progress 0..60 to scale 0.8..1.4; the default progress 20 gives 1.0.
                // setData's setProgress also triggers this, which only changes the view.
                float scale = (seekBar.getProgress() + 80) / 100.0f;
                mImageViewDoll.setScaleX(scale);
                mImageViewDoll.setScaleY(scale);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(final SeekBar seekBar) {
                // The size is stored in the entity only when a drag ends, as a percent, e.g.
                // progress 35 becomes 115.
                currentEntity.setDressUpSize(seekBar.getProgress() + 80);
            }
        });
        // 设置刻度为垂直的
        mSeekBar.setRotation(-90);
        mSeekBar.setMax(60);
        mSeekBar.setProgress(20);
        // 说说
        mTextViewTip = findViewById(R.id.GiftBoxShareActivity_tips);
        mTextViewTip.setOnClickListener(clickListener);
        // 装饰
        mImageViewTop = findViewById(R.id.GiftBoxShareActivity_tip_top);
        mImageViewBottom = findViewById(R.id.GiftBoxShareActivity_tip_bottom);
        // 头像
        ImageLoader.ins().displayImage(BaseUserConfig.ins().getUserPortrait(),
                (ImageView) findViewById(R.id.GiftBoxShareActivity_avatar),
                LoadImageUtils.getBuilder().displayer(new CircleBitmapDisplayer()).build());
        // 昵称
        ((BaseTextView) findViewById(R.id.GiftBoxShareActivity_nickname)).setText(BaseUserConfig.ins().getUserNickname());
        // 标签们
        mLinearLayoutLabel = findViewById(R.id.GiftBoxShareActivity_labs_layout);
        mLinearLayoutLabel.setOnClickListener(clickListener);
        mFlowLayoutLabel = findViewById(R.id.GiftBoxShareActivity_labs);
        adapter = new PersonalDesignLabelAdapter(this);
        adapter.setToggleSelection(false);
        mFlowLayoutLabel.setAdapter(adapter);
        // 标签空白
        mTextViewEmpty = findViewById(R.id.GiftBoxShareActivity_labs_empty);
        // 由于考虑到数据返回会有时间差
        mFlowLayoutLabel.setVisibility(View.GONE);
        mTextViewEmpty.setVisibility(View.VISIBLE);

        // 更改标签
        int labelPaddingBottom = label_height_12 - DipPxConversion.dip2px(this, 7f + 34f);
        labelPaddingBottom = labelPaddingBottom >= DipPxConversion.dip2px(this, LABEL_HEIGHT_OFFSET_DP) ? labelPaddingBottom : DipPxConversion.dip2px(this, LABEL_HEIGHT_OFFSET_DP);
        mLinearLayoutLabel.setPadding(mLinearLayoutLabel.getPaddingLeft(), mLinearLayoutLabel.getPaddingTop(), mLinearLayoutLabel.getPaddingRight(), labelPaddingBottom);
        // 分享二维码区域
        mImageViewShare = findViewById(R.id.GiftBoxShareActivity_share);
        mImageViewShareBg = findViewById(R.id.GiftBoxShareActivity_share_bg);
        mImageViewShareBg.setOnClickListener(clickListener);
        // 异常区域
        mFrameLayoutError = findViewById(R.id.error_view_layout);
        StateFrameLayout mErrorView = findViewById(R.id.error_view);
        mErrorView.setState(2);
        // Retry hides the error overlay and repeats the same load request; the result again
        // arrives through the listener callbacks.
        mErrorView.resetOnRetryListener(() -> {
            mFrameLayoutError.setVisibility(View.GONE);
            shareData.requestPersonalDesignShareData(DressShareActivity.this);
        });
        findViewById(R.id.error_view_back).setOnClickListener(new OnBaseClickListener() {
            @Override
            public void onBaseClick(View v) {
                DressShareActivity.this.finish();
            }
        });


        FashionsResourceGenerator generator = new FashionsResourceGenerator();
        // The doll image is built asynchronously at 450x580 dp from the dress ids and gender; only
        // a non-null, unrecycled result is displayed.
        generator.generateDollBitmapAsync(this, ids, BaseUserConfig.ins().getCosPlayInfoGender(), DipPxConversion.dip2px(this, 450), DipPxConversion.dip2px(this, 580), 5, new FashionsResourceGenerator.Callback<Bitmap>() {
            @Override
            public void onGenerateFinished(Bitmap result) {
                if (null != result && !result.isRecycled()) {
                    mImageViewDoll.setImageBitmap(result);
                }
            }
        });
        // Stays disabled until onSuccess(entity) enables it, so nothing can be edited or saved
        // before a configuration exists.
        setComponentEnable(false);
    }

    /**
     * Fades the share background from alpha 0 to 0.6 over 350 ms with acceleration, and makes
     * rootView visible when the fade starts. The only caller passes the background itself, so it
     * becomes visible at alpha 0 and then fades in.
     */
    public void startEnterAnimation(final View rootView) {
        if (null != mImageViewShareBg) {
            mImageViewShareBg.setAlpha(0);
            // Posted so the animation starts after the view has been attached and laid out.
            mImageViewShareBg.post(new Runnable() {
                @Override
                public void run() {
                    ObjectAnimator objectAnimatorAlpha = ObjectAnimator.ofFloat(mImageViewShareBg, "alpha", 0.0f, 0.6f);
                    objectAnimatorAlpha.setDuration(350);
                    AnimatorSet animatorSet = new AnimatorSet();
                    animatorSet.play(objectAnimatorAlpha);
                    animatorSet.setInterpolator(new AccelerateInterpolator()); //加速
                    animatorSet.addListener(new AnimatorListenerAdapter() {

                        @Override
                        public void onAnimationStart(Animator animation) {
                            if (null != rootView) {
                                rootView.setVisibility(View.VISIBLE);
                            }
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // The listener is dropped once the fade ends, so it no longer keeps a
                            // reference to the rootView passed in.
                            animation.removeListener(this);
                        }
                    });
                    animatorSet.start();
                }
            });
        }
    }

    /**
     * Hides the share preview and its background whenever the activity resumes, for example on
     * returning from the share screen, so the editing view is shown again.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (null != mImageViewShare) {
            mImageViewShare.setVisibility(View.GONE);
        }
        mImageViewShareBg.setVisibility(View.GONE);
    }

    @Override
    public void onSuccess(PersonalDesignShareEntity personalDesignShareEntity) {
        // 拿到首次配置
        shareEntity = personalDesignShareEntity;
        // Editing works on a copy, so the baseline stays untouched and the back press can detect
        // changes.
        currentEntity = shareEntity.copy();
        setComponentEnable(true);
        // 初始化数据
        setData(shareEntity);
    }

    @Override
    public void onSuccess() {
        // 保存成功，更新基准配置并生成分享卡片
        shareEntity = currentEntity.copy();
        captureDressCard();
    }

    @Override
    public void onFail(int code, String msg) {
        if (code == 450018) { // 敏感文字
            new DressWarnDialog(this)
                    .setConfirmStr(getString(R.string.dress_card_sensitive_content_positive))
                    .setmMessage(getString(R.string.dress_card_sensitive_content))
                    .show();
        } else {
            ToastUtils.showText(msg, 1);
        }
        // Re-enabled after any save failure so the user can correct the input and retry.
        setComponentEnable(true);
    }

    @Override
    public void onFails(int code, String msg) {
        // Only a load failure shows the overlay; the controls stay disabled until a retried load
        // succeeds.
        mFrameLayoutError.setVisibility(View.VISIBLE);
    }

    /**
     * Pushes an entity into the views; a null entity leaves everything unchanged. Every caller
     * passes either currentEntity or the object currentEntity was copied from, so the labels that
     * sortLabels reads match item.
     */
    private void setData(PersonalDesignShareEntity item) {
        if (null == item) {
            return;
        }
        // 设置个人品味
        mTextViewTip.setText(item.getFashionText());
        // 设置大小
        if (item.getDressUpSize() > 0) {
            float scale = item.getDressUpSize() / 100.0f;
            mImageViewDoll.setScaleX(scale);
            mImageViewDoll.setScaleY(scale);
            mSeekBar.setProgress(item.getDressUpSize() - 80);
        }

        // 获取到标签参数，更改标签区域的布局参数
        List<PersonalDesignLabelEntity> list = sortLabels();
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mLinearLayoutLabel.getLayoutParams();

        // 由于处于一开始请求设置数据的情况，所以涉及空列表判值（展示异常情况的）
        if (CollectionUtils.isEmpty(list)) {
            mFlowLayoutLabel.setVisibility(View.GONE);
            mTextViewEmpty.setVisibility(View.VISIBLE);
        } else {
            mFlowLayoutLabel.setVisibility(View.VISIBLE);
            mTextViewEmpty.setVisibility(View.GONE);
        }
        adapter.setData(list);
        // Setting the same params again requests a new layout of the label area.
        mLinearLayoutLabel.setLayoutParams(layoutParams);
        if (null != dorView) {
            dorView.requestLayout();
        }
    }

    /**
     * Temporarily hides the editing controls and shows the icon, draws the content view into a new
     * bitmap, then restores the editing state. dorView must already be laid out, because
     * createBitmap rejects a zero width or height.
     */
    private void captureDressCard() {
        if (null == dorView) {
            return;
        }
        mImageViewShare.setVisibility(View.GONE);
        mSeekBar.setVisibility(View.GONE);
        mImageViewBack.setVisibility(View.GONE);
        mImageViewConfirm.setVisibility(View.GONE);
        mImageViewEdit.setVisibility(View.GONE);
        isEmpty = false;
        // With no labels, the placeholder is hidden from the card. Otherwise the editing border is
        // removed from the flow layout.
        if (adapter.getCount() <= 0) {
            isEmpty = true;
            mTextViewEmpty.setVisibility(View.GONE);
        } else {
            mFlowLayoutLabel.setBackgroundResource(0);
        }

        // An empty text hides the tip and its two decorations on the card; otherwise the
        // decorations frame the text.
        if (TextUtils.isEmpty(currentEntity.getFashionText())) {
            mTextViewTip.setVisibility(View.GONE);
            mImageViewTop.setVisibility(View.GONE);
            mImageViewBottom.setVisibility(View.GONE);
        } else {
            mImageViewTop.setVisibility(View.VISIBLE);
            mImageViewBottom.setVisibility(View.VISIBLE);
        }
        // The icon appears only on the card and is raised above the other children so nothing
        // covers it.
        mImageViewIcon.setVisibility(View.VISIBLE);
        // 置于顶层
        mImageViewIcon.bringToFront();

        // 创建位图
        if(bitmap!=null&&!bitmap.isRecycled()){
            bitmap.recycle();
        }
        bitmap = Bitmap.createBitmap(dorView.getWidth(), dorView.getHeight(), Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bitmap);
        // Posted so the visibility changes above take effect before the view draws into the
        // canvas.
        dorView.post(new Runnable() {
            @Override
            public void run() {
                dorView.draw(canvas);
                // 抓取回来开始保存位图 & 保存并生成图片
                new Task(-1, (task, i, results) -> {
                    Bitmap resultBitmap = (Bitmap) results[0];
                    if (null != resultBitmap && !resultBitmap.isRecycled()) {
                        // The timestamp makes each saved name unique, e.g.
                        // dress_share_<millis>.jpg.
                        String name = "dress_share_" + System.currentTimeMillis() + ".jpg";
                        String path = BitmapUtil.saveBitmap(bitmap, SDCardConfig.FILE_CACHE_SHARE_IMAGE, name);
                        new Task(124, (task2, i2, results2) -> {
                            Bitmap bitmap_final = (Bitmap) results2[0];
                            if (null != bitmap_final && !bitmap_final.isRecycled()) {
                                // 判定是否有替换
                                if (bitmap_final == bitmap) {
                                    bitmap = null;
                                }
                                // 分享地址
                                String shareHtml = (String) results2[1];
                                // Without a share URL no preview or share screen is shown, but the
                                // controls are still enabled again below.
                                if (!TextUtils.isEmpty(shareHtml)) {
                                    // 截图保存成功
                                    mImageViewShare.setImageBitmap(bitmap_final);
                                    mImageViewShare.setVisibility(View.VISIBLE);
                                    // 开启进入动画分享的毛玻璃效果
                                    startEnterAnimation(mImageViewShareBg);
                                    Intent intent = new Intent(DressShareActivity.this, NewShareActivity.class);
                                    intent.putExtra("share_index", 8);
                                    intent.putExtra("share_url", shareHtml);
                                    startActivityWithoutTransition(intent);
                                }
                                setComponentEnable(true);
                            }
                        }, resultBitmap, path).postToUI();
                    }
                }, bitmap).postToBackground();

                // 保存后归为之前的状态
                mSeekBar.setVisibility(View.VISIBLE);
                mImageViewBack.setVisibility(View.VISIBLE);
                mImageViewConfirm.setVisibility(View.VISIBLE);
                mImageViewEdit.setVisibility(View.VISIBLE);
                if (isEmpty) {
                    mTextViewEmpty.setVisibility(View.VISIBLE);
                } else {
                    mFlowLayoutLabel.setBackgroundResource(R.drawable.gap_width_1_space_2_radius_15_color_978aff);
                }
                mImageViewIcon.setVisibility(View.GONE);
                mTextViewTip.setVisibility(View.VISIBLE);
                // The decorations are only for the card; in edit mode the tip text is shown alone,
                // even if it was hidden for an empty capture.
                mImageViewTop.setVisibility(View.GONE);
                mImageViewBottom.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Toggles every editable control together; the share background and the error overlay are not
     * affected.
     */
    private void setComponentEnable(boolean enable) {
        mSeekBar.setEnabled(enable);
        mImageViewBack.setEnabled(enable);
        mImageViewConfirm.setEnabled(enable);
        mImageViewEdit.setEnabled(enable);
        mTextViewTip.setEnabled(enable);
        mLinearLayoutLabel.setEnabled(enable);
    }

    /**
     * 当前装扮设置是否有变更
     */
    private boolean isConfigChanged() {
        // Before the first load there is nothing to compare, so leaving never triggers a warning.
        if (null == shareEntity) {
            return false;
        }
        return !shareEntity.equals(currentEntity);
    }

    /**
     * 标签排序，将目前选中的标签排查出来，同时再排序
     */
    private List<PersonalDesignLabelEntity> sortLabels() {
        // 选中的标签
        List<PersonalDesignLabelEntity> selectList = new ArrayList<>();

        // 汇总所有标签
        List<PersonalDesignLabelEntity> analyseList = new ArrayList<>();
        // Joins profile, tags and interests in that order, drops null and unselected labels, and
        // sorts the rest by ascending weight. Collections.sort is stable, so labels with equal
        // weight keep this group order; for example, weights 3, 1, 2 come out as 1, 2, 3.
        if (!CollectionUtils.isEmpty(currentEntity.getProfile())) {
            analyseList.addAll(currentEntity.getProfile());
        }
        if (!CollectionUtils.isEmpty(currentEntity.getTags())) {
            analyseList.addAll(currentEntity.getTags());
        }
        if (!CollectionUtils.isEmpty(currentEntity.getInterests())) {
            analyseList.addAll(currentEntity.getInterests());
        }
        // 忽略掉没有选中的项，选中的项需要进行排序
        for (PersonalDesignLabelEntity label : analyseList) {
            if (label == null) {
                continue;
            }
            if (label.isSelected()) {
                selectList.add(label);
            }
        }

        // 标签数量超过1个才进行排序
        if (selectList.size() > 1) {
            Collections.sort(selectList, (o1, o2) -> o1.getWeight() - o2.getWeight());// 按照权重大小排序，升序
        }
        return selectList;
    }

    @Override
    public synchronized void onBackPressed() {
        // Unsaved edits trigger a confirmation dialog; the positive button finishes the activity,
        // and the negative button keeps the user on the page.
        if (isConfigChanged()) {
            // 弹窗告知否则直接返回
            new DressWarnDialog(this)
                    .setConfirmStr(getString(R.string.dress_card_exit_content_positive))
                    .setCancelStr(getString(R.string.dress_card_exit_content_negative))
                    .setmMessage(getString(R.string.dress_card_exit_content))
                    .setWarnListener(new DressWarnDialog.DressWarnListener() {
                        @Override
                        public void onPositiveClick() {
                            finish();
                        }

                        @Override
                        public void onNegativeClick() {

                        }
                    }).show();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void finish() {
        // 这里统一回传返回值，无论实际上是否变更数据
        setResult(RESULT_OK);
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result with data replaces the working copy. The returned parcel becomes
        // currentEntity, so label edits also count as changes in isConfigChanged.
        if (requestCode == REQUEST_CODE_LABEL_EDIT &&
                resultCode == RESULT_OK && null != data) {
            // 修改标签设置
            currentEntity = data.getParcelableExtra("personal_design_data");
            setData(currentEntity);
        }
    }

    @Override
    public void onTextReturned(String s) {
        // The text is kept only in the working copy until confirm saves it, and setData refreshes
        // the tip view.
        currentEntity.setFashionText(s);
        setData(currentEntity);
    }
}
