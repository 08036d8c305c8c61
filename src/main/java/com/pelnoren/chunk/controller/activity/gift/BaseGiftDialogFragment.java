/*
 * Base class for the gift, package and shop dialogs. Static factories create a concrete dialog and
 * place its anchor at the center of a source rectangle. They set the style and make it cancelable,
 * then hand it to DialogHint to show. Each instance holds its activity weakly, and show() uses
 * that activity to reach the FragmentManager. inAnimator fades the root in and then grows the
 * content view. outAnimator shrinks the content toward a screen point while the root fades, then
 * dismisses; the isAnimatorComplete flag stops this from starting twice.
 */
package com.pelnoren.chunk.controller.activity.gift;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.pelnoren.chunk.analysis.BehaviorManager;
import com.pelnoren.chunk.app.base.BaseDialogFragment;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.model.gift.DressInfo;
import com.pelnoren.chunk.model.gift.GiveInfo;
import com.pelnoren.chunk.model.gift.NoviceInfo;
import com.pelnoren.chunk.model.gift.PackageInfo;
import com.pelnoren.chunk.model.home.CheckInInfo;
import com.pelnoren.party.R;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;
import java.lang.ref.WeakReference;

public abstract class BaseGiftDialogFragment extends BaseDialogFragment implements DialogHint.BizarreTypeDialog, DialogHint.AutoPriorityProvider, DialogInterface.OnKeyListener {

    /**
     * This is a weak reference, set through setActivity or a subclass setter, and it must be set
     * before show(). After the activity is collected, show() does nothing and provideActivity()
     * returns null.
     */
    protected WeakReference<FragmentActivity> mActivity;
    public interface IGiftBuyStateListener{
        void onBuySucceed();
    }

    /**
     * x, y, width and height describe the source rectangle on screen. The dialog is anchored at
     * its center; for example, x=100 and width=60 give screenX=130. The method returns null when
     * packageInfo is null, when type has no case (RETURN included), or when the matching info is
     * null. itemType goes to the give and novice dialogs, and id goes to the shop dialog.
     */
    public static BaseGiftDialogFragment showDialog(FragmentActivity activity, PackageInfo packageInfo, int x, int y, int width, int height, int itemType, int id, int type,String styleType ,IGiftBuyStateListener iGiftBuyStateListener,String dialogStyle) {
        BaseGiftDialogFragment fragment = null;
        if (packageInfo == null) {
            return fragment;
        }
        int screenX = x + (width >> 1);
        int screenY = y + (height >> 1);
        switch (type) {
            case ShowDialog.GIVE:
                GiveInfo giveInfo = packageInfo.getGiveInfo();
                if (giveInfo != null) {
                    // The give and novice cases close any visible home popup first; the shop case
                    // does not.
                    HomePopupDialogFragment.dismissIfAnyInstanceShowing();
                    GiftPackageDialogFragment giftPackageDialogFragment = new GiftPackageDialogFragment();
                    fragment = giftPackageDialogFragment;
                    giftPackageDialogFragment.setActivity(activity,iGiftBuyStateListener);
                    giftPackageDialogFragment.init(packageInfo.getCurrencySymbol(),packageInfo.getPayVendors(), giveInfo, screenX, screenY, styleType, itemType);
                    giftPackageDialogFragment.setStyle(DialogFragment.STYLE_NO_FRAME, R.style.CustomDialogFragment);
                    giftPackageDialogFragment.setCancelable(true);
                    DialogHint.make(fragment).show();
                    // Only the give and novice cases record an openPack event, tagged with the
                    // dialog style and the case name.
                    BehaviorManager.ins().openPack(dialogStyle,"give");
                }
                break;
            case ShowDialog.NOVICE:
                NoviceInfo noviceInfo = packageInfo.getNoviceInfo();
                if (noviceInfo != null) {
                    HomePopupDialogFragment.dismissIfAnyInstanceShowing();
                    NewcomerPackageDialogFragment newcomerPackageDialogFragment = new NewcomerPackageDialogFragment();
                    fragment = newcomerPackageDialogFragment;
                    newcomerPackageDialogFragment.setActivity(activity,iGiftBuyStateListener);
                    newcomerPackageDialogFragment.init(packageInfo.getCurrencySymbol(),packageInfo.getPayVendors(), noviceInfo, screenX, screenY, styleType, itemType);
                    newcomerPackageDialogFragment.setStyle(DialogFragment.STYLE_NO_FRAME, R.style.CustomDialogFragment);
                    newcomerPackageDialogFragment.setCancelable(true);
                    DialogHint.make(fragment).show();
                    BehaviorManager.ins().openPack(dialogStyle,"novice");

                }
                break;
            case ShowDialog.SHOP:
                DressInfo dressInfo = packageInfo.getDressInfo();
                if (dressInfo != null) {
                    GarmentShopDialogFragment garmentShopDialogFragment = new GarmentShopDialogFragment();
                    fragment = garmentShopDialogFragment;
                    garmentShopDialogFragment.setActivity(activity);
                    garmentShopDialogFragment.init(packageInfo.getCurrencySymbol(),packageInfo.getPayVendors(), dressInfo, screenX, screenY, styleType, id);
                    garmentShopDialogFragment.setStyle(DialogFragment.STYLE_NO_FRAME, R.style.CustomDialogFragment);
                    garmentShopDialogFragment.setCancelable(true);
                    DialogHint.make(fragment).show();

                }
                break;
        }
        return fragment;
    }

