/*
 * Shows a dialog that recommends a room, with a user's portrait and nickname and the entity's
 * name, and reacts to taps. Copy puts the room code on the clipboard, join enters the room through
 * EnterRoomUtils, the "not tips" link reports to the callback, and the close view or background
 * dismisses the dialog. setActivity must run before the view is created and before show(). The
 * view binding reads the entity at that point, and the base show() needs the stored activity.
 */
package com.pelnoren.chunk.controller.activity.gift;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.common.event.EventProxy;
import com.pelnoren.chunk.app.image.LoadImageUtils;
import com.pelnoren.chunk.app.image.core.ImageLoader;
import com.pelnoren.chunk.app.image.core.display.CircleBitmapDisplayer;
import com.pelnoren.chunk.app.utils.CommonUtils;
import com.pelnoren.chunk.app.utils.ToastUtils;
import com.pelnoren.chunk.controller.activity.room.RoomConfig;
import com.pelnoren.chunk.model.ad.ActivityRoomRecommendationEntity;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.user.EnterRoomUtils;
import com.pelnoren.party.R;

import java.lang.ref.WeakReference;

public class ActivityRoomRecommendationFragment extends BaseGiftDialogFragment {
    private ActivityRoomRecommendationEntity mActivityRoomRecommendationEntity;
    private ActivityRoomRecommendationFragmentCallback mActivityRoomRecommendationFragmentCallback;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        supportStatusBar(false);
        // Inflated with no parent, so the root's layout_ attributes are not resolved against a
        // container.
        View rootView = inflater.inflate(R.layout.activity_room_recommendation_fragment_layout, null);
        inAnimator(rootView);
        return rootView;
    }

    /**
     * Despite its name, this runs no animation. It binds the entity's data and attaches one shared
     * listener to every tappable view. If the entity or its user is null, the avatar, nickname and
     * tips views keep their layout defaults.
     */
    private void inAnimator(View rootView) {
        ImageView userAvatar = (ImageView) rootView.findViewById(R.id.userAvatar);
        BaseTextView userNickname = (BaseTextView) rootView.findViewById(R.id.userNickname);
        BaseTextView activityRoomTipsView = (BaseTextView) rootView.findViewById(R.id.activityRoomTipsView);
        if (mActivityRoomRecommendationEntity != null) {
            BaseUserEntity baseUserEntity = mActivityRoomRecommendationEntity.getUserEntity();
            if (baseUserEntity != null) {
                ImageLoader.ins().displayGifImage(baseUserEntity.getPortrait(), userAvatar,
                        LoadImageUtils.getBuilder(R.drawable.public_default_head).displayer(new CircleBitmapDisplayer()).build());
                userNickname.setText(baseUserEntity.getNickname());
                // The entity's name is shown only when a user entity is present, together with the
                // portrait and nickname.
                activityRoomTipsView.setText(mActivityRoomRecommendationEntity.getName());
            }
        }
        userAvatar.setOnClickListener(onBaseClickListener);
        rootView.findViewById(R.id.rootView).setOnClickListener(onBaseClickListener);
        rootView.findViewById(R.id.joinView).setOnClickListener(onBaseClickListener);
        rootView.findViewById(R.id.copyView).setOnClickListener(onBaseClickListener);
        BaseTextView notTipsView = (BaseTextView) rootView.findViewById(R.id.notTipsView);
        SpannableStringBuilder spannableString = new SpannableStringBuilder(notTipsView.getResources().getString(R.string.today_not_tips));
        // The underline spans the whole string, from 0 to its length. EXCLUSIVE_EXCLUSIVE keeps
        // text inserted at either edge from picking up the underline.
        spannableString.setSpan(new UnderlineSpan(), 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        notTipsView.setText(spannableString);
        notTipsView.setOnClickListener(onBaseClickListener);
        rootView.findViewById(R.id.closeView).setOnClickListener(onBaseClickListener);
        rootView.findViewById(R.id.invitecardView).setOnClickListener(onBaseClickListener);
    }

    /**
     * The activity is kept only weakly, in the base class field that show() and provideActivity()
     * read. The entity and callback are read when the view is built and when a view is tapped.
     */
    public void setActivity(FragmentActivity activity, ActivityRoomRecommendationEntity activityRoomRecommendationEntity, ActivityRoomRecommendationFragmentCallback activityRoomRecommendationFragmentCallback) {
        mActivity = new WeakReference<>(activity);
        this.mActivityRoomRecommendationEntity = activityRoomRecommendationEntity;
        this.mActivityRoomRecommendationFragmentCallback = activityRoomRecommendationFragmentCallback;
    }

    /**
     * Returning false leaves every key, including back, to the dialog's default handling, which
     * follows the cancelable setting.
     */
    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return false;
    }

    /**
     * The callback fires only from the notTipsView tap, before the dialog dismisses.
     */
    public interface ActivityRoomRecommendationFragmentCallback {

        void onNotTips();
    }

    /**
     * Dispatches on the tapped view's id. userAvatar and invitecardView share this listener but
     * match no branch, so their taps do nothing.
     */
    private final OnBaseClickListener onBaseClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View v) {
            int id = v.getId();
            if (id == R.id.copyView) {
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    if (mActivityRoomRecommendationEntity != null) {
                        CommonUtils.copyToClipboardPlainText(activity, mActivityRoomRecommendationEntity.getRoomCode());
                        ToastUtils.showText(R.string.copy_room_code);
                    }
                }
                // The dialog dismisses even when the activity or entity is null and nothing was
                // copied.
                dismiss();
            } else if (id == R.id.notTipsView) {
                if (mActivityRoomRecommendationFragmentCallback != null) {
                    mActivityRoomRecommendationFragmentCallback.onNotTips();
                }
                dismiss();
            } else if (id == R.id.joinView) {
                if (mActivityRoomRecommendationEntity != null) {
                    FragmentActivity activity = getActivity();
                    if (activity != null) {
                        // enterRoom takes the id as text; for example, a room id of 1024 becomes
                        // "1024".
                        final String roomIdText = String.valueOf(mActivityRoomRecommendationEntity.getRoomId());
                        EnterRoomUtils enterRoomUtils = new EnterRoomUtils(activity);
                        // The dialog stays open until enterRoom calls back, and then dismisses on
                        // success or failure. The event fires only on success.
                        enterRoomUtils.enterRoom(roomIdText, RoomConfig.RoomTypeEnum.Normal, new EnterRoomUtils.IEnterRoomListener() {
                            @Override
                            public void onSuccess(String roomCode, RoomConfig.RoomTypeEnum type) {
                                EventProxy.notifyEvent(67, roomIdText);
                                dismiss();
                            }

                            @Override
                            public void onFailed(int code, String msg, String roomCode) {
                                dismiss();
                            }
                        });
                    }
                }
            } else if (id == R.id.rootView || id == R.id.closeView) {
                dismiss();
            }
        }
    };
}
