/*
 * Shared presenter logic for a room screen. It subscribes to the room model, passes model
 * callbacks to the view, and turns enter-room, follow, level-up and charm-reward messages into
 * queued entry animations, immersive hints and room chat messages. initialAbsPresenter runs when
 * the view is created. It builds the entry-animation queue unless the optimize check says to hide
 * it, subscribes this presenter to the model and listens for event 44. releaseAbsPresenter runs
 * when the view is destroyed and undoes all three, once. Subclasses supply the model callbacks and
 * the should-show flags, and those flags are read again when asynchronous animation builds finish.
 */
package com.pelnoren.chunk.absroom;

import android.app.Activity;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.SparseArray;

import androidx.fragment.app.FragmentActivity;

import com.android.billingclient.api.ProxyBillingActivity;
import com.pelnoren.chunk.app.common.event.EventObserver;
import com.pelnoren.chunk.app.common.event.EventProxy;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.config.OptimizeOpenConfig;
import com.pelnoren.chunk.app.im.message.RoomKickedMessage;
import com.pelnoren.chunk.app.im.message.SystemSettingsMessage;
import com.pelnoren.chunk.app.tools.hint.HintAction;
import com.pelnoren.chunk.app.tools.hint.animation.LottieAnimationManager;
import com.pelnoren.chunk.app.tools.hint.animation.charm.CharmRewardsAnimationEntity;
import com.pelnoren.chunk.app.tools.hint.animation.level.LevelUpgradeAnimationEntity;
import com.pelnoren.chunk.app.tools.hint.immersive.ImmersiveConfig;
import com.pelnoren.chunk.app.tools.lang.LangManager;
import com.pelnoren.chunk.app.utils.ActivityStack;
import com.pelnoren.chunk.app.utils.TimeFormat;
import com.pelnoren.chunk.controller.activity.room.RoomConfig;
import com.pelnoren.chunk.controller.activity.room.observable.CarDecorationAnimationObservable;
import com.pelnoren.chunk.controller.activity.users.me.levelcharm.UserLevelCharmActivity;
import com.pelnoren.chunk.controller.activity.users.myaccount.UserAccountActivity;
import com.pelnoren.chunk.controller.activity.users.shop.ShopPayActivity;
import com.pelnoren.chunk.controller.activity.webintent.jsweb.view.activity.WebPayWebActivity;
import com.pelnoren.chunk.controller.dialog.UserPanelDialog;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.room.FollowConfig;
import com.pelnoren.chunk.model.room.LevelUpNotificationEntity;
import com.pelnoren.chunk.model.room.MultiLanguageString;
import com.pelnoren.chunk.model.user.level.LevelAndCharmRewardEntity;
import com.pelnoren.party.R;

import java.util.List;

/**
 * Implements the model subscriber interface so that mModel.subscribe(this) can deliver room events
 * back to this presenter; V and M are the view and model contracts a subclass binds.
 */
public abstract class AbsRoomPresenter<V extends AbsRoomContract.IRoomView, M extends AbsRoomContract.IRoomModel> extends AbsRoomContract.IRoomPresenter<V, M> implements AbsRoomContract.IRoomModel.IRoomModelSubscriber {

    /**
     * Set on the first release, so a repeated destroy call neither unsubscribes again nor removes
     * the listener twice.
     */
    private boolean released = false;

    /**
     * Keyed by user id, holding the time in epoch milliseconds when that user's entry animation
     * was last accepted; it limits entry animations to one per user per minute.
     */
    private final SparseArray<Long> mEnterRoomRecorder = new SparseArray<>();

    /**
     * Null when the optimize check hides entry animations or after release, so every use checks it
     * for null first.
     */
    private CarDecorationAnimationObservable mCarDecorationAnimationFactory;

    protected final RoomConfig.NoneStaticUtils mUtils = new RoomConfig.NoneStaticUtils();
    private AbsRoomContract.RoomModelSubscription mBaseSubscription;

    /**
     * Registered for event 44 in initialAbsPresenter; that event routes
     * onReceivedKBeansNumberChanged through the view's onPostToUi rather than calling it directly,
     * and any other event code is ignored.
     */
    private final EventObserver mEventObserver = new EventObserver() {
        @Override
        public void onNotify(Object sender, int what, Object... args) {
            switch (what) {
                case 44:
                    ((AbsRoomContract.IRoomView) mView).onPostToUi(AbsRoomPresenter.this::onReceivedKBeansNumberChanged);
                    break;
            }
        }
    };