    /**
     * Sets up a dialog like the SHOP case of showDialog, but marks it as opened from a room,
     * records no event and returns nothing. A null packageInfo or null DressInfo shows nothing.
     */
    public static void showFashionShopDialog(FragmentActivity activity, PackageInfo packageInfo, int x, int y, int width, int height, int id, String styleType) {
        if (packageInfo == null) {
            return;
        }
        int screenX = x + (width >> 1);
        int screenY = y + (height >> 1);
        DressInfo dressInfo = packageInfo.getDressInfo();
        if (dressInfo != null) {
            GarmentShopDialogFragment garmentShopDialogFragment = new GarmentShopDialogFragment();
            garmentShopDialogFragment.setActivity(activity);
            garmentShopDialogFragment.init(packageInfo.getCurrencySymbol(),packageInfo.getPayVendors(), dressInfo, screenX, screenY, styleType, id);
            garmentShopDialogFragment.setStyle(DialogFragment.STYLE_NO_FRAME, R.style.CustomDialogFragment);
            garmentShopDialogFragment.setCancelable(true);
            garmentShopDialogFragment.isFromRoom(true);
            DialogHint.make(garmentShopDialogFragment).show();
        }
    }

    /**
     * Always returns a configured instance, but shows it only when no other
     * HomePopupDialogFragment is showing. The auto-show time is recorded only when the popup is
     * actually shown. Otherwise the caller gets an instance that is never shown.
     */
    public static HomePopupDialogFragment showSignInDialog(FragmentActivity activity,  int x, int y, int width, int height, CheckInInfo checkInInfo) {
        HomePopupDialogFragment homePopupDialogFragment = new HomePopupDialogFragment();
        int screenX = x + (width >> 1);
        int screenY = y + (height >> 1);
        homePopupDialogFragment.setActivity(activity);
        homePopupDialogFragment.init(screenX,screenY);
        homePopupDialogFragment.setStyle(DialogFragment.STYLE_NO_FRAME, R.style.CustomDialogFragment);
        homePopupDialogFragment.setCancelable(true);
        homePopupDialogFragment.setCheckInfo(checkInInfo);
        if(!HomePopupDialogFragment.isAnyInstanceShowing()) {
            DialogHint.make(homePopupDialogFragment).show();
            BaseUserConfig.ins().setHomePopupAutoShowTime();
        }
        return  homePopupDialogFragment;
    }

    void setActivity(FragmentActivity activity) {
        this.mActivity = new WeakReference<>(activity);
    }

    /**
     * Entry animation without making the root clickable.
     */
    void inAnimator(final View rootView, final View control, final float alpha) {
        inAnimator(rootView, control, alpha, false, null);
    }

