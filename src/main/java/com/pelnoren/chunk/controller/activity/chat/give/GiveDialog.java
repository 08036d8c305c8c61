/*
 * Shows a gift offer for a friend in a dialog, lets the user write a message, and submits the give
 * through GiveModel, then sends the matching chat message and opens the chat screen. The static
 * show builds the fragment, stores the activity, friend and give through set, then passes it to
 * DialogHint.make and shows the result. onViewCreated fills the card from the give and wires
 * clicks. The send click starts the request, and the model answers through requestGiveSuccess or
 * requestGiveFailed. On success the coin balance is updated and a limited-time or normal give
 * message is sent; when sending finishes, ChatActivity opens and the dialog closes.
 */
package com.pelnoren.chunk.controller.activity.chat.give;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.pelnoren.chunk.app.base.BaseApplication;
import com.pelnoren.chunk.app.base.BaseDialogFragment;
import com.pelnoren.chunk.app.base.BaseEditText;
import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.im.IMManagerParty;
import com.pelnoren.chunk.app.im.MessageBackstageOperator;
import com.pelnoren.chunk.app.im.message.PrivateAbstractMessage;
import com.pelnoren.chunk.app.image.LoadImageUtils;
import com.pelnoren.chunk.app.image.core.DisplayImageOptions;
import com.pelnoren.chunk.app.image.core.ImageLoader;
import com.pelnoren.chunk.app.image.core.assist.FailReason;
import com.pelnoren.chunk.app.image.core.listener.ImageLoadingListener;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.utils.ActivityStack;
import com.pelnoren.chunk.app.utils.ToastUtils;
import com.pelnoren.chunk.controller.activity.chat.ChatActivity;
import com.pelnoren.chunk.controller.activity.share.v2.ShareContract;
import com.pelnoren.chunk.controller.activity.users.myaccount.UserAccountActivity;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.user.social.FriendsInfo;
import com.pelnoren.party.R;

import java.lang.ref.WeakReference;

public class GiveDialog extends BaseDialogFragment implements DialogHint.BizarreTypeDialog, GiveModel.IModelDataCallback, DialogHint.AutoPriorityProvider {

    /**
     * Created once per dialog in the constructor with this fragment as its callback, so request
     * results always arrive in requestGiveSuccess or requestGiveFailed.
     */
    private final GiveModel mGiveModel;
    /**
     * Held weakly so the dialog does not keep the activity alive; only set() assigns it and
     * provideActivity dereferences it, so set must run before show().
     */
    private WeakReference<FragmentActivity> mActRef;
    private View mRootView;
    /**
     * Edit icon over the message field; hidden while the field has focus and shown again when
     * focus leaves or the comment area is tapped.
     */
    private View mEditImageView;
    /**
     * Assigned only when give is non-null in onViewCreated; the send and edit clicks return early
     * while it is still null.
     */
    private BaseEditText giveTextView;
    /**
     * Built in onCreateView only when an activity is attached; if it stays null the send click
     * issues no request.
     */
    private DialogHint mLoadingDialog;
    private FriendsInfo mFriendsInfo;
    /**
     * Its text field is overwritten with the typed message on send, and the whole object is later
     * passed to the chat message sender.
     */
    private ShareContract.Give give;

    /**
     * Uses the no-frame style with the clipboard-input theme and lets the dialog be cancelled by
     * back or outside touch.
     */
    public GiveDialog() {
        setStyle(STYLE_NO_FRAME, R.style.CustomDialogFragmentWithClipBoardSupportInput);
        setCancelable(true);
        mGiveModel = new GiveModel();
        mGiveModel.setModelDataCallback(this);
    }

    /**
     * Returns null without creating anything when the activity is null or finishing; otherwise
     * returns the shown DialogHint wrapper.
     */
    public static DialogHint show(FragmentActivity activity, FriendsInfo user, ShareContract.Give give) {
        DialogHint dialog = null;
        if (activity != null && !activity.isFinishing()) {
            GiveDialog dialogFragment = new GiveDialog();
            dialogFragment.set(activity, user, give);
            dialog = DialogHint.make(dialogFragment);
            dialog.show();
        }
        return dialog;
    }

