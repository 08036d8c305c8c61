/*
 * Runs a chat room's message area: a group-chat list, a collapsible panel of broadcast messages,
 * and the input bar, plus overlay widgets for the float-window pager, treasure box, red packets,
 * promo packets, vote badge and car decoration animation. Each `onCreateView` registers the
 * fragment with a hosting `RoomActivity2`, and `onDestroyView` clears that registration. Between
 * those two calls the host pushes state in through the public `onReceived*` methods, and user
 * actions go back out through `RoomChatFragmentListener`. Both lists decide whether to follow new
 * items from the last visible position and from a flag marking a scroll toward the bottom. The
 * input bar swaps between text and voice-seat layouts through lazily built two-phase animator
 * sets.
 */
package com.pelnoren.chunk.controller.fragment.room;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.base.mvp.BaseMVPFrameFragment;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.im.message.AbsRoomChatMessage;
import com.pelnoren.chunk.app.im.message.MemberAccompanyGroupShareMessage;
import com.pelnoren.chunk.app.im.message.MemberAccompanyShareMessage;
import com.pelnoren.chunk.app.im.message.MemberChatMessage;
import com.pelnoren.chunk.app.tools.hint.animation.decoration.CarDecorationAnimationEntity;
import com.pelnoren.chunk.app.tools.hint.animation.decoration.CarDecorationAnimationView;
import com.pelnoren.chunk.app.tools.hint.animation.listeners.EffectAnimationListenerAdapter;
import com.pelnoren.chunk.app.utils.ClickEventDelegate;
import com.pelnoren.chunk.app.utils.DipPxConversionCache;
import com.pelnoren.chunk.app.utils.TimeFormat;
import com.pelnoren.chunk.app.widget.FadeNestedScrollView;
import com.pelnoren.chunk.app.widget.RoomTreasureBoxAndRedPacketCountView;
import com.pelnoren.chunk.app.widget.ViewHelper;
import com.pelnoren.chunk.app.widget.helper.RoomFloatWindowsInfinityAutoScrollHelper;
import com.pelnoren.chunk.app.widget.textview.MarqueeTextView;
import com.pelnoren.chunk.controller.activity.family.home.FamilyHomeActivity;
import com.pelnoren.chunk.controller.activity.image.simple.SimpleImageLookUpActivity;
import com.pelnoren.chunk.controller.activity.image.tools.SimpleImageProviderDefaultImpl;
import com.pelnoren.chunk.controller.activity.mood.accompany.MoodAccompanyDetailActivity2;
import com.pelnoren.chunk.controller.activity.room.RoomConfig;
import com.pelnoren.chunk.controller.activity.room.view.RoomActivity2;
import com.pelnoren.chunk.controller.activity.users.accompany.group.AccompanyGroupEnum;
import com.pelnoren.chunk.controller.activity.users.accompany.group.detail.AccompanyGroupDetailActivity;
import com.pelnoren.chunk.controller.adapter.room.RoomChatFragmentAdapter;
import com.pelnoren.chunk.controller.adapter.room.RoomChatFragmentBroadcastMessageAdapter;
import com.pelnoren.chunk.controller.popup.CopyTextPopupWindow;
import com.pelnoren.chunk.model.accompany.AccompanyOperateEnum;
import com.pelnoren.chunk.model.family.FamilyNameplateGroupEntity;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.room.RedPacketEntity;
import com.pelnoren.chunk.model.room.RoomFloatWindowEntity;
import com.pelnoren.party.R;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.LinkedBlockingQueue;

public class RoomChatFragment extends BaseMVPFrameFragment implements RoomChatFragmentAdapter.RoomChatFragmentAdapterListener {

    /**
     * Cached root view. It is kept across `onCreateView` calls so the inflated hierarchy, adapters
     * and listeners survive view recreation.
     */
    private View mRoot;
    private RelativeLayout chatFragment_rl_inputArea;
    private RecyclerView chatFragment_rv_groupContent;
    private LinearLayoutManager mGroupMessageLayoutManager;
    private RoomChatFragmentAdapter mGroupAdapter;
    private FrameLayout chatFragment_fl_broadcastContent;
    private ImageView chatFragment_iv_broadcastContentNotification;
    private ImageView chatFragment_iv_expandShrinkBroadcastContent;
    private MarqueeTextView chatFragment_tv_broadcastNewestMessage1;
    private MarqueeTextView chatFragment_tv_broadcastNewestMessage2;
    private View chatFragment_v_broadcastContentNotificationComponent;
    private FrameLayout chatFragment_fl_broadcastMessageListArea;
    private FrameLayout chatFragment_fl_broadcastNewestMessageArea;
    private RecyclerView chatFragment_rv_broadcastContent;
    private RoomChatFragmentBroadcastMessageAdapter mBroadcastAdapter;
    private LinearLayoutManager mBroadcastMessageLayoutManager;
    private FrameLayout chatFragment_fl_newMessage;
    private FrameLayout chatFragment_fl_atMeHint;
    private ImageView chatFragment_iv_quickPhrase;
    private ImageView chatFragment_iv_emoji;
    private ImageView chatFragment_iv_ext;
    private ImageView room_chat_voice_text_switch;

    private BaseTextView chatFragment_btv_input;
    private BaseTextView chatFragment_btv_textCount;
    private BaseTextView chatFragment_btv_send;

    private TextView chatFragment_tv_voiceSeatSpeak;

    /**
     * Float-window parts start as `ViewStub`s. Each stub field is set to null once it has been
     * inflated, and from then on the matching view field below takes over.
     */
    private ViewStub chatFragment_vs_closeFloatWindow;
    private ViewStub chatFragment_vs_floatWindow;
    private ViewStub chatFragment_vs_floatWindowIndicator;

    /**
     * Row of indicator dots for the float-window pager. The position of
     * `chatFragment_v_floatWindowIndicatorSelected` among its siblings marks the current page.
     */
    private LinearLayout chatFragment_ll_floatWindowIndicator;
    private ImageView chatFragment_iv_closeFloatWindow;
    private View chatFragment_v_floatWindowIndicatorSelected;

    private FadeNestedScrollView chatFragment_fnsv_treasureAreaScroll;
    private FrameLayout chatFragment_fl_treasureBoxArea;
    private ImageView chatFragment_iv_treasureBox;
    private TextView chatFragment_btv_treasureBoxTimeCountDown;
    private RoomTreasureBoxAndRedPacketCountView chatFragment_rtbarpcv_treasureBoxCount;
    private FrameLayout chatFragment_fl_redPacketArea;
    private ImageView chatFragment_iv_redPacket;
    private TextView chatFragment_tv_redPacketColdTime;
    private RoomTreasureBoxAndRedPacketCountView chatFragment_rtbarpcv_redPacketCount;
    private FrameLayout expandRedEnvelopLayout;
    private ImageView expandRedEnvelopBg;
    private TextView expandRedEnvelopColdTime;
    private FrameLayout myExpandRedEnvelopLayout;
    private TextView myExpandRedEnvelopTv;
    private FrameLayout chatFragment_fl_vote;
    private ImageView chatFragment_iv_vote;
    private TextView chatFragment_btv_voteTimeCountDown;
    private CarDecorationAnimationView chatFragment_vs_carDecoration;

    /**
     * Popup shown on a long-pressed member message. While one is on screen,
     * `isCopyTextPopupShowing` stops the group list from auto-scrolling, so the anchored item
     * stays in place.
     */
    private CopyTextPopupWindow mCopyTextPopup;
    private RoomChatFragmentListener mListener;

    private View mVoiceSeatGuide;

    /**
     * Cached icons for the voice/text switch button, created on first use by
     * `buildTextSwitchDrawable` and `buildVoiceSwitchDrawable`.
     */
    private Drawable mTextModeSwitchDrawable;
    private Drawable mVoiceModeSwitchDrawable;

    /**
     * Built once with double-checked locking in the `build*` methods and then reused for every
     * mode switch. They are volatile so the unsynchronized null check sees a fully published
     * instance.
     */
    private volatile AnimatorSet mSwitch2TextInputAnimator;
    private volatile AnimatorSet mSwitch2VoiceInputAnimator;
    private volatile AnimatorSet mVoiceSeatGuideAnim;

    /**
     * Red-packet animators. Each field holds only the animator currently in effect; end callbacks
     * compare against it so that an animator ended early leaves the view state alone.
     */
    private ObjectAnimator mRedPacketAppearAnimator;
    private ObjectAnimator mRedPacketDisappearAnimator;
    private ObjectAnimator mTreasureBoxCanOpenAnimator;

    private RoomFloatWindowsInfinityAutoScrollHelper mInfinityAutoScrollHelper;

    /**
     * Whichever of the two newest-message marquee views is on screen. It is null until the first
     * broadcast line has been shown.
     */
    private MarqueeTextView mCurrentNewestMessageView;
    private AnimatorSet mBroadcastMessageNotificationAnimator;
    private AnimatorSet mNewestMessageAnimator;

    /**
     * True while the user holds a voice seat. Only then can `isVoiceInputMethod` be toggled away
     * from the value it was given on entering or leaving seats.
     */
    private boolean isInVoiceSeats;
    private boolean isVoiceInputMethod;
    /**
     * Set between the start and end of either input-switch animator set. The click handler ignores
     * input-bar taps while it is true, which covers the 800 ms of two 400 ms phases.
     */
    private boolean isInputSwitchAnimRunning;
    /**
     * Set when a scroll toward the last item is started and cleared by the scroll listener once
     * the list goes idle. While it is set, messages that arrive mid-scroll keep following the
     * bottom instead of raising the new-message hint.
     */
    private boolean isGroupContentSmoothScrollingToBottom;
    private boolean isBroadcastContentSmoothScrollingToBottom;
    private boolean isCopyTextPopupShowing;

    /**
     * Recorded in `onStop` as whether the last group message was visible, and consumed in
     * `onStart` to scroll back to the bottom.
     */
    private boolean autoScrollFlag;
    /**
     * Reused buffer for `getLocationOnScreen` on treasure box clicks, so no array is allocated per
     * tap.
     */
    private final int[] mTreasureBoxLocation = new int[2];
    /**
     * Adapter position of the first message that mentions the user, or -1 when there is none. It
     * drives the at-me hint's visibility.
     */
    private int mFirstAtMeIndex = -1;

    private final DipPxConversionCache mDipPxConversion = new DipPxConversionCache();
    private EffectAnimationListenerAdapter preCarDecorationAnimatorListener;

