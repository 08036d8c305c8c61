/*
 * Shows a centered, cancelable dialog for one gift-box dress item, with its level icon, name,
 * fashion value and either an animated effect or a static thumbnail. The constructor builds the
 * dialog, finds its views in initView, then starts loading in initData. If the memory data holds
 * the item with an effect, CosPlayEffectResourceManager supplies a local or downloaded file. Its
 * path is stored on the info, and showAnimation turns it into a looping Lottie animation.
 * Otherwise ImageLoader draws the thumbnail. The spinner is shown up front and hidden by whichever
 * load path finishes, and the isDismiss flag keeps the animation and image callbacks from touching
 * views after dismiss.
 */
package com.pelnoren.chunk.controller.activity.cosplay.box.view;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.common.BaseResourceManager;
import com.pelnoren.chunk.app.cosplay.animation.LottieCosPlayAnimationManager;
import com.pelnoren.chunk.app.cosplay.data.CosPlayMemoryDataExtManager;
import com.pelnoren.chunk.app.cosplay.info.base.BaseAssistInfo;
import com.pelnoren.chunk.app.image.core.ImageLoader;
import com.pelnoren.chunk.app.image.core.assist.FailReason;
import com.pelnoren.chunk.app.image.core.listener.ImageLoadingListener;
import com.pelnoren.chunk.app.tools.hint.animation.AbsLottieAnimationEntity;
import com.pelnoren.chunk.app.tools.hint.animation.AutoHeightDefaultAnimationView;
import com.pelnoren.chunk.app.tools.hint.animation.LottieAnimationManager;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.utils.AssistLevelUtil;
import com.pelnoren.chunk.app.utils.NumberUtil;
import com.pelnoren.chunk.app.widget.FashionLoadingView;
import com.pelnoren.chunk.controller.activity.cosplay.resource.CosPlayEffectResourceManager;
import com.pelnoren.chunk.model.cosplay.DressItemInfo;
import com.pelnoren.party.R;

import java.io.File;
import java.lang.ref.WeakReference;

/**礼盒--商品详情面板
 */
public class GiftBoxDetailPanel implements DialogHint.BizarreTypeDialog {
    /**
     * The weak reference lets the activity be collected while the panel lives on; show and
     * provideActivity read it and get null once it is gone.
     */
    private final WeakReference<Activity> mActivity;
    private final Dialog mDialog;

    private FashionLoadingView loadingView;
    private AutoHeightDefaultAnimationView animationView;
    private ImageView dressLevelIcon;
    private BaseTextView tvGiftBoxName;
    private BaseTextView tvFashionNum;
    private ImageView cosPlayView;

    /**
     * Set by dismiss() and never cleared. The image callbacks and the animation build callback
     * check it so late results do not update a closed panel.
     */
    private boolean isDismiss = false;

    /**
     * Private so callers go through make. initView must run first, because initData writes into
     * the views it looks up.
     */
    private GiftBoxDetailPanel(Activity activity, DressItemInfo info) {
        mActivity = new WeakReference<>(activity);
        mDialog = new Dialog(activity, R.style.CustomDialogFragment);
        initView();
        initData(info);
    }

    public static DialogHint.BizarreTypeDialog make(Activity activity, DressItemInfo info){
        return new GiftBoxDetailPanel(activity, info);
    }


    private void initView() {
        mDialog.setContentView(R.layout.gift_box_detail_panel);
        // Back and outside-tap cancel the Dialog directly without going through dismiss() below,
        // so isDismiss stays false on that path.
        mDialog.setCancelable(true);//设置是否可点击返回键关闭
        mDialog.setCanceledOnTouchOutside(true);//设置是否可以通过点击对话框外区域关闭对话框

        loadingView = mDialog.findViewById(R.id.loadingView);
        animationView = (AutoHeightDefaultAnimationView) mDialog.findViewById(R.id.animationView);
        // Looping makes the effect preview repeat for as long as the panel is open.
        animationView.setLoop(true);
        dressLevelIcon = mDialog.findViewById(R.id.dressLevelIcon);
        tvGiftBoxName = mDialog.findViewById(R.id.tvGiftBoxName);
        tvFashionNum = mDialog.findViewById(R.id.tvFashionNum);
        cosPlayView = mDialog.findViewById(R.id.cosPlayView);

        // All three containers dismiss on click, so a tap anywhere on the panel closes it, not
        // only a tap outside it.
        mDialog.findViewById(R.id.contentView).setOnClickListener(onBaseClickListener);
        mDialog.findViewById(R.id.contentViewBg).setOnClickListener(onBaseClickListener);
        mDialog.findViewById(R.id.rootView).setOnClickListener(onBaseClickListener);

        Window window = mDialog.getWindow();
        // getWindow can return null; the centering is then skipped and the style's default
        // placement applies.
        if(window != null){
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.gravity = Gravity.CENTER;
            window.setAttributes(lp);
        }
    }

