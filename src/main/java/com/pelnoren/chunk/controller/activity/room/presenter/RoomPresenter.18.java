package com.pelnoren.chunk.controller.activity.room.presenter;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.SparseArray;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import com.pelnoren.chunk.app.common.event.EventObserver;
import com.pelnoren.chunk.app.config.OptimizeOpenConfig;
import com.pelnoren.chunk.app.im.IMManagerParty;
import com.pelnoren.chunk.app.im.chat.Conversation;
import com.pelnoren.chunk.app.im.chat.IMManagerPartyExtChat;
import com.pelnoren.chunk.app.tools.hint.HintAction;
import com.pelnoren.chunk.app.tools.hint.animation.decoration.CarDecorationAnimationEntity;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.tools.hint.immersive.ImmersiveConfig;
import com.pelnoren.chunk.app.utils.ActivityStack;
import com.pelnoren.chunk.app.utils.NetworkUtils;
import com.pelnoren.chunk.app.utils.SystemUtils;
import com.pelnoren.chunk.app.utils.TimeFormat;
import com.pelnoren.chunk.controller.activity.room.RoomConfig;
import com.pelnoren.chunk.controller.activity.room.RoomContract;
import com.pelnoren.chunk.controller.activity.room.manage.MicSequenceAdjustManager;
import com.pelnoren.chunk.controller.activity.room.observable.CarDecorationAnimationObservable;
import com.pelnoren.chunk.controller.activity.room.observable.RoomBackpackItemsObservable;
import com.pelnoren.chunk.controller.activity.room.view.holder.BecomeYachtImmersiveHintHolder;
import com.pelnoren.chunk.controller.activity.room.view.holder.PromoRedPacketImmersiveHintHolder;
import com.pelnoren.chunk.controller.activity.roomsub.compere.EditRoomCompereBGSContract;
import com.pelnoren.chunk.controller.activity.users.myaccount.UserAccountActivity;
import com.pelnoren.chunk.controller.activity.users.vip.VipShopActivity;
import com.pelnoren.chunk.controller.activity.webintent.jsweb.view.activity.VipWebActivity;
import com.pelnoren.chunk.controller.dialog.room.tune.RoomCompereTuneDialog;
import com.pelnoren.chunk.danmuku.IBarrageControl;
import com.pelnoren.chunk.danmuku.RoomBarrageFactory;
import com.pelnoren.chunk.danmuku.StringTruncateUtil;
import com.pelnoren.chunk.model.accompany.AccompanyInfo;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.room.MemberPreloadDressInfo;
import com.pelnoren.chunk.model.room.MicSequenceData;
import com.pelnoren.chunk.model.room.audio.RoomEffectType;
import com.pelnoren.chunk.model.room.audio.RoomReverberationType;
import com.pelnoren.chunk.model.room.compere.CompereBGSCategoryEntity;
import com.pelnoren.chunk.model.room.compere.CompereBGSEntity;
import com.pelnoren.chunk.model.room.compere.CompereBGSUsedStatisticsEntity;
import com.pelnoren.chunk.model.room.compere.RoomCompereBGSResources;
import com.pelnoren.chunk.model.user.EnterRoomUtils;
import com.pelnoren.party.R;
import java.util.List;

import master.flame.danmaku.danmaku.model.BaseDanmaku;

/**
 * Presenter of the room screen. Handles room events such as immersive hints, compere background
 * sound and accompaniment clicks, and keeps the flag state.
 */