    @Override
    protected void onIViewCreated() {
        initialAbsPresenter();
    }

    @Override
    protected void onIViewRestarted() {
        // Audio focus is rechecked on every restart of the view, not only when it is created.
        mModel.checkAudioFocus();
    }

    @Override
    protected void onIViewDestroyed() {
        releaseAbsPresenter();
    }

    @Override
    public abstract void onUpdateRoomConfigsSucceed();

    @Override
    public abstract void onConnectIMGroupIntercepted();

    @Override
    public abstract void onConnectIMGroupSucceed(String chatCode);

    @Override
    public abstract void onConnectIMGroupFailed();

    @Override
    public abstract void onHeadsetStateChanged(boolean status);

    @Override
    public abstract void onReceivedKBeansNumberChanged();

    @Override
    public abstract void onReceivedSystemSettings(SystemSettingsMessage settingsMessage);

    @Override
    public abstract void onReceivedKickFromRoom(RoomKickedMessage.KickedReasonEnum reason, final BaseUserEntity sendEntity, final BaseUserEntity receiveEntity, long backTime, long showTime);

    /**
     * Checked on every enter-room message; when it returns false, no entry is recorded and nothing
     * is queued.
     */
    protected abstract boolean shouldShowCaeDecorationAnimation();

    /**
     * Read before a level or charm animation build starts and again when the build finishes. If it
     * turns false in between, a level-up falls back to an immersive hint while a charm reward
     * shows nothing.
     */
    protected abstract boolean shouldShowLevelUpgradeOrCharmRewardAnimation();

    /**
     * When false, the level-up animation is still shown, but without its jump link data.
     */
    protected abstract boolean shouldActionLevelUpgradeOrCharmRewardAnimationLine();

    /**
     * Tells the queue through onPlayCompleted that the current entry animation has finished; the
     * queue callback also calls this when it yields null data, and after release it does nothing
     * because the field is null.
     */
    @Override
    public final void nextEnterRoomAnim() {
        if (mCarDecorationAnimationFactory != null) {
            mCarDecorationAnimationFactory.onPlayCompleted();
        }
    }
    /**
     * The current room id is passed only when addCacheParams is true; otherwise null goes in its
     * place.
     */
    @Override
    public final void openKBeanRecharge(boolean addCacheParams) {
        AbsRoomContract.IRoomView view = mView;
        UserAccountActivity.Companion.open(view.onProvideViewInstance(), 0, addCacheParams ? mModel.provideRoomCurrentId() : null);
    }

    /**
     * Supplies the show-at flag for UserPanelDialog on the activity that the follow hint opens the
     * panel on.
     */
    protected abstract boolean showAtInUserPanel(FragmentActivity activity);

    /**
     * Requires place > 0 and a non-null entity. Example: a user entering at t=0 is queued, again
     * at t=30 s (30,000 ms, not over 60,000) is dropped, and at t=61 s is queued and the timer
     * resets. The recorder is updated even when the queue is null.
     */
    @Override
    public final void onReceivedEnterRoomMessageWithAnimation(int place, BaseUserEntity entity, boolean processAdmin) {
        if (shouldShowCaeDecorationAnimation() && place > 0 && entity != null) {
            int userId = entity.getUserId();
            Long time = mEnterRoomRecorder.get(userId);
            long currentMillis = System.currentTimeMillis();
            if (time == null || currentMillis - time > 60 * 1000) {
                mEnterRoomRecorder.put(userId, currentMillis);
                if (mCarDecorationAnimationFactory != null) {
                    mCarDecorationAnimationFactory.enqueue(place, userId, entity.getLevel(), entity.getNickname(), entity.getPortrait(), entity.getYachtLevel(), entity.hasDisplayYacht(TimeFormat.getServerTimeMillisByLocal()));
                }
            }
        }
    }

