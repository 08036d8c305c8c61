/*
 * Shows a frameless input dialog for sending a wish to a friend: the friend's nickname, the wished
 * gift's image and name, an optional limited-time day badge, and a text box. The static show()
 * builds the dialog, stores the friend, the wish and a weak activity reference through set(), then
 * wraps it in a DialogHint and shows that. onViewCreated binds the views, and one click listener
 * routes taps by view id. Sending passes the typed text into the wish and calls
 * WishModel.requestWish; the model answers through requestWishSuccess, which sends a chat message,
 * or requestWishFailed, which gives status-specific feedback.
 */
package com.pelnoren.chunk.controller.activity.chat.wish;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.pelnoren.chunk.app.base.BaseDialogFragment;
import com.pelnoren.chunk.app.base.BaseEditText;
import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.im.IMManagerParty;
import com.pelnoren.chunk.app.image.LoadImageUtils;
import com.pelnoren.chunk.app.image.core.DisplayImageOptions;
import com.pelnoren.chunk.app.image.core.ImageLoader;
import com.pelnoren.chunk.app.image.core.assist.FailReason;
import com.pelnoren.chunk.app.image.core.listener.ImageLoadingListener;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.utils.ActivityStack;
import com.pelnoren.chunk.app.utils.ToastUtils;
import com.pelnoren.chunk.controller.activity.share.v2.ShareContract;
import com.pelnoren.chunk.controller.activity.users.myaccount.UserAccountActivity;
import com.pelnoren.chunk.model.user.social.FriendsInfo;
import com.pelnoren.party.R;

import java.lang.ref.WeakReference;

/**
 * 愿望输入窗体，点其他任一区域关闭当前窗体
 */
public class WishDialog extends BaseDialogFragment implements DialogHint.BizarreTypeDialog, WishModel.IModelDataCallback, DialogHint.AutoPriorityProvider {

    /**
     * Used as the fragment tag when show() adds the dialog to the support fragment manager.
     */
    private static final String TAG = "WishDialog";

    private View mRootView;

    private BaseEditText giveTextView;
    private View mEditImageView;
    private FriendsInfo mFriendsInfo;

    /**
     * Set only by set(). provideActivity dereferences it, so set() must run before the dialog is
     * shown.
     */
    private WeakReference<FragmentActivity> mActRef;

    private ShareContract.Wish wish;
    /**
     * Created in the constructor with this dialog registered as its data callback, so request
     * results come back to requestWishSuccess and requestWishFailed.
     */
    private final WishModel mWishModel;

    public WishDialog() {
        setStyle(STYLE_NO_FRAME, R.style.CustomDialogFragmentWithClipBoardSupportInput);
        setCancelable(true);
        mWishModel = new WishModel();
        mWishModel.setDataCallback(this);
    }

    /**
     * Returns null and shows nothing when the activity is null or finishing; otherwise it returns
     * the DialogHint that has already been shown.
     */
    public static DialogHint show(FragmentActivity activity, FriendsInfo friendsInfo, ShareContract.Wish wish) {
        DialogHint result = null;
        if (activity != null && !activity.isFinishing()) {
            WishDialog embedGiftDialog = new WishDialog();
            embedGiftDialog.set(activity, friendsInfo, wish);
            result = DialogHint.make(embedGiftDialog);
            result.show();
        }
        return result;
    }

