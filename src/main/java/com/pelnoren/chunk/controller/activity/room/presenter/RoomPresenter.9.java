package com.pelnoren.chunk.controller.activity.room.presenter;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import androidx.fragment.app.FragmentActivity;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.common.event.EventObserver;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.im.message.OtherSingResultMessage;
import com.pelnoren.chunk.app.im.message.RoomCommonMessage;
import com.pelnoren.chunk.app.tools.lang.LangManager;
import com.pelnoren.chunk.app.utils.HelperUtils;
import com.pelnoren.chunk.app.utils.NetworkUtils;
import com.pelnoren.chunk.app.utils.NumberUtil;
import com.pelnoren.chunk.app.utils.SimplifiedConvertUtils;
import com.pelnoren.chunk.app.utils.TimeFormat;
import com.pelnoren.chunk.app.widget.richtext.CustomStyleClickableSpan;
import com.pelnoren.chunk.controller.activity.room.RoomConfig;
import com.pelnoren.chunk.controller.activity.room.RoomContract;
import com.pelnoren.chunk.controller.activity.room.manage.MicSequenceAdjustManager;
import com.pelnoren.chunk.controller.activity.room.observable.CarDecorationAnimationObservable;
import com.pelnoren.chunk.controller.activity.room.observable.RedPacketAnimationIdObservable;
import com.pelnoren.chunk.controller.activity.users.gift.SongRoomGiftDetailActivity;
import com.pelnoren.chunk.controller.dialog.room.tune.RoomCompereTuneDialog;
import com.pelnoren.chunk.danmuku.RoomBarrageFactory;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.room.DecorationBuffEntity;
import com.pelnoren.chunk.model.room.MultiLanguageString;
import com.pelnoren.chunk.model.room.RedPacketEntity;
import com.pelnoren.chunk.model.room.RestrictEntity;
import com.pelnoren.party.R;
import java.util.List;

public class RoomPresenter extends RoomContract.IPresenter implements RoomContract.IModel.IModelSubscriber, NetworkUtils.MobileNetworkListener, EventObserver, RoomBarrageFactory.BarrageFactoryCallback, RoomCompereTuneDialog.CompereListListener, CarDecorationAnimationObservable.EnterRoomAnimationCallback, MicSequenceAdjustManager.MicSequenceAdjustListener {

    private final RedPacketAnimationIdObservable mRedPacketAnimationIdObservable;

    // 上次显示的房间礼物暴击提示弹幕的时间戳（用于控制刷屏速度）
    private long preShowGiftRewardCriticalHitBarrageTimeMillis = 0L;