    /**
     * All four checks must pass. The hint stays for 10,000 ms, and its action looks up the top
     * activity when tapped rather than now, so the panel opens on the screen in front only if that
     * is a FragmentActivity that is not finishing; otherwise the tap does nothing.
     */
    @Override
    public final void onReceivedUserFollowedMessage(final BaseUserEntity entity, final String hintText) {
        if (entity != null && !TextUtils.isEmpty(entity.getNickname()) && entity.getUserId() != 0 && !TextUtils.isEmpty(hintText)) {
            ((AbsRoomContract.IRoomView) mView).onReceivedImmersiveHintNotifyByCustomTime(ImmersiveConfig.Type.Hint, 10000L, entity.getNickname() + hintText,
                    ((AbsRoomContract.IRoomView) mView).onProvideViewInstance().getString(R.string.room_follow_ta),
                    new HintAction() {
                        @Override
                        public void onAction() {
                            Activity top = ActivityStack.getTop();
                            if (top != null && !top.isFinishing() && top instanceof FragmentActivity) {
                                FragmentActivity activity = (FragmentActivity) top;
                                UserPanelDialog.show(activity, "room", entity.getUserId(), entity, null,
                                        showAtInUserPanel(activity), FollowConfig.FollowSource.GRAB_OTHER_FOLLOW, null);
                            }
                        }
                    });
        }
    }

    /**
     * The room chat message is sent first, whatever happens with the animation. A kdNum of -1
     * means no balance update; any other value is stored in BaseUserConfig and the bean-change
     * hook runs directly here.
     */
    @Override
    public final void onReceivedLevelUpMessage(final BaseUserEntity userEntity, final LevelUpNotificationEntity entity, long chatIdWhenLevelUpGreaterThanThree, long kdNum) {
        final FragmentActivity activity = ((AbsRoomContract.IRoomView) mView).onProvideViewInstance();
        mModel.requestSendIMGroupRoomCommonMessage(0, "", mUtils.getMultiLanguageString(activity, R.string.level_notification_message, userEntity.getNickname(), userEntity.getLevel(), entity.getNoticeTexts()));
        if (kdNum != -1) {
            BaseUserConfig.ins().setKdNum(kdNum);
            onReceivedKBeansNumberChanged();
        }

        if (shouldShowLevelUpgradeOrCharmRewardAnimation()) {
            LottieAnimationManager.ins().generateLevelUpgradeAnimation(entity, userEntity.getLevel(), new LottieAnimationManager.AnimationGenerateCallback<LevelUpgradeAnimationEntity>() {
                @Override
                public void onBuildFinished(LevelUpgradeAnimationEntity data) {
                    // Rechecked because the build completes later. If animations were turned off
                    // meanwhile, the immersive hint is shown instead; if they are still on but the
                    // build returned null, nothing is shown.
                    if (shouldShowLevelUpgradeOrCharmRewardAnimation()) {
                        if (data != null) {
                            mView.onReceivedLevelUpNotification(data, shouldActionLevelUpgradeOrCharmRewardAnimationLine() ? entity.getJumpLinkData() : null);
                        }
                    } else {
                        showLevelUpgradeImmersiveHint(userEntity.getLevel());
                    }
                }
            });
        } else {
            showLevelUpgradeImmersiveHint(userEntity.getLevel());
        }
    }


    @Override
    public final void onReceivedCharmRewards(final BaseUserEntity userEntity, List<LevelAndCharmRewardEntity> datas, final int currentLevel, final long totalCharmValueNewest, final MultiLanguageString jumpUrlJson) {
        final Activity activity = ((AbsRoomContract.IRoomView) mView).onProvideViewInstance();
        final Resources resources = activity.getResources();
        // Only gates the fallback hint when animations are off; the chat message below is sent
        // even with a null or empty jumpUrlJson.
        final boolean validParams = jumpUrlJson != null && jumpUrlJson.hasContent();
        mModel.requestSendIMGroupRoomCommonMessage(0, "", mUtils.getMultiLanguageString(activity, R.string.groom_charm_reward_hint, userEntity.getNickname(), totalCharmValueNewest, jumpUrlJson));

        if (shouldShowLevelUpgradeOrCharmRewardAnimation()) {
            LottieAnimationManager.ins().generateCharmRewardAnimation(currentLevel, totalCharmValueNewest, datas, new LottieAnimationManager.AnimationGenerateCallback<CharmRewardsAnimationEntity>() {
                @Override
                public void onBuildFinished(CharmRewardsAnimationEntity data) {
                    // Unlike level-up, no fallback hint is shown here if animations were turned
                    // off while the build was running.
                    if (data != null && shouldShowLevelUpgradeOrCharmRewardAnimation()) {
                        mView.onReceivedCharmReward(data);
                    }
                }
            });
        } else {
            if (validParams) {
                mView.onReceivedImmersiveHintNotify(ImmersiveConfig.Type.Hint, resources.getString(R.string.groom_charm_reward_immersive_hint, LangManager.instance().findValidText("", jumpUrlJson)), resources.getString(R.string.view), new HintAction() {
                    @Override
                    public void onAction() {
                        UserLevelCharmActivity.startUserLevelCharmActivity(activity, 1);
                    }
                });
            }
        }
    }

