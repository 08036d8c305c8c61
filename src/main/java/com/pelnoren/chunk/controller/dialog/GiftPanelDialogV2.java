/*
 * Shows a gift panel by adding one inflated layout to a weakly held parent view and animating its
 * height, then removes it after the reverse animation on dismiss. Two tabs share one gifts
 * adapter. The normal tab shows the list last passed to updateGifts. The free tab subscribes to
 * the backpack items observable and fills the list from its callbacks until the tab changes or the
 * panel is dismissed. Lead and deputy mic updates decide whether the recipient row is shown and
 * which send mode is active, and that mode picks which users reach the listener when a gift is
 * tapped.
 */
package com.pelnoren.chunk.controller.dialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.Space;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.image.LoadImageUtils;
import com.pelnoren.chunk.app.image.core.DisplayImageOptions;
import com.pelnoren.chunk.app.image.core.ImageLoader;
import com.pelnoren.chunk.app.image.core.display.CircleBitmapDisplayer;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.tools.lang.LangManager;
import com.pelnoren.chunk.app.tools.memory.Subscription;
import com.pelnoren.chunk.app.tools.other.RemindManager;
import com.pelnoren.chunk.app.utils.DipPxConversion;
import com.pelnoren.chunk.app.widget.CircleImageView;
import com.pelnoren.chunk.app.widget.StateFrameLayout;
import com.pelnoren.chunk.controller.activity.room.RoomConfig;
import com.pelnoren.chunk.controller.activity.room.observable.RoomBackpackItemsObservable;
import com.pelnoren.chunk.controller.adapter.gift.GiftPanelAdapter;
import com.pelnoren.chunk.controller.adapter.gift.GiftPanelTabsAdapter;
import com.pelnoren.chunk.model.room.ImagePresentEntity;
import com.pelnoren.chunk.model.room.MicQueueUserEntity;
import com.pelnoren.chunk.model.room.duet.CurrentDuetDeputyUserEntity;
import com.pelnoren.chunk.model.user.backpack.BackpackItemDetailEntity;
import com.pelnoren.chunk.model.user.backpack.BackpackItemImagePresentDelegateEntity;
import com.pelnoren.chunk.model.user.backpack.BackpackItemMsgEntity;
import com.pelnoren.party.R;

import java.lang.ref.WeakReference;
import java.util.List;

public class GiftPanelDialogV2 implements DialogHint.BizarreTypeDialog, DialogHint.AutoPriorityProvider {

    /**
     * Held weakly so the panel does not keep its parent alive; if the parent has been collected,
     * show() does nothing.
     */
    private final WeakReference<ViewGroup> mParentRef;
    private final RoomBackpackItemsObservable mBackpackItemsObservable;
    private final View root;

    private final RecyclerView giftPanelDialog_rv_tabs;

    private final StateFrameLayout giftPanelDialog_sfl_state;
    private final BaseTextView giftPanelDialog_tv_sendToSinger;
    private final BaseTextView giftPanelDialog_tv_singerName;
    private final RecyclerView giftPanelDialog_rv_gifts;
    private final BaseTextView giftPanelDialog_tv_kBeanNumHint;
    private final BaseTextView giftPanelDialog_tv_kBeanNum;
    private final BaseTextView giftPanelDialog_tv_buy;
    private final BaseTextView giftPanelDialog_tv_useBackpackItem;
    private final BaseTextView giftPanelDialog_tv_tips;
    private final Space giftPanelDialog_s_useBackpackItemSpace;
    private final View giftPanelDialog_tv_hint;

    private final View llSendUser, llSendUserHint;
    private final View viewAll;
    private final BaseTextView tvSendAll;
    private final ImageView imgAllSelect;

    private final View viewUserA;
    private final CircleImageView imgSendUserA;
    private final ImageView imgUserASelect;
    private final View viewUserB;
    private final CircleImageView imgSendUserB;
    private final ImageView imgUserBSelect;

    /**
     * One animator from 0 to 1 serves both directions: start() grows the panel and reverse()
     * shrinks it, with isInAnim telling the end listener which direction just finished.
     */
    private final ValueAnimator mAnim;
    private boolean isInAnim;


