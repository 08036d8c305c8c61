/*
 * Shows a full-screen dialog when a headset is plugged in, with a page for picking the headset
 * type and then, in one case, a welcome page, and saves the choices through MediaInfoUtils.
 * processHeadsetIn passes this object to a DialogHint, and the show() override runs showDialog(),
 * which builds the AlertDialog and lets pageChange fill in the page named by the page field.
 * Clicks reach onBaseClick, which updates view tags and colors, saves settings and calls
 * pageChange to move on, or calls close(). The dialog, its activity, the hint and page are shared
 * state that close() resets, and processHeadsetOut goes straight to close().
 */
package com.pelnoren.chunk.controller.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.common.event.EventProxy;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.utils.ActivityStack;
import com.pelnoren.chunk.app.utils.MediaInfoUtils;
import com.pelnoren.chunk.app.utils.ToastUtils;
import com.pelnoren.chunk.controller.activity.logo.GuidePageActivity;
import com.pelnoren.chunk.controller.activity.logo.LogoActivity;
import com.pelnoren.chunk.controller.activity.webintent.jsweb.view.activity.MainWebActivity;
import com.pelnoren.party.R;

import java.lang.ref.WeakReference;

/**
 * <p>
 * 耳机入ear  dialog 弹窗管理
 * </p>
 */

public class HeadsetDialog extends OnBaseClickListener implements DialogHint.BizarreTypeDialog, DialogHint.AutoPriorityProvider {

    /**
     * Values of page after pageChange has run: PAGE_TYPE while the type page is shown, PAGE_TIP
     * while the welcome page is shown. pageChange switches on the literals 0, 1 and 2, so these
     * values must stay equal to those cases.
     */
    private final int PAGE_TYPE = 0x1;
    private final int PAGE_TIP = 0x2;


    private AlertDialog mDialog;
    /**
     * Held weakly so the dialog state does not keep the activity from being garbage collected. It
     * is set per dialog and cleared by close(), and provideActivity prefers it over the activity
     * stack.
     */
    private WeakReference<Activity> mDialogDependentActivity;

    /**
     * Step counter: 0 means nothing built yet, and each pageChange call moves it one step (0 to
     * PAGE_TYPE to PAGE_TIP) or, from PAGE_TIP, closes the dialog.
     */
    private int page;
    /**
     * Stored as view tags on the two type rows. onBaseClick compares those tags against the
     * literal 1, so TAG_SELECTED must stay 1.
     */
    private final int TAG_SELECTED = 1;
    private final int TAG_UNSELECTED = 0;

    /**
     * Created lazily on the first headset-in event and kept until close() clears it, so repeated
     * events while the dialog is up reuse one hint.
     */
    private DialogHint hint;

    public void processHeadsetIn() {
        // The logo and guide screens are skipped, so no dialog is ever started while one of them
        // is on top of the stack.
        Activity top = ActivityStack.getTop();
        if (top instanceof LogoActivity || top instanceof GuidePageActivity) {
            //不对该类界面进行处理
        } else {
            if (hint == null) hint = DialogHint.make(this);
            hint.show();
        }

    }

    public void processHeadsetOut() {
        close();
    }

