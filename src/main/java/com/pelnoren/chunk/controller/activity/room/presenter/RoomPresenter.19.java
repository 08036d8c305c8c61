package com.pelnoren.chunk.controller.activity.room.presenter;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.View;
import androidx.fragment.app.FragmentActivity;
import com.pelnoren.chunk.app.common.event.EventObserver;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.lyric.info.NewLyricInfo;
import com.pelnoren.chunk.app.tools.hint.HintAction;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogHint;
import com.pelnoren.chunk.app.utils.CommonUtils;
import com.pelnoren.chunk.app.utils.HelperUtils;
import com.pelnoren.chunk.app.utils.NetworkUtils;
import com.pelnoren.chunk.app.utils.NumberUtil;
import com.pelnoren.chunk.app.utils.TimeFormat;
import com.pelnoren.chunk.app.widget.richtext.CustomStyleClickableSpan;
import com.pelnoren.chunk.controller.activity.ad.manage.VideoExaminer;
import com.pelnoren.chunk.controller.activity.room.RoomConfig;
import com.pelnoren.chunk.controller.activity.room.RoomContract;
import com.pelnoren.chunk.controller.activity.room.manage.MicSequenceAdjustManager;
import com.pelnoren.chunk.controller.activity.room.observable.CarDecorationAnimationObservable;
import com.pelnoren.chunk.controller.activity.roomsub.accompany.RoomAccompanyAndMicActivity;
import com.pelnoren.chunk.controller.activity.roomsub.guide.RoomVideoGuideActivity;
import com.pelnoren.chunk.controller.activity.users.vip.VipShopActivity;
import com.pelnoren.chunk.controller.dialog.room.DuetAccompanyDownloadDialog;
import com.pelnoren.chunk.controller.dialog.room.tune.RoomCompereTuneDialog;
import com.pelnoren.chunk.danmuku.RoomBarrageFactory;
import com.pelnoren.chunk.model.accompany.AccompanyInfo;
import com.pelnoren.chunk.model.accompany.AccompanyOperateEnum;
import com.pelnoren.chunk.model.accompany.MicDuetParamEntity;
import com.pelnoren.chunk.model.accompany.OuterAccompanyDownload;
import com.pelnoren.chunk.model.accompany.RecordController;
import com.pelnoren.chunk.model.accompany.daguan.DGDataManager;
import com.pelnoren.chunk.model.room.AccompanyEntity;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.room.MicQueueUserEntity;
import com.pelnoren.party.R;

import java.io.File;