    private final int dp36;
    private final int dp43;
    /**
     * Target height in pixels for the open animation, kept in step with the recipient row's
     * visibility by the constructor and updateLeadMicSinger.
     */
    private float mTranslationY;

    private Subscription mBackpackItemsSubscription;
    private int mCurrentTab;
    private GiftPanelDialogListener mListener;

    private GiftPanelTabsAdapter mTabsAdapter;
    private GiftPanelAdapter mGiftsAdapter;

    /**
     * Recipient choice read when a gift is sent; replaced by the constructor argument when that is
     * non-null, and later by mic updates and recipient taps.
     */
    private RoomConfig.RoomSendGiftMode mSendMode = RoomConfig.RoomSendGiftMode.SEND_LEAD_MIC;

    private MicQueueUserEntity mLeadMic;
    private CurrentDuetDeputyUserEntity mDeputyMic;
    /**
     * Cached so switching back to the normal tab can show the gifts without another update.
     */
    private List<ImagePresentEntity> mImagePresents;

    /**
     * Tab chosen before the current one, used to clear the tab remind when leaving the free tab
     * for the normal tab.
     */
    private int preSelectPage = 0;
    /**
     * Set once the free tab is chosen and never reset, so dismiss clears backpack reminds from
     * then on.
     */
    private boolean isSelectedBackpack = false;


    private GiftPanelDialogV2(ViewGroup parent, RoomBackpackItemsObservable observable,RoomConfig.RoomSendGiftMode mode) {
        mParentRef = new WeakReference<>(parent);
        mBackpackItemsObservable = observable;
        // Inflating against the parent without attaching gives root layout params from that
        // parent, which the height animation later edits.
        root = LayoutInflater.from(parent.getContext()).inflate(R.layout.dialog_send_gift, parent, false);
        dp36 = DipPxConversion.dip2px(36f);
        dp43 = DipPxConversion.dip2px(43f);
        giftPanelDialog_rv_tabs = (RecyclerView) root.findViewById(R.id.giftPanelDialog_rv_tabs);
        giftPanelDialog_sfl_state = (StateFrameLayout) root.findViewById(R.id.giftPanelDialog_sfl_state);
        giftPanelDialog_tv_sendToSinger = (BaseTextView) root.findViewById(R.id.giftPanelDialog_tv_sendToSinger);
        giftPanelDialog_tv_singerName = (BaseTextView) root.findViewById(R.id.giftPanelDialog_tv_singerName);
        giftPanelDialog_rv_gifts = (RecyclerView) root.findViewById(R.id.giftPanelDialog_rv_gifts);
        giftPanelDialog_tv_kBeanNumHint = (BaseTextView) root.findViewById(R.id.giftPanelDialog_tv_kBeanNumHint);
        giftPanelDialog_tv_kBeanNum = (BaseTextView) root.findViewById(R.id.giftPanelDialog_tv_kBeanNum);
        giftPanelDialog_tv_kBeanNum.setText(String.valueOf(BaseUserConfig.ins().getKdNum()));
        giftPanelDialog_tv_buy = (BaseTextView) root.findViewById(R.id.giftPanelDialog_tv_buy);
        giftPanelDialog_tv_useBackpackItem = (BaseTextView) root.findViewById(R.id.giftPanelDialog_tv_useBackpackItem);
        giftPanelDialog_tv_tips = (BaseTextView) root.findViewById(R.id.giftPanelDialog_tv_tips);
        giftPanelDialog_s_useBackpackItemSpace = (Space) root.findViewById(R.id.giftPanelDialog_s_useBackpackItemSpace);
        giftPanelDialog_tv_hint = root.findViewById(R.id.giftPanelDialog_tv_hint);

        llSendUser = root.findViewById(R.id.llSendUser);
        llSendUserHint = root.findViewById(R.id.llSendUserHint);
        viewAll = root.findViewById(R.id.viewAll);
        tvSendAll = (BaseTextView) root.findViewById(R.id.tvSendAll);
        imgAllSelect = (ImageView) root.findViewById(R.id.imgAllSelect);
        viewUserA = root.findViewById(R.id.viewUserA);
        imgSendUserA = (CircleImageView) root.findViewById(R.id.imgSendUserA);
        imgUserASelect = (ImageView) root.findViewById(R.id.imgUserASelect);
        viewUserB = root.findViewById(R.id.viewUserB);
        imgSendUserB = (CircleImageView) root.findViewById(R.id.imgSendUserB);
        imgUserBSelect = (ImageView) root.findViewById(R.id.imgUserBSelect);

        giftPanelDialog_rv_tabs.setItemAnimator(null);
        giftPanelDialog_rv_tabs.setLayoutManager(new LinearLayoutManager(giftPanelDialog_rv_tabs.getContext(),
                LinearLayoutManager.HORIZONTAL, false));
        giftPanelDialog_rv_tabs.setAdapter(buildTabsAdapter());
        giftPanelDialog_rv_gifts.setItemAnimator(null);
        giftPanelDialog_rv_gifts.setLayoutManager(new LinearLayoutManager(giftPanelDialog_rv_gifts.getContext(),
                LinearLayoutManager.HORIZONTAL, false));

        // A measure spec of 0 is UNSPECIFIED with size 0, so this yields the layout's natural
        // height while the recipient rows are still visible; measuring before hiding them is why
        // the row height is subtracted next.
        root.measure(0, 0);
        mTranslationY = root.getMeasuredHeight();

        llSendUserHint.setVisibility(View.GONE);
        llSendUser.setVisibility(View.GONE);
        // The code treats the two hidden rows as taking dp36 + dp43 of the measured height; if
        // these are 72 and 86 px and the measured height is 500 px, the target becomes 342 px.
        mTranslationY -= (dp36 + dp43);

        mAnim = ValueAnimator.ofFloat(0f, 1f);
        // Both listeners are field initializers, which Java runs before the constructor body, so
        // they are non-null here even though they are declared further down.
        mAnim.addUpdateListener(mAnimProgressListener);
        mAnim.addListener(mReleaseAnimListener);

        addListener();
        // Forced because mCurrentTab already starts at TAB_NORMAL_GIFTS, and without it the first
        // page set-up would be skipped.
        switchPage(TAB_NORMAL_GIFTS, true);
        if (null != mode){
            mSendMode = mode;
        }
    }

