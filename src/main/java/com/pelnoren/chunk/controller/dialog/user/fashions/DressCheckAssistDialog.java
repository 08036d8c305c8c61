/*
 * Shows the details of one dress item: name, level badge, fragment or owned count and fashion
 * value. The preview is either a looping effect animation or a static thumbnail, with a loading
 * view until it is ready. Callers use the static show, which builds the dialog with the activity
 * (held weakly) and the item, wraps it with DialogHint.make and stores the result in the static
 * instance field until a dialog is destroyed. onCreateView binds the views once and calls bindData
 * every time. Items with an effect go through CosPlayEffectResourceManager and showAnimation, and
 * the rest through ImageLoader. A tap anywhere on the root view dismisses.
 */
package com.pelnoren.chunk.controller.dialog.user.fashions;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.pelnoren.chunk.app.base.BaseDialogFragment;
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
import com.pelnoren.chunk.model.cosplay.DressFragmentItemInfo;
import com.pelnoren.chunk.model.cosplay.DressItemInfo;
import com.pelnoren.party.R;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * Description:这是检查每一件商品的详细信息
 */
public class DressCheckAssistDialog extends BaseDialogFragment implements DialogHint.BizarreTypeDialog {

    /**
     * Static, so it holds only the most recently shown dialog until a dialog is destroyed; a later show replaces it.
     */
    private static DialogHint instance;
    /**
     * Weak reference, so provideActivity returns null once the activity is collected.
     */
    private WeakReference<FragmentActivity> mActRef;

    private View mRoot;
    private ImageView mCosPlayView;    //单品预览
    private AutoHeightDefaultAnimationView animationView; //效果动画

    private BaseTextView mAssistNumber;     //数字
    private BaseTextView mFragmentNumber;   //碎片数量
    private BaseTextView mFashionNumber;    //魅力值
    private BaseTextView mAssistName;       //商品名称
    private ImageView mLevel;               //商品等级 对应字母（S，A，B........）
    private ImageView piecesBgView;            //碎片背景图

    private FashionLoadingView loadingView;     //加载幻灯片
    /**
     * The item to display; when it is null, bindData dismisses the dialog at once.
     */
    private DressItemInfo dressItemInfo;    //商品资源信息