    /**
     * Level 1 is only announced to the logged-in user who triggered it; level 2 is announced for
     * anyone. Any other level builds no message and does nothing.
     */
    @Override
    public void onReceivedThisRoomGiftRewardCriticalHit(long serverTimeMillis, int level, int userId, String userNickname, int giftCount, int criticalCount, long integralAmount, int bombLevel) {
        boolean needShowBarrage = false;
        String message = null;
        if (level == 1) {
            if (BaseUserConfig.ins().isLogin(userId)) {
                // Zero or negative integral picks the format without the integral argument; the
                // argument lists differ per string, so each resource must match its own order.
                if (integralAmount <= 0) {
                    message = mView.onProvideViewInstance().getResources().getString(R.string.room_gift_reward_critical_hit_level1, giftCount, criticalCount);
                } else {
                    message = mView.onProvideViewInstance().getResources().getString(R.string.room_gift_reward_critical_hit_level1_with_integral, giftCount, criticalCount, integralAmount);
                }
                long nowTimeMillis = System.currentTimeMillis();
                // Throttle for level-1 barrages: at most one per 1000 ms of local clock. A hit at
                // 10,000 ms is shown, one at 10,600 ms only goes to the chat page, one at 11,000
                // ms is shown again. The chat message is always built; only the barrage is
                // skipped.
                if (nowTimeMillis - preShowGiftRewardCriticalHitBarrageTimeMillis >= 1000) {
                    needShowBarrage = true;
                }
                // The timestamp only moves when a barrage is actually shown, so suppressed hits
                // never extend the quiet window.
                if (needShowBarrage) {
                    preShowGiftRewardCriticalHitBarrageTimeMillis = nowTimeMillis;
                }
            }
        } else if (level == 2) {
            if (integralAmount <= 0) {
                // bombLevel above 1 switches to the bomb format, whose arguments put the nickname
                // before the gift count, unlike the plain level-2 format.
                if (bombLevel <= 1) {
                    message = mView.onProvideViewInstance().getResources().getString(R.string.room_gift_reward_critical_hit_level2, giftCount, userNickname, criticalCount);
                } else {
                    message = mView.onProvideViewInstance().getResources().getString(R.string.room_gift_reward_bomb_critical_hit_level2, userNickname, giftCount, criticalCount);
                }
            } else {
                if (bombLevel <= 1) {
                    message = mView.onProvideViewInstance().getResources().getString(R.string.room_gift_reward_critical_hit_level2_with_integral, giftCount, userNickname, criticalCount, integralAmount);
                } else {
                    message = mView.onProvideViewInstance().getResources().getString(R.string.room_gift_reward_bomb_critical_hit_level2_with_integral, userNickname, giftCount, criticalCount, integralAmount);
                }
            }
            // Level-2 hits bypass the throttle and always reach the barrage page.
            needShowBarrage = true;
        }
        if (message != null) {
            mModel.requestBuildLocalChatPageSystemChatMessage(message, serverTimeMillis);
            if (needShowBarrage) {
                mModel.requestBuildLocalBarragePageSystemChatMessage(message, serverTimeMillis);
            }
        }
    }

    /**
     * The box animation only runs when both the parsed image and the user are present. A known
     * image without a user falls back to the mismatched-user view call; an unknown image string
     * does nothing.
     */
    @Override
    public void onReceivedTreasureBoxAppearedWithChange(RoomConfig.TreasureBoxImageEnum currImage, long changeTimeStamp, int rewardQuantity, BaseUserEntity appearedUser, String generateImageStr, MultiLanguageString interactionMultiLang, int bombBatterCount) {
        final RoomConfig.TreasureBoxImageEnum appearedImage = RoomConfig.TreasureBoxImageEnum.look(generateImageStr);
        if (appearedImage != null && appearedUser != null) {
            // A batter count above 1 selects the bomb-batter animation; 0 and 1 both take the
            // ordinary one.
            if (bombBatterCount > 1) {
                mView.onReceivedTreasureBoxBombBatterAppearedWithChanged(currImage, appearedImage, rewardQuantity, changeTimeStamp, appearedUser);
            } else {
                mView.onReceivedTreasureBoxAppearedWithChanged(currImage, appearedImage, rewardQuantity, changeTimeStamp, appearedUser);
            }
            // The interaction text is posted to all pages only when a non-empty localized value is
            // found. Its timestamp comes from the locally estimated server clock, since this event
            // carries none.
            String interactionMessageText = LangManager.instance().findValidText(interactionMultiLang);
            if (interactionMessageText != null && interactionMessageText.length() > 0) {
                long serverTimeMillis = TimeFormat.getServerTimeMillisByLocal();
                mModel.requestBuildLocalAllPageSystemChatMessage(interactionMessageText, serverTimeMillis);
            }
        } else if (appearedImage != null) {
            mView.onReceivedTreasureBoxAppearedWithChangedMismatchedAppearedUser(currImage, rewardQuantity, changeTimeStamp);
        }
    }

    /**
     * Same rules as the changed variant, except there is no fallback when the user is missing: the
     * event is dropped.
     */
    @Override
    public void onReceivedTreasureBoxAppearedWithoutChange(int rewardQuantity, BaseUserEntity appearedUser, String generateImageStr, MultiLanguageString interactionMultiLang, int bombBatterCount) {
        final RoomConfig.TreasureBoxImageEnum appearedImage = RoomConfig.TreasureBoxImageEnum.look(generateImageStr);
        if (appearedImage != null && appearedUser != null) {
            if (bombBatterCount > 1) {
                mView.onReceivedTreasureBoxBombBatterAppearedWithoutChanged(rewardQuantity, appearedUser, appearedImage);
            } else {
                mView.onReceivedTreasureBoxAppearedWithoutChanged(rewardQuantity, appearedUser, appearedImage);
            }
            String interactionMessageText = LangManager.instance().findValidText(interactionMultiLang);
            if (interactionMessageText != null && interactionMessageText.length() > 0) {
                long serverTimeMillis = TimeFormat.getServerTimeMillisByLocal();
                mModel.requestBuildLocalAllPageSystemChatMessage(interactionMessageText, serverTimeMillis);
            }
        }
    }