    public static GiftPanelDialogV2 ins(ViewGroup parent, RoomBackpackItemsObservable observable, RoomConfig.RoomSendGiftMode mode) {
        return new GiftPanelDialogV2(parent, observable, mode);
    }

    public void setListener(GiftPanelDialogListener listener) {
        mListener = listener;
    }

    /**
     * 更新礼物列表
     */
    public void updateGifts(List<ImagePresentEntity> entities) {
        mImagePresents = entities;
        // On the free tab the list is only stored; the next switch to the normal tab shows it.
        if (mCurrentTab == TAB_NORMAL_GIFTS) {
            buildGiftsAdapter().refreshData(entities);
        }
    }

    /**
     * 更新主麦信息
     */
    public void updateLeadMicSinger(MicQueueUserEntity leadMic) {
        mLeadMic = leadMic;
        // Removes the row height first if the row is showing, so the add in the duet branch below
        // is counted once: a second duet update nets zero instead of growing the target twice.
        if (llSendUser.getVisibility() == View.VISIBLE) {
            mTranslationY -= (dp36 + dp43);
        }
        // With no lead mic, clearing the deputy also sets SEND_LEAD_MIC, because mLeadMic is
        // already null when updateDeputyMicSinger checks it.
        if (null == leadMic){
            updateDeputyMicSinger(null);
            llSendUser.setVisibility(View.GONE);
            llSendUserHint.setVisibility(View.GONE);
        } else {
            // A single singer: no recipient choice, the name label shows the lead nickname, and
            // the deputy reset returns the mode to SEND_LEAD_MIC.
            if (!leadMic.isDuet()){
                updateDeputyMicSinger(null);
                llSendUser.setVisibility(View.GONE);
                giftPanelDialog_tv_singerName.setText(leadMic.getNickname());
                llSendUserHint.setVisibility(View.GONE);
            } else {
                // For a duet with the compere flag, the row stays hidden and the mode goes to
                // SEND_LEAD_MIC directly, without updating the deputy or the selection visuals.
                if (leadMic.isCompere()){
                    llSendUser.setVisibility(View.GONE);
                    llSendUserHint.setVisibility(View.GONE);
                    mSendMode = RoomConfig.RoomSendGiftMode.SEND_LEAD_MIC;
                } else {
                    // mLeadMic is assigned before this call because updateDeputyMicSinger reads
                    // mLeadMic.isDuet() to choose SEND_ALL_MIC.
                    llSendUser.setVisibility(View.VISIBLE);
                    llSendUserHint.setVisibility(View.VISIBLE);
                    updateDeputyMicSinger(leadMic.getCurrentDuetDeputyUser());
                    mTranslationY += (dp36 + dp43);
                    ImageLoader.ins().displayImage(mLeadMic.getPortrait(), imgSendUserA, mUserAvatarOptions);
                }
            }
        }
    }