public class RoomPresenter extends RoomContract.IPresenter
        implements RoomContract.IModel.IModelSubscriber,
        NetworkUtils.MobileNetworkListener,
        EventObserver,
        RoomBarrageFactory.BarrageFactoryCallback,
        RoomCompereTuneDialog.CompereListListener,
        CarDecorationAnimationObservable.EnterRoomAnimationCallback,
        MicSequenceAdjustManager.MicSequenceAdjustListener {

    private int mFlags;
    private int mFlags2;

    private IBarrageControl mBarrageController;

    private int mCurrentIndex;

    private RoomBackpackItemsObservable mBackpackItemsObservable;

    private CompereBGSEntity mLastClickedBGS;
    private long mLastBGSClickTimeMillis;

    /**
     * mFlags and mFlags2 are independent bit sets. Each helper tests, sets or clears all bits of
     * the given mask on its own field.
     */
    private boolean hasFlag(int flag) {
        return (flag & mFlags) != 0;
    }

    private void addFlag(int flag) {
        mFlags |= flag;
    }

    private void removeFlag(int flag) {
        mFlags &= ~flag;
    }

    private boolean hasFlag2(int flag) {
        return (flag & mFlags2) != 0;
    }

    private void addFlag2(int flag) {
        mFlags2 |= flag;
    }

    private void removeFlag2(int flag) {
        mFlags2 &= ~flag;
    }

    @Override
    public void onNotify(Object object, int id, Object... datas) {
        // Event 33 carries one Integer, the soft keyboard height; a height of 0 is reported as
        // hidden. Event 44 refreshes the gift panel balance.
        if (id == 33
                && datas != null
                && datas.length == 1) {
            Integer softInputHeight = (Integer) datas[0];
            mView.onReceivedSoftKeyboardStatusChanged(softInputHeight, softInputHeight != 0);
        } else if (id == 44) {
            updateGiftPanelKDNumInThread();
        }
    }

    @Override
    public void onReceivedPromoRedPacketAppear(String notificationID, String avatar, String content, RoomConfig.RoomTypeEnum roomTypeEnum, final int promoID, final long overduedTime, final long showTime) {
        Activity activity = ActivityStack.getTopWithoutFinish();
        // The hint shows only when there is a live top activity, the app is in the foreground, and
        // the packet belongs to a different room id or room type than the current one.
        if (activity != null && (
                    !TextUtils.equals(notificationID, mModel.provideRoomCurrentId())
                            || roomTypeEnum != mModel.provideCurrentRoomType())
                && !SystemUtils.isAppBroughtToBackground()) {
            // The enum is copied into a final local so the anonymous listener can capture it.
            final RoomConfig.RoomTypeEnum typeEnum = roomTypeEnum;
            PromoRedPacketImmersiveHintHolder.show(activity, promoID, notificationID, avatar, content,
                    new PromoRedPacketImmersiveHintHolder.PromoRedPacketImmersiveHintHolderListener() {

                        @Override
                        public void onReceivedClicked(String id) {
                            // Unread counting on this conversation is paused while the click is
                            // handled and resumed afterwards. Both calls check for null, so a
                            // missing conversation skips both.
                            IMManagerPartyExtChat extChat = IMManagerParty.instance().getExtChat();
                            Conversation conversation = extChat.getOrCreateConversation(extChat.getFriend(-1));
                            if (conversation != null) {
                                conversation.pauseUnreadCount();
                            }

                            // Server-corrected time is compared with both limits. Once it reaches
                            // either limit the packet is reported as timed out; only a time before
                            // both limits enters the room.
                            long curTime = TimeFormat.getServerTimeMillisByLocal();
                            if (curTime >= overduedTime) {
                                mView.onReceivedToastNotify(R.string.room_promo_red_packet_timeout);
                            } else if (curTime >= showTime) {
                                mView.onReceivedToastNotify(R.string.room_promo_red_packet_timeout);
                            } else {
                                new EnterRoomUtils(RoomPresenter.this.mView.onProvideViewInstance())
                                        .enterRoom(id, typeEnum);
                            }

                            if (conversation != null) {
                                conversation.resumeUnreadCount();
                            }
                        }
                    });
        }
    }

    @Override
    public void onReceivedUserBecomeYacht(final BaseUserEntity user, int beYachtInterval) {
        FragmentActivity fa = mView.onProvideViewInstance();
        // Nothing is shown once the hosting activity is finishing, or when there is no user to
        // open the panel for.
        if (fa.isFinishing()) return;
        if (user == null) return;
        final BecomeYachtImmersiveHintHolder.BecomeYachtImmersiveHintListener listener = new BecomeYachtImmersiveHintHolder.BecomeYachtImmersiveHintListener() {
            @Override
            public void onClicked() {
                showUserPanel(user);
            }
        };
        Resources res = fa.getResources();
        // The nickname is cut to 6 characters with "..." appended before it is coloured, so the
        // span end uses the truncated length.
        String nickname = StringTruncateUtil.StringTruncate(user.getNickname(), 6, "...");
        SpannableStringBuilder notifyContent = new SpannableStringBuilder();

        // Only intervals 100, 30 and 10 produce a hint, each with its own level name, colours and
        // holder code (-46, -45, -44). Any other value shows nothing.
        switch (beYachtInterval) {
            case 100: {
                // An empty or null nickname is left out, so the level text then starts at index 0
                // and its span covers the whole string.
                if (nickname != null && nickname.length() > 0) {
                    notifyContent.append(nickname);
                    notifyContent.setSpan(new ForegroundColorSpan(ContextCompat.getColor(fa, R.color.color_fff28d)), 0, nickname.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    notifyContent.append(" ");
                }
                String yachtLevelName = res.getString(R.string.yacht_level_crown);
                // The level span starts where the appended hint begins, so it colours the whole
                // formatted hint sentence, not just the level name.
                int yachtLevelStartIndex = notifyContent.length();
                notifyContent.append(res.getString(R.string.room_become_yacht_hint, yachtLevelName));
                notifyContent.setSpan(new ForegroundColorSpan(ContextCompat.getColor(fa, R.color.color_ffa19a))
                    , yachtLevelStartIndex, notifyContent.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                BecomeYachtImmersiveHintHolder.show(fa, -46, notifyContent, listener);
            }
            break;
            case 30: {
                if (nickname != null && nickname.length() > 0) {
                    notifyContent.append(nickname);
                    notifyContent.setSpan(new ForegroundColorSpan(ContextCompat.getColor(fa, R.color.color_48609e)), 0, nickname.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    notifyContent.append(" ");
                }
                String yachtLevelName = res.getString(R.string.yacht_level_diamond);
                int yachtLevelStartIndex = notifyContent.length();
                notifyContent.append(res.getString(R.string.room_become_yacht_hint, yachtLevelName));
                notifyContent.setSpan(new ForegroundColorSpan(ContextCompat.getColor(fa, R.color.color_6d7ca2))
                    , yachtLevelStartIndex, notifyContent.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                BecomeYachtImmersiveHintHolder.show(fa, -45, notifyContent, listener);
            }
            break;
            case 10: {
                if (nickname != null && nickname.length() > 0) {
                    notifyContent.append(nickname);
                    notifyContent.setSpan(new ForegroundColorSpan(ContextCompat.getColor(fa, R.color.color_966521)), 0, nickname.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    notifyContent.append(" ");
                }
                String yachtLevelName = res.getString(R.string.yacht_level_gold);
                int yachtLevelStartIndex = notifyContent.length();
                notifyContent.append(res.getString(R.string.room_become_yacht_hint, yachtLevelName));
                notifyContent.setSpan(new ForegroundColorSpan(ContextCompat.getColor(fa, R.color.white))
                    , yachtLevelStartIndex, notifyContent.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                BecomeYachtImmersiveHintHolder.show(fa, -44, notifyContent, listener);
            }
            break;
            default:
                break;
        }
    }

    private RoomBarrageFactory provideBarrageFactory(long curTimeMillis) {
        return new RoomBarrageFactory(curTimeMillis);
    }

    @Override
    public void onTrtcConfigMismatched() {
        mModel.silenceSyncTrtcConfigs(mView.onProvideViewInstance());
    }

    @Override
    public void onSelfDuetDeputyRemovedButAnchorMismatched(MicSequenceData.MoveReasonEnum reason, BaseUserEntity anchor) {
        if (reason == MicSequenceData.MoveReasonEnum.SER_ANCHOR_REMOVED && anchor != null) {
            mView.onReceivedImmersiveHintNotify(ImmersiveConfig.Type.Hint, anchor.getNickname(), mView.onProvideViewInstance().getResources().getString(R.string.room_duet_deputy_removed_by_anchor_removed));
        }
        mView.onReceivedDismissVoiceControlDialogInstructions();
    }

    @Override
    public void onReceivedPreloadDress(List<MemberPreloadDressInfo> preloadDressInfoList) {
        ((RoomContract.IModel) mModel).preloadDressInfo(mView.onProvideViewInstance(), preloadDressInfoList);
    }

    @Override
    public void onReceivedRoomModeActivityStatusSuccess(Integer status, final String password) {
        // Both the dialog path and the direct path run the same revision. A public room revises
        // the password and public status together; otherwise only the password changes.
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (mModel.provideRoomCurrentPublicStatus()) {
                    mModel.reviseRoomPasswordAndRoomPublic(mView.onProvideViewInstance(), password, true, false);
                } else {
                    ((RoomContract.IModel) mModel).reviseRoomPassword(mView.onProvideViewInstance(), password, true);
                }
            }
        };
        // Status 1 needs confirmation in a cancelable dialog; cancelling leaves the password
        // unchanged. Any other status revises it at once.
        if (status == 1) {
            // Ask for confirmation before revising the password
            DialogHint.make(DialogConfig.Type.Cancelable, 4, mView.onProvideViewInstance(),
                            R.string.voice_chat_room_setting_password_activity_hint, R.string.permissions_not_yet,
                            null,
                            R.string.confirm, new HintAction() {
                                @Override
                                public void onAction() {
                                    runnable.run();
                                }
                            })
                    .show();
        } else {
            runnable.run();
        }

    }

    @Override
    public void onReceivedRoomModeActivityStatusFailed(int resCode, String resMsg, final String password) {
        if (mModel.provideRoomCurrentPublicStatus()) {
            mModel.reviseRoomPasswordAndRoomPublic(mView.onProvideViewInstance(), password, true, false);
        } else {
            ((RoomContract.IModel) mModel).reviseRoomPassword(mView.onProvideViewInstance(), password, true);
        }

    }

    @Override
    public void onReceivedVipLevelNot(String msg) {
        mView.onReceivedMultiDialogNotify(DialogConfig.Type.UnCancelable,
                200, msg, R.string.user_mood_collect_goto, R.string.dialog_default_cancel,
                new HintAction() {
                    @Override
                    public void onAction() {
                        VipWebActivity.openVipPage(mView.onProvideViewInstance(), "23");
                    }
                },
                null);
    }

    @Override
    public void onChangeToMobileNetwork() {
        String hint = mView.onProvideViewInstance().getString(R.string.network_change_remind);
        showDeepGreenImmersiveHint(hint);
    }

    @Override
    public void onBuildBarrageSucceed(BaseDanmaku danmaku) {
        // Barrage items are sent only while index 1 is current, bit 16384 is clear and a
        // controller exists. Items built at any other time are discarded.
        if (mCurrentIndex == 1 && !hasFlag(16384) && mBarrageController != null) {
            mBarrageController.sendBarrage(danmaku);
        }
    }

    @Override
    public void onVipReverberationUnusable(RoomReverberationType reverberationType) {
        Bundle bundle = new Bundle();
        // Both VIP-only effects open the VIP shop with the same origin code 17.
        bundle.putInt("Origin", 17);
        mView.onReceivedOpenActivityInstructions(VipShopActivity.class, bundle, false);
    }

    @Override
    public void onVipToneUnusable(RoomEffectType voiceChangeType) {
        Bundle bundle = new Bundle();
        bundle.putInt("Origin", 17);
        mView.onReceivedOpenActivityInstructions(VipShopActivity.class, bundle, false);
    }

    @Override
    public int onProvideLastClickedCompereBGSCategoryPosition() {
        return mModel.provideLastClickedCompereBGSCategoryPosition();
    }

    @Override
    public void onCompereBGSCategoryClicked(int position, CompereBGSCategoryEntity category) {
        mModel.recordCompereBGSCategoryClicked(position, category);
    }

    @Override
    public void onAnotherAccompanyClicked(AccompanyInfo preAi, AccompanyInfo nextAi) {
        if (preAi != null) {
            preAi.setPlaying(false);
        }
        // Integer.MIN_VALUE sets only the sign bit of mFlags, which keeps it apart from the other
        // single-bit flags.
        addFlag(Integer.MIN_VALUE);
        // A damaged file stops the previous track and leaves both entries not playing, so the list
        // never shows a track playing that cannot be played.
        if (!nextAi.isAccompanyFileDamaged()) {
            nextAi.setPlaying(true);
            mModel.requestSwitchCompereBGM(nextAi);
        } else {
            mModel.requestStopCompereBGM(preAi);
            nextAi.setPlaying(false);
            mView.onReceivedToastNotify(R.string.room_compere_accompany_file_damaged);
        }
    }

    @Override
    public void onCurrentAccompanyClicked(AccompanyInfo ai) {
        if (!ai.isAccompanyFileDamaged()) {
            // The state is read before it is toggled, so a playing track is paused and a paused
            // one resumed.
            boolean isPlaying = ai.isPlaying();
            ai.setPlaying(!isPlaying);
            if (isPlaying) {
                mModel.requestPauseCompereBGM();
            } else {
                mModel.requestResumeCompereBGM();
            }
        } else {
            // A damaged current track is forced to not playing and is never resumed.
            ai.setPlaying(false);
            mView.onReceivedToastNotify(R.string.room_compere_accompany_file_damaged);
        }
    }

    @Override
    public void onPlayBGSClicked(final CompereBGSEntity bgs, final List<CompereBGSEntity> sameIdBGSList) {
        // Every entry point of the background sound panel is gated on bit 524288 of mFlags; while
        // it is clear, clicks do nothing and no download or playback is requested.
        if (!hasFlag(524288)) return;
        if (bgs == null) return;
        if (bgs.localFile == null) return;
        long curTimeMillis = System.currentTimeMillis();
        // Ignore clicks that come too fast one after another
        if (curTimeMillis - mLastBGSClickTimeMillis <= 500) {
            return;
        }
        mLastBGSClickTimeMillis = curTimeMillis;
        // This is recorded before the downloading check, so a tap on an item that is still loading
        // still becomes the latest choice. A download that finishes later then plays only the item
        // tapped last.
        mLastClickedBGS = bgs;
        // An item already being fetched is not requested again; its pending download callback
        // decides whether it plays.
        if (bgs.isDownloading()) return;
        mModel.requestLoadCompereBGSResource(bgs, new RoomCompereBGSResources.ResourceLoadListenerAdapter() {

            @Override
            public void onNeedNetworkLoading(CompereBGSEntity bgs) {
                bgs.setDownloading(true);
                if (sameIdBGSList != null) {
                    for (CompereBGSEntity sameIdBGS : sameIdBGSList) {
                        if (sameIdBGS != bgs) {
                            sameIdBGS.setDownloading(true);
                        }
                    }
                }
            }

            @Override
            public void onDownloadSucceed(CompereBGSEntity bgs, boolean fromNetwork) {
                // The shared downloading marks are cleared only if this entry was marked, which
                // happens only when a network load was needed. A hit on the local copy leaves them
                // untouched.
                if (bgs.isDownloading()) {
                    bgs.setDownloading(false);
                    if (sameIdBGSList != null) {
                        for (CompereBGSEntity sameIdBGS : sameIdBGSList) {
                            if (sameIdBGS != bgs) {
                                sameIdBGS.setDownloading(false);
                            }
                        }
                    }
                }
                // Playback is dropped when the user tapped another item meanwhile, when the panel
                // gate was cleared, or while bit 16384 is set. A finished download therefore never
                // overrides a newer choice.
                if (mLastClickedBGS != bgs) return;
                if (!hasFlag(524288)) return;
                if (hasFlag(16384)) return;
                mModel.requestPlayCompereBGS(bgs);
            }

            @Override
            public void onDownloadFailed(CompereBGSEntity bgs) {
                if (bgs.isDownloading()) {
                    bgs.setDownloading(false);
                    if (sameIdBGSList != null) {
                        for (CompereBGSEntity sameIdBGS : sameIdBGSList) {
                            if (sameIdBGS != bgs) {
                                sameIdBGS.setDownloading(false);
                            }
                        }
                    }
                }
                // The same checks as on success apply, so a failure toast appears only for the
                // item still selected.
                if (mLastClickedBGS != bgs) return;
                if (!hasFlag(524288)) return;
                if (hasFlag(16384)) return;
                mView.onReceivedToastNotify(R.string.room_compere_bgs_download_failed);
            }
        });
    }

    @Override
    public void onManageBGSClicked() {
        if (!hasFlag(524288)) return;
        mView.onReceivedOpenActivityForResultInstructions(EditRoomCompereBGSContract.Companion.buildIntent(
                mView.onProvideViewInstance(), 0), 122, false);
    }

    @Override
    public void onRoomCompereBGSTuneDialogDismissed() {
        CompereBGSUsedStatisticsEntity statistics = mModel.provideCompereBGSStatistics();
        if (statistics == null) return;
        SparseArray<Integer> effectsStatisticsMap = statistics.getEffectsStatisticsMap();
        SparseArray<Integer> categoriesStatisticsMap = statistics.getCategoriesStatisticsMap();
        // The server is notified only when at least one of the two statistics maps holds entries.
        // Empty or null maps send nothing.
        if ((effectsStatisticsMap != null && effectsStatisticsMap.size() > 0)
                || (categoriesStatisticsMap != null && categoriesStatisticsMap.size() > 0)) {
            mModel.silenceNotifyServerCompereBGSUsed(mView.onProvideViewInstance(), effectsStatisticsMap, categoriesStatisticsMap);
        }
    }

    private RoomBackpackItemsObservable provideBackpackItemsObservable() {
        // The observable is created and initialised lazily on first use and then reused until
        // released.
        if (mBackpackItemsObservable == null) {
            mBackpackItemsObservable = new RoomBackpackItemsObservable(mView.onProvideViewInstance());
            mBackpackItemsObservable.init();
        }
        return mBackpackItemsObservable;
    }

    private void releaseBackpackItemsObservable() {
        // The field is cleared before release, so a call made during release cannot reach an
        // observable that is being torn down. A second release does nothing.
        final RoomBackpackItemsObservable observable = mBackpackItemsObservable;
        mBackpackItemsObservable = null;
        if (observable != null) {
            observable.release();
        }
    }

    private void dismissGiftPanelAndShowRechargeDialog() {
        mView.onReceivedDismissGiftPanelInstructions();
        mView.onReceivedMultiDialogNotify(DialogConfig.Type.UnCancelable,
                250, R.string.room_gift_kbean_recharge, R.string.common_recharge, R.string.cancel,
                new HintAction() {
                    @Override
                    public void onAction() {
                        UserAccountActivity.Companion.open(mView.onProvideViewInstance(), 0, mModel.provideRoomCurrentId());
                    }
                }, null);
        // The balance is synced after the recharge prompt so the panel shows a fresh amount when
        // it is reopened.
        mModel.requestSyncUserKdNum(mView.onProvideViewInstance());
    }

    @Override
    public void onNextCarDecorationAnimation(final CarDecorationAnimationEntity entity) {
        // A null entity means the car decoration queue is exhausted, so the next enter-room
        // animation runs. A non-null entity plays unless the optimisation check hides it.
        if (entity != null) {
            if (!OptimizeOpenConfig.Companion.checkOptimizeSateToHideRes(OptimizeOpenConfig.ModuleType.SONG, 8)) {
                mView.onReceivedPlayCarDecorationAnimationInstructions(entity);
            }
        } else {
            nextEnterRoomAnim();
        }
    }

    @Override
    public void onNeedAdjustMicSequence() {
        // No server sync of the mic sequence happens while bit 16384 is set.
        if (hasFlag(16384)) return;

        mModel.requestSyncServerMicSequence(mView.onProvideViewInstance());
    }

}