    /**
     * Broadcast lines waiting to be shown in the newest-message strip. Lines are queued while a
     * roll animation runs or before the strip has been laid out, and are drained one at a time.
     */
    private final LinkedBlockingQueue<CharSequence> mNewestMessages = new LinkedBlockingQueue<>();
    private final View.OnClickListener mClickListener = new InnerClickListener();
    /**
     * Red-packet taps go through this plain `View.OnClickListener` rather than through the
     * `OnBaseClickListener` subclass used for the other controls.
     */
    private final View.OnClickListener mNoIntervalClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            RoomChatFragmentListener listener = mListener;
            if (listener != null) {
                switch (v.getId()) {
                    case R.id.chatFragment_iv_redPacket:
                        listener.onCurrentRedPacketClicked();
                        break;
                }
            }
        }
    };
    private final RoomChatFragmentBroadcastMessageAdapter.RoomChatFragmentBroadcastMessageAdapterListener mBroadcastListener = new RoomChatFragmentBroadcastMessageAdapter.RoomChatFragmentBroadcastMessageAdapterListener() {
        @Override
        public void onItemLinkClicked(String link) {
            if (mListener != null) {
                mListener.onMessageLinkClicked(link);
            }
        }
    };
    /**
     * Runs when a newest-message roll finishes. It clears `mNewestMessageAnimator` only if it
     * still points at this animation, starts the marquee on the view now on screen and stops the
     * other one, then pulls the next queued line. When the queue is empty, `poll` returns null,
     * `enqueueNewestMessage` ignores it, and the chain stops.
     */
    private final Animator.AnimatorListener mNewestMessageAnimatorListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            // Listeners are removed first because `clearNewestMessage` can call `end()` on this
            // animator, and this callback should run only once per roll.
            animation.removeAllListeners();
            if (mNewestMessageAnimator == animation) {
                mNewestMessageAnimator = null;
            }

            if (mCurrentNewestMessageView == chatFragment_tv_broadcastNewestMessage1) {
                chatFragment_tv_broadcastNewestMessage1.startMarquee();
                chatFragment_tv_broadcastNewestMessage2.stopMarquee();
            } else if (mCurrentNewestMessageView == chatFragment_tv_broadcastNewestMessage2) {
                chatFragment_tv_broadcastNewestMessage1.stopMarquee();
                chatFragment_tv_broadcastNewestMessage2.startMarquee();
            }
            enqueueNewestMessage(mNewestMessages.poll());
        }
    };
    private final MarqueeTextView.OnLinkClickedListener mMarqueeListener = new MarqueeTextView.OnLinkClickedListener() {
        @Override
        public void onLinkClicked(String linkUrl) {
            if (mListener != null) {
                mListener.onMessageLinkClicked(linkUrl);
            }
        }
    };

    /**
     * Bound to the treasure box in `addListeners`. It reports the point of the last touch and a
     * move count, which are passed along with the click.
     */
    private final ClickEventDelegate mClickEventDelegate = new ClickEventDelegate();

    /**
     * Returns this so the call can be chained right after construction.
     */
    public RoomChatFragment setListener(RoomChatFragmentListener listener) {
        mListener = listener;
        return this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // On the first call the view is inflated and listeners are attached once. On later calls
        // the cached root is detached from its old parent, because a view can belong to only one
        // parent before it is returned again.
        if (mRoot == null) {
            mRoot = bindView(inflater, container);
            addListeners();
        } else {
            ViewParent parent = mRoot.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup)parent).removeView(mRoot);
            }
        }

        // Registration happens on every view creation, matching the `unsubscribe` in
        // `onDestroyView`.
        subscribe(this);
        return mRoot;
    }

    @Override
    public void onStart() {
        super.onStart();
        // If the list was at the bottom when the fragment stopped, jump to the bottom again so
        // messages that arrived meanwhile are shown. The flag is consumed so this happens once per
        // stop/start cycle.
        if (autoScrollFlag) {
            onReceivedScrollToBottom();
            autoScrollFlag = false;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // True only when the last visible row is the adapter's last item. For example, with 40
        // messages and row 39 visible the flag is true; with row 30 visible it is false.
        autoScrollFlag = (chatFragment_rv_groupContent != null) && (mGroupAdapter!= null)
                && (mGroupMessageLayoutManager.findLastVisibleItemPosition() == mGroupAdapter.getItemCount() - 1);
    }

    @Override
    public void onDestroyView() {
        // The activity stops pushing events before the view goes away. The popup's listener is
        // detached before dismissing, so its callbacks no longer reach this fragment, and the
        // showing flag is reset directly.
        unsubscribe();
        if (mCopyTextPopup != null) {
            mCopyTextPopup.setListener(null);
            mCopyTextPopup.dismiss();
            mCopyTextPopup = null;
        }
        isCopyTextPopupShowing = false;
        super.onDestroyView();
    }

    @Override
    public void onMessageResendClick(AbsRoomChatMessage message) {
        RoomChatFragmentListener listener = mListener;
        if (listener != null) {
            mListener.onResendChatMessageClicked(message);
        }
    }

    @Override
    public void onMessageLinkClicked(String linkUrl) {
        if (mListener != null) {
            mListener.onMessageLinkClicked(linkUrl);
        }
    }

    @Override
    public void onUserAvatarClick(AbsRoomChatMessage message) {
        if (mListener != null) {
            mListener.onMessageAvatarClicked(message);
        }
    }

    @Override
    public void onMessageLongClick(AbsRoomChatMessage message, View itemView) {
        FragmentActivity activity = getActivity();
        if (checkRun(activity)) {
            if (message instanceof MemberChatMessage) {
                // The flag is set before the old popup is dismissed. That old popup's listener is
                // detached first, so its `onDismiss` cannot reset the flag or null out the
                // reference to the new popup.
                isCopyTextPopupShowing = true;
                if (mCopyTextPopup != null) {
                    mCopyTextPopup.setListener(null);
                    mCopyTextPopup.dismiss();
                }
                mCopyTextPopup = new CopyTextPopupWindow(activity, itemView, (MemberChatMessage)message);
                mCopyTextPopup.setListener(new CopyTextPopupWindow.CopyTextListener() {
                    @Override
                    public void onCopyTextClicked(MemberChatMessage message) {
                        if (mListener != null) {
                            mListener.onCopyTextClicked(message);
                        }
                    }

                    @Override
                    public void onDismiss() {
                        // The reference and the flag are cleared when the popup closes, which lets
                        // the group list resume auto-scrolling.
                        mCopyTextPopup = null;
                        isCopyTextPopupShowing = false;
                    }
                });
                mCopyTextPopup.show();
            }
        }
    }

    @Override
    public void onUserAvatarLongClick(AbsRoomChatMessage message) {
        if (mListener != null) {
            mListener.onMessageAvatarLongClicked(message);
        }
    }

    @Override
    public void onAccompanyShareClick(AbsRoomChatMessage message) {
        FragmentActivity activity = getActivity();
        if (activity != null && !activity.isFinishing()) {
            if (message instanceof MemberAccompanyShareMessage) {
                MoodAccompanyDetailActivity2.openWithBeatInfo(activity, ((MemberAccompanyShareMessage)message).getAccompanyId(), AccompanyOperateEnum.ACCOMPANY_ROOM_ON_WHEAT, null);
            } else if (message instanceof MemberAccompanyGroupShareMessage) {
                AccompanyGroupEnum group = AccompanyGroupEnum.Companion.check(((MemberAccompanyGroupShareMessage)message).getGroupType());
                if (group != null) {
                    AccompanyGroupDetailActivity.open(activity, ((MemberAccompanyGroupShareMessage)message).getPlaylistId(), group,
                            AccompanyOperateEnum.ACCOMPANY_ROOM_ON_WHEAT, null);
                }
            }
        }
    }

    @Override
    public void onFamilyNameplateClick(FamilyNameplateGroupEntity nameplateGroup) {
        FragmentActivity activity = getActivity();
        if (activity != null && !activity.isFinishing() && nameplateGroup != null) {
            FamilyHomeActivity.open(activity, nameplateGroup.getFamilyId());
        }
    }

    @Override
    public void onChatImageClick(String imageUrl, View coverView) {
        FragmentActivity activity = getActivity();
        if (activity != null && !activity.isFinishing() && !TextUtils.isEmpty(imageUrl)) {
            SimpleImageLookUpActivity.open(activity, new SimpleImageProviderDefaultImpl(imageUrl, coverView), true);
        }
    }

    /**
     * Lets the adapter refresh the status of a sent message in place, for example after a send
     * result or a resend. It does nothing before the adapter exists.
     */
    public void onReceivedSentMessageStatusChanged(AbsRoomChatMessage message) {
        RoomChatFragmentAdapter adapter = mGroupAdapter;
        if (adapter != null) {
            adapter.refreshItemStatus(message);
        }
    }

    public void onReceivedHistoryGroupMessages(List<AbsRoomChatMessage> historyMessages) {
        // Dropped while the fragment is not visible (`checkIsForce`) or when no adapter can be
        // built.
        if (checkIsForce() && buildAdapter()) {
            int currentLastMessagePosition = mGroupAdapter.getItemCount() - 1;
            int historyLastMessagePosition = historyMessages.size() - 1;
            // When both lists are non-empty and their last messages share a send time, the history
            // is treated as already shown and nothing changes.
            if (historyLastMessagePosition >= 0 && currentLastMessagePosition >= 0) {
                AbsRoomChatMessage message0 = mGroupAdapter.getItem(currentLastMessagePosition);
                AbsRoomChatMessage message1 = historyMessages.get(historyLastMessagePosition);
                if (message0.getSendTime() == message1.getSendTime()) {
                    return;
                }
            }

            boolean isAutoScroll;
            // The auto-scroll decision is taken before `refreshData`, so it compares against the
            // old last index. For example, with 20 items shown and row 19 visible, the list
            // follows the new data; with row 12 visible, the new-message hint appears instead. An
            // empty list always follows unless the copy popup is open.
            boolean smoothScrolling = mGroupMessageLayoutManager.isSmoothScrolling();
            if (!smoothScrolling && (mGroupMessageLayoutManager.findLastVisibleItemPosition() == currentLastMessagePosition
                    || currentLastMessagePosition < 0)) {
                isAutoScroll = !isCopyTextPopupShowing;
            } else {
                isAutoScroll = false;
            }
            mGroupAdapter.refreshData(historyMessages);
            // A scroll already heading to the bottom keeps going to the new bottom, even though
            // the last row was not yet visible.
            if (isAutoScroll || (smoothScrolling && isGroupContentSmoothScrollingToBottom)) {
                onReceivedScrollToBottom();
            } else {
                chatFragment_fl_newMessage.setVisibility(View.VISIBLE);
            }
        }
    }

    public void onReceivedNewGroupMessage(AbsRoomChatMessage message) {
        // `isAppend` is computed before appending, against the old item count. For example, with
        // 30 items and row 29 visible it is true, and after appending the list jumps to row 30.
        boolean isAppend;
        if (checkIsForce() && buildAdapter()) {
            BaseUserEntity sender = message.getSender();
            // Messages sent by the logged-in user always scroll to the bottom, regardless of the
            // current scroll position or an open popup.
            if (sender != null && BaseUserConfig.ins().isLogin(sender.getUserIdString())) {
                mGroupAdapter.appendData(message);
                onReceivedScrollToBottom();
            } else {
                boolean smoothScrolling = mGroupMessageLayoutManager.isSmoothScrolling();
                isAppend  = !smoothScrolling && (mGroupMessageLayoutManager.findLastVisibleItemPosition() == mGroupAdapter.getItemCount() - 1)
                        && !isCopyTextPopupShowing;
                mGroupAdapter.appendData(message);
                if (isAppend) {
                    // Jumps without animation and hides the hint, since the new last row is then
                    // on screen.
                    if (buildAdapter()) {
                        int position = mGroupAdapter.getItemCount() - 1;
                        if (position >= 0) {
                            chatFragment_rv_groupContent.scrollToPosition(position);
                            chatFragment_fl_newMessage.setVisibility(View.GONE);
                        }
                    }
                } else if (smoothScrolling && isGroupContentSmoothScrollingToBottom) {
                    onReceivedScrollToBottom();
                    chatFragment_fl_newMessage.setVisibility(View.GONE);
                } else {
                    chatFragment_fl_newMessage.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    public void onReceivedHistoryBroadcastMessages(List<AbsRoomChatMessage> historyMessages) {
        // Refreshes the broadcast list under the same follow-the-bottom rule as group history. It
        // then resets the newest-message strip, whether or not the adapter could be built.
        if (checkIsForce()) {
            if (buildBroadcastAdapter()) {
                boolean smoothScrolling = mBroadcastMessageLayoutManager.isSmoothScrolling();
                boolean isAutoScroll = !smoothScrolling &&
                        (mBroadcastMessageLayoutManager.findLastVisibleItemPosition()
                                == mBroadcastAdapter.getItemCount() - 1) && !isCopyTextPopupShowing;
                mBroadcastAdapter.refreshData(historyMessages);
                if (isAutoScroll || (smoothScrolling && isBroadcastContentSmoothScrollingToBottom)) {
                    onReceivedBroadcastContentScrollToBottom();
                }
            }

            clearNewestMessage();
        }
    }

    public void onReceivedNewBroadcastMessage(AbsRoomChatMessage message) {
        if (checkIsForce()) {
            // While the list area is collapsed, the new line rolls into the one-line strip. While
            // it is expanded, only the bell animation plays, because the list itself shows the
            // message.
            if (chatFragment_fl_broadcastMessageListArea.getVisibility() != View.VISIBLE) {
                enqueueNewestMessage(message.getTextContent());
            } else {
                playBroadcastNotificationAnimator();
            }

            if (buildBroadcastAdapter()) {
                boolean smoothScrolling = mBroadcastMessageLayoutManager.isSmoothScrolling();
                // Computed before `appendData`, so it checks whether the old last row was visible.
                boolean isAutoScroll = !smoothScrolling &&
                        (mBroadcastMessageLayoutManager.findLastVisibleItemPosition()
                                == mBroadcastAdapter.getItemCount() - 1) && !isCopyTextPopupShowing;
                mBroadcastAdapter.appendData(message);
                if (isAutoScroll || (smoothScrolling && isBroadcastContentSmoothScrollingToBottom)) {
                    onReceivedBroadcastContentScrollToBottom();
                }
            }
        }
    }

    /**
     * Mirrors the text being typed elsewhere into the input bar, with a counter against a fixed
     * limit of 50. For example, "hello" shows "5/50". `Locale.ENGLISH` keeps the digits ASCII.
     */
    public void onReceivedInputTextChanged(CharSequence temp) {
        if (checkIsForce()) {
            chatFragment_btv_input.setText(temp);
            chatFragment_btv_textCount.setText(String.format(Locale.ENGLISH, "%d/%d", temp.length(), 50));
        }
    }

    /**
     * The bottom padding becomes the keyboard height difference, keeping the last messages above
     * the keyboard. The scroll is posted so it runs after the padding change has been laid out.
     */
    public void onReceivedSoftKeyboardStatusChanged(int heightDifference) {
        chatFragment_rv_groupContent.setPadding(chatFragment_rv_groupContent.getPaddingLeft(),
                chatFragment_rv_groupContent.getPaddingTop(), chatFragment_rv_groupContent.getPaddingRight(), heightDifference);
        chatFragment_rv_groupContent.post(new Runnable() {
            @Override
            public void run() {
                onReceivedScrollToBottom();
            }
        });
    }

    public void onReceivedScrollToBottom() {
        // Targets more than 10 rows below the last visible one are reached with a plain jump and
        // the flag cleared. Closer targets are aligned with offset 0 and the flag set. For
        // example, with 50 items and row 35 visible, 49 − 35 = 14 > 10, so it jumps.
        if (buildAdapter()) {
            int position = mGroupAdapter.getItemCount() - 1;
            if (position >= 0) {
                if (position - mGroupMessageLayoutManager.findLastVisibleItemPosition() > 10) {
                    chatFragment_rv_groupContent.scrollToPosition(position);
                    isGroupContentSmoothScrollingToBottom = false;
                } else {
                    mGroupMessageLayoutManager.scrollToPositionWithOffset(position, 0);
                    isGroupContentSmoothScrollingToBottom = true;
                }
            }
            // The hint is hidden even when the list is empty, because nothing remains unread
            // below.
            chatFragment_fl_newMessage.setVisibility(View.GONE);
        }
    }

    public void onReceivedBroadcastContentScrollToBottom() {
        // Same threshold as the group list, but a target within 10 rows is reached with a smooth
        // scroll. The flag stays set until the broadcast scroll listener sees the list go idle.
        if (buildBroadcastAdapter()) {
            int position = mBroadcastAdapter.getItemCount() - 1;
            if (position >= 0) {
                if (position - mBroadcastMessageLayoutManager.findLastVisibleItemPosition() > 10) {
                    chatFragment_rv_broadcastContent.scrollToPosition(position);
                    isBroadcastContentSmoothScrollingToBottom = false;
                } else {
                    chatFragment_rv_broadcastContent.smoothScrollToPosition(position);
                    isBroadcastContentSmoothScrollingToBottom = true;
                }
            }
        }
    }

    public void onReceivedVoiceSeatsModeChanged(boolean isInVoiceSeats, boolean needDisplayGuide) {
        // Acts only on an actual change. Taking a seat switches the bar to voice input, optionally
        // with the guide bubble. Leaving a seat switches back to text input and removes the guide.
        if (isInVoiceSeats != this.isInVoiceSeats) {
            this.isInVoiceSeats = isInVoiceSeats;
            this.isVoiceInputMethod = isInVoiceSeats;
            if (isInVoiceSeats) {
                buildSwitch2VoiceInputAnimator().start();
                if (needDisplayGuide) {
                    displayVoiceSeatGuide();
                }
            } else {
                buildSwitch2TextInputAnimator().start();
                dismissVoiceSeatGuide();
            }
        }
    }

    public void onReceivedInputMethodChanged(boolean isVoiceInputMethod) {
        // Toggles between speak and text input, but only while seated and only on a real change.
        // Voice mode shows the press-to-speak button and brings back a paused guide. Text mode
        // hides the guide and reports input mode 1, the same code a tap on the input field sends.
        if (isInVoiceSeats && (isVoiceInputMethod != this.isVoiceInputMethod)) {
            this.isVoiceInputMethod = isVoiceInputMethod;
            if (isVoiceInputMethod) {
                room_chat_voice_text_switch.setImageDrawable(buildTextSwitchDrawable(getActivity()));
                chatFragment_tv_voiceSeatSpeak.setVisibility(View.VISIBLE);
                chatFragment_btv_input.setVisibility(View.GONE);
                chatFragment_btv_textCount.setVisibility(View.GONE);
                chatFragment_btv_send.setVisibility(View.GONE);
                chatFragment_iv_emoji.setVisibility(View.GONE);
                resumeVoiceSeatGuide();
            } else {
                room_chat_voice_text_switch.setImageDrawable(buildVoiceSwitchDrawable(getActivity()));
                chatFragment_tv_voiceSeatSpeak.setVisibility(View.GONE);
                chatFragment_btv_input.setVisibility(View.VISIBLE);
                chatFragment_btv_textCount.setVisibility(View.VISIBLE);
                chatFragment_btv_send.setVisibility(View.VISIBLE);
                chatFragment_iv_emoji.setVisibility(View.VISIBLE);
                pauseVoiceSeatGuide();
                if (mListener != null) {
                    mListener.onInputAreaClicked(1);
                }
            }
        }
    }

    public void onReceivedChatFirstAtMeIndexChanged(int atMePosition) {
        // The hint is shown only when the index goes from none (below 0) to a position, and hidden
        // only on the reverse. A change from one valid position to another just updates the index
        // used by the click handler.
        int lastAtMePosition = mFirstAtMeIndex;
        mFirstAtMeIndex = atMePosition;
        if (lastAtMePosition < 0 && atMePosition >= 0) {
            chatFragment_fl_atMeHint.setVisibility(View.VISIBLE);
        } else if (lastAtMePosition >= 0 && atMePosition < 0) {
            chatFragment_fl_atMeHint.setVisibility(View.GONE);
        }
    }

    /**
     * Lets the host remove the voice-seat guide bubble and cancel its animation.
     */
    public void onReceivedCloseVoiceSeatsGuideInstructions() {
        dismissVoiceSeatGuide();
    }

    public void onReceivedShowFloatWindow(RoomFloatWindowEntity[] entities) {
        // A start position of -1 marks a fresh show, which is the only case that plays the
        // slide-in animation.
        onReceivedShowFloatWindow(entities, -1);
    }

    public void onReceivedShowFloatWindow(RoomFloatWindowEntity[] entities, int startPosition) {
        // A null or empty array is ignored; the pager is neither created nor changed.
        if (entities != null && entities.length > 0) {
            // The pager is inflated from its stub once. `ViewStub.inflate` detaches the stub, so a
            // null parent means it has already been used. The pager stays INVISIBLE until the end
            // of this method makes it visible.
            if (mInfinityAutoScrollHelper == null && chatFragment_vs_floatWindow != null && chatFragment_vs_floatWindow.getParent() != null) {
                ViewPager viewPager = (ViewPager)chatFragment_vs_floatWindow.inflate();
                ViewHelper.setViewOutline(viewPager, mDipPxConversion.dip2Px(10), 0);
                viewPager.setVisibility(View.INVISIBLE);

                mInfinityAutoScrollHelper = new RoomFloatWindowsInfinityAutoScrollHelper(viewPager);
                mInfinityAutoScrollHelper.setListener(new RoomFloatWindowsInfinityAutoScrollHelper.PositionChangedListener() {
                    @Override
                    public void onPositionChanged(int position, int newIndex) {
                        if (chatFragment_v_floatWindowIndicatorSelected != null) {
                            ViewParent parent = chatFragment_v_floatWindowIndicatorSelected.getParent();
                            if (parent instanceof ViewGroup) {
                                ViewGroup viewGroup = (ViewGroup)parent;
                                if (newIndex < viewGroup.getChildCount()) {
                                    viewGroup.removeView(chatFragment_v_floatWindowIndicatorSelected);
                                    viewGroup.addView(chatFragment_v_floatWindowIndicatorSelected, newIndex);
                                }
                            }
                        }
                    }

                    @Override
                    public void onPageClicked(View view, RoomFloatWindowEntity entity) {
                        // Entities without an action ignore taps. Otherwise the action receives
                        // the page's on-screen top-left corner and its size.
                        if (entity.action != null) {
                            int[] location = new int[2];
                            view.getLocationOnScreen(location);
                            entity.action.onFloatWindowItemClicked(location[0], location[1], view.getWidth(), view.getHeight());
                        }
                    }
                });
                chatFragment_vs_floatWindow = null;
            }
            if (mInfinityAutoScrollHelper != null) {
                // Dots are shown only for more than one entity. With a single entity, any existing
                // indicator row is removed from its parent instead.
                if (entities.length > 1) {
                    if (chatFragment_ll_floatWindowIndicator == null && chatFragment_vs_floatWindowIndicator != null && chatFragment_vs_floatWindowIndicator.getParent() != null) {
                        chatFragment_ll_floatWindowIndicator = (LinearLayout)chatFragment_vs_floatWindowIndicator.inflate();
                        chatFragment_v_floatWindowIndicatorSelected = chatFragment_ll_floatWindowIndicator.findViewById(R.id.roomMainFragment_v_floatWindowIndicatorSelected);
                        chatFragment_vs_floatWindowIndicator = null;
                        chatFragment_ll_floatWindowIndicator.setVisibility(View.INVISIBLE);
                    } else if (chatFragment_ll_floatWindowIndicator != null && chatFragment_ll_floatWindowIndicator.getParent() == null) {
                        if (chatFragment_iv_closeFloatWindow != null) {
                            ViewParent parent = chatFragment_iv_closeFloatWindow.getParent();
                            if (parent instanceof ViewGroup) {
                                ViewGroup group = (ViewGroup)parent;
                                group.addView(chatFragment_ll_floatWindowIndicator, group.indexOfChild(chatFragment_iv_closeFloatWindow));
                            }
                        }
                    }
                    // The row is rebuilt on every call as the selected dot plus one unselected dot
                    // per remaining entity. For example, 3 entities give the selected dot and 2
                    // unselected ones, 3 in all.
                    chatFragment_ll_floatWindowIndicator.removeAllViews();
                    chatFragment_ll_floatWindowIndicator.addView(chatFragment_v_floatWindowIndicatorSelected);
                    LayoutInflater inflater = LayoutInflater.from(chatFragment_ll_floatWindowIndicator.getContext());
                    for (int index = 0, max = entities.length - 1; index < max; index++) {
                        View view = inflater.inflate(R.layout.part_normal_room_float_window_unselected_indicator, chatFragment_ll_floatWindowIndicator, false);
                        chatFragment_ll_floatWindowIndicator.addView(view);
                    }
                } else {
                    if (chatFragment_ll_floatWindowIndicator != null) {
                        removeViewFromParent(chatFragment_ll_floatWindowIndicator);
                    }
                }
                // The pager advances every 5000 ms through the given entities, starting at
                // `startPosition`.
                mInfinityAutoScrollHelper.infinityAutoScroll(5000L, entities, null, startPosition);
            }

            // The close button is inflated from its stub on first show and starts INVISIBLE, like
            // the pager.
            if (chatFragment_iv_closeFloatWindow == null && chatFragment_vs_closeFloatWindow != null && chatFragment_vs_closeFloatWindow.getParent() != null) {
                chatFragment_iv_closeFloatWindow = (ImageView)chatFragment_vs_closeFloatWindow.inflate();
                chatFragment_iv_closeFloatWindow.setOnClickListener(mClickListener);
                chatFragment_iv_closeFloatWindow.setVisibility(View.INVISIBLE);
                chatFragment_vs_closeFloatWindow = null;
            }

            if (mInfinityAutoScrollHelper != null) {
                // A single `Animation` instance is shared by the pager, the dots and the close
                // button, so all three slide in together.
                Animation animation = (startPosition == -1 ? AnimationUtils.loadAnimation(getContext(), R.anim.push_left_in) : null);

                if (chatFragment_ll_floatWindowIndicator != null) {
                    chatFragment_ll_floatWindowIndicator.setVisibility(View.VISIBLE);
                }
                if (chatFragment_iv_closeFloatWindow != null) {
                    chatFragment_iv_closeFloatWindow.setVisibility(View.VISIBLE);
                }
                mInfinityAutoScrollHelper.startAnimation(animation, View.VISIBLE);

                if (animation != null) {
                    if (chatFragment_ll_floatWindowIndicator != null) {
                        chatFragment_ll_floatWindowIndicator.startAnimation(animation);
                    }

                    if (chatFragment_iv_closeFloatWindow != null) {
                        chatFragment_iv_closeFloatWindow.startAnimation(animation);
                    }
                }
            }
        }
    }

    public void onReceivedDismissFloatWindow() {
        // With a pager present, all three parts slide out together. Hiding and removal wait for
        // the animation's end. Without a pager, cleanup runs at once without animation.
        if (mInfinityAutoScrollHelper != null) {
            Animation leaveAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.push_right_out);
            leaveAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Checked again because the helper may already have been released by the time
                    // the leave animation ends.
                    if (mInfinityAutoScrollHelper != null) {
                        mInfinityAutoScrollHelper.startAnimation(null, View.GONE);
                    }

                    if (chatFragment_ll_floatWindowIndicator != null) {
                        chatFragment_ll_floatWindowIndicator.setVisibility(View.GONE);
                    }
                    if (chatFragment_iv_closeFloatWindow != null) {
                        chatFragment_iv_closeFloatWindow.setVisibility(View.GONE);
                    }
                    onReceivedDismissFloatWindowImp(true);
                }
            });
            mInfinityAutoScrollHelper.startAnimation(leaveAnimation, View.VISIBLE);
            if (chatFragment_ll_floatWindowIndicator != null) {
                chatFragment_ll_floatWindowIndicator.startAnimation(leaveAnimation);
            }

            if (chatFragment_iv_closeFloatWindow != null) {
                chatFragment_iv_closeFloatWindow.startAnimation(leaveAnimation);
            }
        } else {
            onReceivedDismissFloatWindowImp(false);
        }
    }

    private void onReceivedDismissFloatWindowImp(boolean isAnim) {
        // Releases the pager and drops the helper, so the next show has to create a new one.
        if (mInfinityAutoScrollHelper != null) {
            mInfinityAutoScrollHelper.releaseAndRemoveViewPager(isAnim);
            mInfinityAutoScrollHelper = null;
        }

        if (chatFragment_ll_floatWindowIndicator != null) {
            // When called from an animation-end callback, the removal is posted so the views leave
            // their parents outside that callback. A direct call removes them at once.
            if (isAnim) {
                chatFragment_ll_floatWindowIndicator.post(new Runnable() {
                    @Override
                    public void run() {
                        removeViewFromParent(chatFragment_ll_floatWindowIndicator);
                        chatFragment_ll_floatWindowIndicator = null;
                    }
                });
            } else {
                removeViewFromParent(chatFragment_ll_floatWindowIndicator);
                chatFragment_ll_floatWindowIndicator = null;
            }
        }

        if (chatFragment_iv_closeFloatWindow != null) {
            // The close button's click listener is cleared before removal, so a tap during the
            // posted delay does nothing.
            chatFragment_iv_closeFloatWindow.setOnClickListener(null);
            if (isAnim) {
                chatFragment_iv_closeFloatWindow.post(new Runnable() {
                    @Override
                    public void run() {
                        removeViewFromParent(chatFragment_iv_closeFloatWindow);
                        chatFragment_iv_closeFloatWindow = null;
                    }
                });
            } else {
                removeViewFromParent(chatFragment_iv_closeFloatWindow);
                chatFragment_iv_closeFloatWindow = null;
            }
        }
    }

    public void onReceivedSyncFloatWindow() {
        // Hands the current entities and page to the host, then hides the local copy as INVISIBLE
        // rather than releasing it.
        if (mInfinityAutoScrollHelper != null) {
            RoomFloatWindowEntity[] entities = mInfinityAutoScrollHelper.getEntities();
            if (entities != null) {
                // A single entity has no indicator dots, so position 1 is passed. Otherwise the
                // page is read from the selected dot's index in the indicator row.
                if ((entities.length == 1) && (chatFragment_v_floatWindowIndicatorSelected == null)) {
                    if (mListener != null) {
                        mListener.onSyncFloatWindowFromChatFragment(entities, 1);
                    }
                } else if (chatFragment_v_floatWindowIndicatorSelected != null) {
                    ViewParent parent = chatFragment_v_floatWindowIndicatorSelected.getParent();
                    if (parent instanceof ViewGroup) {
                        ViewGroup group = (ViewGroup)parent;
                        int index = group.indexOfChild(chatFragment_v_floatWindowIndicatorSelected);
                        if (mListener != null) {
                            mListener.onSyncFloatWindowFromChatFragment(entities, index);
                        }
                    }
                }
            }
        }

        if (mInfinityAutoScrollHelper != null) {
            mInfinityAutoScrollHelper.startAnimation(null, View.INVISIBLE);
        }

        if (chatFragment_ll_floatWindowIndicator != null) {
            chatFragment_ll_floatWindowIndicator.setVisibility(View.INVISIBLE);
        }
        if (chatFragment_iv_closeFloatWindow != null) {
            chatFragment_iv_closeFloatWindow.setVisibility(View.INVISIBLE);
        }
    }

    public void setCarDecorationAnimAlpha(float alpha) {
        // The alpha is applied only while the decoration is running; otherwise the call is
        // ignored.
        if (chatFragment_vs_carDecoration != null && chatFragment_vs_carDecoration.isRunning()) {
            chatFragment_vs_carDecoration.setAlpha(alpha);
        }
    }

    public void setCarDecorationAnim(CarDecorationAnimationEntity carDecorationAnimationEntity, float alpha, final Runnable runnable) {
        // The view is made visible at the given alpha before the animation is prepared. On end it
        // hides itself and runs the caller's runnable.
        if (chatFragment_vs_carDecoration != null) {
            chatFragment_vs_carDecoration.setVisibility(View.VISIBLE);
            chatFragment_vs_carDecoration.setAlpha(alpha);
            EffectAnimationListenerAdapter listenerAdapter = new EffectAnimationListenerAdapter() {
                @Override
                public void onAnimationEnd() {
                    chatFragment_vs_carDecoration.setVisibility(View.GONE);
                    if (runnable != null) {
                        runnable.run();
                    }
                }
            };
            // The previous call's listener is swapped out, so an earlier animation's end no longer
            // hides the view or runs a stale runnable.
            EffectAnimationListenerAdapter last = this.preCarDecorationAnimatorListener;
            this.preCarDecorationAnimatorListener = listenerAdapter;
            if (last != null) {
                chatFragment_vs_carDecoration.removeAnimationListener(last);
            }
            chatFragment_vs_carDecoration.addAnimationListener(listenerAdapter);
            chatFragment_vs_carDecoration.prepareAnimation(carDecorationAnimationEntity);
        }
    }

    public void stopAndClearCarDecorationAnim(Runnable endListener) {
        // Stops only a running decoration. The end callback runs only in that case, not when
        // nothing was playing.
        if (chatFragment_vs_carDecoration != null && chatFragment_vs_carDecoration.isRunning()) {
            chatFragment_vs_carDecoration.setVisibility(View.GONE);
            chatFragment_vs_carDecoration.clear();
            if (endListener != null) {
                endListener.run();
            }
        }
    }

    public void onReceivedTreasureBoxAppearedWithChangedMismatchedAppearedUser(RoomConfig.TreasureBoxImageEnum treasureBoxImageEnum,
                                                                                   int count, long countDown) {
        // The image is set before the activity check, but the countdown colour and background from
        // the enum are applied only while the activity is running.
        chatFragment_iv_treasureBox.setImageResource(treasureBoxImageEnum.roomImageRes);
        FragmentActivity activity = getActivity();
        if (checkRun(activity)) {
            chatFragment_btv_treasureBoxTimeCountDown.setTextColor(ContextCompat.getColor(activity, treasureBoxImageEnum.timeCountDownColorRes));
            chatFragment_btv_treasureBoxTimeCountDown.setBackground(ContextCompat.getDrawable(activity, treasureBoxImageEnum.timeCountDownBgRes));
        }
        // The countdown is formatted with a ceiling, so a partial second still counts as a whole
        // one.
        chatFragment_btv_treasureBoxTimeCountDown.setText(TimeFormat.formatDurationCeil(countDown));
        chatFragment_fl_treasureBoxArea.setVisibility(View.VISIBLE);
        onReceivedTreasureBoxCountChanged(count);
        // The wobble loop is driven entirely by the enum's `playCanOpenAnimation` flag: it is
        // started, or any running loop is ended.
        if (treasureBoxImageEnum.playCanOpenAnimation) {
            playTreasureBoxCanOpenAnimator();
        } else {
            finishTreasureBoxCanOpenAnimator();
        }
    }

    public void onReceivedTreasureBoxAppearedWithChange(RoomConfig.TreasureBoxImageEnum mineTreasureBoxImageEnum,
                                                        RoomConfig.TreasureBoxImageEnum appearedTreasureBoxImageEnum,
                                                        int count, long countDown, BaseUserEntity appearedTreasureBoxUser) {
        // Styles the box with the user's own enum. The count update is then delegated, receiving
        // the appeared box's enum and user as well.
        chatFragment_iv_treasureBox.setImageResource(mineTreasureBoxImageEnum.roomImageRes);
        FragmentActivity activity = getActivity();
        if (checkRun(activity)) {
            chatFragment_btv_treasureBoxTimeCountDown.setTextColor(ContextCompat.getColor(activity, mineTreasureBoxImageEnum.timeCountDownColorRes));
            chatFragment_btv_treasureBoxTimeCountDown.setBackground(ContextCompat.getDrawable(activity, mineTreasureBoxImageEnum.timeCountDownBgRes));
        }
        chatFragment_btv_treasureBoxTimeCountDown.setText(TimeFormat.formatDurationCeil(countDown));
        onReceivedTreasureBoxAppearedWithoutChange(count, appearedTreasureBoxUser, mineTreasureBoxImageEnum, appearedTreasureBoxImageEnum);
        chatFragment_fl_treasureBoxArea.setVisibility(View.VISIBLE);
    }

    public void onReceivedTreasureBoxAppearedWithoutChange(int count, BaseUserEntity appearedTreasureBoxUser,
                                                           RoomConfig.TreasureBoxImageEnum originTreasureBoxImageEnum,
                                                           RoomConfig.TreasureBoxImageEnum anotherTreasureBoxImageEnum) {
        // Only the count badge is updated here.
        onReceivedTreasureBoxCountChanged(count);
    }

    public void onReceivedTreasureBoxBombBatterAppearedWithChanged(RoomConfig.TreasureBoxImageEnum mineTreasureBoxImageEnum,
                                                                   RoomConfig.TreasureBoxImageEnum appearedTreasureBoxImageEnum, int count,
                                                                   long countDown, BaseUserEntity appearedTreasureBoxUser) {
        // Same styling steps as `onReceivedTreasureBoxAppearedWithChange`, followed by the
        // bomb-batter count path.
        chatFragment_iv_treasureBox.setImageResource(mineTreasureBoxImageEnum.roomImageRes);
        FragmentActivity activity = getActivity();
        if (checkRun(activity)) {
            chatFragment_btv_treasureBoxTimeCountDown.setTextColor(ContextCompat.getColor(activity, mineTreasureBoxImageEnum.timeCountDownColorRes));
            chatFragment_btv_treasureBoxTimeCountDown.setBackground(ContextCompat.getDrawable(activity, mineTreasureBoxImageEnum.timeCountDownBgRes));
        }
        chatFragment_btv_treasureBoxTimeCountDown.setText(TimeFormat.formatDurationCeil(countDown));
        onReceivedTreasureBoxBombBatterAppearedWithoutChanged(count, appearedTreasureBoxUser, mineTreasureBoxImageEnum, appearedTreasureBoxImageEnum);
        chatFragment_fl_treasureBoxArea.setVisibility(View.VISIBLE);
    }

    public void onReceivedTreasureBoxBombBatterAppearedWithoutChanged(int count, BaseUserEntity appearedTreasureBoxUser,
                                                                      RoomConfig.TreasureBoxImageEnum originTreasureBoxImageEnum,
                                                                      RoomConfig.TreasureBoxImageEnum anotherTreasureBoxImageEnum) {
        onReceivedTreasureBoxCountChanged(count);
    }

    /**
     * Called for each countdown tick; only the text changes.
     */
    public void onReceivedTreasureBoxTimeUpdated(long countDown) {
        chatFragment_btv_treasureBoxTimeCountDown.setText(TimeFormat.formatDurationCeil(countDown));
    }

    public void onReceivedTreasureBoxCountChanged(int count) {
        // The badge appears only for more than one box and is capped at 999. For example, 1 hides
        // it, 5 shows 5 and 1500 shows 999.
        if (count > 1) {
            chatFragment_rtbarpcv_treasureBoxCount.setVisibility(View.VISIBLE);
            chatFragment_rtbarpcv_treasureBoxCount.setCount(Math.min(count, 999));
        } else {
            chatFragment_rtbarpcv_treasureBoxCount.setVisibility(View.GONE);
        }
    }

    public void onReceivedTreasureBoxChanged(RoomConfig.TreasureBoxImageEnum treasureBoxImageEnum, int count, long countDown) {
        // A null enum means there are no boxes left, which hides the whole area.
        if (treasureBoxImageEnum == null) {
            onReceivedNoneMoreTreasureBox();
        } else {
            chatFragment_iv_treasureBox.setImageResource(treasureBoxImageEnum.roomImageRes);
            FragmentActivity activity = getActivity();
            if (checkRun(activity)) {
                chatFragment_btv_treasureBoxTimeCountDown.setTextColor(ContextCompat.getColor(activity, treasureBoxImageEnum.timeCountDownColorRes));
                chatFragment_btv_treasureBoxTimeCountDown.setBackground(ContextCompat.getDrawable(activity, treasureBoxImageEnum.timeCountDownBgRes));
            }
            chatFragment_btv_treasureBoxTimeCountDown.setText(TimeFormat.formatDurationCeil(countDown));
            chatFragment_fl_treasureBoxArea.setVisibility(View.VISIBLE);
            onReceivedTreasureBoxCountChanged(count);
            if (treasureBoxImageEnum.playCanOpenAnimation) {
                playTreasureBoxCanOpenAnimator();
            } else {
                finishTreasureBoxCanOpenAnimator();
            }
        }
    }

    public void onReceivedNoneMoreTreasureBox() {
        // A count of 0 also hides the badge.
        chatFragment_fl_treasureBoxArea.setVisibility(View.GONE);
        onReceivedTreasureBoxCountChanged(0);
    }

    /**
     * Exposes the treasure box view so callers can use its on-screen position.
     */
    public View getTreasureBoxView() {
        return chatFragment_iv_treasureBox;
    }

    /**
     * A count of 0 or less hides the packet with the disappear animation, and only if the area is
     * visible. A positive count cancels any disappear animation and plays the appear one only from
     * GONE or a cut-short disappear. Repeated updates therefore don't restart it.
     */
    public void onReceivedTopRedPacketChanged(int coldTime, int count) {
        // The count badge appears only when more than one packet is queued, and is capped at 99.
        if (count > 0) {
            if (count > 1) {
                chatFragment_rtbarpcv_redPacketCount.setCount(Math.min(count, 99));
                chatFragment_rtbarpcv_redPacketCount.setVisibility(View.VISIBLE);
            } else {
                chatFragment_rtbarpcv_redPacketCount.setVisibility(View.GONE);
            }
            onReceivedTopRedPacketColdTimeChanged(coldTime);

            // The tap listener is attached whenever packets exist and is removed as soon as the
            // count drops to zero, even before the disappear animation finishes.
            chatFragment_iv_redPacket.setOnClickListener(mNoIntervalClickListener);
            // Read before `finishRedPacketDisappearAnimator` nulls the field. Ending a disappear
            // animation leaves the packet at scale 0 without hiding the area, because its end
            // callback no longer matches the field, so the appear animation must replay to bring
            // it back.
            boolean wasDisappearing = mRedPacketDisappearAnimator != null;
            finishRedPacketDisappearAnimator();
            if (wasDisappearing || chatFragment_fl_redPacketArea.getVisibility() == View.GONE) {
                playRedPacketAppearAnimator();
            }
        } else {
            // Ending an in-flight appear animation first jumps the packet to full scale, so the
            // disappear animation starts from a settled state.
            finishRedPacketAppearAnimator();
            chatFragment_iv_redPacket.setOnClickListener(null);
            if (chatFragment_fl_redPacketArea.getVisibility() == View.VISIBLE) {
                playRedPacketDisappearAnimator();
            }
        }
    }

    public void onReceivedTopRedPacketColdTimeChanged(int coldTime) {
        // The cooldown is shown as a plain number only while above 0. At 0 or below the text is
        // cleared and the label hidden.
        if (coldTime > 0) {
            chatFragment_tv_redPacketColdTime.setText(String.valueOf(coldTime));
            chatFragment_tv_redPacketColdTime.setVisibility(View.VISIBLE);
        } else {
            chatFragment_tv_redPacketColdTime.setText("");
            chatFragment_tv_redPacketColdTime.setVisibility(View.GONE);
        }
    }

    public void onReceivedRedPacketQueueCountChanged(int count) {
        // Same rule as the red-packet badge: shown only for more than one packet and capped at 99.
        if (count > 1) {
            chatFragment_rtbarpcv_redPacketCount.setCount(Math.min(count, 99));
            chatFragment_rtbarpcv_redPacketCount.setVisibility(View.VISIBLE);
        } else {
            chatFragment_rtbarpcv_redPacketCount.setVisibility(View.GONE);
        }
    }

    public void onReceivedPromoRedPacketChanged(RedPacketEntity redPacketEntity, long cdTime) {
        // Visibility and the click listener are touched only on a real change. The cooldown label
        // is updated on every call while a promo packet exists.
        if (redPacketEntity != null) {
            if (expandRedEnvelopLayout.getVisibility() != View.VISIBLE) {
                expandRedEnvelopLayout.setVisibility(View.VISIBLE);
                expandRedEnvelopLayout.setOnClickListener(mClickListener);
            }
            onReceivedPromoRedColdTImeUUpdate(cdTime, redPacketEntity.getCd());
        } else {
            if (expandRedEnvelopLayout.getVisibility() != View.GONE) {
                expandRedEnvelopLayout.setVisibility(View.GONE);
                expandRedEnvelopLayout.setOnClickListener(null);
            }
        }
    }

    public void onReceivedPromoRedColdTImeUUpdate(long cdTime, int redPacketCd) {
        // Milliseconds are rounded up to whole seconds. For example, 1500 ms gives 1 + 1 = 2, and
        // 2000 ms gives 2. Only a value of exactly 0 hides the label.
        int cdSecondTime = (int) (cdTime / 1000 + (cdTime % 1000 > 0 ? 1 : 0));
        if (cdTime == 0){
            expandRedEnvelopColdTime.setText("");
            expandRedEnvelopColdTime.setVisibility(View.GONE);
        }else {
            expandRedEnvelopColdTime.setText(String.format("%s", (cdSecondTime)));
            expandRedEnvelopColdTime.setVisibility(View.VISIBLE);
        }
    }

    public void onReceivedVoteResult(View.OnClickListener listener){

    }


    public void onMyPromoRedPacketChanged(boolean show, long count) {
        // The layout's tag carries the given count while shown and 0 while hidden.
        if (show) {
            myExpandRedEnvelopLayout.setVisibility(View.VISIBLE);
            myExpandRedEnvelopLayout.setTag(count);
            myExpandRedEnvelopLayout.setOnClickListener(mClickListener);
        } else {
            myExpandRedEnvelopLayout.setVisibility(View.GONE);
            myExpandRedEnvelopLayout.setTag(0);
            myExpandRedEnvelopLayout.setOnClickListener(null);
        }
    }

    public void onReceivedVoteStarted(long countDown, OnBaseClickListener onBaseClickListener) {
        // A positive countdown shows the timer next to the counting icon. Otherwise the timer
        // turns INVISIBLE, keeping its space, and the no-count icon is used.
        chatFragment_fl_vote.setVisibility(View.VISIBLE);
        chatFragment_fl_vote.setOnClickListener(onBaseClickListener);
        if (countDown > 0) {
            chatFragment_btv_voteTimeCountDown.setVisibility(View.VISIBLE);
            chatFragment_btv_voteTimeCountDown.setText(TimeFormat.formatDuration((int) countDown));
            chatFragment_iv_vote.setImageResource(R.drawable.home_room_vote);
        } else {
            chatFragment_btv_voteTimeCountDown.setVisibility(View.INVISIBLE);
            chatFragment_iv_vote.setImageResource(R.drawable.home_room_vote_nocount);
        }
    }

    public void onReceivedVoteTimeUpdated(long countDown) {
        // The countdown is cast to int before formatting.
        chatFragment_btv_voteTimeCountDown.setText(TimeFormat.formatDuration((int) countDown));
    }

    /**
     * Hides the vote entry and drops its click listener.
     */
    public void onReceivedVoteFinished() {
        chatFragment_fl_vote.setVisibility(View.GONE);
        chatFragment_fl_vote.setOnClickListener(null);
    }

    /**
     * Callbacks this fragment sends to its host. `onInputAreaClicked` receives 1 for the text
     * field or text mode, 2 for emoji, 3 for quick phrases and 4 for the extension button.
     */
    public interface RoomChatFragmentListener {
        void onVoiceSeatSpeakPressDown();
        void onVoiceSeatSpeakPressUp();
        void onInputAreaClicked(int inputMode);
        void onSendMessageClicked();
        void onResendChatMessageClicked(AbsRoomChatMessage message);
        void onMessageLinkClicked(String linkUrl);
        void onCurrentRedPacketClicked();
        void onCurrentPromoRedPacketClicked(); // 红包点击事件
        void onMyPromoRedPacketClicked(); // 查看我的红包点击事件
        void onMessageAvatarClicked(AbsRoomChatMessage message);
        void onAtMeClicked();
        void onMessageAvatarLongClicked(AbsRoomChatMessage message);
        void onTreasureBoxClicked(int topLeftLocationX, int topLeftLocationY, int measureViewWidth,
                                  int measureViewHeight, PointF point, long clickCount);
        void onCopyTextClicked(MemberChatMessage message);
        void onCloseFloatWindowClicked();
        void onSyncFloatWindowFromChatFragment(RoomFloatWindowEntity[] entities, int newPosition);
    }

    /**
     * Handles every tap routed through `mClickListener` by view id. Input-bar taps are ignored
     * while a text/voice switch animation runs, so the bar cannot change under a half-finished
     * transition.
     */
    private class InnerClickListener extends OnBaseClickListener {

        @Override
        public void onBaseClick(View v) {
            RoomChatFragmentListener listener = mListener;
            switch (v.getId()) {
                // Smooth-scrolls to the last message and marks the scroll as heading to the
                // bottom, so messages arriving on the way keep it going. The hint hides itself at
                // once.
                case R.id.chatFragment_fl_newMessage:
                    if (mGroupAdapter != null) {
                        int position = mGroupAdapter.getItemCount() - 1;
                        if (position >= 0) {
                            chatFragment_rv_groupContent.smoothScrollToPosition(position);
                            isGroupContentSmoothScrollingToBottom = true;
                        }
                    }
                    v.setVisibility(View.GONE);
                    break;
                case R.id.chatFragment_fl_atMeHint:
                    if (mFirstAtMeIndex >= 0) {
                        // A mention more than 10 rows from the last visible row is jumped to; a
                        // closer one is smooth-scrolled to. For example, with row 80 visible and
                        // the mention at row 60, the distance is 20, so the list jumps.
                        if (Math.abs(mGroupMessageLayoutManager.findLastVisibleItemPosition() - mFirstAtMeIndex) > 10) {
                            chatFragment_rv_groupContent.scrollToPosition(mFirstAtMeIndex);
                            // When the mention is the last message, the jump reaches the bottom,
                            // so the new-message hint is hidden as well.
                            if (mFirstAtMeIndex == mGroupAdapter.getItemCount() - 1) {
                                chatFragment_fl_newMessage.setVisibility(View.GONE);
                            }
                            isGroupContentSmoothScrollingToBottom = false;
                        } else {
                            chatFragment_rv_groupContent.smoothScrollToPosition(mFirstAtMeIndex);
                            isGroupContentSmoothScrollingToBottom = true;
                        }
                        if (listener != null) {
                            listener.onAtMeClicked();
                        }
                    }
                    break;
                case R.id.room_chat_input_show:
                    if (!isInputSwitchAnimRunning && listener != null) {
                        listener.onInputAreaClicked(1);
                    }
                    break;
                case R.id.room_chat_send_tv_show:
                    if (!isInputSwitchAnimRunning && listener != null) {
                        listener.onSendMessageClicked();
                    }
                    break;
                case R.id.room_chat_fast_words_img:
                    if (!isInputSwitchAnimRunning && listener != null) {
                        listener.onInputAreaClicked(3);
                    }
                    break;
                case R.id.room_chat_face_img:
                    if (!isInputSwitchAnimRunning && listener != null) {
                        listener.onInputAreaClicked(2);
                    }
                    break;
                case R.id.extendIcon:
                    if (!isInputSwitchAnimRunning && listener != null) {
                        listener.onInputAreaClicked(4);
                    }
                    break;
                case R.id.room_chat_voice_text_switch:
                    // The toggle passes the inverse of the current mode.
                    // `onReceivedInputMethodChanged` still ignores it outside voice seats.
                    if (!isInputSwitchAnimRunning) {
                        onReceivedInputMethodChanged(!isVoiceInputMethod);
                    }
                    break;
                case R.id.chatFragment_iv_expandShrinkBroadcastContent:
                    ViewGroup.LayoutParams layoutParams = chatFragment_fl_broadcastContent.getLayoutParams();
                    // Collapsing shows the one-line strip at a fixed 78 dp height with the arrow
                    // turned 180°. Expanding shows the full list at wrap-content height. In both
                    // cases the strip is reset to the first broadcast item.
                    if (chatFragment_fl_broadcastMessageListArea.getVisibility() == View.VISIBLE) {
                        chatFragment_fl_broadcastMessageListArea.setVisibility(View.GONE);
                        chatFragment_fl_broadcastNewestMessageArea.setVisibility(View.VISIBLE);
                        layoutParams.height = mDipPxConversion.dip2Px(78);
                        v.setRotation(180);
                    } else {
                        chatFragment_fl_broadcastMessageListArea.setVisibility(View.VISIBLE);
                        chatFragment_fl_broadcastNewestMessageArea.setVisibility(View.GONE);
                        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        v.setRotation(0);
                    }
                    clearNewestMessage();
                    chatFragment_fl_broadcastContent.setLayoutParams(layoutParams);
                    break;
                case R.id.chatFragment_iv_treasureBox:
                    // Reports the box's on-screen corner, its size, and the touch point and move
                    // count recorded by the click delegate.
                    v.getLocationOnScreen(mTreasureBoxLocation);
                    PointF pointF = mClickEventDelegate.getViewClickPoint(v);
                    long moveCount = mClickEventDelegate.getViewMoveCount(v);
                    listener.onTreasureBoxClicked(mTreasureBoxLocation[0], mTreasureBoxLocation[1], v.getWidth(), v.getHeight(), pointF, moveCount);
                    break;
                case R.id.roomMainFragment_iv_closeFloatWindow:
                    listener.onCloseFloatWindowClicked();
                    break;
                case R.id.expandRedEnvelopLayout:
                    listener.onCurrentPromoRedPacketClicked();
                    break;
                case R.id.myExpandRedEnvelopLayout:
                    listener.onMyPromoRedPacketClicked();
                default:
                    break;
            }
        }
    }

    private View bindView(LayoutInflater inflater, ViewGroup container) {
        // Inflates without attaching, because `onCreateView` returns the root and the fragment
        // machinery adds it to the container.
        View root = inflater.inflate(R.layout.fragment_room_chat_layout, container, false);
        chatFragment_rl_inputArea = (RelativeLayout) root.findViewById(R.id.chatFragment_rl_inputArea);
        chatFragment_rv_groupContent = (RecyclerView) root.findViewById(R.id.chatFragment_rv_groupContent);
        // Both lists use a top-to-bottom vertical `LinearLayoutManager`.
        // `findLastVisibleItemPosition` on these managers drives every auto-scroll decision.
        mGroupMessageLayoutManager = new LinearLayoutManager(inflater.getContext(), LinearLayoutManager.VERTICAL, false);
        chatFragment_rv_groupContent.setLayoutManager(mGroupMessageLayoutManager);
        chatFragment_fl_broadcastContent = (FrameLayout) root.findViewById(R.id.chatFragment_fl_broadcastContent);
        chatFragment_iv_broadcastContentNotification = (ImageView) root.findViewById(R.id.chatFragment_iv_broadcastContentNotification);
        chatFragment_iv_expandShrinkBroadcastContent = (ImageView) root.findViewById(R.id.chatFragment_iv_expandShrinkBroadcastContent);
        chatFragment_tv_broadcastNewestMessage1 = (MarqueeTextView) root.findViewById(R.id.chatFragment_tv_broadcastNewestMessage1);
        chatFragment_tv_broadcastNewestMessage2 = (MarqueeTextView) root.findViewById(R.id.chatFragment_tv_broadcastNewestMessage2);
        chatFragment_v_broadcastContentNotificationComponent = root.findViewById(R.id.chatFragment_v_broadcastContentNotificationComponent);
        chatFragment_fl_broadcastMessageListArea = (FrameLayout) root.findViewById(R.id.chatFragment_fl_broadcastMessageListArea);
        chatFragment_fl_broadcastNewestMessageArea = (FrameLayout) root.findViewById(R.id.chatFragment_fl_broadcastNewestMessageArea);
        chatFragment_rv_broadcastContent = (RecyclerView) root.findViewById(R.id.chatFragment_rv_broadcastContent);
        mBroadcastMessageLayoutManager = new LinearLayoutManager(inflater.getContext(), LinearLayoutManager.VERTICAL, false);
        chatFragment_rv_broadcastContent.setLayoutManager(mBroadcastMessageLayoutManager);

        chatFragment_fl_newMessage = (FrameLayout) root.findViewById(R.id.chatFragment_fl_newMessage);
        chatFragment_fl_atMeHint = (FrameLayout) root.findViewById(R.id.chatFragment_fl_atMeHint);
        chatFragment_iv_quickPhrase = (ImageView) root.findViewById(R.id.room_chat_fast_words_img);
        chatFragment_iv_emoji = (ImageView) root.findViewById(R.id.room_chat_face_img);
        chatFragment_iv_ext = (ImageView) root.findViewById(R.id.extendIcon);
        room_chat_voice_text_switch = (ImageView) root.findViewById(R.id.room_chat_voice_text_switch);
        chatFragment_tv_voiceSeatSpeak = (TextView) root.findViewById(R.id.chatFragment_tv_voiceSeatSpeak);
        chatFragment_btv_input = (BaseTextView) root.findViewById(R.id.room_chat_input_show);
        chatFragment_btv_textCount = (BaseTextView) root.findViewById(R.id.prompt_tx_show);
        chatFragment_btv_send = (BaseTextView) root.findViewById(R.id.room_chat_send_tv_show);

        chatFragment_vs_carDecoration = (CarDecorationAnimationView) root.findViewById(R.id.chatFragment_vs_carDecoration);
        chatFragment_vs_carDecoration.setClearFrameWhilePlayFinished(true);

        supportTitleView(root, true);
        FragmentActivity activity = getActivity();
        // The adapters are created here only if an activity is attached. Otherwise `buildAdapter`
        // and `buildBroadcastAdapter` create them on first use.
        if (activity != null) {
            mGroupAdapter = new RoomChatFragmentAdapter(activity);
            chatFragment_rv_groupContent.setAdapter(mGroupAdapter);
            mGroupAdapter.setListener(this);

            mBroadcastAdapter = new RoomChatFragmentBroadcastMessageAdapter(activity.getResources());
            chatFragment_rv_broadcastContent.setAdapter(mBroadcastAdapter);
            mBroadcastAdapter.setListener(mBroadcastListener);
        }
        chatFragment_vs_closeFloatWindow = (ViewStub) root.findViewById(R.id.chatFragment_vs_closeFloatWindow);
        chatFragment_vs_floatWindow = (ViewStub) root.findViewById(R.id.chatFragment_vs_floatWindow);
        chatFragment_vs_floatWindowIndicator = (ViewStub) root.findViewById(R.id.chatFragment_vs_floatWindowIndicator);

        chatFragment_fnsv_treasureAreaScroll = (FadeNestedScrollView) root.findViewById(R.id.chatFragment_fnsv_treasureAreaScroll);
        chatFragment_fl_treasureBoxArea = (FrameLayout) root.findViewById(R.id.chatFragment_fl_treasureBoxArea);
        chatFragment_iv_treasureBox = (ImageView) root.findViewById(R.id.chatFragment_iv_treasureBox);
        chatFragment_btv_treasureBoxTimeCountDown = (TextView) root.findViewById(R.id.chatFragment_btv_treasureBoxTimeCountDown);
        chatFragment_rtbarpcv_treasureBoxCount = (RoomTreasureBoxAndRedPacketCountView) root.findViewById(R.id.chatFragment_rtbarpcv_treasureBoxCount);
        chatFragment_fl_redPacketArea = (FrameLayout) root.findViewById(R.id.chatFragment_fl_redPacketArea);
        chatFragment_iv_redPacket = (ImageView) root.findViewById(R.id.chatFragment_iv_redPacket);
        chatFragment_tv_redPacketColdTime = (TextView) root.findViewById(R.id.chatFragment_tv_redPacketColdTime);
        chatFragment_rtbarpcv_redPacketCount = (RoomTreasureBoxAndRedPacketCountView) root.findViewById(R.id.chatFragment_rtbarpcv_redPacketCount);
        expandRedEnvelopLayout = (FrameLayout) root.findViewById(R.id.expandRedEnvelopLayout);
        expandRedEnvelopBg = (ImageView) root.findViewById(R.id.expandRedEnvelopBg);
        expandRedEnvelopColdTime = (TextView) root.findViewById(R.id.expandRedEnvelopColdTime);
        myExpandRedEnvelopLayout = (FrameLayout) root.findViewById(R.id.myExpandRedEnvelopLayout);
        myExpandRedEnvelopTv = (TextView) root.findViewById(R.id.myExpandRedEnvelopTv);
        chatFragment_fl_vote = (FrameLayout) root.findViewById(R.id.chatFragment_fl_vote);
        chatFragment_iv_vote = (ImageView) root.findViewById(R.id.chatFragment_iv_vote);
        chatFragment_btv_voteTimeCountDown = (TextView) root.findViewById(R.id.chatFragment_btv_voteTimeCountDown);

        // The same asset font is applied to the treasure box, red-packet, promo and vote countdown
        // labels.
        try {
            chatFragment_btv_treasureBoxTimeCountDown.setTypeface(Typeface.createFromAsset(inflater.getContext().getAssets(), "fonts/Kelson Sans Bold.ttf"));
            chatFragment_tv_redPacketColdTime.setTypeface(Typeface.createFromAsset(inflater.getContext().getAssets(), "fonts/Kelson Sans Bold.ttf"));
            expandRedEnvelopColdTime.setTypeface(Typeface.createFromAsset(inflater.getContext().getAssets(), "fonts/Kelson Sans Bold.ttf"));
            chatFragment_btv_voteTimeCountDown.setTypeface(Typeface.createFromAsset(inflater.getContext().getAssets(), "fonts/Kelson Sans Bold.ttf"));
        } catch (Exception e) {
            // 字体加载失败时沿用默认字体
        }

        return root;
    }

    private void addListeners() {
        // Called once per inflated root. Every view here is routed through the shared
        // `mClickListener`, except the speak button, which uses a touch listener, and the lists,
        // which use scroll listeners.
        chatFragment_fl_newMessage.setOnClickListener(mClickListener);
        chatFragment_fl_atMeHint.setOnClickListener(mClickListener);
        chatFragment_iv_quickPhrase.setOnClickListener(mClickListener);
        chatFragment_iv_emoji.setOnClickListener(mClickListener);
        chatFragment_iv_ext.setOnClickListener(mClickListener);
        chatFragment_btv_send.setOnClickListener(mClickListener);
        chatFragment_btv_input.setOnClickListener(mClickListener);
        room_chat_voice_text_switch.setOnClickListener(mClickListener);
        chatFragment_iv_expandShrinkBroadcastContent.setOnClickListener(mClickListener);
        chatFragment_iv_treasureBox.setOnClickListener(mClickListener);
        // The delegate must be bound before the first tap, so it can record the touch data read in
        // the click handler.
        mClickEventDelegate.bindView(chatFragment_iv_treasureBox);
        chatFragment_rv_groupContent.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        // Going idle ends any follow-the-bottom scroll. If the last item is then
                        // fully visible, the new-message hint is hidden.
                        isGroupContentSmoothScrollingToBottom = false;
                        if ((mGroupMessageLayoutManager.findLastCompletelyVisibleItemPosition() == mGroupAdapter.getItemCount() - 1)
                                && chatFragment_fl_newMessage != null) {
                            chatFragment_fl_newMessage.setVisibility(View.GONE);
                        }
                        break;
                }
            }
        });

        chatFragment_rv_broadcastContent.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        isBroadcastContentSmoothScrollingToBottom = false;
                        break;
                }
            }
        });

        // Press and release of the speak button map to the host's down and up callbacks, with
        // dimming as feedback. Cancel counts as release, so a gesture taken over by a parent still
        // ends the press.
        chatFragment_tv_voiceSeatSpeak.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                RoomChatFragmentListener listener = mListener;
                if (listener != null) {
                    switch (event.getActionMasked()) {
                        case MotionEvent.ACTION_DOWN:
                            v.setAlpha(0.6f);
                            listener.onVoiceSeatSpeakPressDown();
                            break;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            v.setAlpha(1.0f);
                            listener.onVoiceSeatSpeakPressUp();
                            break;
                    }
                }
                // Returns true even without a listener, so this view keeps receiving the rest of
                // each gesture.
                return true;
            }
        });

        // Keeps the group list's top padding equal to the broadcast panel's height minus 17 dp, so
        // the list starts just under the visible panel. For example, a collapsed 78 dp panel gives
        // 61 dp, the same padding set directly elsewhere.
        chatFragment_fl_broadcastContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (chatFragment_fl_broadcastContent.getVisibility() == View.VISIBLE) {
                    chatFragment_rv_groupContent.setPadding(chatFragment_rv_groupContent.getPaddingLeft(), chatFragment_fl_broadcastContent.getHeight() - mDipPxConversion.dip2Px(17), chatFragment_rv_groupContent.getPaddingRight(), chatFragment_rv_groupContent.getPaddingBottom());
                }
            }
        });
        chatFragment_tv_broadcastNewestMessage1.setLinkListener(mMarqueeListener);
        chatFragment_tv_broadcastNewestMessage2.setLinkListener(mMarqueeListener);
    }

    /**
     * Uses `Fragment.isVisible`: added, not hidden, and with a view that is attached and visible.
     * Updates arriving in any other state are dropped.
     */
    private boolean checkIsForce() {
        return isVisible();
    }

    /**
     * Double-checked creation of the group adapter. It returns false if no adapter exists and the
     * activity is not running, and callers then skip their update.
     */
    private boolean buildAdapter() {
        if (mGroupAdapter == null) {
            synchronized (this) {
                if (mGroupAdapter == null) {
                    FragmentActivity activity = getActivity();
                    if (checkRun(activity)) {
                        mGroupAdapter = new RoomChatFragmentAdapter(activity);
                        mGroupAdapter.setListener(this);
                        chatFragment_rv_groupContent.setAdapter(mGroupAdapter);
                    }
                }
            }
        }
        return mGroupAdapter != null;
    }

    /**
     * Same lazy pattern for the broadcast adapter, wiring its link listener before attaching it.
     */
    private boolean buildBroadcastAdapter() {
        if (mBroadcastAdapter == null) {
            synchronized (this) {
                if (mBroadcastAdapter == null) {
                    FragmentActivity activity = getActivity();
                    if (checkRun(activity)) {
                        mBroadcastAdapter = new RoomChatFragmentBroadcastMessageAdapter(activity.getResources());
                        mBroadcastAdapter.setListener(mBroadcastListener);
                        chatFragment_rv_broadcastContent.setAdapter(mBroadcastAdapter);
                    }
                }
            }
        }
        return mBroadcastAdapter != null;
    }

    private void subscribe(RoomChatFragment fragment) {
        // Hands the fragment to a `RoomActivity2` host so it can push events. Any other host
        // activity is left untouched.
        FragmentActivity activity = getActivity();
        if (activity instanceof RoomActivity2) {
            ((RoomActivity2)activity).setChatFragment(fragment);
        }
    }

    private void unsubscribe() {
        FragmentActivity activity = getActivity();
        if (activity instanceof RoomActivity2) {
            ((RoomActivity2)activity).setChatFragment(null);
        }
    }

    /**
     * Null-safe detach, used for float-window parts that may already have left their parent.
     */
    private void removeViewFromParent(View target) {
        if (target != null) {
            ViewParent parent = target.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup)parent).removeView(target);
            }
        }
    }

    /**
     * Loaded once and cached. A null context before the first load returns null and leaves the
     * cache empty.
     */
    private Drawable buildTextSwitchDrawable(Context context) {
        if (mTextModeSwitchDrawable == null && context != null) {
            synchronized (this) {
                if (mTextModeSwitchDrawable == null) {
                    mTextModeSwitchDrawable = ContextCompat.getDrawable(context, R.drawable.public_icn_kb_main_54);
                }
            }
        }
        return mTextModeSwitchDrawable;
    }

    private Drawable buildVoiceSwitchDrawable(Context context) {
        if (mVoiceModeSwitchDrawable == null && context != null) {
            synchronized (this) {
                if (mVoiceModeSwitchDrawable == null) {
                    mVoiceModeSwitchDrawable = ContextCompat.getDrawable(context, R.drawable.room_voice_seats_chat_speak);
                }
            }
        }
        return mVoiceModeSwitchDrawable;
    }

    private AnimatorSet buildSwitch2VoiceInputAnimator() {
        // Two sequential 400 ms phases. First the text controls and input area fade out. At the
        // end of that phase visibility is swapped to voice mode, and the switch button and input
        // area then fade back in.
        if (mSwitch2VoiceInputAnimator == null) {
            synchronized (this) {
                if (mSwitch2VoiceInputAnimator == null) {
                    PropertyValuesHolder alphaIn = PropertyValuesHolder.ofFloat("alpha", 1.0f, 0.0f);
                    PropertyValuesHolder alphaOut = PropertyValuesHolder.ofFloat("alpha", 0.0f, 1.0f);
                    ObjectAnimator inputModeAnimator = ObjectAnimator.ofPropertyValuesHolder(chatFragment_iv_quickPhrase, alphaIn);
                    ObjectAnimator chatFragmentRlInputAnimator = ObjectAnimator.ofPropertyValuesHolder(chatFragment_rl_inputArea, alphaIn);
                    ObjectAnimator sendAnimator = ObjectAnimator.ofPropertyValuesHolder(chatFragment_btv_send, alphaIn);
                    ObjectAnimator emojiAnimator = ObjectAnimator.ofPropertyValuesHolder(chatFragment_iv_emoji, alphaIn);
                    AnimatorSet inAnimator = new AnimatorSet();
                    inAnimator.playTogether(inputModeAnimator, sendAnimator, chatFragmentRlInputAnimator, emojiAnimator);
                    inAnimator.setDuration(400);
                    inAnimator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            room_chat_voice_text_switch.setVisibility(View.VISIBLE);
                            room_chat_voice_text_switch.setImageDrawable(buildTextSwitchDrawable(getActivity()));
                            chatFragment_tv_voiceSeatSpeak.setVisibility(View.VISIBLE);
                            chatFragment_btv_input.setVisibility(View.GONE);
                            chatFragment_btv_textCount.setVisibility(View.GONE);
                            chatFragment_btv_send.setVisibility(View.GONE);
                            // The send and emoji alphas are restored after hiding, so they are
                            // opaque when text mode shows them again. The quick-phrase button is
                            // left at 0 and is faded back in by the text-mode animator.
                            chatFragment_btv_send.setAlpha(1f);
                            chatFragment_iv_emoji.setVisibility(View.GONE);
                            chatFragment_iv_emoji.setAlpha(1f);
                            chatFragment_iv_quickPhrase.setVisibility(View.GONE);
                        }
                    });

                    ObjectAnimator switchAnimator = ObjectAnimator.ofPropertyValuesHolder(room_chat_voice_text_switch, alphaOut);
                    chatFragmentRlInputAnimator = ObjectAnimator.ofPropertyValuesHolder(chatFragment_rl_inputArea, alphaOut);
                    AnimatorSet outAnimator = new AnimatorSet();
                    outAnimator.playTogether(switchAnimator, chatFragmentRlInputAnimator);
                    outAnimator.setDuration(400);

                    // The outer set's listener brackets both phases with
                    // `isInputSwitchAnimRunning`, which is what the click handler checks.
                    mSwitch2VoiceInputAnimator = new AnimatorSet();
                    mSwitch2VoiceInputAnimator.playSequentially(inAnimator, outAnimator);
                    mSwitch2VoiceInputAnimator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            isInputSwitchAnimRunning = true;
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            isInputSwitchAnimRunning = false;
                        }
                    });
                }
            }
        }
        return mSwitch2VoiceInputAnimator;
    }

    private AnimatorSet buildSwitch2TextInputAnimator() {
        // The mirror of the voice switch. The switch button and input area fade out, visibility is
        // swapped to text mode, and then every text control fades in from 0 over a further 400 ms.
        if (mSwitch2TextInputAnimator == null) {
            synchronized (this) {
                if (mSwitch2TextInputAnimator == null) {
                    PropertyValuesHolder alphaIn = PropertyValuesHolder.ofFloat("alpha", 1.0f, 0.0f);
                    PropertyValuesHolder alphaOut = PropertyValuesHolder.ofFloat("alpha", 0.0f, 1.0f);
                    ObjectAnimator switchAnimator = ObjectAnimator.ofPropertyValuesHolder(room_chat_voice_text_switch, alphaIn);
                    ObjectAnimator chatFragmentRlInputAnimator = ObjectAnimator.ofPropertyValuesHolder(chatFragment_rl_inputArea, alphaIn);
                    AnimatorSet inAnimator = new AnimatorSet();
                    inAnimator.playTogether(switchAnimator, chatFragmentRlInputAnimator);
                    inAnimator.setDuration(400);
                    inAnimator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            room_chat_voice_text_switch.setVisibility(View.GONE);
                            chatFragment_tv_voiceSeatSpeak.setVisibility(View.GONE);
                            chatFragment_btv_input.setVisibility(View.VISIBLE);
                            chatFragment_btv_textCount.setVisibility(View.VISIBLE);
                            chatFragment_btv_send.setVisibility(View.VISIBLE);
                            chatFragment_iv_emoji.setVisibility(View.VISIBLE);
                            chatFragment_iv_quickPhrase.setVisibility(View.VISIBLE);
                        }
                    });

                    switchAnimator = ObjectAnimator.ofPropertyValuesHolder(room_chat_voice_text_switch, alphaOut);
                    chatFragmentRlInputAnimator = ObjectAnimator.ofPropertyValuesHolder(chatFragment_rl_inputArea, alphaOut);
                    ObjectAnimator sendAnimator = ObjectAnimator.ofPropertyValuesHolder(chatFragment_btv_send, alphaOut);
                    ObjectAnimator emojiAnimator = ObjectAnimator.ofPropertyValuesHolder(chatFragment_iv_emoji, alphaOut);
                    ObjectAnimator inputModeAnimator = ObjectAnimator.ofPropertyValuesHolder(chatFragment_iv_quickPhrase, alphaOut);
                    AnimatorSet outAnimator = new AnimatorSet();
                    outAnimator.playTogether(switchAnimator, chatFragmentRlInputAnimator, sendAnimator, emojiAnimator, inputModeAnimator);
                    outAnimator.setDuration(400);

                    mSwitch2TextInputAnimator = new AnimatorSet();
                    mSwitch2TextInputAnimator.playSequentially(inAnimator, outAnimator);
                    mSwitch2TextInputAnimator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            isInputSwitchAnimRunning = true;
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            isInputSwitchAnimRunning = false;
                        }
                    });
                }
            }
        }
        return mSwitch2TextInputAnimator;
    }

    private void displayVoiceSeatGuide() {
        // Any guide already showing is removed first, so at most one bubble exists.
        dismissVoiceSeatGuide();
        FragmentActivity activity = getActivity();
        if (checkRun(activity)) {
            if (mRoot instanceof ViewGroup) {
                ViewGroup container = (ViewGroup) mRoot;
                mVoiceSeatGuide = LayoutInflater.from(activity).inflate(R.layout.part_normal_room_voice_seat_hint, container, false);
                // Measuring with unspecified specs gives the bubble's natural size before it has
                // been laid out, which the translation and pivot below need.
                mVoiceSeatGuide.measure(0, 0);

                // The bubble is centred on 63 dp plus half of the root width minus 62 dp. For
                // example, with a 360 px root and 1 px per dp, the centre is 63 + (360 − 62) / 2 =
                // 212. A 100 px bubble then gets a translation of 162.
                float x = mDipPxConversion.dip2Px(63) + (mRoot.getMeasuredWidth() - mDipPxConversion.dip2Px(52) - mDipPxConversion.dip2Px(10)) / 2.0f;
                mVoiceSeatGuide.setTranslationX(x - mVoiceSeatGuide.getMeasuredWidth() / 2.0f);

                ViewGroup.LayoutParams layoutParams = mVoiceSeatGuide.getLayoutParams();
                if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                    ViewGroup.MarginLayoutParams margin = (ViewGroup.MarginLayoutParams)layoutParams;
                    // Applied only when the inflated params support margins, lifting the bubble 55
                    // dp above the bottom.
                    margin.bottomMargin = mDipPxConversion.dip2Px(55);
                }

                // The pivot at the bottom centre makes the bubble grow and rock from its base.
                mVoiceSeatGuide.setPivotX(mVoiceSeatGuide.getMeasuredWidth() / 2.0f);
                mVoiceSeatGuide.setPivotY(mVoiceSeatGuide.getMeasuredHeight());

                mVoiceSeatGuideAnim = new AnimatorSet();
                ObjectAnimator part0 = ObjectAnimator.ofPropertyValuesHolder(mVoiceSeatGuide, PropertyValuesHolder.ofFloat("scaleX", 0.0f, 0.65f, 1.1f, 1.1f, 1.0f), PropertyValuesHolder.ofFloat("scaleY", 0.0f, 0.65f, 1.1f, 1.1f, 1.0f));
                part0.setDuration(480);
                part0.setInterpolator(new LinearInterpolator());

                ObjectAnimator part1 = ObjectAnimator.ofFloat(mVoiceSeatGuide, "rotation", new float[] {0.0f, 3.0f, -3.0f, 3.0f, 0.0f});
                part1.setDuration(480);
                part1.setInterpolator(new LinearInterpolator());
                part1.setStartDelay(1000);

                ObjectAnimator part2 = ObjectAnimator.ofFloat(mVoiceSeatGuide, "rotation", new float[] {0.0f, 3.0f, -3.0f, 3.0f, 0.0f});
                part2.setDuration(480);
                part2.setInterpolator(new LinearInterpolator());
                part2.setStartDelay(1000);

                // The pop plays first, then two rocks, each after a 1000 ms pause. That is 480 +
                // 1000 + 480 + 1000 + 480 = 3440 ms in all.
                mVoiceSeatGuideAnim.play(part1).before(part2).after(part0);
                mVoiceSeatGuideAnim.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        animation.removeAllListeners();
                        // The field is cleared only if it still refers to this run, so a newer
                        // guide's animator is not dropped.
                        if (animation == mVoiceSeatGuideAnim) {
                            mVoiceSeatGuideAnim = null;
                        }
                    }
                });
                mVoiceSeatGuideAnim.start();

                container.addView(mVoiceSeatGuide);
            }
        }
    }

    private void pauseVoiceSeatGuide() {
        // Only the bubble's visibility changes; its animation, if still running, carries on.
        if (mVoiceSeatGuide != null) {
            mVoiceSeatGuide.setVisibility(View.INVISIBLE);
        }
    }

    private void resumeVoiceSeatGuide() {
        if (mVoiceSeatGuide != null) {
            mVoiceSeatGuide.setVisibility(View.VISIBLE);
        }
    }

    private void dismissVoiceSeatGuide() {
        // Cancels the animation before detaching, and drops the reference so a later display
        // starts from nothing.
        if (mVoiceSeatGuide != null) {
            if (mVoiceSeatGuideAnim != null) {
                mVoiceSeatGuideAnim.cancel();
                mVoiceSeatGuideAnim = null;
            }
            ViewParent parent = mVoiceSeatGuide.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup)parent).removeView(mVoiceSeatGuide);
            }
            mVoiceSeatGuide = null;
        }
    }

    private void playBroadcastFadeInAnimator() {
        // Acts only on an INVISIBLE panel. It slides in from its own width to 0 over 500 ms and
        // sets the list's top padding to 61 dp.
        if (chatFragment_fl_broadcastContent.getVisibility() == View.INVISIBLE) {
            chatFragment_fl_broadcastContent.setVisibility(View.VISIBLE);
            if (chatFragment_fl_broadcastContent.getWidth() > 0) {
                chatFragment_fl_broadcastContent.setTranslationX(chatFragment_fl_broadcastContent.getWidth());
                ObjectAnimator animator = ObjectAnimator.ofFloat(chatFragment_fl_broadcastContent,
                        "translationX", new float[] {chatFragment_fl_broadcastContent.getWidth(), 0});
                animator.setDuration(500);
                animator.start();
                chatFragment_rv_groupContent.setPadding(chatFragment_rv_groupContent.getPaddingLeft(), mDipPxConversion.dip2Px(61),
                        chatFragment_rv_groupContent.getPaddingRight(), chatFragment_rv_groupContent.getPaddingBottom());
            } else {
                // Before the first layout the width is 0, so nothing can be animated. The method
                // waits for one layout pass, removes its listener, and tries again.
                chatFragment_fl_broadcastContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        chatFragment_fl_broadcastContent.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        playBroadcastFadeInAnimator();
                    }
                });
            }
        }
    }

    private void playBroadcastNotificationAnimator() {
        // Built once and reused: a 400 ms bell pop, then a 1000 ms shake together with a ripple
        // that doubles in size while fading out.
        if (mBroadcastMessageNotificationAnimator == null) {
            mBroadcastMessageNotificationAnimator = new AnimatorSet();
            ObjectAnimator part0 = ObjectAnimator.ofPropertyValuesHolder(chatFragment_iv_broadcastContentNotification,
                    PropertyValuesHolder.ofFloat("scaleX", 1.0f, 1.6f, 1.0f), PropertyValuesHolder.ofFloat("scaleY", 1.0f, 1.6f, 1.0f));
            part0.setDuration(400);

            ObjectAnimator part1 = ObjectAnimator.ofFloat(chatFragment_iv_broadcastContentNotification, "rotation",
                    new float[] {0.0f, -15.0f, 0.0f, 15.0f, 0.0f, -15.0f, 0.0f, 15.0f, 0.0f});
            part1.setDuration(1000);
            ObjectAnimator part2 = ObjectAnimator.ofPropertyValuesHolder(chatFragment_v_broadcastContentNotificationComponent,
                    PropertyValuesHolder.ofFloat("scaleX", 1.0f, 2.0f), PropertyValuesHolder.ofFloat("scaleY", 1.0f, 2.0f),
                    PropertyValuesHolder.ofFloat("alpha", 1.0f, 0.0f));
            part2.setDuration(1000);
            AnimatorSet set = new AnimatorSet();
            set.playTogether(part1, part2);

            mBroadcastMessageNotificationAnimator.playSequentially(part0, set);
        }

        // A burst of messages does not restart the animation while it is still playing.
        if (!mBroadcastMessageNotificationAnimator.isRunning()) {
            mBroadcastMessageNotificationAnimator.start();
        }
    }

    private void enqueueNewestMessage(CharSequence message) {
        // Null and empty lines are ignored, which is also how draining stops when the queue is
        // empty.
        if (message != null && message.length() > 0) {
            // Before the strip has been laid out, its height is 0 and a roll distance cannot be
            // computed. The line is queued, and after the next layout exactly one line is pulled;
            // the rest drain through the roll's end listener.
            if (chatFragment_tv_broadcastNewestMessage1.getHeight() <= 0) {
                mNewestMessages.offer(message);
                chatFragment_tv_broadcastNewestMessage1.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        chatFragment_tv_broadcastNewestMessage1.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        enqueueNewestMessage(mNewestMessages.poll());
                    }
                });
            } else if (mNewestMessageAnimator != null) {
                mNewestMessages.offer(message);
            } else if (mCurrentNewestMessageView == null) {
                playBroadcastFadeInAnimator();
                chatFragment_tv_broadcastNewestMessage1.setText(message);
                chatFragment_tv_broadcastNewestMessage1.startMarquee();
                chatFragment_tv_broadcastNewestMessage2.setTranslationY(chatFragment_tv_broadcastNewestMessage2.getHeight());
                mCurrentNewestMessageView = chatFragment_tv_broadcastNewestMessage1;
            } else {
                MarqueeTextView destTextView;
                if (mCurrentNewestMessageView == chatFragment_tv_broadcastNewestMessage1) {
                    destTextView = chatFragment_tv_broadcastNewestMessage2;
                    destTextView.setText(message);
                } else {
                    destTextView = chatFragment_tv_broadcastNewestMessage1;
                    destTextView.setText(message);
                }

                // The current view rolls up by its height while the other comes up from below,
                // both over 500 ms. `mCurrentNewestMessageView` is switched before the start so
                // the next call targets the other view.
                ObjectAnimator part0 = ObjectAnimator.ofFloat(mCurrentNewestMessageView, "translationY",
                        new float[] {0.0f, -mCurrentNewestMessageView.getHeight()});
                part0.setDuration(500);
                ObjectAnimator part1 = ObjectAnimator.ofFloat(destTextView, "translationY",
                        new float[] {destTextView.getHeight(), 0.0f});
                part1.setDuration(500);
                mNewestMessageAnimator = new AnimatorSet();
                mNewestMessageAnimator.playTogether(part0, part1);
                mNewestMessageAnimator.addListener(mNewestMessageAnimatorListener);
                mCurrentNewestMessageView = destTextView;
                mNewestMessageAnimator.start();
                playBroadcastNotificationAnimator();
            }
        }
    }

    private void clearNewestMessage() {
        // Queued lines are discarded before ending the roll. The end callback that `end()`
        // triggers then polls an empty queue and stops.
        mNewestMessages.clear();
        if (mNewestMessageAnimator != null) {
            mNewestMessageAnimator.end();
        }

        // The strip is reset to the broadcast adapter's first item. When that is null, the panel
        // is hidden and put back into its collapsed 78 dp state.
        AbsRoomChatMessage message = mBroadcastAdapter.getItem(0);
        if (message != null) {
            if (mCurrentNewestMessageView == null) {
                chatFragment_tv_broadcastNewestMessage1.startMarquee();
                chatFragment_tv_broadcastNewestMessage2.setTranslationY(chatFragment_tv_broadcastNewestMessage2.getHeight());
                mCurrentNewestMessageView = chatFragment_tv_broadcastNewestMessage1;
            }
            mCurrentNewestMessageView.setText(message.getTextContent());

            if (chatFragment_fl_broadcastContent.getVisibility() == View.INVISIBLE) {
                chatFragment_fl_broadcastContent.setVisibility(View.VISIBLE);
                chatFragment_rv_groupContent.setPadding(chatFragment_rv_groupContent.getPaddingLeft(), mDipPxConversion.dip2Px(61),
                        chatFragment_rv_groupContent.getPaddingRight(), chatFragment_rv_groupContent.getPaddingBottom());
            }
        } else {
            chatFragment_fl_broadcastContent.setVisibility(View.INVISIBLE);
            chatFragment_rv_groupContent.setPadding(chatFragment_rv_groupContent.getPaddingLeft(), 0,
                    chatFragment_rv_groupContent.getPaddingRight(), chatFragment_rv_groupContent.getPaddingBottom());

            ViewGroup.LayoutParams layoutParams = chatFragment_fl_broadcastContent.getLayoutParams();
            chatFragment_fl_broadcastMessageListArea.setVisibility(View.GONE);
            chatFragment_fl_broadcastNewestMessageArea.setVisibility(View.VISIBLE);
            layoutParams.height = mDipPxConversion.dip2Px(78);
            chatFragment_iv_expandShrinkBroadcastContent.setRotation(180);
            chatFragment_fl_broadcastContent.setLayoutParams(layoutParams);
        }
    }

    private void playTreasureBoxCanOpenAnimator() {
        // Replaces any running wobble. Each rock lasts 400 ms and starts after an 800 ms pause.
        finishTreasureBoxCanOpenAnimator();
        mTreasureBoxCanOpenAnimator = ObjectAnimator.ofFloat(chatFragment_iv_treasureBox, "rotation", 0.0f, -6.0f, 6.0f, -6.0f, 6.0f, 0.0f);
        mTreasureBoxCanOpenAnimator.setDuration(400);
        mTreasureBoxCanOpenAnimator.setStartDelay(800);
        mTreasureBoxCanOpenAnimator.setInterpolator(new LinearInterpolator());
        mTreasureBoxCanOpenAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Restarting from the end callback repeats the wobble until
                // `finishTreasureBoxCanOpenAnimator` removes this listener.
                animation.setStartDelay(800);
                animation.start();
            }
        });
        mTreasureBoxCanOpenAnimator.start();
    }

    private void finishTreasureBoxCanOpenAnimator() {
        ObjectAnimator animator = mTreasureBoxCanOpenAnimator;
        // Listeners are removed before `end()`, so ending the animator does not trigger the
        // restart in its end callback.
        mTreasureBoxCanOpenAnimator = null;
        if (animator != null) {
            animator.removeAllListeners();
            if (animator.isRunning()) {
                animator.end();
            }
        }
    }

    private void playRedPacketAppearAnimator() {
        // Ends any disappear animation first, so the two never run on the packet at the same time.
        finishRedPacketDisappearAnimator();
        // Scales the packet from 0 up through 1.1 and back to 1 over 250 ms.
        mRedPacketAppearAnimator = ObjectAnimator.ofPropertyValuesHolder(chatFragment_iv_redPacket,
                PropertyValuesHolder.ofFloat("scaleX", 0.0f, 0.25f, 0.5f, 0.75f, 1.0f, 1.1f, 1.0f),
                PropertyValuesHolder.ofFloat("scaleY", 0.0f, 0.25f, 0.5f, 0.75f, 1.0f, 1.1f, 1.0f));
        mRedPacketAppearAnimator.setDuration(250);
        mRedPacketAppearAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The area is made visible only if this is still the current appear animator.
                if (mRedPacketAppearAnimator == animation) {
                    chatFragment_fl_redPacketArea.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animation.removeAllListeners();
                if (mRedPacketAppearAnimator == animation) {
                    mRedPacketAppearAnimator = null;
                }
            }
        });
        mRedPacketAppearAnimator.start();
    }

    private void finishRedPacketAppearAnimator() {
        // The field is nulled before `end()`, so the ended animator's callbacks no longer match
        // it.
        ObjectAnimator animator = mRedPacketAppearAnimator;
        mRedPacketAppearAnimator = null;
        if (animator != null) {
            animator.end();
        }
    }

    private void playRedPacketDisappearAnimator() {
        // Ends any appear animation first. The packet then shrinks from 1 through 1.1 down to 0
        // over 250 ms.
        finishRedPacketAppearAnimator();
        mRedPacketDisappearAnimator = ObjectAnimator.ofPropertyValuesHolder(chatFragment_iv_redPacket,
                PropertyValuesHolder.ofFloat("scaleX", 1.0f, 1.1f, 1.0f, 0.75f, 0.5f, 0.25f, 0.0f),
                PropertyValuesHolder.ofFloat("scaleY", 1.0f, 1.1f, 1.0f, 0.75f, 0.5f, 0.25f, 0.0f));
        mRedPacketDisappearAnimator.setDuration(250);
        mRedPacketDisappearAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animation.removeAllListeners();
                // The area is hidden only if this animator finished while still current.
                // `finishRedPacketDisappearAnimator` clears the field first, so ending it early
                // leaves the area visible at scale 0.
                if (mRedPacketDisappearAnimator == animation) {
                    mRedPacketDisappearAnimator = null;
                    chatFragment_fl_redPacketArea.setVisibility(View.GONE);
                }
            }
        });
        mRedPacketDisappearAnimator.start();
    }

    private void finishRedPacketDisappearAnimator() {
        // Same pattern as `finishRedPacketAppearAnimator`: the field is nulled before ending, so
        // the end callback does not hide the area.
        ObjectAnimator animator = mRedPacketDisappearAnimator;
        mRedPacketDisappearAnimator = null;
        if (animator != null) {
            animator.end();
        }
    }
}
