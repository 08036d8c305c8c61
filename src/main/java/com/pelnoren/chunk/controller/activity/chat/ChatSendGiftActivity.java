/*
 * Shows a bottom sheet for sending a gift to the other user of a private chat, over a dimmed
 * backdrop. On launch the sheet slides up, and only when that animation ends is the gift list
 * requested and laid out as pages in a grid pager with an indicator; picking a gift stores it as a
 * tag on the send button. Sending first checks the cached balance locally, then goes through
 * SendChatGiftListData, whose success callback updates the balance text and posts a gift message
 * into the conversation. The balance is refreshed on resume and on event 44 and saved on stop;
 * back key or backdrop tap run an exit slide, event 48 finishes at once.
 */
package com.pelnoren.chunk.controller.activity.chat;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelnoren.chunk.app.base.BaseActivity;
import com.pelnoren.chunk.app.base.BaseTextView;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.common.event.EventObserver;
import com.pelnoren.chunk.app.common.event.EventProxy;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.im.IMManagerParty;
import com.pelnoren.chunk.app.im.chat.Conversation;
import com.pelnoren.chunk.app.image.core.ImageLoader;
import com.pelnoren.chunk.app.image.core.display.SimpleGifDisplayer;
import com.pelnoren.chunk.app.tools.hint.HintAction;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.tools.sysbar.StatusBarUtil;
import com.pelnoren.chunk.app.utils.DipPxConversion;
import com.pelnoren.chunk.app.utils.ToastUtils;
import com.pelnoren.chunk.app.widget.BaseViewPager;
import com.pelnoren.chunk.app.widget.page.HorizontalViewPageAdapter;
import com.pelnoren.chunk.app.widget.page.IndicatorsView;
import com.pelnoren.chunk.controller.activity.chat.detail.holder.PrivateChatImmersiveHintDependency;
import com.pelnoren.chunk.controller.activity.users.myaccount.UserAccountActivity;
import com.pelnoren.chunk.model.chat.SendChatGiftListData;
import com.pelnoren.chunk.model.chat.SendChatGiftListInfo;
import com.pelnoren.chunk.model.chat.group.AbsChatGroupEntity;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.party.R;

import java.util.ArrayList;

/**
 * 私信页面送礼
 */
public class ChatSendGiftActivity extends BaseActivity implements EventObserver, PrivateChatImmersiveHintDependency {

    /**
     * Fills the two extras that receiveParam reads back; a null intent is returned as null with
     * nothing written, so the caller must pass a real intent for the ids to arrive.
     */
    public static Intent buildOpenIntentParam(Intent intent, int selfUserId, int answerUserId) {
        if (intent != null) {
            intent.putExtra("userId", selfUserId);
            intent.putExtra("target_user_id", answerUserId);
        }
        return intent;
    }

    /**
     * Created in initData and reused for both the gift list request and sending; onGetGiftData
     * creates it again if it is still null.
     */
    private SendChatGiftListData mSendChatGiftListData;
    private int selfUserId;
    private int answerUserId;
    private View line;
    private BaseViewPager vpViewPagerView;
    private IndicatorsView mIndicatorsView;
    private View blankView;
    /**
     * Set once the exit animation starts so repeated back presses or backdrop taps do not start a
     * second exit.
     */
    private boolean isFinishingWithAnimator = false;
    private View mShareRootView;
    private View mBtSendView;
    private BaseTextView btDetailsView;
    private BaseTextView btKdView;
    private BaseTextView btLogoErrorView;
    private View llLogoView;
    /**
     * Image view of the most recently selected gift, the one that plays a GIF; it is handed to
     * SimpleGifDisplayer.recycle on destroy.
     */
    private ImageView mLastSelectImageView;

    @Override
    public void receiveParam() {
        // 44: K-bean balance changed, 48: close request
        EventProxy.addEventListener(this, 44, 48);
        Intent intent = getIntent();
        if (intent != null) {
            // Missing extras fall back to 0.
            selfUserId = intent.getIntExtra("userId", 0);
            answerUserId = intent.getIntExtra("target_user_id", 0);
        }
    }