    /**
     * 更新副麦信息
     */
    public void updateDeputyMicSinger(CurrentDuetDeputyUserEntity deputyMic) {
        mDeputyMic = deputyMic;
        // A null deputy hides the second avatar. The send mode below is still reset.
        if (null == deputyMic){
            viewUserB.setVisibility(View.GONE);
        } else {
            viewUserB.setVisibility(View.VISIBLE);
            ImageLoader.ins().displayImage(mDeputyMic.getPortrait(), imgSendUserB, mUserAvatarOptions);
        }
        // Any deputy update resets the choice: a duet lead defaults to sending to all, anything
        // else to the lead only. The visuals are then redrawn to match.
        if (null != mLeadMic && mLeadMic.isDuet()) {
            mSendMode = RoomConfig.RoomSendGiftMode.SEND_ALL_MIC;
        } else {
            mSendMode = RoomConfig.RoomSendGiftMode.SEND_LEAD_MIC;
        }
        selectSendUser(mSendMode);
    }

    /**
     * 选择送给哪位用户
     * @param selectUser
     */
    private void selectSendUser(RoomConfig.RoomSendGiftMode selectUser){
        // Hidden first so only the SEND_ALL_MIC case shows it again.
        giftPanelDialog_tv_hint.setVisibility(View.GONE);
        switch (selectUser){
            case SEND_ALL_MIC:
                tvSendAll.setBackgroundResource(R.drawable.shape_border_ff583c_circle_1);
                tvSendAll.setTextColor(ContextCompat.getColor(tvSendAll.getContext(), R.color.color_ff583c));
                imgAllSelect.setVisibility(View.VISIBLE);

                // Each case marks the chosen target with the color_ff583c border or the select
                // icon and greys the others with yc_70b. When the matching mic entity is null, the
                // name label keeps its previous text.
                imgSendUserA.setBorderColor(ContextCompat.getColor(provideActivity(), R.color.yc_70b));
                imgUserASelect.setVisibility(View.GONE);

                imgSendUserB.setBorderColor(ContextCompat.getColor(provideActivity(), R.color.yc_70b));
                imgUserBSelect.setVisibility(View.GONE);

                giftPanelDialog_tv_hint.setVisibility(View.VISIBLE);
                giftPanelDialog_tv_singerName.setText(R.string.room_send_gift_all);
                break;
            case SEND_LEAD_MIC:
                tvSendAll.setBackgroundResource(R.drawable.shape_border_70b_circle_1);
                tvSendAll.setTextColor(ContextCompat.getColor(tvSendAll.getContext(), R.color.white));
                imgAllSelect.setVisibility(View.GONE);

                imgSendUserA.setBorderColor(ContextCompat.getColor(provideActivity(), R.color.color_ff583c));
                imgUserASelect.setVisibility(View.VISIBLE);

                imgSendUserB.setBorderColor(ContextCompat.getColor(provideActivity(), R.color.yc_70b));
                imgUserBSelect.setVisibility(View.GONE);

                if (null != mLeadMic) {
                    giftPanelDialog_tv_singerName.setText(mLeadMic.getNickname());
                }
                break;
            case SEND_DEPUTY_MIC:
                tvSendAll.setBackgroundResource(R.drawable.shape_border_70b_circle_1);
                tvSendAll.setTextColor(ContextCompat.getColor(tvSendAll.getContext(), R.color.white));
                imgAllSelect.setVisibility(View.GONE);

                imgSendUserA.setBorderColor(ContextCompat.getColor(provideActivity(), R.color.yc_70b));
                imgUserASelect.setVisibility(View.GONE);

                imgSendUserB.setBorderColor(ContextCompat.getColor(provideActivity(), R.color.color_ff583c));
                imgUserBSelect.setVisibility(View.VISIBLE);

                if (null != mDeputyMic) {
                    giftPanelDialog_tv_singerName.setText(mDeputyMic.getNickname());
                }
                break;
        }
        // Stored last, so onGiftClicked sends with whichever target was drawn most recently.
        mSendMode = selectUser;
    }