    /**
     * Stores the data read later by onViewCreated and the click handler; calling it after the view
     * is created does not refresh the displayed card.
     */
    public void set(FragmentActivity activity, FriendsInfo user, ShareContract.Give give) {
        this.mFriendsInfo = user;
        this.give = give;
        mActRef = new WeakReference<>(activity);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.give_layout, container, false);
        FragmentActivity activity = getActivity();
        if (activity != null) {
            // Loading indicator for the give request, dismissed in both result callbacks.
            mLoadingDialog = DialogHint.makeLoadingDialog(activity);
        }
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Root taps close the dialog, comment-area taps restore the edit icon and hide the
        // keyboard, and send taps submit the give.
        mRootView.findViewById(R.id.sendWishView).setOnClickListener(clickListener);
        mRootView.findViewById(R.id.rootView).setOnClickListener(clickListener);
        mRootView.findViewById(R.id.commentView).setOnClickListener(clickListener);
        BaseTextView limitTimeFlagView = mRootView.findViewById(R.id.limitTimeFlag);
        mEditImageView = mRootView.findViewById(R.id.editView);
        mEditImageView.setOnClickListener(clickListener);
        BaseTextView userNameView = mRootView.findViewById(R.id.userName);
        // A null friend leaves the name empty and later blocks the send request.
        if (mFriendsInfo != null) {
            userNameView.setText(mFriendsInfo.getNickname());
        }

        if (give != null) {
            BaseTextView shopWishGoodsNameView = mRootView.findViewById(R.id.shopWishGoodsNameView);
            shopWishGoodsNameView.setText(give.giftName);

            DisplayImageOptions options = LoadImageUtils.getBuilder(R.drawable.coins_shop_give_wish_goods_default)
                    .build();
            ImageView shopWishGoodsNameBgView = mRootView.findViewById(R.id.shopWishGoodsNameBgView);
            // Both gift image views start hidden and the load listener reveals exactly one: the
            // loaded image on success, the fallback view on failure; a cancelled load leaves both
            // hidden.
            shopWishGoodsNameBgView.setVisibility(View.GONE);
            ImageView shopWishGoodsNameBg2View = mRootView.findViewById(R.id.shopWishGoodsNameBg2View);
            shopWishGoodsNameBg2View.setVisibility(View.GONE);
            ImageLoader.ins().displayImage(
                    give.giftImage,
                    shopWishGoodsNameBgView, options, new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            shopWishGoodsNameBgView.setVisibility(View.GONE);
                            shopWishGoodsNameBg2View.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            shopWishGoodsNameBgView.setVisibility(View.VISIBLE);
                            shopWishGoodsNameBg2View.setVisibility(View.GONE);
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {
                        }
                    });
            BaseTextView goldNumberView = mRootView.findViewById(R.id.goldNumberView);
            // A positive duration marks a limited-time gift: the flag shows the duration formatted
            // into limit_time_day2 (for example 7 is passed as the format argument), and success
            // later uses sendLimitTimeGive.
            if (give.duration > 0) {
                limitTimeFlagView.setVisibility(View.VISIBLE);
                limitTimeFlagView.setText(limitTimeFlagView.getContext().getString(                            R.string.limit_time_day2, give.duration));
            } else {
                limitTimeFlagView.setVisibility(View.GONE);
            }

            goldNumberView.setText(String.valueOf(give.goldNumber));
            BaseTextView goldOriginalView = mRootView.findViewById(R.id.goldOriginalView);
            // The original price is struck through as the pre-discount value; a zero original
            // price leaves the view blank instead of showing "0".
            goldOriginalView.getPaint().setStrikeThruText(true);
            if (give.goldOriginalNumber != 0) {
                goldOriginalView.setText(String.valueOf(give.goldOriginalNumber));
            } else {
                goldOriginalView.setText("");
            }