    /**
     * 点击事件：整个屏幕
     */
    private final OnBaseClickListener mOnClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            // Any tap on the root view closes the dialog; dismiss swallows exceptions.
            dismiss();
        }
    };

    public DressCheckAssistDialog() {
        super();
        // Style and theme are fixed in the constructor, before the dialog is created.
        this.setStyle(STYLE_NO_FRAME, R.style.CustomDialogFragment);
    }

    /**
     * 商品基本资源:商品资源未查出来前加载幻灯片
     */
    public static DialogHint show(FragmentActivity activity, DressItemInfo dressItemInfo) {
        // With a null or finishing activity nothing is built, and the previously stored instance
        // (possibly null) is returned.
        if (activity != null && !activity.isFinishing()) {
            // Stored before show is called, so instance refers to the new dialog even if its show
            // silently fails.
            instance = DialogHint.make(new DressCheckAssistDialog().setDependencies(activity).setDressItemInfo(dressItemInfo));
            instance.show();
        }
        return instance;
    }

    private DressCheckAssistDialog setDependencies(FragmentActivity activity) {
        mActRef = new WeakReference<>(activity);
        return this;
    }

    public DressCheckAssistDialog setDressItemInfo(DressItemInfo assistInfo) {
        this.dressItemInfo = assistInfo;
        return this;
    }

    /*------------------------------ Dialog show/dismiss control ------------------------------*/

    @Override
    public void show() {
        try {
            FragmentActivity activity = provideActivity();
            if (activity != null && !activity.isFinishing()) {
                // Showing after the activity state is saved throws IllegalStateException, which is
                // swallowed, so nothing appears.
                show(activity.getSupportFragmentManager(), "check_assist");
            }
        } catch (IllegalStateException e) {
            //提升稳定性
        }
    }

    @Override
    public void dismiss() {
        try {
            // Allowing state loss lets taps or callbacks close the dialog after the activity has
            // saved its state.
            super.dismissAllowingStateLoss();
        } catch (Exception e) {
            //提升稳定性
        }
    }

    @Override
    public boolean isShowing() {
        // True while the fragment is attached to an activity that is not finishing; getActivity
        // returns null after detach, so late loader callbacks see false and stop.
        FragmentActivity tempActivity = getActivity();
        return tempActivity != null && !tempActivity.isFinishing();
    }

    @Override
    public FragmentActivity provideActivity() {
        return mActRef == null ? null : mActRef.get();
    }

    /*------------------------------ LifeCycle ------------------------------*/

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the static reference so the destroyed dialog is not retained by it.
        instance = null;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Inflates and binds once; a reused root is detached from its old parent, since a view
        // with a parent cannot be added to a new container.
        if (mRoot == null) {
            mRoot = inflater.inflate(R.layout.dialog_dress_check_assist, container, false);
            bindViews();
        } else {
            ViewParent parent = mRoot.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(mRoot);
            }
        }
        // Runs on every onCreateView, reused root included, so the views reflect the current
        // dressItemInfo.
        bindData();
        return mRoot;
    }

    private void bindViews() {
        //点击事件
        mRoot.findViewById(R.id.rootView).setOnClickListener(mOnClickListener);
        mCosPlayView = (ImageView) mRoot.findViewById(R.id.cosPlayView);
        animationView = (AutoHeightDefaultAnimationView) mRoot.findViewById(R.id.animationView);
        animationView.setLoop(true);  //效果动画：一直播放
        mAssistNumber = (BaseTextView) mRoot.findViewById(R.id.assist_number);
        mFragmentNumber = (BaseTextView) mRoot.findViewById(R.id.fragment_number);
        mFashionNumber = (BaseTextView) mRoot.findViewById(R.id.fashion_number);
        mAssistName = (BaseTextView) mRoot.findViewById(R.id.assist_name);
        //单品级别S,A,B......
        mLevel = (ImageView) mRoot.findViewById(R.id.level);
        //碎片背景
        piecesBgView = (ImageView) mRoot.findViewById(R.id.piecesBgView);
        //加载幻灯片
        loadingView = (FashionLoadingView) mRoot.findViewById(R.id.loadingView);
    }


    /**
     * 功能描述：绑定视图资源，并设置数据提供
     */
    private void bindData() {
        // Dismisses and returns, leaving the views unfilled; onCreateView still returns the root.
        if (dressItemInfo == null) {
            dismiss();
            return;
        }

        // The fragment name is used only when the object is a DressFragmentItemInfo and also
        // reports isFragment.
        if (dressItemInfo instanceof DressFragmentItemInfo && dressItemInfo.isFragment()) {
            mAssistName.setText(((DressFragmentItemInfo) dressItemInfo).getFragmentName());
        } else {
            mAssistName.setText(dressItemInfo.getName());
        }
        // Shows the owned fragment count and the count needed to compound only when the count is
        // nonzero and the item was not opened from the fragment list.
        if(dressItemInfo.getFragmentNumber()!=0 && !dressItemInfo.getIsFromFragmentList()) {
            mFragmentNumber.setVisibility(View.VISIBLE);
            mFragmentNumber.setText(getString(R.string.avatar_change_check_fragment_numer, dressItemInfo.getFragmentNumber(), dressItemInfo.getNumberOfCompound()));
        }else{
            mFragmentNumber.setVisibility(View.GONE);
        }
        //绑定数据：等级，碎片合成内容，名称
        mLevel.setImageResource(AssistLevelUtil.getLevelResId(dressItemInfo.getLevel()));
        // A fragment item shows the pieces background and the needed-count text, and hides the
        // fashion value.
        if (dressItemInfo.isFragment()) {
            piecesBgView.setVisibility(View.VISIBLE);
            mAssistNumber.setText(getString(R.string.gift_box_patch_need, dressItemInfo.getNumberOfCompound(), dressItemInfo.getName()));
            mFashionNumber.setVisibility(View.GONE);
        } else {
            piecesBgView.setVisibility(View.GONE);
            // For other items, when the fragment row is visible the owned count goes in
            // mAssistNumber. Otherwise the owned count takes over the fragment row and
            // mAssistNumber becomes INVISIBLE, keeping its space. Example: fragment number 0 hid
            // the row above, so the row is reused here.
            if(mFragmentNumber.getVisibility()!=View.GONE) {
                mAssistNumber.setVisibility(View.VISIBLE);
                mAssistNumber.setText(getString(R.string.avatar_change_check_assist_numer, dressItemInfo.getNumber()));
            }else{
                mFragmentNumber.setVisibility(View.VISIBLE);
                mAssistNumber.setVisibility(View.INVISIBLE);
                mFragmentNumber.setText(getString(R.string.avatar_change_check_assist_numer, dressItemInfo.getNumber()));
            }
            mFashionNumber.setVisibility(View.VISIBLE);
            // Fashion value is formatted by NumberUtil with the view's context.
            mFashionNumber.setText(getString(R.string.dress_fashion_numb_str, NumberUtil.formatNumber(mFashionNumber.getContext(), dressItemInfo.getFashion())));
        }

        //幻灯片与实际资源转换判断
        FragmentActivity mActivity = provideActivity();
        // Also checks isDestroyed, so no lookups or loads start for a torn-down activity; when not
        // live, no preview load is started.
        boolean isLive = mActivity != null && !mActivity.isFinishing() && !mActivity.isDestroyed();
        if (isLive) {
            // The loading view stays visible until a success or failure callback hides it.
            loadingView.setVisibility(View.VISIBLE);
            // Looks up the item's effect info in memory by item id; with no entry or no effect,
            // the plain thumbnail is loaded instead.
            BaseAssistInfo baseAssistInfo = CosPlayMemoryDataExtManager.ins().findItem(mActivity, dressItemInfo.getItemId());
            //需要加载资源文件
            if (baseAssistInfo != null && baseAssistInfo.hasEffect()) {
                // A new resource manager for each bind.
                CosPlayEffectResourceManager mResourceManager = new CosPlayEffectResourceManager(true);
                BaseResourceManager.IResourcedLoadListener mResourceLoadListener = new BaseResourceManager.IResourcedLoadListener() {
                    @Override
                    public void onNativeResourceFileSuccess(String key, File resourceFile) {
                        // A local file was found: record its path as the preview and build the
                        // animation.
                        loadingView.setVisibility(View.GONE);
                        baseAssistInfo.setResourcePreviewPath(resourceFile.getAbsolutePath());
                        showAnimation(baseAssistInfo);
                    }

                    @Override
                    public void onNetResourceDownloadSuccess(String key, File resourceFile, boolean isUpzip) {
                        // Same result after a network download.
                        loadingView.setVisibility(View.GONE);
                        baseAssistInfo.setResourcePreviewPath(resourceFile.getAbsolutePath());
                        showAnimation(baseAssistInfo);
                    }

                    // False until the first download failure; the retry passes this same listener,
                    // so the second failure sees true.
                    private boolean retried;

                    @Override
                    public void onNetResourceDownloadFailed(String key, String error) {
                        // On download failure it retries once with the same arguments while the
                        // dialog is showing; if that also fails, the spinner is cleared.
                        if (!isShowing()) return;
                        if (retried) {
                            loadingView.setVisibility(View.GONE);
                            return;
                        }
                        retried = true;
                        // The retry repeats the first request exactly, with this listener.
                        mResourceManager.getResourceFileById(String.valueOf(baseAssistInfo.getItemId()), baseAssistInfo.getResourcePreviewUrl(),
                                baseAssistInfo.getEffectType(), this, 0, "dress", "normal");
                    }

                    @Override
                    public void onResourceStartDownload(String key) {
                    }

                    @Override
                    public void onNativeResourceFileFailed(String key) {
                    }
                };
                mResourceManager.getResourceFileById(String.valueOf(baseAssistInfo.getItemId()), baseAssistInfo.getResourcePreviewUrl(),
                        baseAssistInfo.getEffectType(), mResourceLoadListener, 0, "dress", "normal");
            } else {
                // Items without an effect show their thumbnail in mCosPlayView.
                ImageLoader.ins().displayImage(dressItemInfo.getThumbnailUrl(), mCosPlayView, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        // Each outcome hides the loading view, but results are ignored once the
                        // dialog is detached or when the URI no longer matches the current item's
                        // thumbnail URL.
                        if (!isShowing() || !TextUtils.equals(imageUri, dressItemInfo.getThumbnailUrl())) return;
                        loadingView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                        if (!isShowing() || !TextUtils.equals(imageUri, dressItemInfo.getThumbnailUrl())) return;
                        loadingView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        if (!isShowing() || !TextUtils.equals(imageUri, dressItemInfo.getThumbnailUrl())) return;
                        loadingView.setVisibility(View.GONE);
                    }
                });
            }
        }
    }

    /**
     * 功能描述：展示效果动画
     */
    private void showAnimation(final BaseAssistInfo baseAssistInfo) {
        // Skips building when the dialog is no longer attached, for example after a late resource
        // callback.
        if (!isShowing()) return;
        // Builds the animation from the stored preview file; the callback plays it, looping since
        // bindViews enabled looping, and makes the view visible.
        LottieCosPlayAnimationManager.ins().generateCosPlayAnim(baseAssistInfo.getItemId(),
                new File(baseAssistInfo.getResourcePreviewPath()), baseAssistInfo.getEffectType(), true,
                new LottieAnimationManager.AnimationGenerateCallback<AbsLottieAnimationEntity>() {
                    @Override
                    public void onBuildFinished(AbsLottieAnimationEntity data) {
                        animationView.prepareAndPlayAnimation(data);
                        animationView.setVisibility(View.VISIBLE);
                    }
                });
    }
}
