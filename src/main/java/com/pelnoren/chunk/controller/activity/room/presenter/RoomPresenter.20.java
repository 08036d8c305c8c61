package com.pelnoren.chunk.controller.activity.room.presenter;
import android.content.res.Resources;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import com.pelnoren.chunk.app.base.OnBaseClickListener;
import com.pelnoren.chunk.app.common.event.EventObserver;
import com.pelnoren.chunk.app.common.task.ITaskHandler;
import com.pelnoren.chunk.app.common.task.Task;
import com.pelnoren.chunk.app.config.BaseUserConfig;
import com.pelnoren.chunk.app.im.message.AbsRoomChatMessage;
import com.pelnoren.chunk.app.im.message.MessageFactory;
import com.pelnoren.chunk.app.tools.hint.HintAction;
import com.pelnoren.chunk.app.tools.hint.dialog.DialogConfig;
import com.pelnoren.chunk.app.tools.lang.LangManager;
import com.pelnoren.chunk.app.utils.HelperUtils;
import com.pelnoren.chunk.app.utils.NetworkUtils;
import com.pelnoren.chunk.app.utils.TimeFormat;
import com.pelnoren.chunk.app.widget.richtext.CustomStyleClickableSpan;
import com.pelnoren.chunk.app.widget.textview.vector.CharactersFilter;
import com.pelnoren.chunk.controller.activity.mood.feedback.RecordFeedbackManager;
import com.pelnoren.chunk.controller.activity.room.RoomConfig;
import com.pelnoren.chunk.controller.activity.room.RoomContract;
import com.pelnoren.chunk.controller.activity.room.manage.MicSequenceAdjustManager;
import com.pelnoren.chunk.controller.activity.room.observable.CarDecorationAnimationObservable;
import com.pelnoren.chunk.controller.activity.webintent.jsweb.view.activity.VipWebActivity;
import com.pelnoren.chunk.controller.dialog.room.tune.RoomCompereTuneDialog;
import com.pelnoren.chunk.danmuku.RoomBarrageFactory;
import com.pelnoren.chunk.model.accompany.AccompanyInfo;
import com.pelnoren.chunk.model.accompany.RecordController;
import com.pelnoren.chunk.model.room.BaseUserEntity;
import com.pelnoren.chunk.model.room.MicQueueUserEntity;
import com.pelnoren.chunk.model.room.MicSequenceData;
import com.pelnoren.chunk.model.room.MultiLanguageString;
import com.pelnoren.chunk.model.room.PingConfigEntity;
import com.pelnoren.chunk.model.room.duet.CurrentDuetDeputyUserEntity;
import com.pelnoren.party.R;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Random;
import org.json.JSONException;
import org.json.JSONObject;