    private void showDialog() {
        System.out.println("HeadsetDialog.processHeadsetIn" +
                "  showHeadsetIn = " + MediaInfoUtils.ins().isShowHeadsetIn() +
                " , isShowByPlatform = " + MediaInfoUtils.ins().isShowByPlatform() +
                " , headsetType " + MediaInfoUtils.ins().getHeadsetType() +
                " , page " + page);

        // Both MediaInfoUtils flags must be true to show anything. If either is false, a dialog
        // that is already open is closed instead.
        if (MediaInfoUtils.ins().isShowHeadsetIn() && MediaInfoUtils.ins().isShowByPlatform()) {

            // Only a dialog on the type page blocks a rebuild. With page 0 a fresh type page is
            // built, and with PAGE_TIP the new dialog reaches pageChange case 2 and is closed
            // there.
            if (page != PAGE_TYPE) {
                //先关闭之前显示的Dialog
                if (mDialog != null && mDialog.isShowing()) {
                    System.out.println("HeadsetDialog.processHeadsetIn  关闭已显示");
                    mDialog.dismiss();
                }

                // provideActivity runs before the weak reference is replaced. It therefore returns
                // the activity kept from the previous dialog if one is still set, else the top of
                // the activity stack.
                Activity dependentActivity = provideActivity();
                mDialogDependentActivity = new WeakReference<>(dependentActivity);
                mDialog = new AlertDialog.Builder(dependentActivity, R.style.theme_dialog_headset).create();
                // Android requires window features to be requested before content is added, so
                // this must come before the setContentView below.
                mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                if (mDialog.getWindow() != null)
                    mDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
                // The dialog is shown first because AlertDialog installs its own layout when it is
                // first shown. Setting the size and content view on the window afterwards replaces
                // that layout with the headset layout at full screen.
                mDialog.show();
                WindowManager.LayoutParams attributes = mDialog.getWindow().getAttributes();
                attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
                attributes.height = WindowManager.LayoutParams.MATCH_PARENT;
                mDialog.getWindow().setAttributes(attributes);
                mDialog.getWindow().setContentView(R.layout.layout_headset_dialog);
                mDialog.setCanceledOnTouchOutside(true);

                mDialog.setCancelable(true);
                mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // A cancel from a dialog that has since been replaced by a newer one is
                        // ignored, so only the current dialog can trigger close().
                        if (dialog == mDialog) close();
                    }
                });
                mDialog.getWindow().getDecorView().findViewById(R.id.ll_close).setOnClickListener(this);
                // page is 0 here after a close(), so this draws the type page and sets page to
                // PAGE_TYPE.
                pageChange();
            }
        } else {
            close();
        }
    }

    /**
     * page 的切换
     */
    private void pageChange() {
        Window window = mDialog.getWindow();
        if (window != null) {
            switch (page) {
                // Resets every control on the type page to its unselected look, so a rebuilt
                // dialog never keeps an earlier choice.
                case 0: {  //类型选择页面
                    View view = window.getDecorView();
                    if (view != null) {
                        page = PAGE_TYPE;
                        View mVTypeHC = view.findViewById(R.id.rl_headset_mc);
                        View mVTypeOther = view.findViewById(R.id.rl_headset_other);
                        mVTypeHC.setTag(TAG_UNSELECTED);
                        mVTypeOther.setTag(TAG_UNSELECTED);

                        mVTypeHC.setOnClickListener(this);
                        mVTypeOther.setOnClickListener(this);

                        view.findViewById(R.id.iv_check_mc).setVisibility(View.GONE);                                  //typeCheck
                        view.findViewById(R.id.iv_check_other).setVisibility(View.GONE);

                        mVTypeHC.setBackgroundResource(R.drawable.shape_headset_type_unselected);   //typeBg
                        mVTypeOther.setBackgroundResource(R.drawable.shape_headset_type_unselected);

                        BaseTextView btvBuy = ((BaseTextView) view.findViewById(R.id.btv_mc_buy));  //typeBuyText
                        btvBuy.setOnClickListener(this);
                        btvBuy.setTextColor(provideActivity().getResources().getColor(R.color.white));
                        btvBuy.setBackgroundResource(R.drawable.headset_gradient_buy_bg_unselected);

                        view.findViewById(R.id.iv_headset_hc).setEnabled(false);                                       //typeHeadset
                        view.findViewById(R.id.iv_headset_other).setEnabled(false);

                        ((BaseTextView) view.findViewById(R.id.btv_mc_name)).setTextColor(provideActivity().getResources().getColor(R.color.default_gray));             //typeText
                        ((BaseTextView) view.findViewById(R.id.btv_other_name)).setTextColor(provideActivity().getResources().getColor(R.color.default_gray));


                        View mVBgType = view.findViewById(R.id.iv_sing);
                        View mVBgWelcome = view.findViewById(R.id.iv_we_know);
                        mVBgType.setVisibility(View.VISIBLE);
                        mVBgWelcome.setVisibility(View.GONE);
                        view.findViewById(R.id.ll_mic_type).setVisibility(View.VISIBLE);

                        view.findViewById(R.id.iv_tip).setVisibility(View.VISIBLE);

                        View mBtvComplete = view.findViewById(R.id.btv_complete);
                        // The string resource id serves as a tag naming the action. onBaseClick
                        // checks it to tell a type-page "complete" apart from any other press.
                        mBtvComplete.setTag(R.string.headset_in_type_complete);
                        mBtvComplete.setOnClickListener(this);

                        view.findViewById(R.id.ll_no_tips).setVisibility(View.VISIBLE);
                        ImageView mVNoTip = view.findViewById(R.id.iv_no_tip);
                        mVNoTip.setImageResource(R.drawable.microphone_transparent_hook);
                        // The drawable id doubles as the checkbox state. The transparent hook
                        // means tips stay on, and the btv_complete handler saves showHeadsetIn as
                        // true only while this tag is the transparent hook.
                        mVNoTip.setTag(R.drawable.microphone_transparent_hook);
                        mVNoTip.setOnClickListener(this);
                    }
                }
                break;
                // Reached when page is PAGE_TYPE. It swaps the type controls for the welcome art
                // and button and records through setShowWelcome that the welcome page was shown.
                case 1: {  //欢迎页面
                    View view = window.getDecorView();
                    if (view != null) {
                        page = PAGE_TIP;
                        View mVBgType = view.findViewById(R.id.iv_sing);
                        View mVBgWelcome = view.findViewById(R.id.iv_we_know);
                        mVBgType.setVisibility(View.GONE);
                        mVBgWelcome.setVisibility(View.VISIBLE);
                        view.findViewById(R.id.ll_mic_type).setVisibility(View.GONE);

                        view.findViewById(R.id.iv_tip).setVisibility(View.GONE);

                        View mBtvWelcome = view.findViewById(R.id.btv_welcome);
                        mBtvWelcome.setTag(R.string.headset_in_welcome);
                        mBtvWelcome.setOnClickListener(this);

                        view.findViewById(R.id.ll_no_tips).setVisibility(View.INVISIBLE);
                        MediaInfoUtils.ins().setShowWelcome();
                    }
                }
                break;
                // Reached when page is PAGE_TIP, so the next step after the welcome page, or after
                // a complete that skips it, closes the dialog.
                case 2:
                    close();
                    break;
            }
        }
    }

    /**
     * Tears down the dialog state and sends event 46, but only if a dialog exists. page returns to
     * 0 in every case, so the next showDialog starts at the type page.
     */
    private void close() {
        if (mDialog != null) {
            EventProxy.notifyEvent(46);
            if (mDialog.isShowing()) {
                // dismiss can throw IllegalArgumentException when the window is no longer
                // attached, for example after its activity has gone. The exception is caught so
                // that the fields below are still cleared.
                try {
                    mDialog.dismiss();
                } catch (IllegalArgumentException e) {
                    //AlertDialog dialog  java.lang.IllegalArgumentException: View=DecorView@2dd15ff[] not attached to window manager
                }
            }
            mDialogDependentActivity = null;
            mDialog = null;
            hint = null;
        }
        page = 0;
    }

    @Override
    public void onBaseClick(View v) {
        switch (v.getId()) {
            // Marks the first type as chosen with tag 1 and clears the other row's tag. The
            // btv_complete and ll_close handlers read these tags later to learn the choice.
            case R.id.rl_headset_mc://麦克人声后处理
            {
                Window window = mDialog.getWindow();
                if (window != null) {
                    View view = window.getDecorView();
                    if (view != null) {
                        View mVTypeHC = view.findViewById(R.id.rl_headset_mc);
                        mVTypeHC.setBackgroundResource(R.drawable.shape_headset_type_selected);
                        View mVTypeOther = view.findViewById(R.id.rl_headset_other);
                        mVTypeOther.setBackgroundResource(R.drawable.shape_headset_type_unselected);
                        mVTypeHC.setTag(TAG_SELECTED);
                        mVTypeOther.setTag(TAG_UNSELECTED);

                        view.findViewById(R.id.iv_check_mc).setVisibility(View.VISIBLE);                                  //typeCheck
                        view.findViewById(R.id.iv_check_other).setVisibility(View.GONE);

                        BaseTextView btvBuy = ((BaseTextView) view.findViewById(R.id.btv_mc_buy));  //typeBuyText
                        // Adds the click listener only if the button has none, so the buy button
                        // keeps a single listener.
                        if (!btvBuy.hasOnClickListeners())
                            btvBuy.setOnClickListener(this);

                        view.findViewById(R.id.iv_headset_hc).setEnabled(true);                                         //typeHeadset
                        view.findViewById(R.id.iv_headset_other).setEnabled(false);

                        btvBuy.setTextColor(Color.parseColor("#ff594d"));
                        btvBuy.setBackgroundResource(R.drawable.headset_gradient_buy_bg_selected);

                        ((BaseTextView) view.findViewById(R.id.btv_mc_name)).setTextColor(provideActivity().getResources().getColor(R.color.white));
                        ((BaseTextView) view.findViewById(R.id.btv_other_name)).setTextColor(provideActivity().getResources().getColor(R.color.default_gray));
                    }
                }
            }
            break;
            case R.id.rl_headset_other: //其他耳机
            {
                Window window = mDialog.getWindow();
                if (window != null) {
                    View view = window.getDecorView();
                    if (view != null) {
                        View mVTypeHC = view.findViewById(R.id.rl_headset_mc);
                        mVTypeHC.setBackgroundResource(R.drawable.shape_headset_type_unselected);
                        View mVTypeOther = view.findViewById(R.id.rl_headset_other);
                        mVTypeOther.setBackgroundResource(R.drawable.shape_headset_type_selected);
                        mVTypeHC.setTag(TAG_UNSELECTED);
                        mVTypeOther.setTag(TAG_SELECTED);

                        view.findViewById(R.id.iv_check_mc).setVisibility(View.GONE);                                  //typeCheck
                        view.findViewById(R.id.iv_check_other).setVisibility(View.VISIBLE);

                        view.findViewById(R.id.iv_headset_hc).setEnabled(false);                                       //typeHeadset
                        view.findViewById(R.id.iv_headset_other).setEnabled(true);

                        BaseTextView btvBuy = ((BaseTextView) view.findViewById(R.id.btv_mc_buy));  //typeBuyText
                        btvBuy.setTextColor(provideActivity().getResources().getColor(R.color.white));
                        btvBuy.setBackgroundResource(R.drawable.headset_gradient_buy_bg_unselected);

                        ((BaseTextView) view.findViewById(R.id.btv_mc_name)).setTextColor(provideActivity().getResources().getColor(R.color.default_gray));        //typeText
                        ((BaseTextView) view.findViewById(R.id.btv_other_name)).setTextColor(provideActivity().getResources().getColor(R.color.white));
                    }
                }
            }
            break;
            // From the type page, a choice is required; with none chosen, a toast appears and the
            // break leaves the switch before pageChange. Example: choosing the other type gives
            // HEADSET_OTHER, which is not HEADSET_PELNOREN, so page becomes PAGE_TIP and
            // pageChange closes the dialog. The welcome page follows only when isShowWelcome() is
            // true and the type is HEADSET_PELNOREN.
            case R.id.btv_complete:
                Window window = mDialog.getWindow();
                if (window != null) {
                    View view = window.getDecorView();
                    if (view != null) {
                        int tag = (int) v.getTag();
                        if (tag == R.string.headset_in_type_complete) {
                            boolean isHc = (int) view.findViewById(R.id.rl_headset_mc).getTag() == 1;
                            boolean isOther = (int) view.findViewById(R.id.rl_headset_other).getTag() == 1;

                            if (isHc || isOther) {
                                MediaInfoUtils.ins().setShowHeadsetIn((int) mDialog.getWindow().getDecorView().findViewById(R.id.iv_no_tip).getTag() == R.drawable.microphone_transparent_hook);
                                MediaInfoUtils.ins().setHeadsetType(isOther ? MediaInfoUtils.HEADSET_OTHER : MediaInfoUtils.HEADSET_PELNOREN);
                                if (!MediaInfoUtils.ins().isShowWelcome() || MediaInfoUtils.ins().getHeadsetType() != MediaInfoUtils.HEADSET_PELNOREN) {
                                    page = PAGE_TIP;
                                }
                            } else {
                                ToastUtils.showText(R.string.headset_in_type_no_select);
                                break;
                            }
                        }
                        pageChange();
                    }
                }
                break;
            // page is PAGE_TIP on the welcome page, so this pageChange closes the dialog.
            case R.id.btv_welcome:
                pageChange();
                break;

            // Closing without choosing a type saves HEADSET_OTHER as the headset type. The row
            // tags read here are those set when the type page was built.
            case R.id.ll_close:
                boolean isHc = (int) mDialog.getWindow().getDecorView().findViewById(R.id.rl_headset_mc).getTag() == 1;
                boolean isOther = (int) mDialog.getWindow().getDecorView().findViewById(R.id.rl_headset_other).getTag() == 1;
                if (!isHc && !isOther) {
                    MediaInfoUtils.ins().setHeadsetType(MediaInfoUtils.HEADSET_OTHER);
                }
                close();
                break;

            // Opens the purchase page from MediaInfoUtils in the dialog's activity, then closes
            // the dialog.
            case R.id.btv_mc_buy:
                MainWebActivity.openPage(provideActivity(), MediaInfoUtils.ins().getBuyMicrophoneUrl());
                this.close();
                break;
            // Toggles the tip checkbox between its two drawables, keeping the tag and the image
            // the same.
            case R.id.iv_no_tip:
                int tag = (int) v.getTag();
                if (tag == R.drawable.microphone_transparent_hook) {
                    v.setTag(R.drawable.microphone_white_hook);
                    ((ImageView) v).setImageResource(R.drawable.microphone_white_hook);
                } else {
                    v.setTag(R.drawable.microphone_transparent_hook);
                    ((ImageView) v).setImageResource(R.drawable.microphone_transparent_hook);
                }
                break;
        }
    }

    @Override
    public void show() {
        showDialog();
    }

    @Override
    public void dismiss() {
        close();
    }

    @Override
    public boolean isShowing() {
        return false;
    }

    @Override
    public Activity provideActivity() {
        // Returns the activity of the current dialog while one has been built. That may be null
        // once the weak reference is cleared, and otherwise the top of the activity stack.
        return (mDialogDependentActivity == null) ? ActivityStack.getTop() : mDialogDependentActivity.get();
    }

    @Override
    public int providePriority() {
        // Fixed priority of 200, given to DialogHint through AutoPriorityProvider.
        return 200;
    }
}