    private void set(FragmentActivity activity, FriendsInfo friendsInfo, ShareContract.Wish wish) {
        this.mFriendsInfo = friendsInfo;
        this.wish = wish;
        this.mActRef = new WeakReference<>(activity);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.wish_layout, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // With no wish there is nothing to render and the send handler would dereference it, so
        // the dialog closes itself before any view is bound.
        if (wish == null) {
            dismiss();
            return;
        }
        BaseTextView nameTextView = mRootView.findViewById(R.id.nameView);
        if (mFriendsInfo != null) {
            nameTextView.setText(mFriendsInfo.getNickname());
        }

        DisplayImageOptions displayImageOptions = LoadImageUtils.getBuilder(R.drawable.coins_shop_give_wish_goods_default).build();
        // Both image views start hidden, and the load result decides which one appears: success
        // shows the loaded image, failure shows the second background view instead.
        final ImageView shopWishGoodsNameBgView = mRootView.findViewById(R.id.shopWishGoodsNameBgView);
        shopWishGoodsNameBgView.setVisibility(View.GONE);
        final ImageView shopWishGoodsNameBg2View = mRootView.findViewById(R.id.shopWishGoodsNameBg2View);
        shopWishGoodsNameBg2View.setVisibility(View.GONE);
        ImageLoader.ins().displayImage(wish.giftImage, shopWishGoodsNameBgView, displayImageOptions, new ImageLoadingListener() {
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
        BaseTextView shopWishGoodsNameView = mRootView.findViewById(R.id.shopWishGoodsNameView);
        shopWishGoodsNameView.setText(wish.giftName);

        BaseTextView limitTimeFlagView = mRootView.findViewById(R.id.limitTimeFlag);
        // A positive duration shows the badge, with the duration formatted into limit_time_day2. A
        // duration of 0 or less hides the badge, and requestWishSuccess then sends the plain wish
        // message.
        if (wish.duration > 0) {
            limitTimeFlagView.setVisibility(View.VISIBLE);
            limitTimeFlagView.setText(limitTimeFlagView.getContext().getString(R.string.limit_time_day2, wish.duration));
        } else {
            limitTimeFlagView.setVisibility(View.GONE);
        }

        // The send button, the outer root area, the comment area and the edit icon all share one
        // listener, which branches on the view id.
        mRootView.findViewById(R.id.sendWishView).setOnClickListener(onBaseClickListener);
        mRootView.findViewById(R.id.rootView).setOnClickListener(onBaseClickListener);
        mRootView.findViewById(R.id.commentView).setOnClickListener(onBaseClickListener);

        mEditImageView = mRootView.findViewById(R.id.editView);
        mEditImageView.setOnClickListener(onBaseClickListener);

        giveTextView = mRootView.findViewById(R.id.giveTextView);
        // While the text box has focus the edit icon is hidden. When focus leaves, the icon comes
        // back and the keyboard is closed.
        giveTextView.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                if (mEditImageView != null) {
                    mEditImageView.setVisibility(View.INVISIBLE);
                }
            } else {
                if (mEditImageView != null) {
                    mEditImageView.setVisibility(View.VISIBLE);
                }
                hideSoftKeyboard();
            }
        });
    }

    private final OnBaseClickListener onBaseClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View view) {
            int id = view.getId();
            if (id == R.id.sendWishView) {
                Editable contentText = giveTextView.getText();
                // Empty or null text does nothing and gives no feedback. The text is written into
                // the wish before the request, so the success callback sends it in the chat
                // message. Without friend info no request is made.
                if (contentText != null && contentText.length() > 0) {
                    wish.text = contentText.toString();
                    if (mFriendsInfo != null) {
                        int userId = mFriendsInfo.getUserId();
                        int productId = wish.productId;
                        mWishModel.requestWish(getActivity(), userId, productId, wish.duration);
                    }
                }
            } else if (id == R.id.rootView) {
                // Tapping outside the content closes the dialog. dismiss() already hides the
                // keyboard, so the second call only repeats that step.
                dismiss();
                hideSoftKeyboard();
            } else if (id == R.id.commentView) {
                // Tapping the comment area restores the edit icon and closes the keyboard, but the
                // text box keeps its focus.
                if (mEditImageView != null) {
                    mEditImageView.setVisibility(View.VISIBLE);
                }
                hideSoftKeyboard();
            } else if (id == R.id.editView) {
                giveTextView.requestFocus();
                // Puts the caret at the end of the current text. For example, "abc" gives
                // selection 3 and an empty box gives 0.
                giveTextView.setSelection(TextUtils.isEmpty(giveTextView.getText())
                        ? 0 : giveTextView.getText().length());
                Context context = giveTextView.getContext();
                if (context != null) {
                    InputMethodManager im = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    im.showSoftInput(giveTextView, 0);
                }
            }
        }
    };

    /**
     * Shows the dialog through the activity's support fragment manager only when the stored
     * activity is alive. An IllegalStateException from the fragment transaction is swallowed, and
     * the dialog then simply does not appear.
     */
    @Override
    public void show() {
        try {
            final FragmentActivity activity = provideActivity();
            if (activity != null && !activity.isFinishing()) {
                show(activity.getSupportFragmentManager(), TAG);
            }
        } catch (IllegalStateException e) {
            // no op
        }
    }

    /**
     * Uses the text box's window token, so it does nothing before onViewCreated has set
     * giveTextView. Any exception is swallowed.
     */
    private void hideSoftKeyboard() {
        try {
            if (giveTextView != null) {
                Object imSrv = giveTextView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imSrv != null) {
                    InputMethodManager im = (InputMethodManager) imSrv;
                    im.hideSoftInputFromWindow(giveTextView.getWindowToken(), 0);
                }
            }
        } catch (Exception e) {
            // no op
        }
    }

    /**
     * Closes the keyboard first, then uses dismissAllowingStateLoss so closing works even after
     * the activity has saved its state. Failures are ignored.
     */
    @Override
    public void dismiss() {
        try {
            hideSoftKeyboard();
            super.dismissAllowingStateLoss();
        } catch (Exception e) {
            // no op
        }
    }

    /**
     * Reports whether the activity the fragment is attached to is alive, not whether the dialog
     * window is visible. It is false before attach and after detach.
     */
    @Override
    public boolean isShowing() {
        FragmentActivity activity = getActivity();
        return activity != null && !activity.isFinishing();
    }

    @Override
    public FragmentActivity provideActivity() {
        return mActRef.get();
    }

    @Override
    public void requestWishFailed(int status, String message) {
        // Only two statuses give feedback. 600053 shows a toast, and 450003 offers a recharge
        // dialog. Any other status is ignored, and the dialog stays open. The message argument is
        // not used.
        if (status == 600053) {
            Activity activity = getActivity();
            if (activity != null) {
                ToastUtils.showText(activity.getString(R.string.party_already_has_dress));
            }
        } else if (status == 450003) {
            Activity activity = getActivity();
            if (activity != null) {
                // The confirm action opens UserAccountActivity on whichever activity ActivityStack
                // reports on top at tap time, skipping it if that activity is finishing. Cancel
                // has no action.
                DialogHint.make(DialogConfig.Type.Cancelable, 1, activity, activity.getString(R.string.gift_box_need_recharge), R.string.common_recharge, () -> {
                    try {
                        Activity topActivity = ActivityStack.getTop();
                        if (topActivity != null && !topActivity.isFinishing()) {
                            UserAccountActivity.Companion.open(topActivity,1,null);
                        }
                    } catch (Exception e) {
                    }
                }, R.string.cancel, null).show();
            }
        }
    }

    @Override
    public void requestWishSuccess() {
        // The duration chooses the message type, using the same positive-duration rule as the
        // badge. After the message is sent, a toast confirms it and the dialog closes.
        if (wish.duration > 0) {
            IMManagerParty.instance().getExtChat().getMessageSender().sendLimitTimeWish(mFriendsInfo, wish);
        } else {
            IMManagerParty.instance().getExtChat().getMessageSender().sendWish(mFriendsInfo, wish);
        }
        ToastUtils.showText(R.string.wish_make_have_private_chat);
        dismiss();
    }

    @Override
    public int providePriority() {
        // A fixed priority value that this dialog supplies to DialogHint through
        // AutoPriorityProvider.
        return 150;
    }
}