    /**
     * 数据同步，更新用户余额
     */
    public void updateKBeanNum() {
        giftPanelDialog_tv_kBeanNum.setText(String.valueOf(BaseUserConfig.ins().getKdNum()));
    }

    @Override
    public void show() {
        // Attached only once: a second show() while the panel is attached, including during its
        // closing animation, is ignored.
        if (null == root.getParent()) {
            ViewGroup parent = mParentRef.get();
            if (null != parent) {
                parent.addView(root);
                startInAnim();
                if (null != mListener) {
                    mListener.onGiftPanelShow();
                }
            }
        }
    }

    @Override
    public void dismiss() {
        // Reminds are cleared only if the free tab was opened at some point while this panel
        // existed.
        if (isSelectedBackpack){
            RemindManager.instance().clearBackPackTreasureRemind();
            RemindManager.instance().clearBackPackFreeGiftRemind();
        }
        // Unsubscribed before closing so backpack callbacks stop updating a panel that is going
        // away.
        unsubscribeBackpackItems();
        if (null != root.getParent()) {
            startOutAnim();
        }
        // The listener is told even when the panel was not attached.
        if (null != mListener) {
            mListener.onGiftPanelDismiss();
        }
    }

    @Override
    public boolean isShowing() {
        // Stays true during the closing animation until the end listener removes root.
        return null != root.getParent();
    }

    private void startInAnim() {
        // Stops a running open animation before restarting it. Pausing or cancelling here does not
        // detach the view, because isInAnim is still true when onAnimationEnd runs.
        stopAnim(false);
        isInAnim = true;
        mAnim.start();
    }

    private void startOutAnim() {
        // A closing animation already under way is left alone rather than restarted.
        if (!isInAnim && mAnim.isRunning()) {
            return;
        }
        stopAnim(true);
        isInAnim = false;
        // reverse() runs the fraction from its current value back to 0, so closing mid-open
        // shrinks from the current height.
        mAnim.reverse();
    }

    private void stopAnim(boolean willInAnim) {
        // Acts only when the animator is running in the other direction from the flag passed in.
        if (null != mAnim && mAnim.isRunning() && willInAnim != isInAnim) {
            // pause() exists from API 19 and does not fire onAnimationEnd. Older devices must
            // end() or cancel(), which do fire it.
            if (android.os.Build.VERSION.SDK_INT > 18) {
                mAnim.pause();
            } else {
                if (willInAnim) {
                    mAnim.end();
                } else {
                    mAnim.cancel();
                }
            }
        }
    }

    private final Animator.AnimatorListener mReleaseAnimListener = new AnimatorListenerAdapter() {

        @Override
        public void onAnimationEnd(Animator animation) {
            // Fires after both start() and reverse(); only the closing direction detaches root
            // from whatever parent it has at that point.
            if (!isInAnim) {
                ViewParent parent = root.getParent();
                if (parent instanceof ViewGroup) {
                    ((ViewGroup) parent).removeView(root);
                }
            }
        }

    };