    /**
     * A null item leaves every view as the layout defines it and starts no load.
     */
    private void initData(DressItemInfo dressItemInfo) {
        if(dressItemInfo != null){
            dressLevelIcon.setImageResource(AssistLevelUtil.getLevelResId(dressItemInfo.getLevel()));
            String name = dressItemInfo.getName();
            // The effect path needs both a memory-data entry for this item id and hasEffect; in
            // any other case the thumbnail URL from dressItemInfo is used instead.
            final BaseAssistInfo info = CosPlayMemoryDataExtManager.ins().findItem(mDialog.getContext(),dressItemInfo.getItemId());
            // The spinner is made visible before branching; each branch hides it on its own
            // success or failure paths.
            loadingView.setVisibility(View.VISIBLE);
            if(info != null && info.hasEffect()){
                //有特效
                final CosPlayEffectResourceManager manager = new CosPlayEffectResourceManager(true);
                BaseResourceManager.IResourcedLoadListener listener = new BaseResourceManager.IResourcedLoadListener() {
                    @Override
                    public void onResourceStartDownload(String key) {
                    }

                    @Override
                    public void onNativeResourceFileSuccess(String key, File file) {
                        loadingView.setVisibility(View.GONE);
                        info.setResourcePreviewPath(file.getAbsolutePath());
                        showAnimation(info);
                    }

                    @Override
                    public void onNativeResourceFileFailed(String key) {

                    }

                    @Override
                    public void onNetResourceDownloadSuccess(String key, File file, boolean needUnzip) {
                        loadingView.setVisibility(View.GONE);
                        info.setResourcePreviewPath(file.getAbsolutePath());
                        showAnimation(info);
                    }

                    // The flag lives on this listener instance, and the retry passes the same
                    // instance back in, so the flag survives and limits the panel to one retry.
                    private boolean retried;

                    // A failed download retries once with this same listener while the dialog is
                    // showing; if that also fails, the spinner is cleared.
                    @Override
                    public void onNetResourceDownloadFailed(String key, String reason) {
                        // While the dialog is not showing, a failure does nothing, so the spinner
                        // keeps its current state.
                        if(isShowing()){
                            if(!retried){
                                retried = true;
                                // The retry repeats the first request's arguments exactly.
                                manager.getResourceFileById(String.valueOf(info.getItemId()), info.getResourcePreviewUrl(), info.getEffectType(), this,0,"dress","normal");
                            }else{
                                loadingView.setVisibility(View.GONE);
                            }
                        }
                    }
                };
                manager.getResourceFileById(String.valueOf(info.getItemId()), info.getResourcePreviewUrl(), info.getEffectType(), listener,0,"dress","normal");
            }else{
                //无特效
                ImageLoader.ins().displayImage(dressItemInfo.getThumbnailUrl(), cosPlayView, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        // The URI check ignores callbacks for any other URL on the same view.
                        // Failure, completion and cancellation all only hide the spinner.
                        if (!isDismiss && TextUtils.equals(imageUri, dressItemInfo.getThumbnailUrl())) {
                            loadingView.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        if (!isDismiss && TextUtils.equals(imageUri, dressItemInfo.getThumbnailUrl())) {
                            loadingView.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        if (!isDismiss && TextUtils.equals(imageUri, dressItemInfo.getThumbnailUrl())) {
                            loadingView.setVisibility(View.GONE);
                        }
                    }
                });
            }

            tvGiftBoxName.setText(name);
            int numb = dressItemInfo.getFashion();
            // The fashion count is formatted by NumberUtil first and then inserted into the
            // dress_fashion_numb_str template.
            String str = tvFashionNum.getContext().getString(R.string.dress_fashion_numb_str, NumberUtil.formatNumber(tvFashionNum.getContext(), numb));
            tvFashionNum.setText(str);
        }
    }

    /**
     * Reads the path stored on info by the resource callbacks, so it must run after
     * setResourcePreviewPath. The animation view is made visible only once the entity is built,
     * and only if the panel was not dismissed in the meantime.
     */
    private void showAnimation(BaseAssistInfo info){
        LottieCosPlayAnimationManager.ins().generateCosPlayAnim(info.getItemId(), new File(info.getResourcePreviewPath()), info.getEffectType(), true, new LottieAnimationManager.AnimationGenerateCallback<AbsLottieAnimationEntity>() {
            @Override
            public void onBuildFinished(AbsLottieAnimationEntity animationEntity) {
                if(!isDismiss){
                    animationView.prepareAndPlayAnimation(animationEntity);
                    animationView.setVisibility(View.VISIBLE);
                }
            }
        }
        );
    }

    @Override
    public void show() {
        Activity activity = mActivity.get();
        // Skips showing when the activity is gone or finishing. The isShowing check keeps repeated
        // calls from re-showing.
        if (activity != null && !activity.isFinishing()) {
            if(!mDialog.isShowing()){
                mDialog.show();
            }
        }
    }

    @Override
    public void dismiss() {
        if(mDialog.isShowing()){
            mDialog.dismiss();
        }
        // The flag is set even when the dialog was not showing, so dismissing before any load
        // finishes still stops later view updates.
        isDismiss = true;
    }

    @Override
    public boolean isShowing() {
        return mDialog.isShowing();
    }

    @Override
    public Activity provideActivity() {
        return mActivity.get();
    }

    /**
     * Field initializers run before the constructor body, so this listener already exists when
     * initView attaches it.
     */
    private final OnBaseClickListener onBaseClickListener = new OnBaseClickListener() {

        @Override
        public void onBaseClick(View v) {
            switch (v.getId()) {
                case R.id.rootView:
                case R.id.contentViewBg:
                case R.id.contentView:
                    dismiss();
                    break;
            }
        }
    };

}