    @Override
    public void onReceivedCurrTreasureBoxChanged(RoomConfig.TreasureBoxImageEnum currImage, long changeTimeStamp, int rewardQuantity) {
        mView.onReceivedTreasureBoxChanged(currImage, rewardQuantity, changeTimeStamp);
    }

    @Override
    public void onReceivedTreasureBoxTimeCountDownUpdated(long remainingTimeCountDownMillis) {
        mView.onReceivedTreasureBoxTimeUpdated(remainingTimeCountDownMillis);
    }

    @Override
    public void onReceivedNoneMoreTreasureBox() {
        mView.onReceivedNoneMoreTreasureBox();
    }

    @Override
    public void onReceivedTreasureBoxStateMismatched() {
        // 本地宝箱状态错误时，主动拉取下后台的宝箱信息
        mModel.requestSyncServerTreasureBoxStatus(mView.onProvideViewInstance(), true);
    }

    /**
     * Only packets sent by someone other than the logged-in user queue the large-packet animation;
     * a packet with no user queues nothing.
     */
    @Override
    public void onReceivedLargeRedPacketAppear(RedPacketEntity entity) {
        BaseUserEntity baseUserEntity = entity.getUser();
        if (baseUserEntity != null && !BaseUserConfig.ins().isLogin(baseUserEntity.getUserId())) {
            mRedPacketAnimationIdObservable.append(-13);
        }
    }

    @Override
    public void onReceivedTopRedPacketChanged(RedPacketEntity entity, int timeCountDownSeconds, int userCountDownSeconds) {
        mView.onReceivedTopRedPacketChanged(timeCountDownSeconds, userCountDownSeconds);
    }

    @Override
    public void onReceivedTopRedPacketColdTimeChanged(int timeCountDownSeconds) {
        mView.onReceivedTopRedPacketColdTimeChanged(timeCountDownSeconds);
    }

    @Override
    public void onReceivedRedPacketQueueCountChanged(int queueCount) {
        mView.onReceivedRedPacketQueueCountChanged(queueCount);
    }