    /**
     * The action checks at tap time that the view's activity is not finishing, but it opens the
     * level screen with argument 0 from the activity captured when the hint was built, while the
     * charm hint passes 1.
     */
    private void showLevelUpgradeImmersiveHint(final int level) {
        final Activity activity = ((AbsRoomContract.IRoomView) mView).onProvideViewInstance();
        mView.onReceivedImmersiveHintNotify(ImmersiveConfig.Type.Hint, activity.getString(R.string.groom_level_upgrade_immersive_hint, level), activity.getString(R.string.view), new HintAction() {
            @Override
            public void onAction() {
                if (!((Activity) mView.onProvideViewInstance()).isFinishing()) {
                    UserLevelCharmActivity.startUserLevelCharmActivity(activity, 0);
                }
            }
        });
    }

    /**
     * 清理播放进场动画及进场动画队列
     */
    protected final void clearCarDecorationAnimations() {
        if (mCarDecorationAnimationFactory != null) {
            mCarDecorationAnimationFactory.clear();
        }
        // The dismiss instruction reaches the view even when no queue exists.
        mView.onReceivedDismissCarDecorationAnimationInstructions();
    }

    /**
     * Picks the topmost activity that is not finishing and is not a payment or billing screen. If
     * none matches, it falls back to the room view's own activity.
     */
    protected final Activity findCurrentTopActivity() {
        Activity activity = ActivityStack.getTop(new ActivityStack.IConditionListener() {
            @Override
            public boolean onCompare(Activity target) {
                // skip finishing and payment screens
                return !target.isFinishing()
                        && !(target instanceof ShopPayActivity)
                        && !(target instanceof WebPayWebActivity)
                        && !(target instanceof ProxyBillingActivity);
            }
        });
        return activity == null ? ((AbsRoomContract.IRoomView) mView).onProvideViewInstance() : activity;
    }

    protected final void initialAbsPresenter() {
        // The entry-animation queue is created only when this optimize check with argument 8
        // returns false. Otherwise enter-room messages are still recorded by time but never
        // queued.
        if (!OptimizeOpenConfig.Companion.checkOptimizeSateToHideRes(getCarOptimizeModule(), 8)) {
            createCardecorationAnimationFactory();
        }
        // The subscription is kept so that releaseAbsPresenter can cancel it.
        mBaseSubscription = mModel.subscribe(this);
        EventProxy.addEventListener(this.mEventObserver, 44);
    }

    protected final void releaseAbsPresenter() {
        if (!released) {
            this.released = true;
            // Inside, the callback is cleared before the queue is released so it can no longer
            // call into the view. The field is then nulled so later enqueue and nextEnterRoomAnim
            // calls are skipped.
            destroyCardecotrationAnimationFactory();
            if (mBaseSubscription != null) {
                mBaseSubscription.unsubscribe();
                mBaseSubscription = null;
            }
            EventProxy.removeEventListener(44, this.mEventObserver);
        }
    }

    /**
     * Double-checked creation under this presenter's lock; a call made while a queue already
     * exists leaves it as is.
     */
    private void createCardecorationAnimationFactory() {
        if (mCarDecorationAnimationFactory == null) {
            synchronized (this) {
                if (mCarDecorationAnimationFactory == null) {
                    mCarDecorationAnimationFactory = new CarDecorationAnimationObservable();
                    // Non-null data goes to the view to play. Null data is treated as an item
                    // already finished, and nextEnterRoomAnim is called at once so the queue moves
                    // on.
                    mCarDecorationAnimationFactory.setCallback((data) -> {
                        if (data != null) {
                            mView.onReceivedPlayCarDecorationAnimationInstructions(data);
                        } else {
                            this.nextEnterRoomAnim();
                        }
                    });
                }
            }
        }
    }

    /**
     * Uses the same double-checked lock as creation, so a second call after release finds the
     * field null and does nothing.
     */
    private void destroyCardecotrationAnimationFactory() {
        if (mCarDecorationAnimationFactory != null) {
            synchronized (this) {
                if (mCarDecorationAnimationFactory != null) {
                    mCarDecorationAnimationFactory.setCallback(null);
                    mCarDecorationAnimationFactory.release();
                    mCarDecorationAnimationFactory = null;
                }
            }
        }
    }
}