    /**
     * The root fades from 0 to the target alpha over 300 ms. The content view then becomes visible
     * and scales from 0 to 1 on both axes over 350 ms. The root gets its click listener only after
     * the scale ends or any stage is cancelled, and only if rootViewClickAble is set and rootView
     * is non-null. This way an early tap on the background cannot dismiss the dialog during the
     * entry.
     */
    void inAnimator(final View rootView, final View control, final float alpha, boolean rootViewClickAble, final OnBaseClickListener onBaseClickListener) {
        ObjectAnimator rootAlpha = ObjectAnimator.ofFloat(rootView, "alpha", 0, alpha);
        rootAlpha.setDuration(300);
        rootAlpha.setInterpolator(new AccelerateInterpolator());
        rootAlpha.start();
        // The listener is attached after start(), but only the end and cancel callbacks matter,
        // and those arrive on later frames.
        rootAlpha.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                // If the fade is cancelled, the content view is never scaled in; only the root
                // listener is attached.
                if(rootViewClickAble && rootView != null) {
                    rootView.setOnClickListener(onBaseClickListener);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The view is made visible here, just as its scale starts at 0, so it seems to
                // grow out of nothing rather than pop in.
                control.setVisibility(View.VISIBLE);
                AnimatorSet animatorSet = new AnimatorSet();
                ObjectAnimator scaleX = ObjectAnimator.ofFloat(control, "scaleX", 0, 1);
                ObjectAnimator scaleY = ObjectAnimator.ofFloat(control, "scaleY", 0, 1);
                animatorSet.setDuration(350);
                animatorSet.setInterpolator(new DecelerateInterpolator());
                animatorSet.play(scaleX).with(scaleY);
                animatorSet.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationCancel(Animator animation) {
                        super.onAnimationCancel(animation);
                        if(rootViewClickAble && rootView != null) {
                            rootView.setOnClickListener(onBaseClickListener);
                        }
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        if(rootViewClickAble && rootView != null) {
                            rootView.setOnClickListener(onBaseClickListener);
                        }
                    }
                });
                animatorSet.start();
            }
        });
    }

    /**
     * True while no exit animation is running. outAnimator clears it when it starts, and the
     * animation's end sets it back.
     */
    private boolean isAnimatorComplete = true;

    /**
     * Closes at once, with no exit animation.
     */
    void outAnimator() {
        dismiss();

    }

    /**
     * x and y are the screen point that the content shrinks toward. Nothing happens when either
     * view is null or an exit animation is already running.
     */
    void outAnimator(final View rootView, final View control, int x, int y) {
        if (rootView == null || control == null || !isAnimatorComplete) {
            return;
        }
        isAnimatorComplete = false;
        control.setVisibility(View.VISIBLE);
        // An UNSPECIFIED spec measures the content at its desired size, so its center can serve as
        // the pivot even before a layout pass.
        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        control.measure(w, h);
        int centerX = control.getMeasuredWidth() / 2;
        int centerY = control.getMeasuredHeight() / 2;
        control.setPivotX(centerX);
        control.setPivotY(centerY);
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(control, "scaleX", 1, 0);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(control, "scaleY", 1, 0);

        int[] location = new int[2];
        control.getLocationOnScreen(location);
        // The translation ends with the content's center on the target point. For example, a
        // 100x80 view at screen position (200,400) has its center at (250,440). For a target of
        // (50,900), it moves by -200 in x and +460 in y.
        int controlCenterX = location[0] + centerX;
        int controlCenterY = location[1] + centerY;
        ObjectAnimator translationX = ObjectAnimator.ofFloat(control, "translationX", 0, x - controlCenterX);
        ObjectAnimator translationY = ObjectAnimator.ofFloat(control, "translationY", 0, y - controlCenterY);
        ObjectAnimator rootAlpha = ObjectAnimator.ofFloat(rootView, "alpha", 1, 0);
        animatorSet.setDuration(350);
        animatorSet.setInterpolator(new DecelerateInterpolator());
        animatorSet.play(scaleX).with(scaleY).with(translationX).with(translationY).with(rootAlpha);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                isAnimatorComplete = true;
                // Alpha is held at 0 so the root stays hidden until the dismissal takes effect.
                rootView.setAlpha(0);
                BaseGiftDialogFragment.this.dismiss();
            }
        });
        animatorSet.start();
    }

    /**
     * Tracks only this class's own show() and dismiss() calls, and isShowing() returns it.
     */
    private boolean showing = false;

    @Override
    public void show() {
        if (null != mActivity.get()) {
            FragmentActivity activity = mActivity.get();
            if (activity != null) {
                FragmentManager supportFragmentManager = activity.getSupportFragmentManager();
                showing = true;
                // Shown with an empty tag in the activity's support FragmentManager.
                super.show(supportFragmentManager, "");
            }
        }
    }

    @Override
    public void dismiss() {
        try {
            // The flag is cleared before dismissing, so isShowing() reports false even if
            // dismissal throws. dismissAllowingStateLoss allows a dismissal after the activity's
            // state was saved, and any exception is ignored.
            showing = false;
            super.dismissAllowingStateLoss();
        } catch (Exception e) {
        }
    }

    @Override
    public boolean isShowing() {
        return showing;
    }

    @Override
    public Activity provideActivity() {
        return mActivity.get();
    }

    /**
     * Every subclass reports the fixed priority 150 unless it overrides this method.
     */
    @Override
    public int providePriority() {
        return 150;
    }

    /**
     * Values for showDialog's type argument. RETURN has no case there, so passing it returns null.
     */
    public interface ShowDialog {
        int GIVE = 0;
        int NOVICE = 1;
        int SHOP = 2;
        int RETURN = 3;//召回


        @Target({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER, ElementType.LOCAL_VARIABLE})
        @interface ShowDialogDef {
        }
    }
}