    /**
     * The summary panel only opens for priced gifts, but the gift-panel count refresh always runs
     * for any non-null data.
     */
    @Override
    public void onReceivedGiftStatistics(OtherSingResultMessage data) {
        if (data == null) {
            return;
        }
        final int sendGiftTotalCount = data.getSendGiftCount();
        final String taskId = data.getTaskId();
        // Only the song name passed to the detail page is converted to traditional characters; the
        // summary panel gets the raw name.
        final String songName = LangManager.instance().isTraditionalCh() ? SimplifiedConvertUtils.instance().s2t(data.getAccompanyName()) : data.getAccompanyName();
        final int kDCount = data.getReceiveKdNum();
        if (data.getGiftPrice() > 0) {
            mView.onReceivedGiftStatistics(data.getAccompanyName(), kDCount, data.getCharm(), sendGiftTotalCount, data.getSendGiftUserCount(), data.getDecorationBuff(), data.getSendGiftTop());
        }
        mView.onReceivedGiftsPanelKDNumUpdated();
        // The chat and barrage summaries are built only when at least one gift was sent.
        if (sendGiftTotalCount > 0) {
            final FragmentActivity activity = mView.onProvideViewInstance();
            // The click handler captures taskId and songName from the outer scope; the inner
            // Bundle is named data and hides the message object.
            final OnBaseClickListener action = new OnBaseClickListener() {
                @Override
                public void onBaseClick(View v) {
                    Bundle data = new Bundle();
                    data.putString("singingId", taskId);
                    data.putString("song_name", songName);
                    mView.onReceivedOpenActivityInstructions(SongRoomGiftDetailActivity.class, data, false);
                }
            };
            int messageHighLightFontColor = mModel.provideCurrentMessageHighLightColor();
            CustomStyleClickableSpan listener = new CustomStyleClickableSpan(messageHighLightFontColor, true) {
                @Override
                public void onClick(View widget) {
                    action.onClick(widget);
                }
            };
            String kDNum = NumberUtil.formatNumber(activity, kDCount);
            String charm = NumberUtil.formatNumber(activity, data.getCharm());
            long serverTimeMillisByLocal = TimeFormat.getServerTimeMillisByLocal();
            SpannableStringBuilder sb = new SpannableStringBuilder();
            SpannableStringBuilder barrage = new SpannableStringBuilder();
            sb.append(activity.getString(R.string.received_gift_statistics_part1, kDNum, charm));
            barrage.append(activity.getString(R.string.received_gift_statistics_barrage1,kDNum,charm));
            DecorationBuffEntity buff = data.getDecorationBuff();
            // The decoration line is added only when both buff and buff charm are positive, and it
            // goes into both the chat and the barrage text.
            if(buff != null && buff.getBuff() > 0 && buff.getCharm() > 0){
                String text =activity.getString(R.string.received_gift_statistics_part_dress,buff.getBuff(), NumberUtil.formatNumber(activity, buff.getCharm()));
                sb.append(text);
                barrage.append(text);
            }
            // Only the part2 text becomes the clickable span that opens the gift detail page.
            // EXCLUSIVE_EXCLUSIVE keeps the part3 text appended after it from joining the span.
            int start = sb.length();
            sb.append(activity.getString(R.string.received_gift_statistics_part2));
            sb.setSpan(listener, start, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            sb.append(activity.getString(R.string.received_gift_statistics_part3));
            // The barrage copy has no clickable span and uses its own closing string instead of
            // part2 and part3.
            barrage.append(activity.getString(R.string.received_gift_statistics_barrage2));
            mModel.requestBuildLocalChatPageSystemChatMessage(sb, serverTimeMillisByLocal);
            mModel.requestBuildLocalBarragePageSystemChatMessage(barrage, serverTimeMillisByLocal);
        }
    }

    @Override
    public void onReceivedRoomNameChanged(BaseUserEntity newOwner, long serverTime, String roomName) {
        mView.onReceivedRoomNameChanged(roomName);
    }

    @Override
    public void onReceivedRoomPasswordChanged(BaseUserEntity newOwner, long serverTime, boolean isOn, String rawPassword) {
        mView.onReceivedRoomPasswordChanged(rawPassword, isOn, mModel.provideUserCurrentIdentity());
    }

    @Override
    public void onReceivedRoomSingModeChanged(BaseUserEntity newOwner, long serverTime, RoomConfig.SingModeEnum singMode) {
        final Resources resources = mView.onProvideViewInstance().getResources();
        // A null owner is rendered as an empty name rather than failing.
        String message = resources.getString(R.string.text_format_sys_chat_room_sing_mode, newOwner == null ? "" : newOwner.getNickname(), resources.getString(singMode.contentResId));
        mModel.requestBuildLocalAllPageSystemChatMessage(message, serverTime);
        mView.onReceivedSingModeChanged(mModel.provideRoomCurrentPlayMode(), singMode);
    }

    @Override
    public void onReceivedRoomCodeChanged(BaseUserEntity newOwner, long serverTime, String roomCode) {
        mView.onReceivedRoomCodeChanged(roomCode);
    }

    @Override
    public void onReceivedRoomPublicStatusChanged(BaseUserEntity newOwner, long serverTime, boolean isPublic) {
        mView.onReceivedRoomPublicChanged(isPublic, mModel.provideUserCurrentIdentity());
    }

    @Override
    public void onReceivedRoomManagersChanged(List<BaseUserEntity> roomAdmins, boolean isIdentityChanged) {
        final RoomConfig.RoleEnum userCurrentIdentity = mModel.provideUserCurrentIdentity();
        // If only the admin list changed, only that list is refreshed. If the user's own role
        // changed, the whole room settings state is re-sent so the controls match the new role.
        if (!isIdentityChanged) {
            mView.onReceivedRoomManagersChanged(roomAdmins, userCurrentIdentity);
        } else {
            BaseUserEntity owner = mModel.provideRoomCurrentOwner();
            mView.onReceivedRoomIdentityChanged(mModel.provideRoomCurrentName(), mModel.provideRoomCurrentCode(), mModel.provideRoomCurrentPassword(), mModel.provideIsRoomPasswordOn(), mModel.provideRoomCurrentPublicStatus(), mModel.provideRoomCurrentAdmins(), mModel.provideRoomCurrentSingMode(), mModel.provideRoomCurrentBanMicMode(), mModel.provideRoomCurrentRestrictMode(), userCurrentIdentity, mModel.provideIsCareBarrages(), mModel.provideIsCareStickers(), hasFlag2(32), mModel.provideRoomLabel(), HelperUtils.getHelperAppInstance().isRoomTreasureCaptchaSwitch(), mModel.provideRoomTreasureBoxReceiveMode(), owner != null ? owner.getPortrait() : null, mModel.provideRoomCurrentSingCountMode(), mModel.provideRoomCurrentCutSongMode(), mModel.provideRoomCurrentPlayMode(), mModel.provideShowPlayMode());
            // Any new role other than MANAGER is announced with the member text.
            String tipMessage = mView.onProvideViewInstance().getString(userCurrentIdentity == RoomConfig.RoleEnum.MANAGER ? R.string.text_format_sys_chat_room_admin : R.string.text_format_sys_chat_room_member);
            long serverTimeMillisByLocal = TimeFormat.getServerTimeMillisByLocal();
            mModel.requestBuildLocalAllPageSystemChatMessage(tipMessage, serverTimeMillisByLocal);
        }
    }

    @Override
    public void onReceivedBanMicModeChanged(BaseUserEntity instructor, long serverTimeMillis, RoomConfig.BanMicModeEnum banMicMode) {
        // Only the MEMBER mode counts as banned; every other mode shows the unbanned text.
        String message = mView.onProvideViewInstance().getString(banMicMode == RoomConfig.BanMicModeEnum.MEMBER ? R.string.text_format_sys_chat_room_ban_mic_queue_true : R.string.text_format_sys_chat_room_ban_mic_queue_false);
        mModel.requestBuildLocalAllPageSystemChatMessage(message, serverTimeMillis);
        mView.onReceivedRoomBanMicQueueChanged(banMicMode, mModel.provideUserCurrentIdentity());
    }

    @Override
    public void onReceivedRoomBackgroundChanged(int bgType, String bgURL) {
        mView.onReceivedRoomBackgroundChanged(bgType, bgURL);
    }

    @Override
    public void onReceivedRestrictModeChanged(BaseUserEntity newOwner, long serverTimeMillis, boolean isSelfChanged, RoomConfig.RoomRestrictMode restrictMode, RestrictEntity roomRestrictEntity) {
        // A restrict mode other than the three listed posts no chat message. The view is updated
        // only when the change concerns this user.
        String message = "";
        if (restrictMode == RoomConfig.RoomRestrictMode.Singers) {
            message = mView.onProvideViewInstance().getResources().getString(R.string.room_restrict_mode_changed_hint_singers, newOwner != null ? newOwner.getNickname() : "");
            mModel.requestBuildLocalAllPageSystemChatMessage(message, serverTimeMillis);
        } else if (restrictMode == RoomConfig.RoomRestrictMode.Songs) {
            message = mView.onProvideViewInstance().getResources().getString(R.string.room_restrict_mode_changed_hint_songs, newOwner != null ? newOwner.getNickname() : "");
            mModel.requestBuildLocalAllPageSystemChatMessage(message, serverTimeMillis);
        } else if (restrictMode == RoomConfig.RoomRestrictMode.None) {
            message = mView.onProvideViewInstance().getResources().getString(R.string.room_restrict_mode_changed_hint_non, newOwner != null ? newOwner.getNickname() : "");
            mModel.requestBuildLocalAllPageSystemChatMessage(message, serverTimeMillis);
        }
        if (isSelfChanged) {
            mView.onReceivedRoomRestrictModeChanged(restrictMode);
        }
    }

    /**
     * The view is told about the mode only when the change concerns this user. The chat notice
     * depends only on the captcha switch, so other users' changes still post it.
     */
    @Override
    public void onRoomTreasureBoxReceiveModeChanged(RoomConfig.RoomTreasureBoxReceiveMode receiveMode, boolean isSelfChanged) {
        boolean isRoomTreasureCaptchaSwitch = HelperUtils.getHelperAppInstance().isRoomTreasureCaptchaSwitch();
        if (isSelfChanged) {
            mView.onRoomTreasureBoxReceiveModeChanged(isRoomTreasureCaptchaSwitch, receiveMode, mModel.provideUserCurrentIdentity());
        }
        if (isRoomTreasureCaptchaSwitch) {
            FragmentActivity activity = mView.onProvideViewInstance();
            String message = "";
            if (receiveMode == RoomConfig.RoomTreasureBoxReceiveMode.NO_LIMIT) {
                message = activity.getString(R.string.room_treasure_box_receive_no_limit_message);
            } else if (receiveMode == RoomConfig.RoomTreasureBoxReceiveMode.SAFETY_VERIFY) {
                message = activity.getString(R.string.room_treasure_box_receive_safety_verify_message);
            }
            // Receive modes other than NO_LIMIT and SAFETY_VERIFY leave the message empty, so
            // nothing is posted.
            if (!TextUtils.isEmpty(message)) {
                mModel.requestBuildLocalAllPageSystemChatMessage(message, TimeFormat.getServerTimeMillisByLocal());
            }
        }
    }

    @Override
    public void onRoomTreasureCaptchaChanged(boolean isSwitchOn) {
        // The captcha switch changes how the current receive mode is shown, so the mode is re-read
        // from the model.
        mView.onRoomTreasureBoxReceiveModeChanged(isSwitchOn, mModel.provideRoomTreasureBoxReceiveMode(), mModel.provideUserCurrentIdentity());
    }

    @Override
    public void onReceivedRoomNoticeChanged(RoomCommonMessage noticeMessage) {
        // Type 2 marks the notice as read. Type 1 shows the new text only when notices are allowed
        // and the sender is not the logged-in user; otherwise it is marked as read. Other types
        // are ignored. Type 1 assumes the sender is non-null.
        if (noticeMessage.getType() == 2) {
            mView.onReceivedRoomNoticeReaded();
        } else if (noticeMessage.getType() == 1) {
            boolean isNoticeTmp = mModel.provideNoticeIsForbidden();
            if (!isNoticeTmp) {
                if (noticeMessage.getSender().getUserId() != BaseUserConfig.ins().getUserIdInt()) {
                    mView.onReceivedRoomNoticeChanged(noticeMessage.getText());
                } else {
                    mView.onReceivedRoomNoticeReaded();
                }
            } else {
                mView.onReceivedRoomNoticeReaded();
            }
        }

    }

    @Override
    public void onReceivedRoomSingCountChanged(BaseUserEntity owner, long time, RoomConfig.RoomSingCountMode singCountMode) {
        // Each mode enum carries its own message resource, so adding a mode needs only its string
        // id.
        String message = mView.onProvideViewInstance().getResources().getString(singCountMode.message);
        mModel.requestBuildLocalAllPageSystemChatMessage(message, time);
        mView.onReceivedRoomSongCountModeChanged(singCountMode);
    }

    @Override
    public void onReceivedRoomCutSongModeChanged(BaseUserEntity owner, long time, RoomConfig.RoomCutSongMode cutSongMode) {
        String message = mView.onProvideViewInstance().getResources().getString(cutSongMode.message);
        mModel.requestBuildLocalAllPageSystemChatMessage(message, time);
        mView.onReceivedRoomCutSingModeChanged(cutSongMode);
    }

}