            giveTextView = mRootView.findViewById(R.id.giveTextView);
            // Gaining focus hides the edit icon while typing; losing focus brings it back and
            // closes the keyboard.
            giveTextView.setOnFocusChangeListener((view1, hasFocus) -> {
                if (hasFocus) {
                    if (mEditImageView != null) mEditImageView.setVisibility(View.INVISIBLE);
                } else {
                    if (mEditImageView != null) mEditImageView.setVisibility(View.VISIBLE);
                    hideSoftKeyboard();
                }
            });
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getDialog can be null here, so the window work is skipped in that case.
        Dialog dialog = getDialog();
        Window window = dialog == null ? null : dialog.getWindow();
        if (window != null) {
            // On Lollipop and later the content is laid out behind a transparent status bar;
            // KitKat only supports a translucent status bar flag.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION | WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.TRANSPARENT);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
        }
    }


    private void hideSoftKeyboard() {
        // Any failure while hiding the keyboard is ignored so callers such as dismiss are never
        // interrupted.
        try {
            if (giveTextView != null) {
                Object obj = giveTextView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (obj != null) {
                    InputMethodManager imm = (InputMethodManager) obj;
                    imm.hideSoftInputFromWindow(giveTextView.getWindowToken(), 0);
                }
            }
        } catch (Exception e) {

        }
    }

    private final OnBaseClickListener clickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View view) {
            // Dispatches by view id; ids not listed below are ignored.
            int id = view.getId();
            if (id == R.id.sendWishView) {
                if (giveTextView == null) return;
                Editable editable = giveTextView.getText();
                // An empty message does nothing, with no hint to the user.
                if (editable != null && editable.length() > 0) {
                    if (give != null) {
                        give.text = editable.toString();
                        if (mFriendsInfo != null) {
                            int targetUserId = mFriendsInfo.getUserId();
                            int giveProductId = give.productId;
                            // The request only starts when the loading dialog exists; the dialog
                            // is shown first and dismissed by whichever result callback runs.
                            if (mLoadingDialog != null) {
                                mLoadingDialog.show();
                                mGiveModel.requestGive(getActivity(), targetUserId, giveProductId, give.text, give.duration);
                            }
                        }
                    }
                }
            } else if (id == R.id.rootView) {
                // Tapping the backdrop closes the dialog without sending.
                dismiss();
                hideSoftKeyboard();
            } else if (id == R.id.commentView) {
                if (mEditImageView != null) mEditImageView.setVisibility(View.VISIBLE);
                hideSoftKeyboard();
            } else if (id == R.id.editView) {
                if (giveTextView == null) return;
                giveTextView.requestFocus();
                // Places the caret at the end of the text, for example after "hi" the selection is
                // 2, and 0 for empty text.
                giveTextView.setSelection(TextUtils.isEmpty(giveTextView.getText()) ? 0 : giveTextView.getText().length());
                Context context = giveTextView.getContext();
                if (context != null) {
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(giveTextView, 0);
                }
            }
        }
    };

    @Override
    public void requestGiveSuccess(int goldCoinNum, int amount, int number) {
        // Stores the balance returned by the server before any UI work, so it is saved even if the
        // activity is gone.
        BaseUserConfig.ins().setGoldCoinNum(goldCoinNum);
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
        }
        FragmentActivity activity = getActivity();
        if (checkRun(activity)) {
            // A second loading dialog covers the message send; onSendFinished removes it through
            // hideOwnDialog for the same activity.
            DialogHint.makeLoadingDialog(activity)
                    .show();
            MessageBackstageOperator.MessageSendCallback callback = new MessageBackstageOperator.MessageSendCallback() {
                @Override
                public boolean onSendStarted(BaseUserEntity sender, PrivateAbstractMessage forwardMsg, PrivateAbstractMessage replyMsg) {
                    return false;
                }

                @Override
                public void onSendProcessing(BaseUserEntity sender, PrivateAbstractMessage forwardMsg, PrivateAbstractMessage replyMsg) {

                }

                @Override
                public void onSendFinished(BaseUserEntity sender, PrivateAbstractMessage forwardMsg, PrivateAbstractMessage replyMsg) {
                    DialogHint.hideOwnDialog(activity);
                    // The application context is used because the dialog may already be detached;
                    // starting an activity from it requires FLAG_ACTIVITY_NEW_TASK, added below.
                    Context context = BaseApplication.getContext();
                    if (context != null) {
                        Intent intent = new Intent(context, ChatActivity.class);
                        // Opens the chat with the gift recipient; chat_from is set to 4 and the
                        // unread tip is suppressed.
                        intent.putExtra("base_user_entity", mFriendsInfo);
                        intent.putExtra("show_unread_tip", false);
                        intent.putExtra("chat_from", 4);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                    // The dialog closes only after the chat screen has been started.
                    dismiss();
                }
            };

            // The same duration check as the limited-time flag picks the message type, so the sent
            // message matches the card shown.
            if (give.duration > 0) {
                IMManagerParty.instance().getExtChat().getMessageSender().sendLimitTimeGive(mFriendsInfo, give, callback);
            } else {
                IMManagerParty.instance().getExtChat().getMessageSender().sendGive(mFriendsInfo, give, callback);
            }
        }
    }

    @Override
    public void requestGiveFailed(int code, String msg) {
        // Only two codes get their own handling: 600053 shows an already-owned toast and 450003
        // offers a recharge; every other code just removes the loading dialog.
        if (600053 == code) {//已经拥有此装扮
            final FragmentActivity activity = getActivity();
            if (activity != null) {
                ToastUtils.showText(activity.getString(R.string.party_already_has_dress));
            }
        } else if (450003 == code) {
            final Activity activity = getActivity();
            if (activity != null) {
                // The recharge button opens the account screen on the current top activity with
                // argument 1 and closes this dialog; cancel only closes this dialog.
                DialogHint.make(DialogConfig.Type.Cancelable, activity, activity.getString(R.string.gift_box_need_recharge)
                        , R.string.common_recharge, () -> {
                            try {
                                Activity topActivity = ActivityStack.getTop();
                                if (topActivity != null && !topActivity.isFinishing()) {
                                    UserAccountActivity.Companion.open(topActivity, 1, null);
                                }
                            } catch (Exception e) {
                            }
                            dismiss();
                        },
                        R.string.cancel, () -> {
                            dismiss();
                        })
                        .show();
            }
        }
        // Runs for every failure code, so the loading indicator never stays on screen after an
        // error.
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
        }
    }

    @Override
    public void show() {
        // An IllegalStateException, such as showing after the activity saved its state, is
        // swallowed so the dialog simply does not appear.
        try {
            FragmentActivity activity = provideActivity();
            if (activity != null && !activity.isFinishing()) {
                show(activity.getSupportFragmentManager(), "GiveDialog");
            }
        } catch (IllegalStateException e) {

        }
    }

    @Override
    public void dismiss() {
        try {
            hideSoftKeyboard();
            // Allowing state loss lets dismissal happen from async callbacks after the host has
            // saved its state.
            super.dismissAllowingStateLoss();
        } catch (Exception e) {

        }
    }

    @Override
    public boolean isShowing() {
        // Reports whether the host activity is alive, not whether the dialog window is currently
        // visible.
        FragmentActivity activity = getActivity();
        return activity != null && !activity.isFinishing();
    }

    @Override
    public FragmentActivity provideActivity() {
        return mActRef.get();
    }

    @Override
    public int providePriority() {
        // Fixed priority reported to DialogHint through AutoPriorityProvider.
        return 150;
    }
}