public class RoomPresenter extends RoomContract.IPresenter implements RoomContract.IModel.IModelSubscriber, NetworkUtils.MobileNetworkListener, EventObserver,
        RoomBarrageFactory.BarrageFactoryCallback, RoomCompereTuneDialog.CompereListListener,
        CarDecorationAnimationObservable.EnterRoomAnimationCallback, MicSequenceAdjustManager.MicSequenceAdjustListener {

    private final SparseIntArray mRelationShipRecorder;

    private Runnable mEnterRoomRecommendOrderSongDelayRunnable;


    //送礼统计消息；与歌手的关系不为1和3时，附加关注入口
    private void checkNeedShowSendPresentStatistics(String eventId, BaseUserEntity receivedGiftsSinger) {
        if(receivedGiftsSinger == null) {
            return;
        }
        //派发本地chat消息列表和barrage列表更新事件

        Long integral = mModel.provideSentGiftsProvidedIntegral(eventId);
        //没有积分时,不在ui上进行该种提示
        if(integral != null) {
            //更新chat消息列表
            FragmentActivity context = mView.onProvideViewInstance();
            //取出消息高亮颜色
            int highlightColor = mModel.provideCurrentMessageHighLightColor();

            CustomStyleClickableSpan nickNameClickSpan = new CustomStyleClickableSpan(highlightColor, true) {
                @Override
                public void onClick(View widget) {
                    showUserPanel(receivedGiftsSinger);
                }
            };

            SpannableStringBuilder chatBuilder = new SpannableStringBuilder();

            StringBuilder barrageBuilder = new StringBuilder();

            RoomConfig.RoomPlayMode roomPlayMode = mModel.provideRoomCurrentPlayMode();
            String singerNickName = receivedGiftsSinger.getNickname();
            // Missing entries default to 0, which the follow check below treats as "not in
            // relationship 1 or 3".
            int relationship = mRelationShipRecorder.get(receivedGiftsSinger.getUserId(), 0);
            if(roomPlayMode == RoomConfig.RoomPlayMode.Duet) {
                chatBuilder.append(context.getString(R.string.send_gift_statistics_part_duet, NumberUtil.formatNumber(context, integral)));
                barrageBuilder.append(context.getString(R.string.send_gift_statistics_part_duet, NumberUtil.formatNumber(context, integral)));
            } else {
                chatBuilder.append(context.getString(R.string.send_gift_statistics_part1));
                // The span start is taken before appending the nickname so only the nickname
                // becomes clickable.
                int nickNameStart = chatBuilder.length();
                chatBuilder.append(singerNickName);
                // SPAN_EXCLUSIVE_EXCLUSIVE keeps text appended afterwards outside the clickable
                // nickname.
                chatBuilder.setSpan(nickNameClickSpan, nickNameStart, chatBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                chatBuilder.append(context.getString(R.string.send_gift_statistics_part2, NumberUtil.formatNumber(context, integral)));

                barrageBuilder.append(context.getString(R.string.send_gift_statistics_barrage_part1, singerNickName, NumberUtil.formatNumber(context, integral)));
            }


            Long duetIntegral = mModel.provideSentGiftsProvidedIntegral2(eventId);
            if(duetIntegral != null) {
                int dividend = HelperUtils.getHelperInstance().getSendGiftIntegralDividend();
                int divider = HelperUtils.getHelperInstance().getSendGiftIntegralDivisor();
                if(dividend >= 0 && divider > 0) {

                    // Ratio comes from the helper's dividend and divisor, guarded so the divisor
                    // is never zero and the dividend never negative. Example: dividend 3, divisor
                    // 10 gives ratio 0.3, so a duet integral of 500 shows "30" and 150.
                    float ratio = dividend * 1.0f / divider;
                    // The cast truncates toward zero; an integral too small for the ratio yields 0
                    // and suppresses the line.
                    long providedIntegral = (long) (duetIntegral * ratio);
                    // Truncates to whole percent, so a ratio below 0.01 shows 0 and the line is
                    // skipped below.
                    int showRatio = (int) (ratio * 100);
                    // Both the percent and the share must be positive, otherwise the extra text
                    // would read as zero.
                    if(showRatio > 0 && providedIntegral > 0) {
                        String msg = context.getString(R.string.send_gift_statistics_part_dress1, showRatio, NumberUtil.formatNumber(context, providedIntegral));
                        chatBuilder.append(msg);
                        barrageBuilder.append(msg);
                    }
                }
            }

            // The follow link is added only outside duet mode and when the recorded relationship
            // is neither 1 nor 3; a user absent from the recorder counts as 0 and gets the link.
            if(!(roomPlayMode == RoomConfig.RoomPlayMode.Duet
                    || relationship == 1 || relationship == 3)) {
                CustomStyleClickableSpan attentionTargetClickSpan = new CustomStyleClickableSpan(highlightColor, true) {
                    @Override
                    public void onClick(View widget) {
                        mModel.requestAppendAttentionsSilence(mView.onProvideViewInstance(), receivedGiftsSinger);
                        mView.onReceivedToastNotify(R.string.user_has_attention);
                    }
                };

                //关注对应用户
                chatBuilder.append(context.getString(R.string.send_gift_statistics_part3));
                // Same pattern: record the start, append the link text, then span exactly that
                // range.
                int attentionStart = chatBuilder.length();
                chatBuilder.append(context.getString(R.string.send_gift_statistics_part4));
                chatBuilder.setSpan(attentionTargetClickSpan, attentionStart, chatBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                chatBuilder.append(context.getString(R.string.send_gift_statistics_part5));

                barrageBuilder.append(context.getString(R.string.send_gift_statistics_barrage_part2));
            }
            // Chat and barrage get the same server-aligned timestamp so both messages sort as one
            // event.
            long time = TimeFormat.getServerTimeMillisByLocal();
            mModel.requestBuildLocalChatPageSystemChatMessage(chatBuilder, time);
            mModel.requestBuildLocalBarragePageSystemChatMessage(barrageBuilder.toString(), time);
        }
    }

    /**
     * Created lazily once and reused; volatile plus the double check under the lock keeps
     * concurrent callers from seeing a half-built runnable.
     */
    private volatile Runnable mUpdateGiftPanelKDNumRunnable;
    /**
     * Posts the gift panel number refresh to the UI thread; may be called from any thread.
     */
    private void updateGiftPanelKDNumInThread() {
        if(mUpdateGiftPanelKDNumRunnable == null) {
            synchronized (this) {
                if(mUpdateGiftPanelKDNumRunnable == null) {
                    mUpdateGiftPanelKDNumRunnable = new Runnable() {
                        @Override
                        public void run() {
                            mView.onReceivedGiftsPanelKDNumUpdated();
                        }
                    };
                }
            }
        }

        mView.onPostToUi(mUpdateGiftPanelKDNumRunnable);
    }


    private void openAccompanyActivity() {
        int currentMicCount = mModel.provideMicSequenceCurrentCount();
        RoomAccompanyAndMicActivity.openAccompanyAndMicActivity(
                mView.onProvideViewInstance(),
                AccompanyOperateEnum.ACCOMPANY_ROOM_ON_WHEAT,
                mModel.provideRoomCurrentRestrictMode(), currentMicCount,
                1
        );
    }

    private DuetAccompanyDownloadDialog mCurrentDuetDeputyAccompanyDownloadDialog;

    /**
     * Runs headset check, then ban check, then either the duet dialog or the download-and-append
     * flow. When a guide video must be shown first, the whole chain is parked until the guide page
     * returns.
     */
    private void orderMicQueue(int beatId, AccompanyInfo accompanyInfo, AccompanyEntity accompanyEntity, final boolean ktvHelperResultRequired) {
        //组合 检测头戴式耳机 -> 检测禁歌状况
        //创建定制原子操作
        Runnable atomMakeMicQueueAssembledOperate = new Runnable() {
            @Override
            public void run() {
                final HintAction atomCheckBanSongAndPopAddMicDialog = new HintAction() {
                    @Override
                    public void onAction() {
                        // The ban is read again at action time because it may have started since
                        // the request began.
                        long banFinishTimeMillis = mModel.provideUserCurrentForbiddenMicTime();
                        if(CommonUtils.isBan(banFinishTimeMillis)) {
                            int leftMinutes = TimeFormat.getTimeLeftInMinutes(banFinishTimeMillis);
                            Resources res = mView.onProvideViewInstance().getResources();
                            String desc = res.getQuantityString(R.plurals.ban_song_remind, leftMinutes, leftMinutes);


                            mView.onReceivedSingleDialogNotify(DialogConfig.Type.Cancelable, 200, desc,
                                    R.string.confirm, null);
                        }else {
                            if(mModel.provideRoomCurrentPlayMode() == RoomConfig.RoomPlayMode.Duet) {
                                // 判断该歌曲是否已经下载
                                boolean alreadyDownload = true;
                                if(accompanyInfo == null) {
                                    AccompanyInfo builtInfo = OuterAccompanyDownload.buildAccompanyInfo(beatId, 0L, 0);
                                    if(builtInfo != null) {
                                        alreadyDownload = RecordController.getInstance().isAlreadyToDownload(builtInfo);
                                    }
                                } else {
                                    alreadyDownload = RecordController.getInstance().isAlreadyToDownload(accompanyInfo);
                                }

                                String nameForUM = "";

                                // In duet mode the dialog is shown only when the song is already
                                // present; otherwise nothing happens.
                                if(alreadyDownload) {
                                    if(accompanyInfo != null) {
                                        nameForUM = accompanyInfo.convertAccompanyName();
                                    } else if(accompanyEntity != null) {
                                        nameForUM = accompanyEntity.convertAccompanyName();
                                    }

                                    // Singer switching is offered only when the passed info exists
                                    // and is a duet.
                                    boolean roomEnableSingerBoolean = accompanyInfo != null && accompanyInfo.isDuet();
                                    DuetAccompanyDownloadDialog dialog = DuetAccompanyDownloadDialog.Companion.makeOrderMicInstance(
                                            mView.onProvideViewInstance(),
                                            0,
                                            beatId,
                                            nameForUM,
                                            roomEnableSingerBoolean, AccompanyOperateEnum.ACCOMPANY_ROOM_ON_WHEAT,
                                            mModel.provideDuetRoomEnableSing(),
                                            new DuetAccompanyDownloadDialog.DuetAccompanyDownloadDialogListener() {
                                                @Override
                                                public void onDownLoadAccompanySuccess(AccompanyInfo accompanyInfo) {

                                                }

                                                @Override
                                                public void onConfirmClicked(final AccompanyInfo accompanyInfo, final boolean needDuet, final boolean needDuetSwithOfSingerEnable, final int switchLineCount, final int endTimeMillis) {
                                                    // Checked again on confirm, since the user may have
                                                    // been banned while the dialog was open.
                                                    long banFinishTimeMillis = mModel.provideUserCurrentForbiddenMicTime();
                                                    if(CommonUtils.isBan(banFinishTimeMillis)) {
                                                        int leftMinutes = TimeFormat.getTimeLeftInMinutes(banFinishTimeMillis);
                                                        Resources res = mView.onProvideViewInstance().getResources();
                                                        String desc = res.getQuantityString(R.plurals.ban_song_remind, leftMinutes, leftMinutes);

                                                        mView.onReceivedSingleDialogNotify(DialogConfig.Type.Cancelable, 200, desc,
                                                                R.string.confirm, null);
                                                        return;
                                                    }

                                                    HintAction action = new HintAction() {
                                                        @Override
                                                        public void onAction() {
                                                            mModel.requestAppendMicSequence(mView.onProvideViewInstance(), accompanyInfo, new MicDuetParamEntity(needDuet, needDuetSwithOfSingerEnable, switchLineCount, endTimeMillis));
                                                        }
                                                    };
                                                    // When a helper result is required, the user must
                                                    // confirm before joining the mic queue; otherwise
                                                    // the append happens at once.
                                                    if(ktvHelperResultRequired) {
                                                        mView.onReceivedMultiDialogNotify(DialogConfig.Type.Cancelable, 200,
                                                                R.string.room_sing_now, R.string.public_yes, R.string.public_no, action, null);
                                                    } else {
                                                        action.onAction();
                                                    }
                                                }

                                                @Override
                                                public void onUploadClicked(AccompanyInfo accompanyInfo) {

                                                }

                                                @Override
                                                public void onDismissed(DuetAccompanyDownloadDialog dialog) {

                                                }

                                                @Override
                                                public void onBuyVipClicked() {
                                                    Bundle bundle = new Bundle();
                                                    bundle.putInt("Origin", 21);
                                                    mView.onReceivedOpenActivityInstructions(VipShopActivity.class, bundle, false);
                                                }

                                                @Override
                                                public void onDuetAnchorLyricDownloadSucceed(MicQueueUserEntity micQueueUserEntity, NewLyricInfo lyricInfo) { }
                                            });
                                    dialog.show();
                                } else return;
                            } else {
                                // Non-duet modes download the accompaniment first and only append
                                // to the mic queue on success; failure or cancel does nothing.
                                OuterAccompanyDownload mOuterAccompanyDownloadTask = new OuterAccompanyDownload(mView.onProvideViewInstance(), AccompanyOperateEnum.ACCOMPANY_ROOM_ON_WHEAT, accompanyInfo);
                                mOuterAccompanyDownloadTask.setOuterAccompanyListener(new OuterAccompanyDownload.IOuterAccompanyListener() {
                                    @Override
                                    public void onAccompanyDownloadSucceed(final AccompanyInfo accompanyInfo, final boolean ifReportDgData) {
                                        // Abandons the result when flag 16384 is set, so a late
                                        // download callback does not act.
                                        if(hasFlag(16384)) return;
                                        HintAction action = new HintAction() {
                                            @Override
                                            public void onAction() {
                                                // The ban is rechecked after the download because it
                                                // may have changed while downloading.
                                                long banFinishTimeMillis2 = mModel.provideUserCurrentForbiddenMicTime();
                                                if(CommonUtils.isBan(banFinishTimeMillis2)) {
                                                    int leftMinutes2 = TimeFormat.getTimeLeftInMinutes(banFinishTimeMillis2);
                                                    Resources res2 = mView.onProvideViewInstance().getResources();
                                                    String desc2 = res2.getQuantityString(R.plurals.ban_song_remind, leftMinutes2, leftMinutes2);

                                                    mView.onReceivedSingleDialogNotify(DialogConfig.Type.Cancelable, 200, desc2,
                                                            R.string.confirm, null);
                                                } else {
                                                    if (ifReportDgData) {
                                                        DGDataManager.ins().reportData(accompanyInfo, "view");
                                                    }
                                                    mModel.requestAppendMicSequence(mView.onProvideViewInstance(), accompanyInfo, null);
                                                }
                                            }
                                        };

                                        if(ktvHelperResultRequired) {
                                            mView.onReceivedMultiDialogNotify(DialogConfig.Type.Cancelable, 200,
                                                    R.string.room_sing_now, R.string.public_yes, R.string.public_no, action, null);
                                        } else {
                                            action.onAction();
                                        }
                                    }

                                    @Override
                                    public void onAccompanyDownloadFailedOrCanceled(int statusCode) {
                                    }
                                });
                                mOuterAccompanyDownloadTask.execute(beatId);
                            }
                        }
                    }
                };

                //检测头戴式耳机
                checkHeadset(atomCheckBanSongAndPopAddMicDialog);
            }
        };


        // Set only when a cached guide video exists and its page is opened; then the operation is
        // deferred instead of run now.
        boolean hasInterestRoomGuide = false;
        //判断条件: 如果需要观看房间引导,需要根据观看与否,产生是否提示的动作,而且结果需要等待引导视频页面结束再回复
        if(!ktvHelperResultRequired && !mModel.querySelfIsOnMic() && mModel.provideOwnVoiceSeat() == null
                && !VideoExaminer.ins().queryUserViewedRoomGuideVideo(BaseUserConfig.ins().getUserIdInt())) {
            //判断是否缓存到本地缓存文件,如果不存在,还是使用老方法
            VideoExaminer.Pair localFiles = VideoExaminer.ins().queryHasCachedRoomGuideVideo();
            // Without cached files the guide is skipped and the order proceeds immediately.
            if(localFiles != null) {
                hasInterestRoomGuide = true;
                Bundle extras = new Bundle();
                extras.putParcelable("entity", (Parcelable) localFiles.first);
                extras.putString("video_path", ((File) localFiles.second).getAbsolutePath());
                extras.putString("cover_path", ((File) localFiles.third).getAbsolutePath());
                // Request code 121 identifies the guide page result.
                mView.onReceivedOpenActivityForResultInstructions(RoomVideoGuideActivity.class, extras, 121, false);

                // Kept so the order flow can continue after the guide page finishes.
                mEnterRoomRecommendOrderSongDelayRunnable = atomMakeMicQueueAssembledOperate;
            }
        }

        if(!hasInterestRoomGuide) {
            atomMakeMicQueueAssembledOperate.run();
        }

    }

    /**
     * Applies to join a duet as deputy; needs a duet anchor with an accompaniment, no active ban,
     * and the song already present.
     */
    private void orderDuetDeputy(final MicQueueUserEntity anchor) {
        if(anchor == null || !anchor.isDuet()) {
            return;
        }
        long banFinishTimeMillis = mModel.provideUserCurrentForbiddenMicTime();
        if(CommonUtils.isBan(banFinishTimeMillis)) {
            int leftMinutes = TimeFormat.getTimeLeftInMinutes(banFinishTimeMillis);
            Resources res = mView.onProvideViewInstance().getResources();
            String desc = res.getQuantityString(R.plurals.ban_song_remind, leftMinutes, leftMinutes);
            // Unlike ordering, the ban here is shown as a toast rather than a dialog.
            mView.onReceivedToastNotify(desc);
            return;
        }
        final AccompanyEntity accompany = anchor.getAccompany();
        if(accompany == null) {
            return;
        }

        // A fresh info holding only the beat id is enough to query the download state.
        AccompanyInfo accompanyInfo = new AccompanyInfo();
        accompanyInfo.setBeatId(accompany.getAccompanyId());
        boolean alreadyDownload = RecordController.getInstance().isAlreadyToDownload(accompanyInfo);
        if(!alreadyDownload) {
            return;
        }
        DuetAccompanyDownloadDialog dialog = DuetAccompanyDownloadDialog.Companion.makeApplyDuetInstance(
                mView.onProvideViewInstance(),
                0,
                accompany.getAccompanyId(),
                accompany.convertAccompanyName(),
                anchor,
                mModel.provideCurrentLyric(),
                AccompanyOperateEnum.ACCOMPANY_ROOM_ON_WHEAT,
                mModel.provideDuetRoomEnableSing(),
                new DuetAccompanyDownloadDialog.DuetAccompanyDownloadDialogListener() {
            @Override
            public void onDownLoadAccompanySuccess(AccompanyInfo accompanyInfo) {

            }

            @Override
            public void onConfirmClicked(AccompanyInfo accompanyInfo, boolean needDuet, boolean needSing, int int1, int int2) {
                MicQueueUserEntity firstMics = mModel.provideMicSequenceCurrentFirst();
                // The anchor may have changed while the dialog was open, so it must still be first
                // in the mic sequence by task id.
                if (firstMics != null && TextUtils.equals(anchor.getTaskId(), firstMics.getTaskId())) {
                    //该主唱仍是当前麦序第一位
                    MicQueueUserEntity deputy = anchor.getCurrentDuetDeputyUser();
                    // Only one deputy per anchor; a second applicant gets a toast.
                    if (deputy == null) {
                        mModel.requestApplyDuetDeputy(mView.onProvideViewInstance(), anchor.getTaskId());
                    } else {
                        mView.onReceivedToastNotify(R.string.room_duet_join_failed_has_another_deputy);
                    }
                } else {
                    mView.onReceivedToastNotify(R.string.room_duet_agree_invite_failed_anchor_changed);
                }
            }

            @Override
            public void onUploadClicked(AccompanyInfo accompanyInfo) {

            }

            @Override
            public void onDismissed(DuetAccompanyDownloadDialog dialog) {
                // Clears the field only if it still points at this dialog, so a newer dialog's
                // reference is not dropped.
                if(mCurrentDuetDeputyAccompanyDownloadDialog == dialog) {
                    mCurrentDuetDeputyAccompanyDownloadDialog = null;
                }
            }

            @Override
            public void onBuyVipClicked() {
                Bundle bundle = new Bundle();
                bundle.putInt("Origin", 21);
                mView.onReceivedOpenActivityInstructions(VipShopActivity.class, bundle, false);
            }

            @Override
            public void onDuetAnchorLyricDownloadSucceed(MicQueueUserEntity entity, NewLyricInfo lyricInfo) {
                //主唱的歌词下载成功了
                MicQueueUserEntity firstMics = mModel.provideMicSequenceCurrentFirst();
                // Ignores lyrics for an anchor who is no longer first in the mic sequence.
                if(firstMics == null || !TextUtils.equals(entity.getTaskId(), firstMics.getTaskId())) {
                    return;
                }
                NewLyricInfo current = mModel.provideCurrentLyric();
                // Lyrics are applied only when none are loaded yet, so an existing lyric is not
                // replaced.
                if(current == null) {
                    String nameForUM = accompany.convertAccompanyName();
                    // Duet anchors always sing in normal mode; others use the room's current sing
                    // mode.
                    RoomConfig.SingModeEnum singMode = entity.isDuet() ? RoomConfig.SingModeEnum.NORMAL : mModel.provideRoomCurrentSingMode();
                    onRequestSingingLyricSucceed(nameForUM, lyricInfo, entity, singMode);
                }
            }
        });
        // Remembered so dismissal can clear it and it can be closed when the anchor changes.
        mCurrentDuetDeputyAccompanyDownloadDialog = dialog;
        offerShouldDismissWhileAnchorChangedDialog(dialog);
        DialogHint.make(dialog).show();
    }

}