    @Override
    public void initData() {
        mSendChatGiftListData = new SendChatGiftListData(this);
        mSendChatGiftListData.setSendGiftListener(new SendChatGiftListData.ISendGiftListener() {
            @Override
            public void onSuccess(SendChatGiftListInfo sendChatGiftListInfo) {
                // The price goes through decKdNumOnBurst and its return value is shown at once as
                // the balance, before any balance event arrives.
                int price = sendChatGiftListInfo.getPrice();
                long kd = BaseUserConfig.ins().decKdNumOnBurst(price);
                btKdView.setText(String.valueOf(kd));
                // The conversation is looked up with the answerUserId extra that the gift was sent
                // to.
                Conversation conversation = IMManagerParty.instance().getExtChat().get(String.valueOf(answerUserId), selfUserId);
                // Without an existing conversation the price has already gone through
                // decKdNumOnBurst, but no gift message is posted; only a toast tells the user.
                if (conversation != null) {
                    conversation.messageSender().sendGiftMessage(sendChatGiftListInfo);
                } else {
                    ToastUtils.showText(R.string.accompany_group_first_handle_data_hint);
                }
            }

            @Override
            public void onFailed(int code, String message) {
                // Code 130002 leads to the same recharge dialog as the local balance check in the
                // send click.
                if (130002 == code) {
                    DialogHint.make(DialogConfig.Type.Cancelable, 1, ChatSendGiftActivity.this, R.string.room_gift_kbean_recharge, R.string.common_recharge, new HintAction() {
                        @Override
                        public void onAction() {
                            UserAccountActivity.Companion.open(ChatSendGiftActivity.this, 0, null);
                        }
                    }, R.string.cancel, null).show();
                } else if (150017 == code) {
                    // For code 150017 the server message is shown and the list is fetched again
                    // with the current page, which onGetGiftData restores; any other code gets no
                    // feedback.
                    ToastUtils.showText(message);
                    onGetGiftData(true, vpViewPagerView.getCurrentItem());
                }

            }
        });
        // onRefreshUi skips the text while btKdView is still null.
        onRefreshUi();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads the cached balance, for example after returning from the account screen opened
        // by the recharge dialogs.
        onRefreshUi();
    }

    /**
     * reload with position restores the pager page after a refetch; the first load passes false
     * and 0 and stays on the first page.
     */
    private void onGetGiftData(final boolean reload, final int position) {
        if (mSendChatGiftListData == null) {
            mSendChatGiftListData = new SendChatGiftListData(this);
        }
        mSendChatGiftListData.setGiftListListener(new SendChatGiftListData.IGiftListListener() {
            @Override
            public void onSuccess(ArrayList<SendChatGiftListInfo> sendChatGiftList) {
                btLogoErrorView.setVisibility(View.GONE);
                llLogoView.setVisibility(View.GONE);
                // Hides the loading logo and error view, then hands the full list to the adapter
                // before the pager and indicator are updated, since both read from it.
                mHorizontalViewPageAdapter.setInfo(sendChatGiftList);
                if (vpViewPagerView != null) {
                    if (reload) {
                        vpViewPagerView.setCurrentItem(position);
                    }
                    // Uses the gift count as the offscreen limit so pages are kept alive rather
                    // than rebuilt while swiping.
                    vpViewPagerView.setOffscreenPageLimit(sendChatGiftList.size());
                }
                if (mIndicatorsView != null) {
                    // The indicator count comes from the adapter after setInfo, and the selected
                    // dot is synced to the page that may just have been restored.
                    mIndicatorsView.setViewPageCount(vpViewPagerView, mHorizontalViewPageAdapter.getCount());
                    mIndicatorsView.pageSelected(vpViewPagerView.getCurrentItem());
                }
            }

            @Override
            public void onFailed(int errorTips, String msg) {
                // On failure the loading logo is swapped for the error view, whose click retries
                // from the first page.
                if (btLogoErrorView != null) {
                    btLogoErrorView.setVisibility(View.VISIBLE);
                }
                if (llLogoView != null) {
                    llLogoView.setVisibility(View.GONE);
                }

            }
        });
        mSendChatGiftListData.requestGiftList();
    }