    private final ValueAnimator.AnimatorUpdateListener mAnimProgressListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            float progress = animation.getAnimatedFraction();
            ViewGroup.LayoutParams lp = root.getLayoutParams();
            // Height follows the fraction of mTranslationY: with a 342 px target and a fraction of
            // 0.5 the panel is 171 px tall.
            lp.height = (int) (mTranslationY * progress);
            // At the full fraction the height goes back to WRAP_CONTENT, so later content changes
            // can resize the panel freely.
            if (progress == 1f) {
                lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
            root.requestLayout();
        }
    };

    @Override
    public Activity provideActivity() {
        Context context = root.getContext();
        // Null when the root's context is not an Activity.
        return context instanceof Activity ? (Activity) context : null;
    }

    private void addListener() {
        OnBaseClickListener listener = new OnBaseClickListener() {
            @Override
            public void onBaseClick(View v) {
                //充值
                if(v == giftPanelDialog_tv_buy){
                    // Dismisses before telling the listener about the purchase tap.
                    dismiss();
                    if (null != mListener) {
                        mListener.onBuyKDClicked();
                    }
                    //使用背包道具
                }else if(v == giftPanelDialog_tv_useBackpackItem){
                    // Only a selected backpack item that is not a room gift is forwarded. Nothing
                    // happens without a listener or before the gifts adapter exists.
                    if(null != mListener){
                        GiftPanelAdapter adapter = mGiftsAdapter;
                        if(null == adapter){
                            return;
                        }
                        ImagePresentEntity entity = adapter.getCurrentSelectedItem();
                        if(entity instanceof BackpackItemImagePresentDelegateEntity){
                            BackpackItemImagePresentDelegateEntity backpackItem = (BackpackItemImagePresentDelegateEntity)entity;
                            if(!backpackItem.isRoomGift()){
                                mListener.onUseBackpackItemClicked(backpackItem.backpackItem);
                            }
                        }
                    }
                } else if (v == viewAll){
                    // Recipient taps only change the stored mode and visuals; nothing is sent
                    // until a gift is tapped.
                    selectSendUser(RoomConfig.RoomSendGiftMode.SEND_ALL_MIC);
                } else if (v == viewUserA){
                    selectSendUser(RoomConfig.RoomSendGiftMode.SEND_LEAD_MIC);
                } else if (v == viewUserB){
                    selectSendUser(RoomConfig.RoomSendGiftMode.SEND_DEPUTY_MIC);
                }
            }
        };

        giftPanelDialog_tv_buy.setOnClickListener(listener);
        giftPanelDialog_tv_useBackpackItem.setOnClickListener(listener);
        viewAll.setOnClickListener(listener);
        viewUserA.setOnClickListener(listener);
        viewUserB.setOnClickListener(listener);
        giftPanelDialog_sfl_state.resetOnRetryListener(new StateFrameLayout.OnRetryListener() {
            @Override
            public void onRetry() {
                // Retry applies only to the free tab: it sets state 1 and asks the observable to
                // deliver again to the current subscription.
                if (mCurrentTab == TAB_FREE_GIFTS) {
                    giftPanelDialog_sfl_state.setState(1);
                    mBackpackItemsObservable.notifyAgain();
                }
            }
        });
    }

    private void configLayout(boolean isSendToSinger) {
        // true is the sending layout with balance, buy button, tips and singer name. false is the
        // backpack-use layout, with a use button in their place.
        if (isSendToSinger) {
            giftPanelDialog_tv_kBeanNumHint.setVisibility(View.VISIBLE);
            giftPanelDialog_tv_kBeanNum.setVisibility(View.VISIBLE);
            giftPanelDialog_tv_buy.setVisibility(View.VISIBLE);
            giftPanelDialog_tv_tips.setVisibility(View.VISIBLE);

            giftPanelDialog_tv_sendToSinger.setText(R.string.send_gift_to_current_singer);
            giftPanelDialog_tv_singerName.setVisibility(View.VISIBLE);
            giftPanelDialog_s_useBackpackItemSpace.setVisibility(View.GONE);
            giftPanelDialog_tv_useBackpackItem.setVisibility(View.GONE);

        } else {
            giftPanelDialog_tv_kBeanNumHint.setVisibility(View.GONE);
            giftPanelDialog_tv_kBeanNum.setVisibility(View.GONE);
            giftPanelDialog_tv_buy.setVisibility(View.GONE);
            // INVISIBLE rather than GONE, so the tips row still takes its space.
            giftPanelDialog_tv_tips.setVisibility(View.INVISIBLE);

            giftPanelDialog_tv_singerName.setVisibility(View.GONE);
            giftPanelDialog_s_useBackpackItemSpace.setVisibility(View.VISIBLE);
            giftPanelDialog_tv_useBackpackItem.setVisibility(View.VISIBLE);
        }
    }

    private void switchPage(int targetTab, boolean forceUpdate) {
        // Re-selecting the same tab does nothing unless forced.
        if (mCurrentTab != targetTab || forceUpdate) {
            mCurrentTab = targetTab;
            // Drops any backpack subscription first, so two never run at once and a return to the
            // free tab starts a fresh one.
            unsubscribeBackpackItems();
            GiftPanelAdapter adapter = buildGiftsAdapter();

            configLayout(true);
            // The tips text is hidden on every page change until a gift is tapped.
            giftPanelDialog_tv_tips.setVisibility(View.INVISIBLE);
            if (mCurrentTab == TAB_FREE_GIFTS) {
                // Clears the list so the previous tab's gifts are not shown while backpack items
                // are awaited.
                adapter.refreshData(null);
                giftPanelDialog_sfl_state.setState(1);
                subscribeBackpackItems();
            } else {
                adapter.refreshData(mImagePresents);
                giftPanelDialog_sfl_state.setState(3);
            }
            // The balance is re-read from the user config on every page change.
            updateKBeanNum();
        }
    }

    // 礼物Tabs列表
    public static final int TAB_FREE_GIFTS = 1;

    private static final int TAB_NORMAL_GIFTS = 0;

    private GiftPanelTabsAdapter buildTabsAdapter() {
        if (null == mTabsAdapter) {
            int[] tabTextRes = new int[]{
                    R.string.gift_panel_tab_normal_gifts,
                    R.string.gift_panel_tab_free_gifts,
            };

            mTabsAdapter = new GiftPanelTabsAdapter(tabTextRes, TAB_NORMAL_GIFTS);
            mTabsAdapter.setListener(mTabAdapterListener);
        }
        return mTabsAdapter;
    }

    private final GiftPanelTabsAdapter.AdapterListener mTabAdapterListener = new GiftPanelTabsAdapter.AdapterListener() {
        @Override
        public void onTabSelected(int currentTab) {
            if(currentTab == TAB_FREE_GIFTS){
                isSelectedBackpack = true;
            }
            // Leaving the free tab for the normal tab clears the tab remind.
            if(currentTab == TAB_NORMAL_GIFTS && preSelectPage == TAB_FREE_GIFTS){
                mTabsAdapter.clearRemind();
            }
            preSelectPage = currentTab;
            // Not forced, so tapping the current tab keeps its list and subscription.
            switchPage(currentTab, false);
        }
    } ;

    // 礼物列表
    private final DisplayImageOptions mUserAvatarOptions = LoadImageUtils.getBuilder(
            R.drawable.public_default_head)
            .displayer(new CircleBitmapDisplayer())
            .build();

    /**
     * Created lazily and attached to the gifts list once. Both tabs reuse the same adapter and
     * swap its data.
     */
    private GiftPanelAdapter buildGiftsAdapter() {
        if (null == mGiftsAdapter) {
            mGiftsAdapter = new GiftPanelAdapter();
            mGiftsAdapter.setListener(mGiftsAdapterListener);
            giftPanelDialog_rv_gifts.setAdapter(mGiftsAdapter);
        }
        return mGiftsAdapter;
    }

    private final GiftPanelAdapter.AdapterListener mGiftsAdapterListener = new GiftPanelAdapter.AdapterListener() {
        @Override
        public void onGiftClicked(ImagePresentEntity data) {
            // A backpack item that is not a room gift is for use, not for sending; a backpack item
            // of any other class falls into this branch and does nothing.
            if (data.isBackpackItem() && (!(data instanceof BackpackItemImagePresentDelegateEntity)
                    || !((BackpackItemImagePresentDelegateEntity) data).isRoomGift())) {
                if (data instanceof BackpackItemImagePresentDelegateEntity) {
                    BackpackItemDetailEntity backpackItem = ((BackpackItemImagePresentDelegateEntity) data).getBackpackItem();
                    if (null != backpackItem) {
                        // The header shows the item's memo. The use button shows the message's
                        // button text only when the item has a message.
                        giftPanelDialog_tv_sendToSinger.setText(LangManager.instance().findValidText("", data.getMemo()));
                        BackpackItemMsgEntity msg = backpackItem.getMsg();
                        if(null != msg){
                            giftPanelDialog_tv_useBackpackItem.setText(msg.getButton());
                            configLayout(false);
                        }else {
                            configLayout(true);
                        }
                    }
                }
            } else {
                // Regular gifts and backpack room gifts are sent straight away, with the memo
                // shown as the tip.
                configLayout(true);
                giftPanelDialog_tv_tips.setText(LangManager.instance().findValidText("", data.getMemo()));
                giftPanelDialog_tv_tips.setVisibility(View.VISIBLE);
                if (null != mListener) {
                    // Recipients follow the mode: SEND_LEAD_MIC passes a null deputy,
                    // SEND_DEPUTY_MIC a null lead, and SEND_ALL_MIC passes both.
                    mListener.onSendGiftClicked(data, mSendMode, mSendMode == RoomConfig.RoomSendGiftMode.SEND_DEPUTY_MIC ? null : mLeadMic, mSendMode == RoomConfig.RoomSendGiftMode.SEND_LEAD_MIC ? null: mDeputyMic);
                }
            }
        }

        @Override
        public void onClearTabRemind() {
            mTabsAdapter.clearRemind();
        }
    };

    // 背包数据订阅
    private void subscribeBackpackItems() {
        mBackpackItemsSubscription = mBackpackItemsObservable.subscribe(new RoomBackpackItemsObservable.RoomBackpackItemsSubscriber() {
            @Override
            public void onReceivedBackpackItems(List<BackpackItemImagePresentDelegateEntity> items) {
                // Every callback checks the tab, so data arriving after a switch to the normal tab
                // does not replace its list.
                if (mCurrentTab == TAB_FREE_GIFTS) {
                    if (null != items && items.size() > 0) {
                        buildGiftsAdapter().refreshData(items);
                        giftPanelDialog_sfl_state.setState(3);
                    } else {
                        // A null or empty result sets state 4 and keeps the list left empty by
                        // switchPage.
                        giftPanelDialog_sfl_state.setState(4);
                    }
                }
            }

            @Override
            public void onReceivedBackpackItemsFailed(int errorCode, String errorMessage) {
                if (mCurrentTab == TAB_FREE_GIFTS) {
                    giftPanelDialog_sfl_state.setState(2);
                }
            }

            @Override
            public void onReceivedBackpackItemCountUpdated(BackpackItemImagePresentDelegateEntity item) {
                if (mCurrentTab == TAB_FREE_GIFTS) {
                    buildGiftsAdapter().updateItem(item);
                }
            }

            @Override
            public void onReceivedBackpackItemUseUp(BackpackItemImagePresentDelegateEntity item) {
                if (mCurrentTab == TAB_FREE_GIFTS) {
                    GiftPanelAdapter adapter = buildGiftsAdapter();
                    // When the used-up item is removed, the tips are hidden and the sending layout
                    // is restored.
                    if (adapter.removeItem(item)) {
                        giftPanelDialog_tv_tips.setVisibility(View.INVISIBLE);
                        configLayout(true);
                    }
                    // Once the last item is removed the list is empty and the page changes to
                    // state 4.
                    if (adapter.getItemCount() <= 0) {
                        giftPanelDialog_sfl_state.setState(4);
                    }
                }
            }
        }, true);
    }

    private void unsubscribeBackpackItems() {
        // The field is read and cleared before unsubscribing, so a second call does nothing.
        Subscription old = mBackpackItemsSubscription;
        mBackpackItemsSubscription = null;
        if (null != old) {
            old.unsubscribe();
        }
    }

    @Override
    public int providePriority() {
        return 200;
    }

    public interface GiftPanelDialogListener {
        /**
         * leadMic and deputyMic follow the send mode, so either may be null; both may also be null
         * when no mic data has arrived.
         */
        void onSendGiftClicked(ImagePresentEntity data, RoomConfig.RoomSendGiftMode sendMode, MicQueueUserEntity leadMic, CurrentDuetDeputyUserEntity deputyMic);

        void onBuyKDClicked();

        void onUseBackpackItemClicked(BackpackItemDetailEntity item);

        void onGiftPanelShow();

        void onGiftPanelDismiss();
    }

}