public class RoomPresenter extends RoomContract.IPresenter implements
        RoomContract.IModel.IModelSubscriber,
        NetworkUtils.MobileNetworkListener,
        EventObserver,
        RoomBarrageFactory.BarrageFactoryCallback, RoomCompereTuneDialog.CompereListListener,
        CarDecorationAnimationObservable.EnterRoomAnimationCallback, MicSequenceAdjustManager.MicSequenceAdjustListener {

    private final RoomConfig.NoneStaticUtils mUtils;

    private CarDecorationAnimationObservable mAnimationFactory;
    /**
     * Double-checked creation under the presenter's lock, so the factory is created and given its
     * callback only once.
     */
    private void createAnimationFactory() {
        if (mAnimationFactory == null) {
            synchronized (this) {
                if (mAnimationFactory == null) {
                    mAnimationFactory = new CarDecorationAnimationObservable();
                    mAnimationFactory.setCallback(this);
                }
            }
        }
    }
    /**
     * The factory is released and set to null under the same lock, so a later create call builds a
     * fresh one.
     */
    private void destroyAnimationFactory() {
        if (mAnimationFactory != null) {
            synchronized (this) {
                if (mAnimationFactory != null) {
                    mAnimationFactory.release();
                    mAnimationFactory = null;
                }
            }
        }
    }
    private void checkNeedShowRoomGuide() {
        // The room guide shows until the stored guide counter reaches 2.
        if (HelperUtils.getHelperAppInstance().hasShowRightSlipGuideForGeneralRoom() < 2) {
            mView.onReceivedShowRoomGuideInstructions();
        }
    }

    private void checkNeedShowIntoRoomMessage() {
        String helperContent;
        MultiLanguageString multiContent;
        String validContent;

        // The notice is stored as JSON holding multilingual text. Malformed JSON is ignored, and
        // an empty localized result is not posted.
        helperContent = HelperUtils.getHelperAppInstance().getNormalRoomIntoNotice();
        if (!TextUtils.isEmpty(helperContent)) {
            try {
                multiContent = new MultiLanguageString(new JSONObject(helperContent));
                validContent = LangManager.instance().findValidText(null, multiContent);

                if (!TextUtils.isEmpty(validContent)) {
                    mModel.requestBuildLocalAllPageSystemChatMessage(
                            validContent,
                            TimeFormat.getServerTimeMillisByLocal());
                }
            } catch (JSONException e) {
                //do nothing
            }
        }

        final FragmentActivity activity = mView.onProvideViewInstance();
        // Only users without an active VIP get the VIP hint. The clickable link covers only the
        // part2 text.
        if (!BaseUserConfig.ins().isVipAvailable()) {
            final String vipHintUrl = HelperUtils.getHelperAppInstance().getNormalRoomIntoVipHint();
            if (!TextUtils.isEmpty(vipHintUrl)) {
                SpannableStringBuilder builder;
                int start;

                CustomStyleClickableSpan clickSpan = new CustomStyleClickableSpan(ContextCompat.getColor(activity, R.color.yc_main), true) {
                    @Override
                    public void onClick(View widget) {
                        VipWebActivity.openPage(mView.onProvideViewInstance(), vipHintUrl);
                    }
                };
                builder = new SpannableStringBuilder();
                builder.append(activity.getString(R.string.normal_room_into_vip_hint_part1));
                start = builder.length();
                builder.append(activity.getString(R.string.normal_room_into_vip_hint_part2));
                builder.setSpan(clickSpan, start, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                mModel.requestBuildLocalChatPageSystemChatMessage(builder, TimeFormat.getServerTimeMillisByLocal());

                mModel.requestBuildLocalBarragePageSystemChatMessage(
                        activity.getString(R.string.normal_room_into_vip_hint_barrage_part),
                        TimeFormat.getServerTimeMillisByLocal());
            }
        }

        // The safety-verify notice is posted only when the captcha switch is on and the room
        // requires safety verification to receive treasure.
        if (HelperUtils.getHelperAppInstance().isRoomTreasureCaptchaSwitch() &&
                mModel.provideRoomTreasureBoxReceiveMode() == RoomConfig.RoomTreasureBoxReceiveMode.SAFETY_VERIFY) {
            mModel.requestBuildLocalAllPageSystemChatMessage(
                    activity.getString(R.string.room_treasure_box_receive_safety_verify_message),
                    TimeFormat.getServerTimeMillisByLocal());
        }

        mModel.requestSyncRoomConfigs(mView.onProvideViewInstance());
    }

    /**
     * A message is returned to the factory pool only when both the other display and the chat list
     * no longer use it. This call marks the other display as done.
     */
    private void recycleChatMessage(AbsRoomChatMessage msg) {
        if (msg != null) {
            msg.setAnotherDisplayFlavourUnused(true);
            if (msg.isChatListUnused()) {
                MessageFactory.instance().recover(msg);
            }
        }
    }

    /**
     * These checks use the first entry of the mic sequence as the current singer. A null entry
     * counts as nobody singing.
     */
    private boolean isSelfSinging() {
        MicQueueUserEntity curr;
        curr = mModel.provideMicSequenceCurrentFirst();
        return curr != null && BaseUserConfig.ins().isLogin(curr.getUserId());
    }

    private boolean isSelfDuetDeputySinging() {
        MicQueueUserEntity curr;
        CurrentDuetDeputyUserEntity deputyUser;
        curr = mModel.provideMicSequenceCurrentFirst();
        deputyUser = curr == null ? null : curr.getCurrentDuetDeputyUser();
        return deputyUser != null && BaseUserConfig.ins().isLogin(deputyUser.getUserId());
    }

    private boolean isOtherSinging() {
        MicQueueUserEntity curr = mModel.provideMicSequenceCurrentFirst();
        return curr != null && !BaseUserConfig.ins().isLogin(curr.getUserId());
    }

    /**
     * Detaching the subscriber first keeps later model callbacks from reaching this presenter
     * while the streams are torn down. The dialog cannot be cancelled, so the only way out is to
     * exit the room.
     */
    private void notifyConnectionIntercept() {
        mModel.setSubscriber(null);
        mModel.clearSavedAudioTaskId();
        mModel.requestStopPullStream(null);
        mModel.requestStopPushStream(null);
        mModel.requestStopPullInteractStream();
        mView.onReceivedSingleDialogNotify(DialogConfig.Type.UnCancelable, 400, R.string.room_connection_error_content, R.string.confirm, new HintAction() {
            @Override
            public void onAction() {
                exitRoom(true);
            }
        });
    }

    private void processIMGroupConnectedMessages(final String blackList) {
        // Runs on a background task. It returns early if flag 16384 is set when the task runs.
        new Task(-1, new ITaskHandler() {
            @Override
            public void handler(Task task, int flag, Object[] params) {
                String notice;
                int probability;
                int ct;
                final FragmentActivity activity = mView.onProvideViewInstance();

                if (hasFlag(16384)) return;
                if (!mModel.provideNoticeIsForbidden()) {
                    notice = mModel.provideRoomCurrentNotice();
                    mView.onReceivedRoomNoticeChanged(notice);
                    if (notice != null && notice.length() > 0) {
                        BaseUserEntity sender = mUtils.buildRoomNoticeSender(activity, mModel.provideCurrentRoomType());

                        mModel.requestBuildLocalChatPageSystemChatMessage(
                                notice,
                                TimeFormat.getServerTimeMillisByLocal(),
                                sender);

                        //barrage notice
                        notice = CharactersFilter.replaceLinefeed(notice, " ").trim();
                        if (notice.length() > 0) {
                            // Barrage text is capped at 50 characters plus "..."; a 60-character
                            // notice becomes its first 50 characters followed by "...". The chat
                            // copy sent above keeps the full notice.
                            if (notice.length() > 50) {
                                notice = notice.subSequence(0, 50) + "...";
                            }

                            mModel.requestBuildLocalBarragePageSystemChatMessage(
                                    notice,
                                    TimeFormat.getServerTimeMillisByLocal(),
                                    sender);
                        }
                    }
                } else {
                    mView.onReceivedRoomNoticeReaded();
                }

                probability = HelperUtils.getHelperAppInstance().getRecommendMicQueueProbability();
                ct = HelperUtils.getHelperAppInstance().getRecommendMicQueueCdTime();
                // Nothing is scheduled in Duet play mode, when the probability is 0 or less, or
                // when the cooldown is negative. A cooldown of 0 runs the check immediately
                // instead of posting it with no delay.
                if (mModel.provideRoomCurrentPlayMode() != RoomConfig.RoomPlayMode.Duet && probability > 0 && ct >= 0) {
                    Runnable recommendMicQueueRunnable = new Runnable() {
                        @Override
                        public void run() {
                            // These conditions are read again when the delayed task runs, because
                            // the ban, the queue position and the restrict mode may have changed
                            // during the cooldown.
                            if (mModel.provideRoomCurrentBanMicMode() == RoomConfig.BanMicModeEnum.NONE &&
                                    !mModel.provideIsUserInTopThreeMicQueue(BaseUserConfig.ins().getUserIdInt()) &&
                                    mModel.provideRoomCurrentRestrictMode() == RoomConfig.RoomRestrictMode.None) {
                                AccompanyInfo accompany;
                                int sub;
                                String str;
                                Resources resources = activity.getResources();
                                Random random = new Random();
                                // nextInt(100) returns 0 to 99, so the probability works as a
                                // percentage. At 30 the hint shows on about 30 out of 100 runs,
                                // and at 100 or above it always shows.
                                if (random.nextInt(100) < probability) {
                                    SpannableStringBuilder builder = new SpannableStringBuilder();
                                    builder.append(resources.getString(R.string.at_prefix, BaseUserConfig.ins().newUserEntity().getNickname()));
                                    ArrayList<AccompanyInfo> list = RecordController.getInstance().getDownloadedAccompanyData();
                                    if (list == null || list.size() == 0) {
                                        accompany = null;
                                        sub = random.nextInt(6);
                                        builder.append(resources.getString(new int[]{
                                                R.string.room_recommend_mic_queue_none_accompany_0,
                                                R.string.room_recommend_mic_queue_none_accompany_1,
                                                R.string.room_recommend_mic_queue_none_accompany_2,
                                                R.string.room_recommend_mic_queue_none_accompany_3,
                                                R.string.room_recommend_mic_queue_none_accompany_4,
                                                R.string.room_recommend_mic_queue_none_accompany_5
                                        }[sub]));
                                    } else {
                                        if (list.size() == 1) {
                                            accompany = list.get(0);
                                        } else {
                                            Collections.sort(list, new Comparator<AccompanyInfo>() {
                                                @Override
                                                public int compare(AccompanyInfo o1, AccompanyInfo o2) {
                                                    if (o1 == null || o2 == null) return 0;
                                                    // Sorts by singing count in descending order. A null
                                                    // entry compares as equal to everything, so its
                                                    // position relative to the others is not defined.
                                                    return o2.getSingingTimes() - o1.getSingingTimes();
                                                }
                                            });
                                            // Only the ten most-sung accompaniments, after the
                                            // descending sort, can be picked. With 25 downloaded
                                            // items the index is drawn from 0 to 9, and with 4
                                            // items from 0 to 3.
                                            int index = random.nextInt(Math.min(list.size(), 10));
                                            accompany = list.get(index);
                                        }
                                        sub = random.nextInt(6);
                                        str = accompany.convertAccompanyName();
                                        builder.append(resources.getString(new int[]{
                                                R.string.room_recommend_mic_queue_has_accompany_0,
                                                R.string.room_recommend_mic_queue_has_accompany_1,
                                                R.string.room_recommend_mic_queue_has_accompany_2,
                                                R.string.room_recommend_mic_queue_has_accompany_3,
                                                R.string.room_recommend_mic_queue_has_accompany_4,
                                                R.string.room_recommend_mic_queue_has_accompany_5
                                        }[sub], str));

                                    }

                                    // A final copy is needed so the anonymous click span can
                                    // capture the chosen accompaniment.
                                    final AccompanyInfo copyAccompany = accompany;
                                    sub = builder.length();
                                    builder.append(resources.getString(R.string.room_recommend_mic_queue_order_hint));
                                    builder.setSpan(new CustomStyleClickableSpan(ContextCompat.getColor(activity, R.color.yc_main), true) {
                                        @Override
                                        public void onClick(View widget) {
                                            // Play mode is checked again on click, because the
                                            // room may have switched to Duet after the message was
                                            // posted.
                                            if (mModel.provideRoomCurrentPlayMode() != RoomConfig.RoomPlayMode.Duet) {
                                                // With no downloaded accompaniment, clicking opens
                                                // song selection instead of ordering a specific
                                                // beat.
                                                if (copyAccompany == null) {
                                                    selectSongs(true);
                                                } else {
                                                    orderMicQueue(copyAccompany.getBeatId(), copyAccompany, null, false);
                                                }
                                            } else {
                                                mView.onReceivedToastNotify(R.string.room_duet_mode_not_support_quick_order);
                                            }
                                        }
                                    }, sub, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                                    BaseUserEntity sender = mUtils.buildRoomSystemSender(activity, mModel.provideCurrentRoomType());
                                    mModel.requestBuildLocalChatPageSystemChatMessage(builder, TimeFormat.getServerTimeMillisByLocal(), sender);
                                    // The barrage gets plain text only, so the clickable span
                                    // stays in the chat page.
                                    mModel.requestBuildLocalBarragePageSystemChatMessage(builder.toString(), TimeFormat.getServerTimeMillisByLocal(), sender);
                                }
                            }
                        }
                    };

                    if (ct == 0) {
                        recommendMicQueueRunnable.run();
                    } else {
                        // The cooldown is in seconds. Multiplying by 1000L keeps the product in
                        // long arithmetic, so 90 becomes 90000 ms.
                        mModel.requestRunDelayedTask(recommendMicQueueRunnable, ct * 1000L);
                    }
                }
            }
        }).postToBackground();
    }

    private final HashMap<String/* TaskId */, Boolean> exceed30PercentTasks;

    private void processAfterRemoveCurrMicSequence(MicQueueUserEntity target, MicSequenceData.MoveReasonEnum move) {
        String taskId;
        if (target != null && BaseUserConfig.ins().isLogin(target.getUserId())) {
            // Only the listed move reasons show a dialog. Other reasons, such as a normal
            // completion, fall through silently.
            switch (move) {
                case APP_PREPARE_TIMEOUT:
                    mView.onReceivedSingleDialogNotify(DialogConfig.Type.Cancelable, 200, R.string.room_does_not_prepare, R.string.confirm, null);
                    break;
                case APP_TAKE_OFF_HEADSET:
                    mView.onReceivedSingleDialogNotify(DialogConfig.Type.Cancelable, 200, R.string.room_take_off_headset, R.string.confirm, null);
                    break;
                case APP_PHONE_CALLING:
                    mView.onReceivedSingleDialogNotify(DialogConfig.Type.Cancelable, 200, R.string.room_phone_offhook, R.string.confirm, null);
                    break;
                case APP_ACCOMPANY_DECODE_FAIL:
                case APP_ACCOMPANY_NOT_EXIST:
                    mView.onReceivedSingleDialogNotify(DialogConfig.Type.Cancelable, 200, R.string.room_accompany_file_error, R.string.confirm, null);
                    break;
                case APP_REENTER_ROOM:
                case SER_CHANGE_CHANNEL:
                    mView.onReceivedSingleDialogNotify(DialogConfig.Type.Cancelable, 200, R.string.room_unknown_error, R.string.confirm, null);
                    break;
            }

            taskId = target.getTaskId();
            // Stream teardown happens only once per task id. The task id is recorded right away,
            // so repeated removal events for the same task do not stop the streams again.
            if (!mModel.provideAnchorStreamModeChangedBySelfRequest(taskId)) {
                mModel.clearSavedAudioTaskId();
                mModel.saveAnchorStreamModeChangedBySelfRequest(taskId);
                // This check always passes, because the enclosing condition already requires that
                // the target is the logged-in user. The else branch is never reached.
                if (BaseUserConfig.ins().isLogin(target.getUserId())) {
                    // With flag 67108864 set, the stream switches to interactive pull instead of
                    // stopping. The code passed is 5 when the removed singer is the local user and
                    // 18 otherwise.
                    if (hasFlag(67108864)) {
                        mModel.requestChangeStreamMode2PullInteract(5, null);
                    } else {
                        mModel.requestStopPushStream(null);
                        // After the local user stops pushing, network-delay monitoring is started
                        // with the room's ping configuration.
                        PingConfigEntity pingConfig = mModel.provideRoomPingConfig();
                        mModel.subscribeNetworkDelay(mView.onProvideViewInstance(),
                                pingConfig.getInterval(), pingConfig.getPing(), pingConfig.getClosePing(), pingConfig.getMaxStable(), pingConfig.getVerifyUrl());
                    }
                } else {
                    if (hasFlag(67108864)) {
                        mModel.requestChangeStreamMode2PullInteract(18, null);
                    } else {
                        mModel.requestStopPullStream(null);
                    }
                }
            }

            // The beat-like prompt appears only when the song ended normally or the user left on
            // their own. Timeouts and errors skip it.
            if (move == MicSequenceData.MoveReasonEnum.APP_USER_SELF ||
                    move == MicSequenceData.MoveReasonEnum.APP_SING_COMPLETED ||
                    move == MicSequenceData.MoveReasonEnum.APP_DUET_HALF_MODE_COMPLETED) {
                // Accompany ids of 0 or below are treated as absent.
                MicQueueUserEntity mic = mModel.provideMicSequenceCurrentFirst();
                if (mic != null && mic.getAccompany() != null && mic.getAccompany().getAccompanyId() > 0) {
                    int accompanyId = mic.getAccompany().getAccompanyId();
                    final AccompanyInfo accompany = RecordController.getInstance().getBeatInfo(accompanyId, true);/* Get beat info */

                    //Beat like
                    if (accompany != null && accompany.isShowToast()) {
                        // remove() both reads and clears the entry for this task, so the prompt
                        // can show at most once per task. A missing entry or a false entry shows
                        // nothing.
                        if (Boolean.TRUE.equals(exceed30PercentTasks.remove(target.getTaskId()))) {
                            RecordFeedbackManager.INSTANCE.requestBeatLikeToast(mView.onProvideViewInstance(), String.valueOf(accompanyId));
                            mView.onReceivedFeedbackHint(new OnBaseClickListener() {
                                @Override
                                public void onBaseClick(View view) {
                                    // The like or dislike choice arrives as a Boolean stored in
                                    // the view's tag_0. Any other tag value is ignored.
                                    Object tag = view.getTag(R.id.tag_0);
                                    if (tag instanceof Boolean) {
                                        boolean like = (Boolean) tag;
                                        beatLike(accompany, like);
                                    }
                                }
                            });
                        }
                    }
                }
            }
        }
    }

}