    public void startEnterAnimation(final View shareRootView) {
        // When either view is missing nothing animates, and the gift list is then never requested,
        // because that request waits for this animation's end.
        if (shareRootView == null || blankView == null) return;
        shareRootView.setAlpha(1.0f);
        // Posted so the animation starts after the view has been laid out.
        shareRootView.post(new Runnable() {
            @Override
            public void run() {
                if (shareRootView != null) {
                    shareRootView.setVisibility(View.VISIBLE);
                    ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(blankView, "alpha", 0f, 0.6f);
                    alphaAnimator.setDuration(250);
                    // Slides the sheet from 358 dp below its place up to 0 while the backdrop
                    // fades from 0 to 0.6 opacity, both over 250 ms linearly.
                    ObjectAnimator translateAnimator = ObjectAnimator.ofFloat(shareRootView, "translationY", DipPxConversion.dip2px(358), 0);
                    translateAnimator.setDuration(250);

                    AnimatorSet animatorSet = new AnimatorSet();
                    animatorSet.play(alphaAnimator).with(translateAnimator);

                    animatorSet.setInterpolator(new LinearInterpolator());
                    animatorSet.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // The gift list is fetched only after the slide finishes, on page 0
                            // with no reload.
                            animation.removeListener(this);
                            onGetGiftData(false, 0);
                        }
                    });
                    translateAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            // Broadcasts the sheet's current translationY on each frame as event
                            // 43, running from 358 dp in pixels down to 0.
                            EventProxy.notifyEvent(43, ((Float) animation.getAnimatedValue()).floatValue());
                        }
                    });
                    animatorSet.start();
                }
            }
        });
    }


    @Override
    public void initViews() {
        // Cancels the default window transition so only the custom slide shows.
        overridePendingTransition(0, 0);
        StatusBarUtil.setStatusBarTranslucentMode(this, true);
        setContentView(R.layout.chat_send_gift_layout);
        vpViewPagerView = findViewById(R.id.vpViewPagerView);
        mIndicatorsView = findViewById(R.id.indicatorView);
        blankView = findViewById(R.id.backView);
        line = findViewById(R.id.line);
        blankView.setOnClickListener(onBaseClickListener);
        btDetailsView = (BaseTextView) findViewById(R.id.btDetailsView);
        mBtSendView = findViewById(R.id.btSendView);
        mBtSendView.setOnClickListener(onBaseClickListener);
        btLogoErrorView = findViewById(R.id.btLogoErrorView);
        btLogoErrorView.setOnClickListener(onBaseClickListener);
        mShareRootView = findViewById(R.id.shareRootView);
        // The adapter is attached after this call but before the posted animation body runs, so it
        // is in place when the list arrives.
        startEnterAnimation(mShareRootView);
        vpViewPagerView.setAdapter(mHorizontalViewPageAdapter);
        mHorizontalViewPageAdapter.setItemHeight(DipPxConversion.dip2px(105));
        findViewById(R.id.llRechargeView).setOnClickListener(onBaseClickListener);
        llLogoView = findViewById(R.id.llLogoView);
        // The loading logo stays visible until the list request succeeds or fails.
        llLogoView.setVisibility(View.VISIBLE);
        btKdView = (BaseTextView) findViewById(R.id.btKdView);
        btKdView.setText(String.valueOf(BaseUserConfig.ins().getKdNum()));
    }


    @Override
    public synchronized void onBackPressed() {
        // Back goes through the exit animation instead of finishing directly.
        finishWithAnimator();
    }

    @Override
    public void finish() {
        super.finish();
        line.setVisibility(View.GONE);
        // Swaps in share_out as the closing transition, both after the slide-out and when event 48
        // finishes without it.
        overridePendingTransition(0, R.anim.share_out);
    }

    private synchronized void finishWithAnimator() {
        // Returns early if the activity is already finishing or an exit is under way.
        if (isFinishing() || isFinishingWithAnimator) return;
        line.setVisibility(View.GONE);

        isFinishingWithAnimator = true;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(blankView, "alpha", 0.6f, 0.0f);
                alphaAnimator.setDuration(200);
                // Slides the sheet down by its own height while the backdrop fades from 0.6 to 0,
                // over 200 ms with acceleration; each frame sends the offset as event 43.
                ObjectAnimator translateAnimator = ObjectAnimator.ofFloat(mShareRootView, "translationY", 0, mShareRootView.getHeight());
                translateAnimator.setDuration(200);
                translateAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        EventProxy.notifyEvent(43, ((Float) animation.getAnimatedValue()).floatValue());
                    }
                });

                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.play(alphaAnimator).with(translateAnimator);

                animatorSet.setInterpolator(new AccelerateInterpolator());
                animatorSet.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // At the end the sheet is hidden and a final event 43 reports the full
                        // height as the offset before finish runs, so listeners see the sheet
                        // fully closed first.
                        mShareRootView.setVisibility(View.GONE);
                        EventProxy.notifyEvent(43, mShareRootView.getHeight());
                        animation.removeListener(this);
                        finish();

                    }
                });
                animatorSet.start();
            }
        });
    }


    @Override
    protected void onStop() {
        super.onStop();
        // Saves the cached balance, including changes made through decKdNumOnBurst after
        // successful sends.
        BaseUserConfig.ins().saveKdNumOnBurst();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops receiving events 44 and 48 registered in receiveParam.
        EventProxy.removeEventListener(this);
        // The field is null when no gift was ever selected.
        SimpleGifDisplayer.recycle(mLastSelectImageView);
    }

    private void onRefreshUi() {
        if (btKdView != null) {
            btKdView.setText(String.valueOf(BaseUserConfig.ins().getKdNum()));
        }
    }

    /**
     * One listener serves the backdrop, send button, error view and recharge row, told apart by
     * view id.
     */
    private final OnBaseClickListener onBaseClickListener = new OnBaseClickListener() {
        @Override
        public void onBaseClick(View view) {
            int id = view.getId();
            if (id == R.id.backView) {
                finishWithAnimator();
            } else if (id == R.id.btSendView) {
                // The tag is set by the adapter's onItemClick when a gift is selected; with no
                // selection it is absent and the click does nothing.
                Object tagObject = view.getTag(R.id.tag_0);
                if (tagObject instanceof SendChatGiftListInfo && mSendChatGiftListData != null) {
                    SendChatGiftListInfo item = (SendChatGiftListInfo) tagObject;
                    long kd = BaseUserConfig.ins().getKdNum();
                    // A balance below the price opens the recharge dialog instead of sending:
                    // balance 50 with price 100 stops here, balance 100 with price 100 goes on to
                    // sendGift.
                    if (kd < item.getPrice()) {
                        DialogHint.make(DialogConfig.Type.Cancelable, 1, ChatSendGiftActivity.this, R.string.room_gift_kbean_recharge, R.string.common_recharge, new HintAction() {
                            @Override
                            public void onAction() {
                                UserAccountActivity.Companion.open(ChatSendGiftActivity.this, 0, null);
                            }
                        }, R.string.cancel, null).show();
                        return;
                    }
                    mSendChatGiftListData.sendGift(String.valueOf(answerUserId), item);
                }
            } else if (id == R.id.btLogoErrorView) {
                // Retry: shows the loading logo again and reloads from the first page.
                llLogoView.setVisibility(View.VISIBLE);
                btLogoErrorView.setVisibility(View.GONE);
                onGetGiftData(false, 0);
            } else if (id == R.id.llRechargeView) {
                UserAccountActivity.Companion.open(ChatSendGiftActivity.this, 0, null);
            }
        }
    };

    private final HorizontalViewPageAdapter<SendChatGiftListInfo> mHorizontalViewPageAdapter = new HorizontalViewPageAdapter<SendChatGiftListInfo>() {

        @Override
        public int onItemLayout() {
            return R.layout.chat_send_gift_item_layout;
        }

        @Override
        public void onItemClick(View view, SendChatGiftListInfo data, boolean selected) {
            // Called for both selection and deselection: the selected item gets the red border,
            // becomes the send target, fills the details line with discount and charm and plays
            // the GIF; a deselected item goes back to its static image and white background.
            ImageView ivImageView = (ImageView) view.findViewById(R.id.ivImageView);
            if (selected) {
                mLastSelectImageView = ivImageView;
                view.setBackgroundResource(R.drawable.shape_solid_transparent_stroke_red_1_5dp_radius_10dp);
                if (mBtSendView != null) {
                    mBtSendView.setTag(R.id.tag_0, data);
                }
                btDetailsView.setText(getString(R.string.chat_gift_details_him, data.getDiscount(), data.getCharm()));
                ImageLoader.ins().displayGifImage(data.getGif(), ivImageView);
            } else {
                ImageLoader.ins().displayImage(data.getImage(), ivImageView);
                view.setBackgroundResource(R.drawable.shape_solid_white_bottom_radius_5dp);
            }

        }

        @Override
        public void onBindData(View view, int index, int left, int top, Object data) {
            // Binds only LinearLayout item views carrying a SendChatGiftListInfo; anything else is
            // left unbound.
            if (view instanceof LinearLayout && data instanceof SendChatGiftListInfo) {
                SendChatGiftListInfo info = (SendChatGiftListInfo) data;
                BaseTextView btGiftNameView = (BaseTextView) view.findViewById(R.id.btGiftNameView);
                btGiftNameView.setText(info.getName());

                BaseTextView btGiftKBeanView = (BaseTextView) view.findViewById(R.id.btGiftKBeanView);
                btGiftKBeanView.setText(String.valueOf(info.getPrice()));

                ImageView ivImageView = (ImageView) view.findViewById(R.id.ivImageView);
                ivImageView.setVisibility(View.VISIBLE);
                ImageLoader.ins().displayImage(info.getImage(), ivImageView);
            }
        }

        @Override
        public int[] onColumnRow() {
            // Grid shape handed to the adapter as the pair {2, 4}.
            return new int[]{2, 4};
        }
    };

    @Override
    public boolean shouldShowImmersiveHint(AbsChatGroupEntity chatGroupEntity) {
        // Both overloads return false, so no immersive hint is shown while this screen acts as the
        // dependency.
        return false;
    }

    @Override
    public boolean shouldShowImmersiveHint(BaseUserEntity userEntity) {
        return false;
    }

    @Override
    public void onNotify(Object notifier, int eventId, Object... args) {
        if (eventId == 44) {
            // The balance refresh goes through runOnUiThread so the text view is updated on the UI
            // thread whichever thread notifies.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onRefreshUi();
                }
            });
        } else if (eventId == 48) {
            // Event 48 closes at once with the share_out transition, skipping the slide-out
            // animation.
            finish();
        }
    }
}
